package com.lanvofen.commcenter.service;

import com.lanvofen.commcenter.protocol.ReciveMsg;

import java.util.List;

/**
 * Receives, on the main thread, the messages the data server pushes.
 */
public interface ResultListener {

    void onResultSuccess(List<ReciveMsg> msgs);

    void onResultFeilad(String reason);
}
