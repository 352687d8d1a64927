/*
 * Copies everything from an input stream to an output stream and closes both, sending any read or
 * write failure to the network error handler, tagged with the caller's identifier.
 */
package com.dorsario.moviequiz.util;

import android.content.Context;

import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {

    public static void CopyStreamAndClose(Context context, InputStream input, OutputStream output, String identifier) {
        byte[] buffer = new byte[1024];
        int bytesRead;
        try {
            // Copies in 1024-byte chunks until read returns -1; after a failure the streams are
            // closed too.
            while ((bytesRead = input.read(buffer, 0, 1024)) != -1) {
                // Only bytesRead bytes are written, because the last read may fill just part of
                // the buffer, e.g. 300 of 1024.
                output.write(buffer, 0, bytesRead);
            }

            input.close();
            output.close();
        } catch (Exception ex) {
            Errorhandling.handleNetworkException(context, ex, identifier, "StreamUtils");
            // Each close sits in its own try, so a failure closing input still lets output close.
            try {
                input.close();
            } catch (Exception closeEx) {
            }
            try {
                output.close();
            } catch (Exception closeEx) {
            }
        }
    }

}
