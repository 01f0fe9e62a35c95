package com.android.mltcode.blecorelib.mode;

/** Notice type: the ordinal is its bit in the 0x40 mask and the type byte of 0x41/0x44 (OTHER is 31). */
public enum MessageMode {
    CALL, SMSS, WETCHAT, QQ, TAOBAO, ALIPAY, LINE, TWITTER, SKYPE, FACEBOOK, WHATSAPP, INSTAGRAM,
    LINKEDIN, MESSENGER, KAKAOTALK, GMAIL, SNAPCHAT, OTHER, CALL_IDLE, CALL_OFFHOOK
}
