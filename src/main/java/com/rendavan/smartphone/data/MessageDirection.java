/*
 * Links each message direction to the string Gson reads and writes; key holds the same text, so it
 * can be written out and parsed back by Gson.
 */
package com.rendavan.smartphone.data;

import com.google.gson.annotations.SerializedName;

public enum MessageDirection {
    @SerializedName("Received") RECEIVED("Received"),
    @SerializedName("Sent") SENT("Sent");

    public final String key;

    MessageDirection(String key) {
        this.key = key;
    }
}
