/*
 * Holds one recorded position of a vehicle: a received-data id, speed, odometer, driver name,
 * coordinates, direction, timestamp and the ids of alarm occurrences linked to it, and carries it
 * between Android components through a Parcel. The constructor sets -1 or "-" placeholders, a -1
 * ms timestamp and an empty list. The private Parcel constructor runs it first, and readFromParcel
 * then overwrites each field in the order writeToParcel wrote them.
 */
package com.rendavan.smartphone.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class VehicleLocation implements Parcelable {

    private int idReceivedData;
    private double speed;
    private double odometer;
    private String driverName;
    private double latitude;
    private double longitude;
    private double direction;
    private Calendar dtPos;
    private ArrayList<Integer> alarmOccurrenceIds;

    public VehicleLocation() {
        this.idReceivedData = -1;
        this.speed = -1;
        this.odometer = -1;
        this.driverName = "-";
        // Unlike Vehicle, unset coordinates here are -1 rather than 0.
        this.latitude = -1;
        this.longitude = -1;
        this.direction = -1;
        this.dtPos = new GregorianCalendar();
        this.dtPos.setTimeInMillis(-1L);
        this.alarmOccurrenceIds = new ArrayList<>();
    }

    /**
     * Reached only through CREATOR. this() must come first because readFromParcel sets the time on
     * the dtPos Calendar it creates.
     */
    private VehicleLocation(Parcel in) {
        this();
        readFromParcel(in);
    }

    public int getIdReceivedData() {
        return idReceivedData;
    }

    public void setIdReceivedData(int idReceivedData) {
        this.idReceivedData = idReceivedData;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public double getOdometer() {
        return odometer;
    }

    public void setOdometer(double odometer) {
        this.odometer = odometer;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getDirection() {
        return direction;
    }

    public void setDirection(double direction) {
        this.direction = direction;
    }

    public Calendar getDtPos() {
        return dtPos;
    }

    public void setDtPos(Calendar dtPos) {
        this.dtPos = dtPos;
    }

    public ArrayList<Integer> getAlarmOccurrenceIds() {
        // Returns the stored list itself, not a copy, so a caller's changes alter this location's
        // ids.
        return alarmOccurrenceIds;
    }

    public void addAlarmOccurrenceId(int alarmOccurrenceId) {
        // Appends without checking, so the same id can appear more than once.
        this.alarmOccurrenceIds.add(alarmOccurrenceId);
    }

    /**
     * Parcelable code
     **/

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeInt(idReceivedData);
        dest.writeDouble(speed);
        dest.writeDouble(odometer);
        dest.writeString(driverName);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeDouble(direction);
        dest.writeLong(dtPos.getTimeInMillis());
        // Writes the list's length followed by each Integer; readList in readFromParcel reads them
        // back.
        dest.writeList(alarmOccurrenceIds);
    }

    protected void readFromParcel(Parcel source) {
        this.idReceivedData = source.readInt();
        this.speed = source.readDouble();
        this.odometer = source.readDouble();
        this.driverName = source.readString();
        this.latitude = source.readDouble();
        this.longitude = source.readDouble();
        this.direction = source.readDouble();
        this.dtPos.setTimeInMillis(source.readLong());
        // A fresh list is needed because readList adds to the list it is given instead of clearing
        // it. The class loader passed is the one that loaded ArrayList.
        this.alarmOccurrenceIds = new ArrayList<>();
        source.readList(this.alarmOccurrenceIds, ArrayList.class.getClassLoader());
    }

    /**
     * Android uses this public static CREATOR field to rebuild VehicleLocation objects and arrays
     * from a Parcel.
     */
    public static final Creator<VehicleLocation> CREATOR = new Creator<VehicleLocation>() {
        @Override
        public VehicleLocation createFromParcel(Parcel in) {
            return new VehicleLocation(in);
        }

        @Override
        public VehicleLocation[] newArray(int size) {
            return new VehicleLocation[size];
        }
    };
}
