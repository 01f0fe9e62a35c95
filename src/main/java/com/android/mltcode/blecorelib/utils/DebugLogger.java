/*
 * Static logger whose settings come from init. Until init is called, debug is true and logFile is
 * null, so d and i reach logcat but nothing goes to a file. Once a file is set, every call also
 * appends one timestamped line to it.
 */
package com.android.mltcode.blecorelib.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's logger: d/i go to logcat while debugging is on, e always; with saveLog each line is
 * also appended to files/debug.log.
 */
public class DebugLogger {
    private static boolean debug = true;
    private static File logFile;

    public static void init(Context context, boolean isDebug, boolean saveLog) {
        debug = isDebug;
        logFile = saveLog ? new File(context.getFilesDir(), "debug.log") : null;
    }

    public static void d(String tag, String msg) {
        // String.valueOf turns a null msg into the text "null" before it reaches Log.
        if (debug) Log.d(tag, String.valueOf(msg));
        save("D", tag, msg);
    }

    public static void i(String tag, String msg) {
        if (debug) Log.i(tag, String.valueOf(msg));
        save("I", tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
        save("E", tag, msg);
    }

    /**
     * Synchronized so that lines from different threads are not interleaved. The file is opened in
     * append mode and closed again for each line.
     */
    private static synchronized void save(String level, String tag, String msg) {
        if (logFile == null) return;
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        try (FileWriter writer = new FileWriter(logFile, true)) {
            writer.write(time + " " + level + "/" + tag + ": " + msg + "\n");
        } catch (IOException e) {
            // Write failures go straight to Log instead of through e, because e would call save
            // again.
            Log.e("DebugLogger", "save: " + e);
        }
    }
}
