/*
 * Describes a single vehicle event with time, type, driver, place, ignition state, position, speed
 * and two drawable resource ids, and moves it between Android components as a Parcelable. The
 * defaults set in the no-argument constructor act as placeholders until setters or readFromParcel
 * overwrite them. writeToParcel and readFromParcel must list the same twelve values in the same
 * order, including the nested Item and the ignition flag sent as text.
 */
package com.rendavan.smartphone.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.rendavan.smartphone.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class Event implements Parcelable {
    private int id;
    private Calendar timestamp;
    private Item eventType;
    private String driverName;
    private String placeName;
    private Boolean ignition;
    private double latitude;
    private double longitude;
    private double speed;
    private int icon;
    private int marker;
    private String additionalEventName;

    public Event() {
        id = -1;
        // A time of -1 ms means the timestamp is not set.
        timestamp = new GregorianCalendar(); timestamp.setTimeInMillis(-1);
        // Starts with an empty Item so getEventType does not return null before a type is
        // assigned.
        eventType = new Item();
        driverName = "-";
        placeName = "-";
        ignition = false;
        // -1 is a placeholder for latitude, longitude and speed; it is not a real "unknown"
        // coordinate, since -1 degrees is a valid position.
        latitude = -1;
        longitude = -1;
        speed = -1;
        // Default drawables shown until a specific icon and map marker are assigned.
        icon = R.drawable.ic_warning;
        marker = R.drawable.ic_marker_other_events;
        additionalEventName = "";
    }

    public Event(Parcel parcel) {
        this();
        readFromParcel(parcel);
    }

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public Calendar getTimestamp() { return timestamp; }

    public void setTimestamp(Calendar timestamp) { this.timestamp = timestamp; }

    public Item getEventType() { return eventType; }

    public void setEventType(Item eventType) { this.eventType = eventType; }

    public String getDriverName() { return driverName; }

    public void setDriverName(String driverName) { this.driverName = driverName; }

    public String getPlaceName() { return placeName; }

    public void setPlaceName(String placeName) { this.placeName = placeName; }

    public Boolean getIgnition() { return ignition; }

    public void setIgnition(Boolean ignition) { this.ignition = ignition; }

    public double getLatitude() { return latitude; }

    public void setLatitude(double latitude) { this.latitude = latitude; }

    public double getLongitude() { return longitude; }

    public void setLongitude(double longitude) { this.longitude = longitude; }

    public double getSpeed() { return speed; }

    public void setSpeed(double speed) { this.speed = speed; }

    public int getIcon() { return icon; }

    public void setIcon(int icon) { this.icon = icon; }

    public int getMarker() { return marker; }

    public void setMarker(int marker) { this.marker = marker; }

    public String getAdditionalEventName() { return additionalEventName; }

    public void setAdditionalEventName(String additionalEventName) { this.additionalEventName = additionalEventName; }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(id);
        parcel.writeLong(timestamp.getTimeInMillis());
        // writeParcelable stores the Item's class name as well as its data, which is why the read
        // side needs a class loader.
        parcel.writeParcelable(eventType, flags);
        parcel.writeString(driverName);
        parcel.writeString(placeName);
        // The flag travels as the text "true" or "false" and is parsed back in readFromParcel.
        parcel.writeString(ignition.toString());
        parcel.writeDouble(latitude);
        parcel.writeDouble(longitude);
        parcel.writeDouble(speed);
        parcel.writeInt(icon);
        parcel.writeInt(marker);
        parcel.writeString(additionalEventName);
    }

    protected void readFromParcel(Parcel parcel) {
        id = parcel.readInt();
        timestamp.setTimeInMillis(parcel.readLong());
        // The class loader lets the Parcel find the Item class named in the stream.
        eventType = parcel.readParcelable(Item.class.getClassLoader());
        driverName = parcel.readString();
        placeName = parcel.readString();
        // parseBoolean yields true only for "true", ignoring case, and false for anything else,
        // including null.
        ignition = Boolean.parseBoolean(parcel.readString());
        latitude = parcel.readDouble();
        longitude = parcel.readDouble();
        speed = parcel.readDouble();
        icon = parcel.readInt();
        marker = parcel.readInt();
        additionalEventName = parcel.readString();
    }

    public static final Parcelable.Creator<Event> CREATOR = new Creator<Event>() {
        public Event createFromParcel(Parcel parcel) {
            return new Event(parcel);
        }

        public Event[] newArray(int size) {
            return new Event[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
