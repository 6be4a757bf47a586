package com.rendavan.smartphone.app.vehicles;

import android.view.View;

import com.rendavan.smartphone.data.Event;
import com.rendavan.smartphone.data.VehicleLocation;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

/**
 * The small path map of the vehicle details: the day's path and the vehicle, plus a marker for
 * each of the day's events that has a position.
 */
public class VehiclePathFragment extends PathFragment {

    private static final String EVENT = "event";
    private ArrayList<Event> events = new ArrayList<>();

    public void setEvents(ArrayList<Event> events) {
        this.events = (events != null) ? events : new ArrayList<Event>();
        addMarkersToMap();
    }

    @Override
    protected void addMarkersToMap() {
        super.addMarkersToMap();
        // PathFragment draws only when the map and the locations exist; the events go on top.
        if (checkReady() && locations != null) {
            for (int i = 0; i < events.size(); i++) {
                Event event = events.get(i);
                if (event.getMarker() > 0 && (event.getLatitude() != 0 || event.getLongitude() != 0)) {
                    mMap.addMarker(new MarkerOptions()
                            .position(new LatLng(event.getLatitude(), event.getLongitude()))
                            .title(event.getEventType().getName())
                            .snippet(EVENT + i)
                            .zIndex(3)
                            .icon(BitmapDescriptorFactory.fromResource(event.getMarker())));
                }
            }
        }
    }

    @Override
    protected void render(Marker marker, View view) {
        if (marker.getSnippet() != null && marker.getSnippet().startsWith(EVENT)) {
            Event event = events.get(Integer.parseInt(marker.getSnippet().substring(EVENT.length())));
            VehicleLocation location = new VehicleLocation();
            location.setIdReceivedData(0);
            location.setDtPos(event.getTimestamp());
            location.setSpeed(event.getSpeed());
            setCommonFields(view, location);
        } else
            super.render(marker, view);
    }

    /**
     * Closes the info window that was last opened, if any.
     */
    public void hideInfo() {
        if (lastMarker != null)
            lastMarker.hideInfoWindow();
    }
}
