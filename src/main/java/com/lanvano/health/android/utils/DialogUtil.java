package com.lanvano.health.android.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One progress dialog at a time.
 */
public class DialogUtil {

    private static ProgressDialog progress;

    public static void showProgress(Context context, int msgRes) {
        closeProgress();
        progress = new ProgressDialog(context);
        progress.setMessage(context.getString(msgRes));
        progress.setCancelable(false);
        progress.show();
    }

    public static void closeProgress() {
        if (progress != null && progress.isShowing()) {
            try {
                progress.dismiss();
            } catch (IllegalArgumentException e) {
                // the window of a finished activity is gone already
            }
        }
        progress = null;
    }
}
