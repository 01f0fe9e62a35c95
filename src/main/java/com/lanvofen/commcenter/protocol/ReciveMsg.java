package com.lanvofen.commcenter.protocol;

/**
 * A message decoded from a packet that the data server pushed.
 */
public class ReciveMsg {
}
