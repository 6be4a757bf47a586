/*
 * Maps each JSON contact type value, through Gson's SerializedName, to an enum constant carrying a
 * numeric id and a key string.
 */
package com.rendavan.smartphone.data;

import com.google.gson.annotations.SerializedName;

public enum ContactType {
    @SerializedName("unknown") UNKNOWN(0, "unknown"), // Unrecognised contact type

    /**
     * The key "MDT" differs in case from the serialized value "mdt", so the two are not
     * interchangeable.
     */
    @SerializedName("mdt") MDT(1, "MDT"),
    @SerializedName("phone") PHONE(2, "phone"),
    /**
     * Serialized as "mob" although the constant is WORKFORCE.
     */
    @SerializedName("mob") WORKFORCE(3, "mob"),
    @SerializedName("nav") NAVIGATOR(4, "nav");

    public final int id;
    public final String key;

    ContactType(int id, String key) {
        this.id = id;
        this.key = key;
    }
}
