// Stand-in for the download helper of the pointer.no.nrfota OTA library (not served): fetches a
// firmware file over okhttp 2.x and hands the reply to the caller's callback.
package pointer.no.nrfota.ota.net;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

public class NetUtil {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /** GETs the url; the callback runs on okhttp's thread. */
    public static void downLoadFirmware(String url, Callback callback) {
        CLIENT.newCall(new Request.Builder().url(url).build()).enqueue(callback);
    }
}
