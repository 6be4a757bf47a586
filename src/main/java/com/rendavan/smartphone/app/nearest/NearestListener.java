package com.rendavan.smartphone.app.nearest;

import android.location.Location;

import com.rendavan.smartphone.data.Vehicle;

import java.util.ArrayList;

/**
 * Listener for MapFragment and Nearest Activity.
 */

public interface NearestListener {

    /**
     * Set new user location.
     * @param userLocation User's location.
     */
    void onUserLocationChanged(Location userLocation);

    /**
     * Calculate direction to each vehicle.
     * @param vehicles List of nearest vehicles.
     */
    void onDisplayNearestVehicles(ArrayList<Vehicle> vehicles);
}
