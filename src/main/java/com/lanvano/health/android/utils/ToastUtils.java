/*
 * Shows toasts. The plain methods pass a string resource or text straight to Toast.makeText, while
 * showSuccShort and toastMessage centre theirs on the screen. toastMessage builds its own vertical
 * layout of icon above text instead of using makeText.
 */
package com.lanvano.health.android.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class ToastUtils {

    public static void showShort(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    public static void showLong(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /** A short toast centred on the screen, for a finished action. */
    public static void showSuccShort(Context context, int resId) {
        Toast toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /** A centred toast with an icon above the message. */
    public static void toastMessage(Context context, int msgRes, int iconRes) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        ImageView icon = new ImageView(context);
        icon.setImageResource(iconRes);
        TextView text = new TextView(context);
        text.setText(msgRes);
        layout.addView(icon);
        layout.addView(text);
        // A Toast made with the constructor has no view, so setView must come before show or show
        // throws.
        Toast toast = new Toast(context);
        toast.setView(layout);
        // Centre gravity with zero offsets puts the layout in the middle of the screen instead of
        // the default bottom position.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }
}
