/*
 * Streams a URL into a file named after its last path segment in the app's picture folder, on a
 * new thread per call. One process-wide instance holds the context. Progress, success and failure
 * are posted through a main-looper Handler, so listener methods run on the main thread in the
 * order posted.
 */
package com.lanvofen.commcenter.utils.downloadutil;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file into the app's picture folder on a worker thread; the listener is called on
 * the main thread.
 */
public class DownladManager {

    public interface FileCacheManagerDownLoadListener {
        void onDownLoadSucceed(String path);

        void onDonwLoading(int percent);

        void onDownLoadFailure();
    }

    private static DownladManager instance;
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());

    private DownladManager(Context context) {
        // Holding the application context lets the singleton outlive any Activity passed in; the
        // given context is only the fallback.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * synchronized keeps two threads from each creating an instance; the context of every call
     * after the first is ignored.
     */
    public static synchronized DownladManager getInstance(Context context) {
        if (instance == null) instance = new DownladManager(context);
        return instance;
    }

    public void downloadFile(final String url, final FileCacheManagerDownLoadListener listener) {
        new Thread(() -> {
            File file = new File(PathUtil.getCameraPath(context) + MediaUitl.getFileName(url));
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                // The length is -1 when the server sends none, and then no progress is posted.
                int total = conn.getContentLength();
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        if (total > 0) {
                            // done is a long so done * 100 cannot overflow; 4096 of 8192 bytes
                            // gives 50.
                            final int percent = (int) (done * 100 / total);
                            main.post(() -> listener.onDonwLoading(percent));
                        }
                    }
                } finally {
                    conn.disconnect();
                }
                main.post(() -> listener.onDownLoadSucceed(file.getPath()));
            } catch (Exception e) {
                // Any exception, including the one getInputStream throws for a status of 400 or
                // above, removes the partial file before failure is reported.
                file.delete();
                main.post(listener::onDownLoadFailure);
            }
        }).start();
    }
}
