/*
 * Records crashes to disk: init installs the single instance as the default uncaught-exception
 * handler and remembers the handler that was there before. uncaughtException writes the stack
 * trace to a new file named by the current millisecond, then passes the exception on to that
 * earlier handler.
 */
package com.lanvano.health.android.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Writes the stack trace of an uncaught exception to files/crash/ and hands it on to the
 * previous handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final CrashHandler INSTANCE = new CrashHandler();
    private Thread.UncaughtExceptionHandler previous;
    private Context context;

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Checking for itself keeps a second init from storing this handler as its own previous
        // one, which would make uncaughtException call itself without end.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        try {
            File dir = new File(context.getFilesDir(), "crash");
            dir.mkdirs();
            try (PrintWriter out = new PrintWriter(new FileWriter(new File(dir, "crash-" + System.currentTimeMillis() + ".txt")))) {
                e.printStackTrace(out);
            }
        } catch (Exception ex) {
            // A failure to write is only logged, so the earlier handler below still gets the
            // exception.
            Log.e("CrashHandler", "could not write the crash log", ex);
        }
        if (previous != null) previous.uncaughtException(thread, e);
    }
}
