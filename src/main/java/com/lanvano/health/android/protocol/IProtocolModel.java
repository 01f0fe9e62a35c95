package com.lanvano.health.android.protocol;

/**
 * A stored record that can be uploaded: its model code, its payload, and its upload state.
 */
public interface IProtocolModel {

    byte[] getData();

    short getCode();

    void changeUploadState(boolean state, long uploadTime);
}
