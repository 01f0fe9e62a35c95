/*
 * Compresses one image file. get, load and setCompressListener configure an instance; launch calls
 * onStart at once on the calling thread, runs compress on a new thread and posts onSuccess with
 * the output file, or onError with the exception, to the main thread. compress reads the image
 * size, picks a power-of-two sample size and writes a JPEG into cache/luban.
 */
package com.lanvano.health.android.utils.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Compresses one picture on a worker thread: scaled down by powers of two until its long side is
 * at most MAX_SIDE pixels, then written as a JPEG into the cache; the listener is called on the
 * main thread.
 */
public class Luban {

    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 60;

    private final Context context;
    private String path;
    private OnCompressListener listener;

    private Luban(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Luban get(Context context) {
        return new Luban(context);
    }

    public Luban load(String path) {
        this.path = path;
        return this;
    }

    public Luban setCompressListener(OnCompressListener listener) {
        this.listener = listener;
        return this;
    }

    public void launch() {
        // Bound to the main looper, so results reach the listener on the UI thread whatever thread
        // called launch.
        final Handler main = new Handler(Looper.getMainLooper());
        if (listener != null) listener.onStart();
        new Thread(() -> {
            try {
                File file = compress();
                main.post(() -> { if (listener != null) listener.onSuccess(file); });
            } catch (Exception e) {
                main.post(() -> { if (listener != null) listener.onError(e); });
            }
        }).start();
    }

    private File compress() throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds only the size is read and no pixels are allocated; a file that
        // is not an image leaves the size at zero or less and fails here.
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) throw new IOException("not a picture: " + path);
        options.inSampleSize = 1;
        // Doubles the sample size until the long side fits: a 4000x3000 image tries 4000 and 2000,
        // then 1000 at size 4, so it decodes to 1000x750.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) throw new IOException("not a picture: " + path);
        File dir = new File(context.getCacheDir(), "luban");
        dir.mkdirs();
        File out = new File(dir, System.currentTimeMillis() + ".jpg");
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, os);
        }
        return out;
    }
}
