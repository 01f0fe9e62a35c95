package com.lanvofen.commcenter.protocol;

/**
 * Sequence numbers for the packets of this process.
 */
public class Increaser {

    private static short login;

    /** The next login sequence number, 1 up, wrapping after Short.MAX_VALUE. */
    public static synchronized short increase_login() {
        login = (short) (login == Short.MAX_VALUE ? 1 : login + 1);
        return login;
    }
}
