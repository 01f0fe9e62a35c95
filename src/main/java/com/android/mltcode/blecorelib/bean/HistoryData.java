package com.android.mltcode.blecorelib.bean;

/** History data record handed to CmdCallback.onHistoryDataReceived (no parser produces one). */
public class HistoryData {
}
