package com.android.mltcode.blecorelib.imp;

/** Turns the notifications of one characteristic into frames for a parser. */
public interface IDecoder {
    void decode(int length, byte[] data, CmdHandler handler);
}
