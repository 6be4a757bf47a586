/*
 * Holds a place name together with an android Location; the coordinate constructor chains to the
 * no-argument one so the Location exists before latitude and longitude are written into it.
 */
package com.rendavan.smartphone.data;

import android.location.Location;

public class Address {
    private String name;
    private Location location;

    public Address() {
        name = "";
        location = new Location("dummyprovider");
    }

    public Address(String name, double latitude, double longitude) {
        this();
        this.name = name;
        location.setLatitude(latitude);
        location.setLongitude(longitude);
    }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    /**
     * Returns the live Location rather than a copy, so changes made through it alter this address.
     */
    public Location getLocation() { return location; }

    public void setLatitude(double latitude) { location.setLatitude(latitude); }

    public void setLongitude(double longitude) { location.setLongitude(longitude); }
}
