package com.android.mltcode.blecorelib.bean;

/** A phone-book entry sent to the band (0x50). */
public class ContactBean {
    public String name;
    public String number;
}
