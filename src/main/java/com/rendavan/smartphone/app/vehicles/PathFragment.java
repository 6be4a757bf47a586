/*
 * Draws a vehicle's path on a map for a date range held in df and dt. Locations come either from
 * the host through updatePathFragment or from a WS_GetVehicleLocations request, whose success
 * handler stores the result and redraws. Each redraw clears the map, adds the path, and then
 * places a marker at the vehicle's current position. While the vehicle is on a trip, a rotated
 * direction arrow is added under that marker. Tapping a marker finds the location named by the
 * marker's snippet and fills the info window from it. A location whose received-data id is -1 is
 * filled with the vehicle's own time, speed and odometer.
 */
package com.rendavan.smartphone.app.vehicles;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rendavan.smartphone.R;
import com.rendavan.smartphone.common.fragments.MyMapFragment;
import com.rendavan.smartphone.common.utils.Translations;
import com.rendavan.smartphone.common.utils.Utils;
import com.rendavan.smartphone.data.Vehicle;
import com.rendavan.smartphone.data.VehicleLocation;
import com.rendavan.smartphone.webservices.WS_GetVehicleLocations;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class PathFragment extends MyMapFragment {

    /**
     * Null until the host supplies a list or a request succeeds. While it is null, addMarkersToMap
     * draws nothing.
     */
    protected ArrayList<VehicleLocation> locations;
    protected Vehicle vehicle;
    private WS_GetVehicleLocations ws_getVehicleLocations;
    /**
     * Range bounds in epoch milliseconds, sent with every fetch. Both start at the fragment's
     * creation time, and the host replaces them through setDf and setDt before a search.
     */
    private long df;
    private long dt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Calendar c = new GregorianCalendar();
        df = c.getTimeInMillis();
        dt = c.getTimeInMillis();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);

        // A fetch starts only once a vehicle is known, because building the request needs its id.
        if (mMap != null) {
            addMarkersToMap();
            if(vehicle != null) {
                fecthLocations();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancels the request against the hosting activity before the fragment is torn down.
        if (ws_getVehicleLocations != null) {
            ws_getVehicleLocations.cancelRequest(getActivity());
        }
        super.onDestroy();
    }

    /**
     * Path reads this on resume so it keeps the fragment's own list, for example a searched range,
     * instead of the intent's list.
     */
    public ArrayList<VehicleLocation> getLocations() {
        return locations;
    }

    public void setDf(long df) {
        this.df = df;
    }

    public void setDt(long dt) {
        this.dt = dt;
    }

    /**
     * Replaces vehicle, locations and token together. The map is set up again only when it already
     * exists, and the redraw still depends on checkReady.
     */
    public void updatePathFragment(Vehicle vehicle, ArrayList<VehicleLocation> locations, String token) {
        this.vehicle = vehicle;
        this.locations = locations;
        this.token = token;
        if (mMap != null) {
            setUpMap();
        }
        addMarkersToMap();
    }

    /**
     * The empty list is non-null, so addMarkersToMap still clears the map and places the vehicle
     * marker.
     */
    public void updatePathFragment(Vehicle vehicle, String token) {
        updatePathFragment(vehicle, new ArrayList<VehicleLocation>(), token);
    }

    @Override
    protected void addMarkersToMap() {
        super.addMarkersToMap();

        if(checkReady()) {
            if (locations != null) {
                // Clearing first stops paths and markers from piling up across the repeated
                // redraws triggered by resumes and fetches.
                clearMap();
                addPaths(locations);
                try {
                    // The snippet carries the vehicle id as text, which getLocationClicked later
                    // uses for its lookup. A zIndex of 4 keeps this marker above the direction
                    // arrow at 2.
                    markers.add(mMap.addMarker(new MarkerOptions()
                            .position(new LatLng(vehicle.getLatitude(), vehicle.getLongitude()))
                            .title(vehicle.getLicensePlate())
                            .snippet(String.valueOf(vehicle.getId()))
                            .anchor(0.5f, 0.5f)
                            .zIndex(4)
                            .icon(getIcon(vehicle))));
                    // Both conditions must hold, so a direction of 0 draws no arrow. The direction
                    // is used directly as the flat marker's rotation in degrees.
                    if (vehicle.isOnTrip() && vehicle.getDirection() > 0) {
                        markers.add(mMap.addMarker(new MarkerOptions()
                                .position(new LatLng(vehicle.getLatitude(), vehicle.getLongitude()))
                                .zIndex(2)
                                .flat(true)
                                .anchor(0.5f, 0.5f)
                                .rotation((float) vehicle.getDirection())
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_direction))));
                    }

                    // Both possible last markers sit at the vehicle position, so the bounds gain
                    // that point whichever was added last.
                    builder.include(markers.get(markers.size() - 1).getPosition());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The flag is cleared after the first centering, so later redraws leave the camera
                // alone until something sets it again.
                if (shouldCenterMap) {
                    centerMap();
                    shouldCenterMap = false;
                }
            }
        }
    }

    public void fecthLocations(Vehicle vehicle) {
        this.vehicle = vehicle;
        fecthLocations();
    }

    public void fecthLocations() {
        fecthLocations(false);
    }

    /**
     * The request is built on the first call, using the id of the vehicle set at that moment, and
     * is reused for every later fetch. Only the date range and the loading flag change per call,
     * so a vehicle must be set before the first call.
     */
    public void fecthLocations(boolean showLoading) {
        if (ws_getVehicleLocations == null) {
            ws_getVehicleLocations = new WS_GetVehicleLocations(getActivity(), vehicle.getId()) {
                @Override
                public void onSuccess() {
                    // The fetched list replaces the current one, which also makes getLocations
                    // return it to the host.
                    PathFragment.this.locations = ws_getVehicleLocations.getLocations();
                    addMarkersToMap();
                }

                @Override
                public void onError(int error_code, HashMap error) {

                }
            };
        }
        // The bounds are applied on every call so that a range set by setDf and setDt before a
        // search takes effect.
        ws_getVehicleLocations.setDateFrom(df);
        ws_getVehicleLocations.setDateTo(dt);
        ws_getVehicleLocations.setShowLoading(showLoading);
        ws_getVehicleLocations.execute();
    }

    @Override
    protected void render(Marker marker, View view) {
        // The info window content comes from the location that matches the tapped marker, not from
        // the marker itself.
        setCommonFields(view, getLocationClicked(marker));
    }

    protected void setCommonFields(View view, VehicleLocation location) {
        Translations.setTextViewLabel((TextView) view.findViewById(R.id.info_window_label_date_time), getString(R.string.key_date_and_time));
        Translations.setTextViewLabel((TextView) view.findViewById(R.id.info_window_label_speed), getString(R.string.key_speed));

        ((TextView) view.findViewById(R.id.info_window_field_plate)).setText(vehicle.getLicensePlate());
        ((TextView) view.findViewById(R.id.info_window_field_driver)).setText(vehicle.getDriverName());
        ((TextView) view.findViewById(R.id.info_window_field_odometer)).setText(Utils.convertOdometerUnits(location.getOdometer(), sharedPreferences.getString("mileage-speed-units", "M")));
        ((view.findViewById(R.id.info_window_layout_odometer))).setVisibility(location.getOdometer() > 0 ? View.VISIBLE : View.GONE);
        ((TextView) view.findViewById(R.id.info_window_field_date_time)).setText(location.getDtPos().getTimeInMillis() > 0 ? sdf.format(location.getDtPos().getTime()) : "-");
        // All three conditions must hold for the stop duration to replace speed: received-data id
        // -1, vehicle not on a trip, and a stop duration above zero. For example, a vehicle on a
        // trip always shows speed.
        if (location.getIdReceivedData() == -1 && !vehicle.isOnTrip() && vehicle.getStopDuration() > 0) {
            view.findViewById(R.id.info_window_layout_speed).setVisibility(View.GONE);
            view.findViewById(R.id.info_window_layout_stop).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.info_window_field_stop)).setText(Utils.calculateTime(vehicle.getStopDuration()));
        } else {
            view.findViewById(R.id.info_window_layout_speed).setVisibility(View.VISIBLE);
            view.findViewById(R.id.info_window_layout_stop).setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.info_window_field_speed)).setText(Utils.convertSpeedUnits(location.getSpeed(), sharedPreferences.getString("mileage-speed-units", "M")));
        }

        // The alarm section needs the showAlarms flag and at least one alarm occurrence on the
        // location. The showAlarms method below does nothing in this class.
        if (showAlarms && location.getAlarmOccurrenceIds().size() > 0) {
            showAlarms(view, location);
        }
    }

    /**
     * Matches the marker's snippet against the current list. For an id of -1, the returned
     * location's time, speed and odometer are overwritten with the vehicle's latest values before
     * display.
     */
    protected VehicleLocation getLocationClicked(Marker marker) {
        VehicleLocation vehicleLocation = getLocationById(marker.getSnippet(), locations);
        if (vehicleLocation.getIdReceivedData() == -1) {
            vehicleLocation.setDtPos(vehicle.getDtRealLastReg());
            vehicleLocation.setSpeed(vehicle.getSpeed());
            vehicleLocation.setOdometer(vehicle.getOdometer());
        }
        return vehicleLocation;
    }

    protected void showAlarms(View view, VehicleLocation location) {

    }
}
