package com.rendavan.smartphone.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A choice of the alarm filters: an alarm type or state (type) with its text (value).
 */
public class AlarmType implements Parcelable {

    private final String type;
    private final String value;
    private boolean checked;

    public AlarmType(String type, String value, boolean checked) {
        this.type = type;
        this.value = value;
        this.checked = checked;
    }

    public String getType() { return type; }

    public String getValue() { return value; }

    public boolean isChecked() { return checked; }

    public void setChecked(boolean checked) { this.checked = checked; }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(type);
        parcel.writeString(value);
        parcel.writeInt(checked ? 1 : 0);
    }

    public static final Parcelable.Creator<AlarmType> CREATOR = new Creator<AlarmType>() {
        public AlarmType createFromParcel(Parcel parcel) {
            return new AlarmType(parcel.readString(), parcel.readString(), parcel.readInt() == 1);
        }

        public AlarmType[] newArray(int size) { return new AlarmType[size]; }
    };
}
