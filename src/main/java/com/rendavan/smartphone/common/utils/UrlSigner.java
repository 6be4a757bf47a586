/*
 * Signs a path-and-query string with HMAC-SHA1 under a key given in URL-safe Base64, and appends
 * the signature as a URL-safe Base64 parameter.
 */
package com.rendavan.smartphone.common.utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class UrlSigner {
    /**
     * Static, so constructing another UrlSigner replaces the key used by every instance.
     */
    private static byte[] key;

    public UrlSigner(String strKey) throws IOException {
        // Maps the URL-safe Base64 alphabet back to the standard one before decoding.
        strKey = strKey.replace('-', '+');
        strKey = strKey.replace('_', '/');
        key = Base64.decode(strKey);
    }

    public String signRequest(String path, String query)
            throws NoSuchAlgorithmException, InvalidKeyException,
            UnsupportedEncodingException, URISyntaxException {

        // The signed text is the path, then "?", then the query, exactly as passed in.
        String stringToSign = path + "?" + query;

        SecretKeySpec sha1Key = new SecretKeySpec(key, "HmacSHA1");
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(sha1Key);

        byte[] sigBytes = mac.doFinal(stringToSign.getBytes());
        String signature = Base64.encodeBytes(sigBytes);
        // Converts the signature to the URL-safe alphabet so it can sit in a query string.
        signature = signature.replace('+', '-');
        signature = signature.replace('/', '_');

        return stringToSign + "&signature=" + signature;
    }
}
