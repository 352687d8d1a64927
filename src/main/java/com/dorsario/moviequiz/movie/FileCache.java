package com.dorsario.moviequiz.movie;

import android.content.Context;

import java.io.File;

/**
 * Downloaded images in the app's cache folder, one file per URL, named by the URL's hash code.
 */
public class FileCache {

    private File cacheDir;

    public FileCache(Context context) {
        cacheDir = context.getCacheDir();
    }

    public File getFile(String url) {
        return new File(cacheDir, String.valueOf(url.hashCode()));
    }

    public void clear() {
        File[] files = cacheDir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isFile()) f.delete();
        }
    }

}
