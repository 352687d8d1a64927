/*
 * Routes caught exceptions to logcat and the analytics tracker. handleNetworkException sorts
 * network errors by substrings of the exception's toString text. Recognised categories are only
 * logged, except HTTP status-code errors, which are also reported, and anything unrecognised goes
 * on to handleException. handleException logs with the stack trace and sends a fatal exception hit
 * to the app's tracker.
 */
package com.dorsario.moviequiz.util;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.dorsario.moviequiz.App;

public class Errorhandling {
    /**
     * Handle a possible network exception
     *
     * @param context context of the application
     * @param e       Exception
     * @param tag     Tag
     * @param info    additional information
     */
    public static void handleNetworkException(Context context, Exception e, String tag, String info) {
        // toString gives the class name followed by the message, so both class names and message
        // texts can match below. Branches are tried in order and the first match wins:
        // "HttpHostConnectException" also contains "ConnectException" but lands in the blocked
        // branch before the timeout one.
        final String exception = e.toString();

        if (exception == null) {
            handleException(context, e, "Null: " + tag, info);
        } else if (exception.contains("HTTP status code")) {
            // Status-code errors are logged and also reported, with "status-code" appended to the
            // description.
            Log.i(tag, "internal opensubtitles problem: " + exception);
            final App app = (App) context.getApplicationContext();
            // The tracker hit is skipped when no application object is available.
            if (app != null) {
                app.getTracker().send(new HitBuilders.ExceptionBuilder().setDescription(tag + " " + info + " status-code").setFatal(true).build());
            }
        } else if (exception.contains("HttpHostConnectException")
                || exception.contains("UnknownHostException")
                || exception.contains("Connection refused")
                || exception.contains("ClientProtocolException")) {
            Log.i(tag, "network blocked: " + exception);
        } else if (exception.contains("SocketException")
                || exception.contains("ConnectException")
                || exception.contains("SSLException")
                || exception.contains("SSL handshake")
                || exception.contains("SSLPeerUnverifiedException")
                || exception.contains("No peer certificate")
                || exception.contains("ConnectTimeoutException")
                || exception.contains("SocketTimeoutException")
                || exception.contains("Connection timed out")
                || exception.contains("Connection reset")
                || exception.contains("unexpected end of stream")
                || exception.contains("EOFException")
                || exception.contains("FileNotFoundException")
                || exception.contains("ConnectException")
                || exception.contains("ProtocolException")
                || exception.contains("SSL shutdown")
                || exception.contains("IOException")
                || exception.contains("NoHttpResponseException")
                ) {
            // Any text containing "IOException" that no earlier branch caught ends here as a
            // timeout and is only logged.
            Log.i(tag, "network timeout: " + exception);
        } else if (exception.contains("XmlPullParserException") || exception.contains("CRC mismatch") || exception.contains("unknown format (magic number") || exception.contains("Premature end of document")) {
            Log.i(tag, "xml-stream problems: " + exception);
        } else if (exception.contains("ExtCertPathValidatorException")) {
            Log.i(tag, "xml-stream problems: " + exception);
        } else if (exception.contains("ENOSPC") || exception.contains("No space left")) {
            Log.i(tag, "No space left on device: " + exception);
        } else if (exception.contains("Received authentication challenge is null")) {
            Log.i(tag, "http-401: " + exception);
        } else {
            // Only exceptions matching none of the substrings reach the tracker through
            // handleException.
            handleException(context, e, tag, info);
        }
    }

    /**
     * Handle any exception. Will be written to logcat and sent to the analytics tracker.
     *
     * @param context   context of the application
     * @param exception Exception
     * @param tag       Tag
     * @param info      additional information
     */
    public static void handleException(final Context context, final Exception exception, final String tag, final String info) {
        // Logging with the exception attached includes its stack trace.
        Log.i(tag, "Error", exception);
        final App app = (App) context.getApplicationContext();
        if (app != null) {
            // Every report is marked fatal, with tag plus info as the description, for example
            // "Adhelper NumberFormat exception".
            app.getTracker().send(new HitBuilders.ExceptionBuilder().setDescription(tag + " " + info).setFatal(true).build());
        }
    }
}
