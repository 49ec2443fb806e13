// Stand-in for the deepguard anti-cheat SDK's token factory, which cannot be had.
package com.talrelor.deepguard.factory;

import com.talrelor.deepguard.NsDeepGuard;

import java.nio.ByteBuffer;

public class O000000o {
    /** Response: four bytes of result code 200, then the token built from the businessId. */
    public byte[] O000000o(String businessId) {
        byte[] token = NsDeepGuard.ioctl(1, businessId).getBytes();
        return ByteBuffer.allocate(4 + token.length).putInt(200).put(token).array();
    }
}
