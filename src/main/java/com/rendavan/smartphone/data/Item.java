/*
 * Holds a checkable id and name and passes it between Android components as a Parcelable:
 * writeToParcel writes the id, the name and the checked flag, and CREATOR reads them back in that
 * same order to rebuild the object.
 */
package com.rendavan.smartphone.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An id and a name that a list can check, such as a vehicle type in the filters or an event type.
 */
public class Item implements Parcelable {

    private int id;
    private String name;
    private boolean checked;

    public Item() {
        this(-1, "");
    }

    public Item(int id, String name) {
        this(id, name, false);
    }

    public Item(int id, String name, boolean checked) {
        this.id = id;
        this.name = name;
        this.checked = checked;
    }

    public int getId() { return id; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public boolean isChecked() { return checked; }

    public void setChecked(boolean checked) { this.checked = checked; }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(id);
        parcel.writeString(name);
        // The flag travels as 1 or 0; on reading, only 1 counts as checked.
        parcel.writeInt(checked ? 1 : 0);
    }

    public static final Parcelable.Creator<Item> CREATOR = new Creator<Item>() {
        public Item createFromParcel(Parcel parcel) {
            // Java evaluates arguments left to right, which keeps the three reads in
            // writeToParcel's order.
            return new Item(parcel.readInt(), parcel.readString(), parcel.readInt() == 1);
        }

        public Item[] newArray(int size) { return new Item[size]; }
    };
}
