/*
 * Picks the API call each helper needs by the running SDK level.
 */
package com.dorsario.moviequiz.util;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Build;

public class BackCompatible {

    public static void applyEditor(SharedPreferences.Editor editor) {
        // apply writes asynchronously from Gingerbread on; older levels fall back to the
        // synchronous commit.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    /**
     * A null dialog is ignored; otherwise the negative button's click handling runs before the
     * dialog is cancelled.
     */
    public static void cancelDialog(AlertDialog dialog) {
        if (dialog != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                callOnClick(dialog);
            } else {
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            }
            dialog.cancel();
        }
    }

    /**
     * Kept in its own annotated method so that callOnClick is only reached on devices at this
     * level or newer.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    private static void callOnClick(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).callOnClick();
    }
}
