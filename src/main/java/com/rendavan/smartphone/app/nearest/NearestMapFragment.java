/*
 * Shows on a map the up to five vehicles nearest to a start point, which is either the user's last
 * known device location, a long-pressed map point or a location passed in, and can also draw one
 * vehicle's route. showNearestVehicles(type, location) sorts allVehicles by straight-line
 * distance, copies the first five into the inherited vehicles list, empties the five route slots,
 * draws the markers and reports the five to the host through NearestListener. Routes arrive later
 * through setVehiclePath and are drawn by showNearestVehicles(vehicle), which reuses the mode
 * remembered in nearest and the start point in currentLocation. The user's location comes from the
 * fused provider once the GoogleApiClient connects, and isBetterLocation filters it before it
 * reaches the listener.
 */
package com.rendavan.smartphone.app.nearest;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.rendavan.smartphone.R;
import com.rendavan.smartphone.app.fleet.FleetMapFragment;
import com.rendavan.smartphone.data.Directions;
import com.rendavan.smartphone.data.Vehicle;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class NearestMapFragment extends FleetMapFragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, GoogleMap.OnMapLongClickListener {

    /**
     * Full fleet list, kept by reference; updateVehiclesDistances sorts it in place, so the
     * caller's list is reordered too and its first entries are the nearest.
     */
    private ArrayList<Vehicle> allVehicles;
    /**
     * One route per displayed vehicle slot, indexed like vehicles; it holds five entries only
     * after resetVehiclePaths, so setVehiclePath needs that call first and an index from 0 to 4.
     */
    private ArrayList<Directions> directions;
    /**
     * Mode of the last showNearestVehicles call; the value 0, set by setMapForNearestPoint, is
     * what lets a long press start a search.
     */
    private int nearest;
    /**
     * currentLocation is the start point of the last search and begins at latitude 0, longitude 0,
     * which updateUserLocation reads as "no search yet"; userLocation is the baseline that
     * isBetterLocation compares new fixes against, and only setUserLocation changes it.
     */
    private Location currentLocation, userLocation;
    private FusedLocationProviderClient fusedLocationProviderClient;
    private NearestListener nearestListener;
    /**
     * 120000 ms, the window within which isBetterLocation compares accuracy instead of deciding by
     * age alone.
     */
    private static final int TWO_MINUTES = 1000 * 60 * 2;
    private GoogleApiClient mGoogleApiClient;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(getContext());

        // The client connects only when Play Services is available, so without it onConnected
        // never runs and no user location is looked up.
        if (isGooglePlayServicesAvailable()) {
            mGoogleApiClient.connect();
        }

        currentLocation = new Location("dummyprovider");
        currentLocation.setLatitude(0);
        currentLocation.setLongitude(0);

        directions = new ArrayList<>();

        padding = 120;
    }

    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement NearestListener; the listener is later used without a null
            // check, so a wrong host fails here with a message naming the context.
            nearestListener = (NearestListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement NearestListener");
        }
    }

    protected boolean isGooglePlayServicesAvailable() {
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity()) == ConnectionResult.SUCCESS;
    }

    public void onDetach() {
        super.onDetach();

        // Disconnects only when a connection exists or is pending.
        if (mGoogleApiClient.isConnected() || mGoogleApiClient.isConnecting())
            mGoogleApiClient.disconnect();
    }

    public Location getCurrentLocation() {
        return currentLocation;
    }

    public void setAllVehicles(ArrayList<Vehicle> allVehicles) {
        this.allVehicles = allVehicles;

        // When the map already exists, setUpMap runs again so the listeners registered there are
        // in place.
        if (mMap != null)
            setUpMap();
    }

    private void resetVehiclePaths() {
        directions = new ArrayList<>();
        // Five slots, matching the five-vehicle cap applied in showNearestVehicles.
        for (int i = 0; i < 5; i++)
            directions.add(new Directions());
    }

    public void setVehiclePath(int vehicle, Directions directions) {
        this.directions.set(vehicle, directions);
    }

    /**
     * Redraws for one vehicle index with the remembered mode and start point; because type equals
     * nearest here, the start point is not added to the bounds again.
     */
    public void showNearestVehicles(int vehicle) {
        showNearestVehicles(nearest, currentLocation, vehicle);
    }

    public void showNearestVehicles(int type, Location startLocation) {
        if (startLocation == null || allVehicles == null)
            return;

        // Route slots are emptied before the new search, so routes drawn for the previous five
        // vehicles are never matched to the new ones.
        resetVehiclePaths();
        currentLocation = startLocation;

        updateVehiclesDistances(currentLocation);

        // After sorting, the first five entries are the nearest: with 12 vehicles the list gets
        // the five smallest distances, and with 3 it gets all three.
        vehicles = new ArrayList<>();
        for (int i = 0; i < allVehicles.size(); i++) {
            vehicles.add(allVehicles.get(i));

            if (vehicles.size() >= 5)
                break;
        }

        // Draws for index 0; which addMarkersToMap overload runs depends on whether that fresh
        // slot's polylines are null.
        showNearestVehicles(type, startLocation, 0);
        nearestListener.onDisplayNearestVehicles(vehicles);
    }

    public void showNearestVehicles(int type, Location startLocation, int vehicle) {
        if (startLocation != null && allVehicles != null) {
            // A slot with polylines set selects the single-vehicle route view, and any other case
            // falls back to the inherited drawing of all markers.
            if (vehicle < directions.size() && directions.get(vehicle).getPolylines() != null)
                addMarkersToMap(vehicle);
            else
                addMarkersToMap();

            // Only point and location searches mark the start position; a user-location search
            // adds no start marker here.
            if (type == Nearest.NEAREST_POINT || type == Nearest.NEAREST_LOCATION)
                mMap.addMarker(new MarkerOptions()
                        .position(new LatLng(startLocation.getLatitude(), startLocation.getLongitude())).snippet("")
                        .draggable(false));

            // When the mode changes, the start point joins the bounds so centerMap frames it
            // together with the vehicles.
            if (nearest != type) {
                if (builder == null)
                    builder = new LatLngBounds.Builder();

                builder.include(new LatLng(startLocation.getLatitude(), startLocation.getLongitude()));
            }

            centerMap();
        }

        // The mode is remembered even when nothing could be shown
        nearest = type;
    }

    private void addMarkersToMap(int vehicle) {
        // Markers are cleared before the readiness check, so the list is empty even when the
        // method returns early.
        markers.clear();
        if (!checkReady() || vehicles == null || vehicles.size() <= vehicle)
            return;

        clearMap();

        // Fresh bounds cover the route's northeast and southwest corners when the route has
        // points, plus the vehicle itself, so centerMap frames exactly this route.
        builder = new LatLngBounds.Builder();
        if (directions.get(vehicle).getPolylines().size() > 0) {
            PolylineOptions rectLine = new PolylineOptions().width(12).color(getResources().getColor(R.color.blue))
                    .geodesic(true);

            rectLine.addAll(directions.get(vehicle).getPolylines());
            mMap.addPolyline(rectLine);
            builder.include(directions.get(vehicle).getNortheast());
            builder.include(directions.get(vehicle).getSouthwest());
        }

        addMarkerToMap(vehicles.get(vehicle));
        builder.include(new LatLng(vehicles.get(vehicle).getLatitude(), vehicles.get(vehicle).getLongitude()));
    }

    @SuppressLint("InflateParams")
    protected void addMarkerToMap(Vehicle vehicle) {
        try {
            LayoutInflater inflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View markerView = inflater.inflate(R.layout.fleet_marker, null);
            ImageView icon = markerView.findViewById(R.id.fleet_marker_icon);
            ImageView direction = markerView.findViewById(R.id.fleet_marker_direction);
            TextView licence_plate = markerView.findViewById(R.id.fleet_marker_license_plate);

            icon.setImageResource(getDrawableId(vehicle));

            if (vehicle.isOnTrip() && vehicle.getDirection() > 0) {
                direction.setRotation((float) vehicle.getDirection());
                direction.setVisibility(View.VISIBLE);
            } else
                direction.setVisibility(View.GONE);

            licence_plate.setText(vehicle.getLicensePlate());

            markerView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            markerView.layout(-(markerView.getMeasuredWidth() / 2), -(markerView.getMeasuredHeight() / 2),
                    markerView.getMeasuredWidth() / 2, markerView.getMeasuredHeight() / 2);

            Bitmap bitmap = Bitmap.createBitmap(markerView.getMeasuredWidth(), markerView.getMeasuredHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            markerView.draw(canvas);

            mMap.addMarker(new MarkerOptions().position(new LatLng(vehicle.getLatitude(), vehicle.getLongitude()))
                    .anchor(0.5f, 0.5f).title(vehicle.getLicensePlate()).snippet(String.valueOf(vehicle.getId()))
                    .icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
        } catch (Exception ignored) { }
    }

    /**
     * Distances are metres from Location.distanceTo, truncated to int.
     */
    private void updateVehiclesDistances(Location currentLocation) {
        if (currentLocation == null || allVehicles == null)
            return;

        Location location = new Location("dummyprovider");

        for (Vehicle vehicle : allVehicles) {
            location.setLatitude(vehicle.getLatitude());
            location.setLongitude(vehicle.getLongitude());

            // A real distance is set only when both latitude and longitude differ from the
            // start's; if either one is equal, for example start (38.7, -9.1) and vehicle (38.7,
            // -9.2), the vehicle gets 999999999 and sorts last.
            if (location.getLatitude() != currentLocation.getLatitude()
                    && location.getLongitude() != currentLocation.getLongitude())
                vehicle.setDistance((int) currentLocation.distanceTo(location));
            else
                vehicle.setDistance(999999999);
        }

        // Collections.sort is stable, so vehicles at equal distance keep their previous order.
        Collections.sort(allVehicles, new Comparator<Vehicle>() {
            public int compare(Vehicle one, Vehicle other) {
                return Double.compare(one.getDistance(), other.getDistance());
            }
        });
    }

    protected void setUpMap() {
        super.setUpMap();

        mMap.setOnMarkerClickListener(this);
        mMap.setOnInfoWindowClickListener(this);
        // Adds long-press handling on top of the map setup done by the superclass.
        mMap.setOnMapLongClickListener(this);
    }

    public void setUserLocation(Location location) {
        userLocation = location;
    }

    private void updateUserLocation(Location location) {
        // Nothing reaches the listener unless the fix beats userLocation by isBetterLocation's
        // rules.
        if (isBetterLocation(location, userLocation)) {
            nearestListener.onUserLocationChanged(location);

            // The user-mode search starts automatically only while no start point is set (0, 0);
            // once it has run, currentLocation holds the fix and later fixes do not repeat it.
            if (nearest == Nearest.NEAREST_USER && currentLocation.getLatitude() == 0 && currentLocation.getLongitude() == 0)
                showNearestVehicles(Nearest.NEAREST_USER, location);
        }
    }

    public void onConnected(Bundle bundle) {
        checkNewUserLocation();
    }

    /**
     * Both fine and coarse permission are needed; otherwise permissions are requested, and
     * hasLocationPermissions re-enters this check. getLastLocation can deliver null when no fix is
     * cached, and that result is ignored.
     */
    private void checkNewUserLocation() {
        if (ActivityCompat.checkSelfPermission(getContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            fusedLocationProviderClient.getLastLocation().addOnSuccessListener(getActivity(),
                    new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            if (location != null)
                                updateUserLocation(location);
                        }
                    });
        else
            requestLocationPermissions();
    }

    protected void hasLocationPermissions() {
        checkNewUserLocation();
    }

    public void onConnectionSuspended(int i) {
    }

    public void onConnectionFailed(ConnectionResult result) {
    }

    /**
     * Age decides first: a fix more than 120000 ms newer wins and one more than 120000 ms older
     * loses. Within that window accuracy decides, in metres where smaller is better. A more
     * accurate fix wins, and a newer fix that is no less accurate wins. A newer fix that is less
     * accurate by 200 or less wins only from the same provider. Example: 30 s newer, accuracy 50
     * against 20 gives a delta of 30, so it wins if the provider matches; a delta of 250 loses.
     * The int cast makes a 0.5 m difference count as equal.
     */
    protected boolean isBetterLocation(Location location, Location currentBestLocation) {
        if (currentBestLocation == null)
            return true;

        long timeDelta = location.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
        boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
        boolean isNewer = timeDelta > 0;

        if (isSignificantlyNewer)
            return true;
        else if (isSignificantlyOlder)
            return false;

        // The int cast truncates the accuracy difference, so differences under 1 m count as 0.
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;
        boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

        if (isMoreAccurate)
            return true;
        else if (isNewer && !isLessAccurate)
            return true;
        else
            return isNewer && !isSignificantlyLessAccurate && isFromSameProvider;
    }

    private boolean isSameProvider(String provider1, String provider2) {
        // Null-tolerant equality: two null providers count as the same.
        if (provider1 == null)
            return provider2 == null;
        return provider1.equals(provider2);
    }

    public void onInfoWindowClick(Marker marker) {
        // The action string is the app package resource followed by the fleet details screen
        // resource, and the vehicle whose id is in the marker snippet goes in a bundle under
        // EXTRA_INTENT.
        Intent intent = new Intent(getString(R.string.app_package) + getString(R.string.ecra_fleet_details));

        Bundle bundle = new Bundle();
        bundle.putParcelable("vehicle", getVehicleById(Integer.parseInt(marker.getSnippet())));

        intent.putExtra(Intent.EXTRA_INTENT, bundle);
        startActivity(intent);
    }

    /**
     * Searches only the displayed vehicles; an unknown id yields a new empty Vehicle, never null.
     */
    private Vehicle getVehicleById(int id) {
        for (Vehicle vehicle : vehicles)
            if (vehicle.getId() == id)
                return vehicle;

        return new Vehicle();
    }

    public void setMapForNearestPoint() {
        // Mode 0 makes onMapLongClick accept the next long press.
        nearest = 0;
        clearMap();
    }

    public void onMapLongClick(LatLng point) {
        // After the search runs, nearest holds NEAREST_POINT, so further long presses are ignored
        // until setMapForNearestPoint resets it, provided that constant is not 0.
        if (nearest == 0) {
            Location location = new Location("dummyprovider");
            location.setLatitude(point.latitude);
            location.setLongitude(point.longitude);
            showNearestVehicles(Nearest.NEAREST_POINT, location);
        }
    }

}
