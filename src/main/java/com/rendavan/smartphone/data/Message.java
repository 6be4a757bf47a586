/*
 * Holds one driver message with placeholder defaults and moves it between Android components
 * through a Parcel. Ids start at -1, the strings start empty, the direction starts as RECEIVED and
 * the timestamp starts at -1 ms. writeToParcel and CREATOR handle the same ten fields in the same
 * order. The direction travels as its enum constant name and the timestamp as epoch milliseconds,
 * so both sides must keep that order and encoding in step.
 */
package com.rendavan.smartphone.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * One message to or from a vehicle's driver, as the messages call returns it. Its username is the
 * user who sent it (sent) or read it (received); empty means not read yet.
 */
public class Message implements Parcelable {

    /**
     * The id, driver id and vehicle id all default to -1 until a setter or the parcel fills them
     * in.
     */
    private int id = -1;
    private String content = "";
    private Calendar timestamp = new GregorianCalendar();
    private String status = "";
    private MessageDirection direction = MessageDirection.RECEIVED;
    private String driverName = "";
    private int idDriver = -1;
    private int idVehicle = -1;
    private String licensePlate = "";
    private String username = "";

    public Message() {
        // A message that is never given a time reads as one millisecond before the epoch, not as
        // the moment it was built.
        timestamp.setTimeInMillis(-1L);
    }

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public String getContent() { return content; }

    public void setContent(String content) { this.content = content; }

    public Calendar getTimestamp() { return timestamp; }

    public void setTimestamp(Calendar timestamp) { this.timestamp = timestamp; }

    public void setStatus(String status) { this.status = status; }

    public MessageDirection getDirection() { return direction; }

    public void setDirection(MessageDirection direction) { this.direction = direction; }

    public String getDriverName() { return driverName; }

    public void setDriverName(String driverName) { this.driverName = driverName; }

    public int getIdDriver() { return idDriver; }

    public void setIdDriver(int idDriver) { this.idDriver = idDriver; }

    public int getIdVehicle() { return idVehicle; }

    public void setIdVehicle(int idVehicle) { this.idVehicle = idVehicle; }

    public String getLicensePlate() { return licensePlate; }

    public void setLicensePlate(String licensePlate) { this.licensePlate = licensePlate; }

    public String getUsername() { return username; }

    public void setUsername(String username) { this.username = username; }

    /** The same rule as Conversation.isReadOn: read once it has a username. */
    public boolean isReadOn() { return username.length() > 0; }

    /**
     * Returns 0 because the parcel holds only ints, strings and a long, with no file descriptors.
     */
    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(id);
        parcel.writeString(content);
        // Only the instant is written, not the calendar's time zone, so the copy holds the same
        // millis in the zone of its own new GregorianCalendar.
        parcel.writeLong(timestamp.getTimeInMillis());
        parcel.writeString(status);
        // Written by name so that valueOf can restore it; a name that matches no constant makes
        // valueOf throw IllegalArgumentException.
        parcel.writeString(direction.name());
        parcel.writeString(driverName);
        parcel.writeInt(idDriver);
        parcel.writeInt(idVehicle);
        parcel.writeString(licensePlate);
        parcel.writeString(username);
    }

    /**
     * Reads each field at the position writeToParcel wrote it, so a new field must be added at the
     * same place in both methods.
     */
    public static final Parcelable.Creator<Message> CREATOR = new Creator<Message>() {
        public Message createFromParcel(Parcel parcel) {
            Message m = new Message();
            m.id = parcel.readInt();
            m.content = parcel.readString();
            // Reuses the calendar that the constructor made and overwrites its -1 with the millis
            // from the parcel.
            m.timestamp.setTimeInMillis(parcel.readLong());
            m.status = parcel.readString();
            m.direction = MessageDirection.valueOf(parcel.readString());
            m.driverName = parcel.readString();
            m.idDriver = parcel.readInt();
            m.idVehicle = parcel.readInt();
            m.licensePlate = parcel.readString();
            m.username = parcel.readString();
            return m;
        }

        public Message[] newArray(int size) { return new Message[size]; }
    };
}
