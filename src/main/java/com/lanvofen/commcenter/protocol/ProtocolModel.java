package com.lanvofen.commcenter.protocol;

/**
 * A record to upload to the data server: its model code and its payload bytes.
 */
public abstract class ProtocolModel {

    public abstract short getCode();

    public abstract byte[] getData();
}
