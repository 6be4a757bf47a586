/*
 * Groups the messages exchanged with one driver and vehicle and passes them between Android
 * components as a Parcelable. Construction always runs the no-argument constructor first so the
 * timestamp calendar and message list exist; the other constructors then overwrite fields. The
 * direction is parcelled as its key string and decoded with Gson, so MessageDirection's keys and
 * SerializedName values must stay equal.
 */
package com.rendavan.smartphone.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class Conversation implements Parcelable {
    private Calendar timestamp;
    private int idDriver;
    private int idVehicle;
    private String driverName;
    private String licensePlate;
    private MessageDirection direction;
    private ArrayList<Message> messages;

    public Conversation() {
        timestamp = new GregorianCalendar();
        // -1 ms serves as the "no timestamp" placeholder.
        timestamp.setTimeInMillis(-1L);
        idDriver = -1;
        idVehicle = -1;
        driverName = "";
        licensePlate = "";
        // A new conversation counts as received until setDirection says otherwise.
        direction = MessageDirection.RECEIVED;
        messages = new ArrayList<Message>();
    }

    public Conversation(int idDriver, int idVehicle, String driverName, String licensePlate) {
        this();
        this.idDriver = idDriver;
        this.idVehicle = idVehicle;
        this.driverName = driverName;
        this.licensePlate = licensePlate;
    }

    public Conversation(Parcel parcel) {
        this();
        readFromParcel(parcel);
    }

    public Calendar getTimestamp() { return timestamp; }

    public void setTimestamp(Calendar timestamp) { this.timestamp = timestamp; }

    public int getIdDriver() { return idDriver; }

    public void setIdDriver(int idDriver) { this.idDriver = idDriver; }

    public int getIdVehicle() { return idVehicle; }

    public void setIdVehicle(int idVehicle) { this.idVehicle = idVehicle; }

    public String getDriverName() { return driverName; }

    public void setDriverName(String driverName) { this.driverName = driverName; }

    public String getLicensePlate() { return licensePlate; }

    public void setLicensePlate(String licensePlate) { this.licensePlate = licensePlate; }

    public MessageDirection getDirection() { return direction; }

    public void setDirection(MessageDirection direction) { this.direction = direction; }

    public ArrayList<Message> getMessages() { return messages; }

    public void addMessage(Message message) { messages.add(message); }

    /**
     * Stops at the first message whose username is empty and returns false; an empty list returns
     * true because the loop never runs.
     */
    public Boolean isReadOn() {
        for (Message message : messages) {
            if (message.getUsername().length() == 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Seven values in a fixed order that readFromParcel must mirror exactly.
        parcel.writeLong(timestamp.getTimeInMillis());
        parcel.writeInt(idDriver);
        parcel.writeInt(idVehicle);
        parcel.writeString(driverName);
        parcel.writeString(licensePlate);
        // Writes the key, for example "Received", rather than the enum itself; readFromParcel
        // turns it back with Gson.
        parcel.writeString(direction.key);
        parcel.writeTypedList(messages);
    }

    protected void readFromParcel(Parcel parcel) {
        timestamp.setTimeInMillis(parcel.readLong());
        idDriver = parcel.readInt();
        idVehicle = parcel.readInt();
        driverName = parcel.readString();
        licensePlate = parcel.readString();
        // Gson's enum handling maps a SerializedName value such as "Sent" back to SENT, which only
        // works while the key written above matches that annotation.
        direction = new Gson().fromJson(parcel.readString(), MessageDirection.class);
        // Fills the list created by the constructor, using Message.CREATOR for each entry.
        parcel.readTypedList(messages, Message.CREATOR);
    }

    public static final Parcelable.Creator<Conversation> CREATOR = new Creator<Conversation>() {
        public Conversation createFromParcel(Parcel parcel) {
            return new Conversation(parcel);
        }

        public Conversation[] newArray(int size) {
            return new Conversation[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
