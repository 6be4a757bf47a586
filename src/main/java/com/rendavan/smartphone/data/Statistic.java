/*
 * Holds per-country and per-district figures (mileage and vehicle count) plus a flag id, and moves
 * them between Android components as a Parcelable. The no-argument constructor sets placeholders;
 * the private Parcel constructor, reached only through CREATOR, starts from them and replaces all
 * six values. writeToParcel and readFromParcel must keep the same order and types.
 */
package com.rendavan.smartphone.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Statistic implements Parcelable {
    private String countryCode;
    private String country;
    private int flag;
    private String district;
    private double mileage;
    private int vehicles;

    public Statistic() {
        countryCode = "";
        country = "";
        // -1 marks flag and mileage as not set, while the vehicle count starts at a real zero.
        flag = -1;
        district = "";
        mileage = -1;
        vehicles = 0;
    }

    private Statistic(Parcel parcel) {
        // Runs the defaults first, though readFromParcel then overwrites every field.
        this();
        readFromParcel(parcel);
    }

    public String getCountryCode() { return countryCode; }

    public void setCountryCode(String countryCode) { this.countryCode = countryCode; }

    public String getCountry() { return country; }

    public void setCountry(String country) { this.country = country; }

    public int getFlag() { return flag; }

    public void setFlag(int flag) { this.flag = flag; }

    public String getDistrict() { return district; }

    public void setDistrict(String district) { this.district = district; }

    public double getMileage() { return mileage; }

    public void setMileage(double mileage) { this.mileage = mileage; }

    public int getVehicles() { return vehicles; }

    public void setVehicles(int vehicles) { this.vehicles = vehicles; }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Order: countryCode, country, flag, district, mileage, vehicles; any change has to be
        // matched in readFromParcel.
        parcel.writeString(countryCode);
        parcel.writeString(country);
        parcel.writeInt(flag);
        parcel.writeString(district);
        parcel.writeDouble(mileage);
        parcel.writeInt(vehicles);
    }

    protected void readFromParcel(Parcel parcel) {
        countryCode = parcel.readString();
        country = parcel.readString();
        flag = parcel.readInt();
        district = parcel.readString();
        mileage = parcel.readDouble();
        vehicles = parcel.readInt();
    }

    /**
     * The only route to the private Parcel constructor from outside the class.
     */
    public static final Parcelable.Creator<Statistic> CREATOR = new Creator<Statistic>() {
        public Statistic createFromParcel(Parcel parcel) {
            return new Statistic(parcel);
        }

        public Statistic[] newArray(int size) {
            return new Statistic[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
