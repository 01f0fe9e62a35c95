package com.lanvofen.commcenter.crossprocess;

/**
 * The outcome of one packet sent with sendSocketData, on the main thread: the server's answer
 * packet (header and body), or why there is none.
 */
public interface INetResult {

    void onSuccess(byte[] packet);

    void onFailure(String reason);
}
