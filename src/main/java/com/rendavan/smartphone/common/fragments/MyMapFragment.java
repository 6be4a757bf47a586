/*
 * Hosts a Google Maps view as a child fragment and draws a vehicle's location history on it as a
 * blue polyline plus one marker per location, each marker's icon chosen from speed and alarms. The
 * map arrives asynchronously: onStart asks for it, and onMapReady stores it in mMap and configures
 * it, so every drawing method needs mMap to be set first. addPaths fills both the markers list and
 * a bounds builder, and centerMap later fits the camera to that builder. The info window adapter
 * records the last opened marker in lastMarker, which restoreLastInfoWindow uses to reopen the
 * window after a redraw. Subclasses supply the window content through render and their own markers
 * through addMarkersToMap.
 */
package com.rendavan.smartphone.common.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.rendavan.smartphone.R;
import com.rendavan.smartphone.common.utils.MyConstants;
import com.rendavan.smartphone.data.Vehicle;
import com.rendavan.smartphone.data.VehicleLocation;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

public class MyMapFragment extends Fragment implements OnMapReadyCallback {

    /**
     * Null until onMapReady runs; checkReady and setUpMapIfNeeded test for that.
     */
    protected GoogleMap mMap;
    protected SupportMapFragment mSupportMapFragment;
    /**
     * Pixels left around the fitted bounds in centerMap.
     */
    protected int padding = 40;
    protected String token;
    /**
     * Replaced by each addPaths call; centerMap does nothing while it is null.
     */
    protected LatLngBounds.Builder builder;
    protected SimpleDateFormat sdf;
    protected SharedPreferences sharedPreferences;
    protected boolean zoomControlsEnabled = true;
    protected boolean shouldCenterMap = true;
    /**
     * Created in onCreate; addPaths reads the last element after each addLocation, so addLocation
     * must append exactly one marker.
     */
    protected ArrayList<Marker> markers;
    /**
     * Set whenever an info window is drawn, then matched by snippet in restoreLastInfoWindow.
     */
    protected Marker lastMarker;

    /**
     * When true, locations that carry alarm occurrence ids get the warning icon instead of a speed
     * icon.
     */
    protected boolean showAlarms = false;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        markers = new ArrayList<>();
        // Needs the fragment attached to an activity; the preferences and formatter set here are
        // used later by setUpMap and addLocation.
        sharedPreferences = getActivity().getSharedPreferences(MyConstants.SHARED_PREFERENCES, Context.MODE_PRIVATE);
        sdf = new SimpleDateFormat(getString(R.string.format_date_hour), Locale.getDefault());
        // Marker titles are formatted in the zone stored in preferences, not the device zone, with
        // a fixed zone id used when none is stored.
        sdf.setTimeZone(TimeZone.getTimeZone(sharedPreferences.getString(MyConstants.TIMEZONE, "Europe/Lisbon")));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.map_fragment, container, false);

        // The commit is asynchronous, so the map is not available here; onStart requests it once
        // the child fragment exists.
        mSupportMapFragment = SupportMapFragment.newInstance();
        FragmentTransaction fragmentLocalsTransaction = getChildFragmentManager().beginTransaction();
        fragmentLocalsTransaction.add(R.id.mapview, mSupportMapFragment);
        fragmentLocalsTransaction.commit();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        setUpMapIfNeeded();
    }


    /**
     * Asks for the map only while none is held, so later onStart calls after onMapReady do not
     * reconfigure it.
     */
    protected void setUpMapIfNeeded() {
        if (mMap == null) {
            if (mSupportMapFragment != null)
                mSupportMapFragment.getMapAsync(this);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        setUpMap();
    }

    @Override
    public void onDestroy() {
        // My-location is turned off before the overlays are cleared when the fragment is
        // destroyed.
        if (mMap != null) {
            if (mMap.isMyLocationEnabled())
                mMap.setMyLocationEnabled(false);
            clearMap();
        }

        if (markers != null)
            markers.clear();

        super.onDestroy();
    }

    public GoogleMap getmMap() {
        return mMap;
    }

    /**
     * Location display may trigger a permission request, whose answer comes back through
     * onRequestPermissionsResult.
     */
    protected void setUpMap() {
        setMyLocationEnable();
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.getUiSettings().setZoomControlsEnabled(zoomControlsEnabled);


        mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());

        // The map type comes from preferences.
        mMap.setMapType(sharedPreferences.getInt(MyConstants.MAP_TYPE, GoogleMap.MAP_TYPE_NORMAL));
    }

    /**
     * Both fine and coarse location must already be granted; otherwise both are requested and
     * nothing is shown yet.
     */
    private void setMyLocationEnable() {
        // Shows the user's location on the map, or asks for the location permissions first
        if (ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            mMap.setMyLocationEnabled(true);
        else {
            requestLocationPermissions();
        }
    }

    private static final int REQUEST_LOCATION_PERMISSION = 1;

    protected void requestLocationPermissions() {
        requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_LOCATION_PERMISSION:
                // Indexes 0 and 1 follow the order fine then coarse used in
                // requestLocationPermissions; if either is denied nothing happens and no new
                // request is made.
                if (grantResults.length > 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    hasLocationPermissions();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * Override point run after both permissions are granted; the default retries enabling the
     * location layer.
     */
    protected void hasLocationPermissions() {
        setMyLocationEnable();
    }

    /**
     * Does nothing before the map is ready; it removes the drawn overlays but leaves the markers
     * list unchanged.
     */
    public void clearMap() {
        if (!checkReady()) {
            return;
        }
        mMap.clear();
    }

    protected boolean checkReady() {
        if (mMap == null) {
            return false;
        }
        return true;
    }

    /**
     * Only empties the list; subclasses add their own markers after calling this.
     */
    protected void addMarkersToMap() {
        markers.clear();
    }


    /**
     * Draws the polyline first, then adds one marker per location and widens the bounds to cover
     * it; with an empty list the builder holds no points, and building it in centerMap throws.
     */
    protected void addPaths(ArrayList<VehicleLocation> locations) {
        setLocationsPolylines(locations);
        builder = new LatLngBounds.Builder();
        for (VehicleLocation vehicleLocation : locations) {
            addLocation(vehicleLocation);
            builder.include(markers.get(markers.size() - 1).getPosition());
        }
    }

    protected void setLocationsPolylines(ArrayList<VehicleLocation> locations) {
        PolylineOptions polylineopt = new PolylineOptions()
                .width(15)
                .color(Color.rgb(0, 178, 255));
        // Each step adds both endpoints, so interior points repeat: for locations A, B, C the line
        // gets A, B, B, C, which draws the same path.
        for (int i = 1; i < locations.size(); i++) {
            polylineopt.add(
                    new LatLng(locations.get(i - 1).getLatitude(), locations.get(i - 1).getLongitude()),
                    new LatLng(locations.get(i).getLatitude(), locations.get(i).getLongitude()));
        }
        mMap.addPolyline(polylineopt);
    }

    protected void addLocation(VehicleLocation vehicle) {

        // Moving, alarm-free points get a flat marker turned to their direction; others stay
        // upright. Icon example: speed 75 gives blue, 100 gives red, 20 gives green, 0 gives the
        // stop icon, and alarms override these only when showAlarms is set. The snippet holds the
        // received-data id that getLocationById and restoreLastInfoWindow match on.
        markers.add(mMap.addMarker(new MarkerOptions()
                        .position(new LatLng(vehicle.getLatitude(), vehicle.getLongitude()))
                        .anchor(0.5f, 0.5f)
                        .rotation((vehicle.getAlarmOccurrenceIds().size() == 0 && vehicle.getSpeed() > 0.0) ? (float) vehicle.getDirection() : 0.0f)
                        .flat(vehicle.getAlarmOccurrenceIds().size() == 0 && vehicle.getSpeed() > 0.0)
                        .title(sdf.format(vehicle.getDtPos().getTime()))
                        .snippet(String.valueOf(vehicle.getIdReceivedData())) // "Id Received Data"
                        .zIndex(1) // 0 is default, bigger values are displayed on top
                        .icon(BitmapDescriptorFactory.fromResource(
                                (showAlarms && vehicle.getAlarmOccurrenceIds().size() > 0) ? R.drawable.ic_warning_small :
                                        (vehicle.getSpeed() >= 100.0) ? R.drawable.ic_direction_red :
                                                (vehicle.getSpeed() >= 50.0) ? R.drawable.ic_direction_blue :
                                                        (vehicle.getSpeed() > 0.0) ? R.drawable.ic_direction_green : R.drawable.ic_stop_red))));
    }

    /**
     * A width or height of zero or less uses the map view's own size, which throws if the map has
     * not been laid out yet; the catch then retries once on the next camera move and removes its
     * listener.
     */
    public void centerMap(final int width, final int height) {
        try {
            if (mMap != null && builder != null) {
                LatLngBounds bounds = builder.build();
                CameraUpdate cu;
                if (width <= 0 || height <= 0)
                    cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
                else
                    cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
                mMap.animateCamera(cu);
            }
        } catch (Exception e) {
            mMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
                @Override
                public void onCameraMoveStarted(int i) {
                    centerMap();
                    mMap.setOnCameraMoveStartedListener(null);
                }
            });
        }
    }


    public void centerMap() {
        centerMap(0, 0);
    }


    /**
     * Reopens the window only when the new marker has the same snippet as the last opened one, so
     * the selection survives markers being redrawn.
     */
    protected void restoreLastInfoWindow(Marker newMarker) {
        if (lastMarker != null && lastMarker.getSnippet() != null && newMarker != null
                && newMarker.getSnippet() != null && newMarker.getSnippet().equals(lastMarker.getSnippet())) {
            newMarker.showInfoWindow();
            lastMarker = newMarker;
        }
    }


    /**
     * The drawable name is built from class id and state, e.g. class "3" with a working device not
     * on a trip gives ic_marker_vehicle_type3_red; hyphens become underscores to form a resource
     * name.
     */
    protected BitmapDescriptor getIcon(Vehicle vehicle) {
        String state;
        if (!vehicle.getIsDeviceOk())
            state = "_gray";
        else if (vehicle.isOnTrip())
            state = "_green";
        else
            state = "_red";

        int resId = getResources().getIdentifier(("ic_marker_vehicle_type" + vehicle.getIdVehicleClass() + state).replace("-", "_"), "drawable", getActivity().getPackageName());
        // Without a class-specific drawable, the generic one for the same state is used.
        if (resId == 0)
            resId = getResources().getIdentifier(("ic_marker_vehicle_type" + state).replace("-", "_"), "drawable", getActivity().getPackageName());

        return BitmapDescriptorFactory.fromResource(resId);
    }


    /**
     * ---------------------------------------------------------------------------
     * InfoWindow
     */

    protected class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        /**
         * One view inflated when the adapter is built and reused for every marker, refilled by
         * render each time a window opens.
         */
        private final View mWindow;

        public CustomInfoWindowAdapter() {
            mWindow = getActivity().getLayoutInflater().inflate(R.layout.info_window_fleet, null);
        }

        /**
         * A non-null result here replaces the whole window frame, so getInfoContents is not
         * consulted.
         */
        @Override
        public View getInfoWindow(Marker marker) {
            render(marker, mWindow);
            lastMarker = marker;
            return mWindow;
        }

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }
    }

    /**
     * Empty hook; subclasses fill the shared info window view for the given marker.
     */
    protected void render(Marker marker, View view) {

    }


    /**
     * Compares the text form of each id with the given id and returns an empty VehicleLocation
     * rather than null when nothing matches.
     */
    protected VehicleLocation getLocationById(String id, ArrayList<VehicleLocation> vehicleLocations) {
        for (VehicleLocation vehicleLocation : vehicleLocations)
            if (String.valueOf(vehicleLocation.getIdReceivedData()).equals(id))
                return vehicleLocation;
        return new VehicleLocation();
    }


}
