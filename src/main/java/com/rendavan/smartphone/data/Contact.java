package com.rendavan.smartphone.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A way to reach a vehicle's driver (phone, MDT, app, navigator), as the contacts call returns it
 * and as messages are sent to it.
 */
public class Contact implements Parcelable {

    private String driverName = "";
    private String identifier = "";
    private ContactType type = ContactType.UNKNOWN;
    private String vehicle = "";
    private int vehicleId = -1;
    private int driverId = -1;
    private boolean checked;

    public Contact() {
    }

    public String getDriverName() { return driverName; }

    public void setDriverName(String driverName) { this.driverName = driverName; }

    public String getIdentifier() { return identifier; }

    public void setIdentifier(String identifier) { this.identifier = identifier; }

    public ContactType getType() { return type; }

    public void setType(ContactType type) { this.type = type; }

    /** The vehicle's licence plate. */
    public String getVehicle() { return vehicle; }

    public void setVehicle(String vehicle) { this.vehicle = vehicle; }

    public int getVehicleId() { return vehicleId; }

    public void setVehicleId(int vehicleId) { this.vehicleId = vehicleId; }

    public int getDriverId() { return driverId; }

    public void setDriverId(int driverId) { this.driverId = driverId; }

    public boolean isChecked() { return checked; }

    public void setChecked(boolean checked) { this.checked = checked; }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(driverName);
        parcel.writeString(identifier);
        parcel.writeString(type.name());
        parcel.writeString(vehicle);
        parcel.writeInt(vehicleId);
        parcel.writeInt(driverId);
        parcel.writeInt(checked ? 1 : 0);
    }

    public static final Parcelable.Creator<Contact> CREATOR = new Creator<Contact>() {
        public Contact createFromParcel(Parcel parcel) {
            Contact c = new Contact();
            c.driverName = parcel.readString();
            c.identifier = parcel.readString();
            c.type = ContactType.valueOf(parcel.readString());
            c.vehicle = parcel.readString();
            c.vehicleId = parcel.readInt();
            c.driverId = parcel.readInt();
            c.checked = parcel.readInt() == 1;
            return c;
        }

        public Contact[] newArray(int size) { return new Contact[size]; }
    };
}
