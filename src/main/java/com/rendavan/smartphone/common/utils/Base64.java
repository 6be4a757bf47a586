package com.rendavan.smartphone.common.utils;

import java.io.IOException;

/**
 * Standard Base64 (with + and /) as UrlSigner and Utils call it.
 */
public class Base64 {

    public static byte[] decode(String s) throws IOException {
        try {
            return android.util.Base64.decode(s, android.util.Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }

    public static String encodeBytes(byte[] source) {
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }
}
