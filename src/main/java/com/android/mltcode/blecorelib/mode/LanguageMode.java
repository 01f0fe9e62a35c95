package com.android.mltcode.blecorelib.mode;

/** Band language: the ordinal is the 0x16 payload. */
public enum LanguageMode {
    CH, TW_HK, DE, ES, FR, IT, JP, KO, PT, RU, TR, NL, EL, THAI, AR, IW, CYRL, LATIN, EN
}
