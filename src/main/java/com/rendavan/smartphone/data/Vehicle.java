/*
 * Holds one vehicle's latest state, including identity, driver, coordinates, speed, odometer,
 * immobilizer flags and trip start and end, so it can be placed on a map as a cluster item and
 * moved between Android components inside a Parcel. The no-argument constructor gives every field
 * a placeholder: -1 for numbers, "-" or "" for text, and -1 ms for each Calendar, so unset values
 * can be told apart from real ones. Every other constructor chains to it before setting its own
 * fields. writeToParcel and readFromParcel must list the same fields in the same order and types.
 * CREATOR rebuilds a copy through the Parcel constructor, and getPosition hands latitude and
 * longitude to the clustering library.
 */
package com.rendavan.smartphone.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class Vehicle implements Parcelable, ClusterItem {

    private int id;
    private String licensePlate; //Matricula
    private Boolean isDeviceOk;
    private String driverName;
    private String driverPhotoURL;
    private int stopDuration;
    private double latitude;
    private double longitude;
    private double speed;
    private double odometer;
    private double averageConsumption;
    private String manufacturer;
    private String model;
    private int idVehicleClass;
    private Calendar dtRealLastReg;
    private boolean hasImmob;
    private boolean immobilized;
    private String driverPhoneNumber;
    private Calendar dtLastValidGPS;
    private int idAsset;
    private int numTrips;
    private int totalMileage;
    private String tripEndPlace;
    private Calendar tripEndTS;
    private String tripStartPlace;
    private Calendar tripStartTS;
    private int modelYear;
    private Calendar beginningOfDay;
    private boolean isOnTrip;
    private double distance; //In km
    private double direction;

    /**
     * Fills every field with its placeholder. Each Calendar is set to -1 ms, one millisecond
     * before the epoch, as its "no time" marker instead of keeping the current time a new
     * GregorianCalendar starts with.
     */
    public Vehicle() {
        this.id = -1;
        this.licensePlate = "-";
        this.isDeviceOk = true;
        this.driverName = "-";
        this.driverPhotoURL = "";
        this.stopDuration = -1;
        // Unset coordinates are 0 rather than -1, so a vehicle whose position was never set
        // reports 0,0 from getPosition.
        this.latitude = 0;
        this.longitude = 0;
        this.speed = -1;
        this.odometer = -1;
        this.averageConsumption = -1;
        this.manufacturer = "-";
        this.model = "-";
        this.idVehicleClass = -1;
        // Every Calendar field is created here and never replaced by readFromParcel, which only
        // changes its time in place.
        this.dtRealLastReg = new GregorianCalendar();
        this.dtRealLastReg.setTimeInMillis(-1L);
        this.hasImmob = false;
        this.immobilized = false;
        this.driverPhoneNumber = "";
        this.dtLastValidGPS = new GregorianCalendar();
        this.dtLastValidGPS.setTimeInMillis(-1L);
        this.idAsset = -1;
        this.numTrips = -1;
        this.totalMileage = -1;
        this.tripEndPlace = "-";
        this.tripEndTS = new GregorianCalendar();
        this.tripEndTS.setTimeInMillis(-1L);
        this.tripStartPlace = "-";
        this.tripStartTS = new GregorianCalendar();
        this.tripStartTS.setTimeInMillis(-1L);
        this.modelYear = -1;
        this.beginningOfDay = new GregorianCalendar();
        this.beginningOfDay.setTimeInMillis(-1L);
        this.isOnTrip = false;
        this.distance = -1;
        this.direction = -1;
    }

    /**
     * Chains to the no-argument constructor so every field other than these two keeps its
     * placeholder.
     */
    public Vehicle(int id, String licensePlate) {
        this();
        this.id = id;
        this.licensePlate = licensePlate;
    }

    /**
     * Builds through Vehicle(int, String), so only id, licensePlate and driverName differ from the
     * placeholders.
     */
    public Vehicle(int id, String licensePlate, String driverName) {
        this(id, licensePlate);
        this.driverName = driverName;
    }

    public Vehicle(int id) {
        this();
        this.id = id;
    }

    /**
     * this() must run first because readFromParcel calls setTimeInMillis on the Calendar objects
     * the default constructor creates; without it those fields would be null.
     */
    public Vehicle(Parcel in) {
        this();
        readFromParcel(in);
    }

    /** Getters and Setters **/
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLicensePlate() {
        return licensePlate;
    }

    public void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
    }

    public Boolean getIsDeviceOk() {
        return isDeviceOk;
    }

    public void setIsDeviceOk(Boolean isDeviceOk) {
        this.isDeviceOk = isDeviceOk;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getDriverPhotoURL() {
        return driverPhotoURL;
    }

    public void setDriverPhotoURL(String driverPhotoURL) {
        this.driverPhotoURL = driverPhotoURL;
    }

    public int getStopDuration() {
        return stopDuration;
    }

    public void setStopDuration(int stopDuration) {
        this.stopDuration = stopDuration;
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

    public double getAverageConsumption() {
        return averageConsumption;
    }

    public void setAverageConsumption(double averageConsumption) {
        this.averageConsumption = averageConsumption;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public int getIdVehicleClass() {
        return idVehicleClass;
    }

    public void setIdVehicleClass(int idVehicleClass) {
        this.idVehicleClass = idVehicleClass;
    }

    public Calendar getDtRealLastReg() {
        return dtRealLastReg;
    }

    /**
     * Stores the caller's Calendar reference as given, so later changes to that object also change
     * this vehicle's value; the other Calendar setters behave the same way.
     */
    public void setDtRealLastReg(Calendar dtRealLastReg) {
        this.dtRealLastReg = dtRealLastReg;
    }

    public boolean isHasImmob() {
        return hasImmob;
    }

    public void setHasImmob(boolean hasImmob) {
        this.hasImmob = hasImmob;
    }

    public boolean isImmobilized() { return immobilized; }

    /**
     * Turns an integer event code into the immobilized flag: 0 gives false and any other value,
     * negatives included, gives true. For example, 2 sets it to true.
     */
    public void setImmobEvent(int event) {
        this.immobilized = event != 0;
    }

    /**
     * Unboxes the Boolean into a primitive field, so a null argument throws NullPointerException.
     */
    public void setImmobilized(Boolean immobilized) { this.immobilized = immobilized; }

    public String getDriverPhoneNumber() {
        return driverPhoneNumber;
    }

    public void setDriverPhoneNumber(String driverPhoneNumber) {
        this.driverPhoneNumber = driverPhoneNumber;
    }

    public Calendar getDtLastValidGPS() {
        return dtLastValidGPS;
    }

    public void setDtLastValidGPS(Calendar dtLastValidGPS) {
        this.dtLastValidGPS = dtLastValidGPS;
    }

    public int getIdAsset() {
        return idAsset;
    }

    public void setIdAsset(int idAsset) {
        this.idAsset = idAsset;
    }

    public int getNumTrips() {
        return numTrips;
    }

    public void setNumTrips(int numTrips) {
        this.numTrips = numTrips;
    }

    public int getTotalMileage() {
        return totalMileage;
    }

    public void setTotalMileage(int totalMileage) {
        this.totalMileage = totalMileage;
    }

    public String getTripEndPlace() {
        return tripEndPlace;
    }

    public void setTripEndPlace(String tripEndPlace) {
        this.tripEndPlace = tripEndPlace;
    }

    public Calendar getTripEndTS() {
        return tripEndTS;
    }

    public void setTripEndTS(Calendar tripEndTS) {
        this.tripEndTS = tripEndTS;
    }

    public String getTripStartPlace() {
        return tripStartPlace;
    }

    public void setTripStartPlace(String tripStartPlace) {
        this.tripStartPlace = tripStartPlace;
    }

    public Calendar getTripStartTS() {
        return tripStartTS;
    }

    public void setTripStartTS(Calendar tripStartTS) {
        this.tripStartTS = tripStartTS;
    }

    public int getModelYear() {
        return modelYear;
    }

    public void setModelYear(int modelYear) {
        this.modelYear = modelYear;
    }

    public Calendar getBeginningOfDay() {
        return beginningOfDay;
    }

    public void setBeginningOfDay(Calendar beginningOfDay) {
        this.beginningOfDay = beginningOfDay;
    }

    public boolean isOnTrip() {
        return isOnTrip;
    }

    public void setIsOnTrip(boolean isOnTrip) {
        this.isOnTrip = isOnTrip;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        // Takes metres and stores kilometres. For example, setDistance(2500) leaves distance at
        // 2.5, and getDistance returns that stored value unchanged.
        this.distance = distance/1000.0;
    }

    public double getDirection() {
        return direction;
    }

    public void setDirection(double direction) {
        this.direction = direction;
    }

    /** Parcelable code **/
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Booleans go out as the strings "true" or "false" and each Calendar as its epoch
     * milliseconds. isDeviceOk must not be null, since toString is called on it. Parcel reads are
     * positional, so any field added, removed or moved here must change in readFromParcel the same
     * way.
     */
    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeInt(id);
        dest.writeString(licensePlate);
        dest.writeString(isDeviceOk.toString());
        dest.writeString(driverName);
        dest.writeString(driverPhotoURL);
        dest.writeInt(stopDuration);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeDouble(speed);
        dest.writeDouble(odometer);
        dest.writeDouble(averageConsumption);
        dest.writeString(manufacturer);
        dest.writeString(model);
        dest.writeInt(idVehicleClass);
        dest.writeString(String.valueOf(hasImmob));
        dest.writeString(String.valueOf(immobilized));
        dest.writeString(driverPhoneNumber);
        // The timestamps are written after driverPhoneNumber rather than in field declaration
        // order, and readFromParcel reads them at the same point.
        dest.writeLong(dtRealLastReg.getTimeInMillis());
        dest.writeLong(dtLastValidGPS.getTimeInMillis());
        dest.writeInt(idAsset);
        dest.writeInt(numTrips);
        dest.writeInt(totalMileage);
        dest.writeString(tripEndPlace);
        dest.writeLong(tripEndTS.getTimeInMillis());
        dest.writeString(tripStartPlace);
        dest.writeLong(tripStartTS.getTimeInMillis());
        dest.writeInt(modelYear);
        dest.writeLong(beginningOfDay.getTimeInMillis());
        dest.writeString(String.valueOf(isOnTrip));
        // direction precedes distance. Reading them in the other order would swap the two values
        // without any error.
        dest.writeDouble(this.direction);
        dest.writeDouble(this.distance);
    }

    /**
     * Reads fields back in exactly the order writeToParcel wrote them. Boolean.parseBoolean
     * returns true only for "true", ignoring case, so null or any other string becomes false.
     */
    protected void readFromParcel(Parcel source) {
        this.id = source.readInt();
        this.licensePlate = source.readString();
        this.isDeviceOk = Boolean.parseBoolean(source.readString());
        this.driverName = source.readString();
        this.driverPhotoURL = source.readString();
        this.stopDuration = source.readInt();
        this.latitude = source.readDouble();
        this.longitude = source.readDouble();
        this.speed = source.readDouble();
        this.odometer = source.readDouble();
        this.averageConsumption = source.readDouble();
        this.manufacturer = source.readString();
        this.model = source.readString();
        this.idVehicleClass = source.readInt();
        this.hasImmob = Boolean.parseBoolean(source.readString());
        this.immobilized = Boolean.parseBoolean(source.readString());
        this.driverPhoneNumber = source.readString();
        // Changes the existing Calendar objects in place, which relies on the constructor having
        // created them.
        this.dtRealLastReg.setTimeInMillis(source.readLong());
        this.dtLastValidGPS.setTimeInMillis(source.readLong());
        this.idAsset = source.readInt();
        this.numTrips = source.readInt();
        this.totalMileage = source.readInt();
        this.tripEndPlace = source.readString();
        this.tripEndTS.setTimeInMillis(source.readLong());
        this.tripStartPlace = source.readString();
        this.tripStartTS.setTimeInMillis(source.readLong());
        this.modelYear = source.readInt();
        this.beginningOfDay.setTimeInMillis(source.readLong());
        this.isOnTrip = Boolean.parseBoolean(source.readString());
        this.direction = source.readDouble();
        // Assigned directly rather than through setDistance because the parcel already holds
        // kilometres; the setter would divide by 1000 a second time.
        this.distance = source.readDouble();
    }

    /**
     * Android looks up this public static CREATOR field to rebuild Vehicle objects and arrays from
     * a Parcel.
     */
    public static final Creator<Vehicle> CREATOR = new Creator<Vehicle>() {
        @Override
        public Vehicle createFromParcel(Parcel in) {
            return new Vehicle(in);
        }

        @Override
        public Vehicle[] newArray(int size) {
            return new Vehicle[size];
        }
    };


    @Override
    public LatLng getPosition() {
        // Builds a new LatLng from the current coordinates on every call, so a position change
        // shows up the next time the clustering code asks.
        return new LatLng(this.latitude, this.longitude);
    }

    @Override
    public String getTitle() {
        // No title is supplied, and getSnippet below likewise returns null.
        return null;
    }

    @Override
    public String getSnippet() {
        return null;
    }
}
