/*
 * Carries an alarm record between Android components as a Parcelable: the no-argument constructor
 * fills every field with a placeholder, and the Parcel constructor starts from those placeholders
 * and overwrites them in readFromParcel. writeToParcel and readFromParcel must handle the same
 * sixteen values in the same order and with the same types, since a Parcel has no field names.
 * Nested details travel as a typed list through Detail.CREATOR, and CREATOR rebuilds instances on
 * the receiving side.
 */
package com.rendavan.smartphone.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class Alarm implements Parcelable {
    private Calendar dtEnd;
    private Calendar dtIni;
    private String driverName;
    private int id;
    private String type;
    private int idRDIni;
    private int idRDEnd;
    private int idVehicle;
    private String licensePlate;
    private String placeNameIni;
    private String alarmDescription;
    private int rowVersion;
    private String userNameProcessed;
    private Calendar dtProcessed;
    private ArrayList<Detail> details;
    private String notes;

    public Alarm() {
        // A time of -1 ms, one millisecond before the epoch, marks a date that is not set; strings
        // default to "-" and ids to -1 in the same way.
        dtEnd = new GregorianCalendar(); dtEnd.setTimeInMillis(-1);
        dtIni = new GregorianCalendar(); dtIni.setTimeInMillis(-1);
        driverName = "-";
        id = -1;
        type = "";
        idRDIni = -1;
        idRDEnd = -1;
        idVehicle = -1;
        licensePlate = "-";
        placeNameIni = "-";
        alarmDescription = "-";
        rowVersion = -1;
        userNameProcessed = "-";
        dtProcessed = new GregorianCalendar(); dtProcessed.setTimeInMillis(-1);
        // The list is created here because readFromParcel fills it in place rather than assigning
        // a new one.
        details = new ArrayList<Detail>();
        notes = "-";
    }

    public Alarm(Parcel parcel) {
        // Must run first: readFromParcel calls setTimeInMillis on the calendars and fills the
        // details list, so both have to exist before it runs.
        this();
        readFromParcel(parcel);
    }

    public Calendar getDtEnd() { return dtEnd; }

    public void setDtEnd(Calendar dtEnd) { this.dtEnd = dtEnd; }

    public Calendar getDtIni() { return dtIni; }

    public void setDtIni(Calendar dtIni) { this.dtIni = dtIni; }

    public String getDriverName() { return driverName; }

    public void setDriverName(String driverName) { this.driverName = driverName; }

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public String getType() { return type; }

    public void setType(String type) { this.type = type; }

    public int getIdRDIni() { return idRDIni; }

    public void setIdRDIni(int idRDIni) { this.idRDIni = idRDIni; }

    public int getIdRDEnd() { return idRDEnd; }

    public int getIdVehicle() { return idVehicle; }

    public void setIdVehicle(int idVehicle) { this.idVehicle = idVehicle; }

    public String getLicensePlate() { return licensePlate; }

    public void setLicensePlate(String licensePlate) { this.licensePlate = licensePlate; }

    public String getPlaceNameIni() { return placeNameIni; }

    public void setPlaceNameIni(String placeNameIni) { this.placeNameIni = placeNameIni; }

    public String getAlarmDescription() { return alarmDescription; }

    public void setAlarmDescription(String alarmDescription) { this.alarmDescription = alarmDescription; }

    public void setRowVersion(int rowVersion) { this.rowVersion = rowVersion; }

    public String getUserNameProcessed() { return userNameProcessed; }

    public void setUserNameProcessed(String userNameProcessed) { this.userNameProcessed = userNameProcessed; }

    public Calendar getDtProcessed() { return dtProcessed; }

    public void setDtProcessed(Calendar dtProcessed) { this.dtProcessed = dtProcessed; }

    public ArrayList<Detail> getDetails() { return details; }

    /**
     * Appends to the list exposed by getDetails, so both see the same entries.
     */
    public void addDetail(Detail detail) { details.add(detail); }

    public String getNotes() { return notes; }

    public void setNotes(String notes) { this.notes = notes; }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(dtEnd.getTimeInMillis());
        parcel.writeLong(dtIni.getTimeInMillis());
        parcel.writeString(driverName);
        parcel.writeInt(id);
        parcel.writeString(type);
        parcel.writeInt(idRDIni);
        parcel.writeInt(idRDEnd);
        parcel.writeInt(idVehicle);
        parcel.writeString(licensePlate);
        parcel.writeString(placeNameIni);
        parcel.writeString(alarmDescription);
        parcel.writeInt(rowVersion);
        parcel.writeString(userNameProcessed);
        parcel.writeLong(dtProcessed.getTimeInMillis());
        // Each Detail writes itself; the receiving side reads them back through Detail.CREATOR.
        parcel.writeTypedList(details);
        parcel.writeString(notes);
    }

    protected void readFromParcel(Parcel parcel) {
        // Mutates the calendar objects the constructor made, so a Calendar passed earlier to
        // setDtEnd or setDtIni is not involved in a parcel read.
        dtEnd.setTimeInMillis(parcel.readLong());
        dtIni.setTimeInMillis(parcel.readLong());
        driverName = parcel.readString();
        id = parcel.readInt();
        type = parcel.readString();
        idRDIni = parcel.readInt();
        idRDEnd = parcel.readInt();
        idVehicle = parcel.readInt();
        licensePlate = parcel.readString();
        placeNameIni = parcel.readString();
        alarmDescription = parcel.readString();
        rowVersion = parcel.readInt();
        userNameProcessed = parcel.readString();
        dtProcessed.setTimeInMillis(parcel.readLong());
        parcel.readTypedList(details, Detail.CREATOR);
        notes = parcel.readString();
    }

    /**
     * Used by Parcel readers such as readTypedList and readParcelable to rebuild alarms; newArray
     * only allocates an empty array of the requested size.
     */
    public static final Parcelable.Creator<Alarm> CREATOR = new Creator<Alarm>() {
        public Alarm createFromParcel(Parcel parcel) {
            return new Alarm(parcel);
        }

        public Alarm[] newArray(int size) {
            return new Alarm[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero reports that no file descriptors are written into the parcel.
        return 0;
    }
}
