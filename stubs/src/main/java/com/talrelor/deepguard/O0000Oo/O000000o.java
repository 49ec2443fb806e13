// Stand-in for the deepguard anti-cheat SDK's byte helper, which cannot be had.
package com.talrelor.deepguard.O0000Oo;

public class O000000o {
    /** The result code is the first four bytes of a response, big-endian. */
    public static int O000000o(byte[] response) {
        return ((response[0] & 0xff) << 24) | ((response[1] & 0xff) << 16)
                | ((response[2] & 0xff) << 8) | (response[3] & 0xff);
    }
}
