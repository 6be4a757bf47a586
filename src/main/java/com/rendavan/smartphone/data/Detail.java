package com.rendavan.smartphone.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One line of an alarm's details: its name (without the brackets), value and label.
 */
public class Detail implements Parcelable {

    private final String name;
    private final String value;
    private final String label;

    public Detail(String name, String value, String label) {
        this.name = name;
        this.value = value;
        this.label = label;
    }

    public String getValue() { return value; }

    public String getLabel() { return label; }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(name);
        parcel.writeString(value);
        parcel.writeString(label);
    }

    public static final Parcelable.Creator<Detail> CREATOR = new Creator<Detail>() {
        public Detail createFromParcel(Parcel parcel) {
            return new Detail(parcel.readString(), parcel.readString(), parcel.readString());
        }

        public Detail[] newArray(int size) { return new Detail[size]; }
    };
}
