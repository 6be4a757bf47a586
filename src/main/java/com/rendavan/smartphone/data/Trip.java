/*
 * Describes one trip, with start and end times and places, driver, durations, distance, speeds,
 * alarm count and department, and moves it between Android components as a Parcelable. The
 * no-argument constructor fills every field with a placeholder ("-" for text, -1 for numbers and
 * times), and the Parcel constructor starts from those before readFromParcel replaces them.
 * writeToParcel and readFromParcel must handle the same thirteen values in the same order and with
 * the same types, because a Parcel is read back purely by position.
 */
package com.rendavan.smartphone.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class Trip implements Parcelable {
    private int id;
    private Calendar startTS;
    private Calendar endTS;
    private String startPlace;
    private String endPlace;
    private String driverName;
    private int tripDuration;
    private double distance;
    private double maxSpeed;
    private double meanSpeed;
    private int stopDuration;
    private int numAlarms;
    private String deptName;

    public Trip() {
        id = -1;
        // -1 ms, one millisecond before the epoch, stands for "time not set" on both calendars.
        startTS = new GregorianCalendar(); startTS.setTimeInMillis(-1);
        endTS = new GregorianCalendar(); endTS.setTimeInMillis(-1);
        startPlace = "-";
        endPlace = "-";
        driverName = "-";
        // -1 in the duration, distance, speed and count fields marks "no value yet", which stays
        // distinct from a real zero such as a trip with no alarms.
        tripDuration = -1;
        distance = -1;
        maxSpeed = -1;
        meanSpeed = -1;
        stopDuration = -1;
        numAlarms = -1;
        deptName = "-";
    }

    public Trip(Parcel parcel) {
        // Creates the two calendars that readFromParcel then sets in place instead of replacing.
        this();
        readFromParcel(parcel);
    }

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public Calendar getStartTS() { return startTS; }

    /**
     * Stores the caller's Calendar itself, so later changes the caller makes to it show up in this
     * trip.
     */
    public void setStartTS(Calendar startTS) { this.startTS = startTS; }

    public Calendar getEndTS() { return endTS; }

    public void setEndTS(Calendar endTS) { this.endTS = endTS; }

    public String getStartPlace() { return startPlace; }

    public void setStartPlace(String startPlace) { this.startPlace = startPlace; }

    public String getEndPlace() { return endPlace; }

    public void setEndPlace(String endPlace) { this.endPlace = endPlace; }

    public String getDriverName() { return driverName; }

    public void setDriverName(String driverName) { this.driverName = driverName; }

    public int getTripDuration() { return tripDuration; }

    public void setTripDuration(int tripDuration) { this.tripDuration = tripDuration; }

    public double getDistance() { return distance; }

    public void setDistance(double distance) { this.distance = distance; }

    public double getMaxSpeed() { return maxSpeed; }

    public void setMaxSpeed(double maxSpeed) { this.maxSpeed = maxSpeed; }

    public double getMeanSpeed() { return meanSpeed; }

    public void setMeanSpeed(double meanSpeed) { this.meanSpeed = meanSpeed; }

    public int getStopDuration() { return stopDuration; }

    public void setStopDuration(int stopDuration) { this.stopDuration = stopDuration; }

    public int getNumAlarms() { return numAlarms; }

    public void setNumAlarms(int numAlarms) { this.numAlarms = numAlarms; }

    public String getDeptName() { return deptName; }

    public void setDeptName(String deptName) { this.deptName = deptName; }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(id);
        // Times are flattened to epoch milliseconds and restored with setTimeInMillis on the
        // calendars that already exist.
        parcel.writeLong(startTS.getTimeInMillis());
        parcel.writeLong(endTS.getTimeInMillis());
        parcel.writeString(startPlace);
        parcel.writeString(endPlace);
        parcel.writeString(driverName);
        // Ints and doubles must keep their types on both sides; reading a double as an int shifts
        // every field after it.
        parcel.writeInt(tripDuration);
        parcel.writeDouble(distance);
        parcel.writeDouble(maxSpeed);
        parcel.writeDouble(meanSpeed);
        parcel.writeInt(stopDuration);
        parcel.writeInt(numAlarms);
        parcel.writeString(deptName);
    }

    /**
     * Reads the same thirteen values in the order writeToParcel wrote them.
     */
    protected void readFromParcel(Parcel parcel) {
        id = parcel.readInt();
        startTS.setTimeInMillis(parcel.readLong());
        endTS.setTimeInMillis(parcel.readLong());
        startPlace = parcel.readString();
        endPlace = parcel.readString();
        driverName = parcel.readString();
        tripDuration = parcel.readInt();
        distance = parcel.readDouble();
        maxSpeed = parcel.readDouble();
        meanSpeed = parcel.readDouble();
        stopDuration = parcel.readInt();
        numAlarms = parcel.readInt();
        deptName = parcel.readString();
    }

    /**
     * Rebuilds trips on the receiving side; newArray only allocates an empty array of the given
     * size.
     */
    public static final Parcelable.Creator<Trip> CREATOR = new Creator<Trip>() {
        public Trip createFromParcel(Parcel parcel) { return new Trip(parcel); }

        public Trip[] newArray(int size) {
            return new Trip[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
