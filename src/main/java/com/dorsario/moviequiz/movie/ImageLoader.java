/*
 * Loads images from URLs into ImageViews off the UI thread, checking a memory cache, then a file
 * cache, then the network. DisplayImage records the latest URL for each view in imageViews and
 * hands cache misses to a pool of three threads. Each worker fetches and caches the image, then
 * posts a BitmapDisplayer to the view's Activity. imageViewReused checks that map before loading,
 * after loading and before display, so a view recycled for another URL never gets a stale picture.
 */
package com.dorsario.moviequiz.movie;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.dorsario.moviequiz.util.Errorhandling;
import com.dorsario.moviequiz.util.StreamUtils;
import com.dorsario.moviequiz.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

    MemoryCacheBitmap memoryCache = new MemoryCacheBitmap();
    FileCache fileCache;
    /**
     * Latest requested URL per view. Weak keys let discarded views drop out, and the synchronized
     * wrapper lets worker threads read while the UI thread writes.
     */
    private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    ExecutorService executorService;
    Context context;

    public ImageLoader(Context context) {
        this.context = context;
        fileCache = new FileCache(context);
        executorService = Executors.newFixedThreadPool(3);
    }

    public void DisplayImage(String url, ImageView imageView) {
        // Registers the URL first, so any older pending load for this view is treated as stale.
        imageViews.put(imageView, url);
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null) imageView.setImageBitmap(bitmap);
        else queueImage(url, imageView);
    }

    private void queueImage(String url, ImageView imageView) {
        ImageToLoad p = new ImageToLoad(url, imageView);
        executorService.submit(new ImageLoaderRunnable(p));
    }

    private Bitmap getBitmap(String url) {
        // The same file serves as the cache lookup and as the download target for this URL.
        File f = fileCache.getFile(url);

        // from file cache
        Bitmap b = decodeFile(f);
        if (b != null) return b;

        // from web
        try {
            // The download uses the URL returned by Util.imdbPictureUrlScaler, while both caches
            // stay keyed by the original URL.
            url = Util.imdbPictureUrlScaler(url);
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setInstanceFollowRedirects(true);
            InputStream is=conn.getInputStream();
            OutputStream os = new FileOutputStream(f);
            StreamUtils.CopyStreamAndClose(context, is, os, "ImageLoader");
            // Decodes from the saved file rather than from the stream, so the image is read back
            // from the file cache.
            return decodeFile(f);
        } catch (IOException e) {
            Errorhandling.handleNetworkException(context, e, "ImageLoader", "IOException download");
            return null;
        }
    }

    // decodes file to Bitmap
    private Bitmap decodeFile(File f){
        FileInputStream stream = null;
        try {
            stream = new FileInputStream(f);
            Bitmap b = BitmapFactory.decodeStream(stream);
            stream.close();
            return b;
        }
        catch (FileNotFoundException | OutOfMemoryError e) {
            // no file on first download; a file too large for memory is closed
            try {
                // Reached when the file does not exist yet or decoding runs out of memory; either
                // way the method returns null.
                if (stream != null)
                    stream.close();
            } catch (IOException closeEx) {
            }
        } catch (IOException e) {
            Errorhandling.handleNetworkException(context, e, "ImageLoader", "IOException bmp-read");
        }
        return null;
    }

    // ImageToLoad with URL and ImageView
    private class ImageToLoad {
        public String url;
        public ImageView imageView;

        public ImageToLoad(String u, ImageView i) {
            url = u;
            imageView = i;
        }
    }

    class ImageLoaderRunnable implements Runnable {
        ImageToLoad imageToLoad;

        ImageLoaderRunnable(ImageToLoad photoToLoad) {
            this.imageToLoad = photoToLoad;
        }

        @Override
        public void run() {
            // Skips the work if the view already asks for another URL.
            if (imageViewReused(imageToLoad)) return;
            Bitmap bmp = getBitmap(imageToLoad.url);
            // A failed load stores an empty reference, so a later get returns null and
            // DisplayImage queues the URL again.
            memoryCache.put(imageToLoad.url, bmp);
            if (imageViewReused(imageToLoad)) return;
            BitmapDisplayer bd = new BitmapDisplayer(bmp, imageToLoad);
            // The view's context must be an Activity, because the display has to be posted to its
            // UI thread.
            Activity a = (Activity) imageToLoad.imageView.getContext();
            a.runOnUiThread(bd);
        }
    }

    boolean imageViewReused(ImageToLoad imageToLoad){
        String tag = imageViews.get(imageToLoad.imageView);
        // A missing entry also counts as reused, so views no longer tracked get nothing.
        if (tag == null || !tag.equals(imageToLoad.url)) return true;
        else return false;
    }

    // Used to display bitmap in the UI thread
    class BitmapDisplayer implements Runnable{
        Bitmap bitmap;
        ImageToLoad imageToLoad;

        public BitmapDisplayer(Bitmap b, ImageToLoad p) {
            bitmap = b;
            imageToLoad = p;
        }

        public void run() {
            if (imageViewReused(imageToLoad)) return;
            // A null bitmap leaves the view unchanged; only a loaded image makes it visible.
            if (bitmap != null) {
                imageToLoad.imageView.setImageBitmap(bitmap);
                imageToLoad.imageView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void clearCache() {
        memoryCache.clear();
        fileCache.clear();
    }

}
