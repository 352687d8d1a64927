/*
 * Extracts quotations for a single movie, one intent at a time on the IntentService worker thread.
 * It reads the movie's subtitle filename, encoding and line offset from the movies table, skips
 * that many lines, and hands the reader to SubParser for ".sub" files or to SrtParser otherwise.
 * Both parsers call back into isValidQuotationLine and quotationIsInDatabase to filter lines, and
 * they return a Lines result whose list is bulk-inserted as quotations. Afterwards the movie is
 * deleted if it holds fewer than EXTRACT_COUNT_INIT quotations; otherwise it is enabled and its
 * offset is stored. An offset of -1 marks a subtitle file that was read to its end or failed.
 */
package com.dorsario.moviequiz.quotation;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.dorsario.moviequiz.database.MoviequizContentProvider;
import com.dorsario.moviequiz.movie.MovieDelete;
import com.dorsario.moviequiz.util.Errorhandling;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.UnsupportedEncodingException;

/**
 * An IntentService to extract quotations from a subtitlefile and store it into database.
 */
public class QuotationExtractService extends IntentService {

    public static final String EXTRA_MOVIE_ID = "movieId";
    public static final String EXTRA_QUOTATION_COUNT = "quotationCount";
    /**
     * Fewest quotations a movie may hold after a run; the check below deletes the movie with
     * reason "corrupt" when it has fewer.
     */
    public static final int EXTRACT_COUNT_INIT = 10;
    public static final int EXTRACT_COUNT_NEXT = 50;

    public QuotationExtractService() {
        super("QuotationExtractServiceName");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        long starttime = System.currentTimeMillis();
        // Defaults to 0 when the extra is missing; an id with no row ends the run in the not-found
        // branch below.
        int movieId = intent.getIntExtra(EXTRA_MOVIE_ID, 0);

        //subtitle file, its encoding and the parse position of the movie
        final Cursor cursorMovie = getContentResolver().query(MoviequizContentProvider.CONTENT_URI_MOVIES, new String[]{"subtitleFilename",
                "subtitleFileEnconding", "subtitleFileParseStart"}, "_id=" + movieId, null, null);


        String filename; //subtitle-filename
        String encoding; // subtitle-encoding
        int parseStart;
        // Only the first matching row is used, and the cursor is closed on both paths before any
        // early return.
        if (cursorMovie.moveToFirst()) {
            filename = cursorMovie.getString(cursorMovie.getColumnIndexOrThrow("subtitleFilename"));
            encoding = cursorMovie.getString(cursorMovie.getColumnIndexOrThrow("subtitleFileEnconding"));
            parseStart = cursorMovie.getInt(cursorMovie.getColumnIndexOrThrow("subtitleFileParseStart"));
        } else {
            Log.w("QuotationExtractService", "MovieId " + movieId + " not found!");
            cursorMovie.close();
            return;
        }
        cursorMovie.close();

        // An empty filename or encoding makes the row unusable, so the movie is removed with
        // reason "dbError" instead of being parsed.
        if (filename.length() < 1 || encoding.length() < 1) {
            new MovieDelete(getApplicationContext()).delete(String.valueOf(movieId), "dbError");
            Log.w("QuotationExtractService", "Database-error #" + movieId);
            return;
        }

        // -1 is written below once the file was read to its end or failed, so later intents for
        // this movie stop here and log a runtime of 0.
        if (parseStart == -1) {
            Log.i("QuotationExtractService - Runtime", movieId + ": 0");
            return;
        }

        Log.d("QuotationExtractService", "Open " + filename + ". Encoding: " + encoding);

        int parseState;

        FileInputStream inputStream;
        try {
            // openFileInput opens a file in the app's private storage; if the file is gone, the
            // movie is deleted with reason "fileAway" because no more quotations can come from it.
            inputStream = openFileInput(filename);
        } catch (FileNotFoundException e) {
            new MovieDelete(getApplicationContext()).delete(String.valueOf(movieId), "fileAway");
            Log.w("QuotationExtractService", "Did not found Subtitlefile " + filename + ". MovieDataobject #" + movieId + " deleted.");
            return;
        }

        LineNumberReader lineNumberReader;
        try {
            // The encoding string is a charset name. An unknown name throws
            // UnsupportedEncodingException, and the raw stream is then closed by hand because no
            // reader owns it yet.
            lineNumberReader = new LineNumberReader(new InputStreamReader(inputStream, encoding));
        } catch (UnsupportedEncodingException e) {
            Errorhandling.handleException(getApplicationContext(), e, "QuotationExtractService", "Encoding" + encoding + " (" + filename + ")");
            try {
                inputStream.close();
            } catch (IOException closeEx) {
            }
            return;
        }

        //skip lines
        parseState = 0;
        // Skipping parseStart lines resumes where the stored offset points. readLine returns null
        // past the end instead of throwing, so an offset beyond the file only leaves the parser at
        // end of input, which it reports as status -1.
        for (int i = 0; i < parseStart; i++) {
            try {
                lineNumberReader.readLine();
            } catch (IOException e) {
                Errorhandling.handleException(getApplicationContext(), e, "QuotationExtractService", "IOException skip");
                parseState = -1;
                break;
            }
        }

        Lines lines = new Lines();
        if (parseState != -1) {
            // quotationCount caps how many quotations the parser accepts; with the default 0 its
            // loop never runs, and it returns an empty list with status 0.
            int quotationCount = intent.getIntExtra(EXTRA_QUOTATION_COUNT, 0);

            //Parsing
            boolean isSub = filename.endsWith(".sub");
            // Only the ".sub" suffix selects SubParser; every other name, including ".srt", goes
            // to SrtParser.
            if (isSub) {
                lines = new SubParser().readSubtitle(this, lineNumberReader, parseStart, encoding, quotationCount);
            } else {
                lines = new SrtParser().readSubtitle(this, lineNumberReader, parseStart, encoding, quotationCount);
            }
        }

        // Once input is exhausted or unreadable, the subtitle file is deleted and the offset
        // becomes -1; quotations collected before that point are still inserted below.
        if (lines.status == -1 || parseState == -1) {
            deleteFile(filename);
            parseStart = -1;
        }

        // An empty list gives a zero-length array, so bulkInsert adds nothing.
        ContentValues quotationValues[] = new ContentValues[lines.list.size()];

        for (int i = 0; i < lines.list.size(); i++) {
            quotationValues[i] = new ContentValues(2);
            quotationValues[i].put("movieId", movieId);
            quotationValues[i].put("quotation", lines.list.get(i));
        }

        getContentResolver().bulkInsert(MoviequizContentProvider.CONTENT_URI_QUOTATIONS, quotationValues);

        //Checking
        Cursor cursor = getContentResolver().query(MoviequizContentProvider.CONTENT_URI_QUOTATIONS, new String[]{"_id"}, "movieId=" + movieId, null, null);
        // The count covers every quotation stored for this movie, including those from earlier
        // runs. For example, 7 new quotations on a movie with none stored are below 10 and get it
        // deleted.
        if (cursor.getCount() < EXTRACT_COUNT_INIT) {
            new MovieDelete(getApplicationContext()).delete(String.valueOf(movieId), "corrupt");
            Log.w("QuotationExtractService", "Too less subtitles found for movie #" + movieId);
            cursor.close();
            return;
        }
        cursor.close();

        //Update
        ContentValues values = new ContentValues();
        // The stored offset is either the value read at the start or -1 from the exhaustion
        // branch.
        values.put("subtitleFileParseStart", parseStart);
        values.put("enabled", 1);
        getContentResolver().update(MoviequizContentProvider.CONTENT_URI_MOVIES, values, "_id=" + movieId, null);

        long stoptime = System.currentTimeMillis();
        Log.i("QuotationExtractService - Runtime", movieId + ": " + (stoptime - starttime));

        System.gc();
    }

    /**
     * Checks if a given string is a valid quotation
     *
     * @param quotation          quotation
     * @param minQuotationlength the quotation must be longer than this
     * @return true, if valid - false, if not
     */
    protected boolean isValidQuotationLine(String quotation, int minQuotationlength) {
        //too short, timing or markup lines
        if (quotation.length() <= minQuotationlength || quotation.contains("-->") || quotation.contains("[") || quotation.contains("<")) {
            return false;
        }

        //all caps (warning, could also be the last few characters)
        final char[] chars = quotation.toCharArray();
        // Here "digits" means any char from '/' to '@', which also covers ':', ';', '<', '=', '>',
        // '?' and '@'. A line ending in '?' therefore already counts one.
        int digitCounter = 0;
        int upperCounter = 0;
        // Starts at -2 so that a capital at index 0 is not mistaken for following a capital at
        // index -1.
        int lastUpperIndex = -2;
        for (int i = 0; i < quotation.length(); i++) {
            if (chars[i] >= '/' && chars[i] <= '@') {
                digitCounter++;
            } else if (chars[i] >= 'A' && chars[i] <= 'Z') {
                upperCounter++;
                if (lastUpperIndex == i - 1) {
                    return false;
                }
                lastUpperIndex = i;
            }
        }

        //too many digits or capitals, credits, smileys and links
        if (digitCounter > 2 || upperCounter > 5 || quotation.contains("sub") || quotation.contains("Sub") || quotation.contains("by ") || quotation.contains("BY ") || quotation.contains("By ")
                || quotation.contains("ownload") || quotation.contains("edia") || quotation.contains("layer") || quotation.contains(";-")
                || quotation.contains(":-") || quotation.contains("http") || quotation.contains("www") || quotation.contains(".de") || quotation.contains(".com") || quotation.contains(".org")) {
            // More than 2 digit-range chars or more than 5 capitals fails, and so does any listed
            // substring anywhere; for example, "Go by boat." matches "by ".
            return false;
        }
        return true;

    }

    /**
     * Check if quotation was set before.
     *
     * @param quotation quotation
     * @return true, if quotation in db - false, if not
     */
    protected boolean quotationIsInDatabase(String quotation) {
        // Matches the exact text through a bound argument against the quotations of all movies,
        // not only the current one, so a line already stored for any movie counts as present.
        Cursor cursor = getContentResolver().query(MoviequizContentProvider.CONTENT_URI_QUOTATIONS, new String[]{"quotation"}, "quotation=?", new String[]{quotation}, null);
        if (cursor.getCount() > 0) {
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }

}
