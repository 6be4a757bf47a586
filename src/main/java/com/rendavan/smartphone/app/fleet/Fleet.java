/*
 * Shows the fleet as a list tab and a map tab, building on the Vehicles screen for loading,
 * filtering and list handling. myOnCreate builds the tabs, reopens the tab saved in preferences
 * and looks up the summary fields and the map fragment before it hands over to the base class.
 * showAll passes every vehicle class to fetchVehicles, and showFiltered passes the filtered
 * classes. fetchVehicles counts moving and stopped vehicles, works out the occupancy percentage
 * and sends the positioned vehicles to the map. Tapping a row opens the fleet details screen with
 * that vehicle attached.
 */
package com.rendavan.smartphone.app.fleet;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.rendavan.smartphone.R;
import com.rendavan.smartphone.app.vehicles.Vehicles;
import com.rendavan.smartphone.common.utils.Utils;
import com.rendavan.smartphone.data.Vehicle;
import com.rendavan.smartphone.data.VehicleClass;

import java.util.ArrayList;

public class Fleet extends Vehicles {
    /**
     * The tab tags are the translated titles in upper case. The same strings are saved as the
     * "FleetMode" preference and used to restore the tab.
     */
    public String TAB_LIST , TAB_MAP;
    private TabHost tabHost;
    private TextView fieldMoving, fieldStopped, fieldOccupancy;
    private FleetMapFragment fleetMapFragment;

    @Override
    protected void mySetContentView() {
        setContentView(R.layout.fleet);
    }

    @Override
    protected void myOnCreate() {
        TAB_LIST = getText(R.string.fleet, R.string.key_fleet).toUpperCase();
        TAB_MAP = getText(R.string.map, R.string.key_map).toUpperCase();

        // Set up the TabHost
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        // setup() has to run before any addTab, because this TabHost is found by id rather than
        // being supplied by a TabActivity.
        tabHost.setup();

        setupTab(R.id.fleet_tab_list, TAB_LIST);
        setupTab(R.id.fleet_tab_map, TAB_MAP);

        // Each tab change saves the selected tab's tag, so the next launch opens the same tab.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("FleetMode", tabId);
                editor.apply();
            }
        });

        //Show tab that was last opened
        tabHost.setCurrentTabByTag(sharedPreferences.getString("FleetMode", TAB_LIST));


        //Labels
        fieldMoving = (TextView) findViewById(R.id.field_moving);
        // These summary fields are written by fetchVehicles.
        fieldStopped = (TextView) findViewById(R.id.field_stopped);
        fieldOccupancy = (TextView) findViewById(R.id.field_occupancy);
        // Can be null if the layout has no such fragment. fetchVehicles checks for that before it
        // touches the fields or the map.
        fleetMapFragment = (FleetMapFragment) getSupportFragmentManager().findFragmentById(R.id.fleet_map_fragment);

        // The base class runs only after the tabs and fields above are in place.
        super.myOnCreate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        setTextViewLabel(R.id.flet_tab_map_header, R.string.key_fleet_map);
    }

    @Override
    protected void updateLabels() {
        super.updateLabels();
        setTextViewLabel(R.id.label_moving, R.string.key_moving);
        setTextViewLabel(R.id.label_stopped, R.string.key_stopped);
        setTextViewLabel(R.id.label_occupancy, R.string.key_occupancy);
        setTextViewLabel(R.id.fleet_label_no_results, R.string.key_no_results);
    }


    /**
     * The tag doubles as the text shown on the tab indicator.
     */
    private void setupTab(final int idContentLayout, final String tag) {
        tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(createTabView(tabHost.getContext(), tag)).setContent(idContentLayout));
    }

    /*
     * Initiate custom tab view
     */
    private static View createTabView(final Context context, final String text) {
        View view;

        LayoutInflater inflater = LayoutInflater.from(context);
        // Because a root is passed, inflate attaches the layout to the new LinearLayout and
        // returns that LinearLayout. findViewById then searches inside it.
        view = inflater.inflate(R.layout.tabs_bg, new LinearLayout(context));

        TextView tv = (TextView) view.findViewById(R.id.tabsText);
        tv.setText(text);



        return view;
    }

    @Override
    protected void onClickVehicle(int groupPosition, int childPosition) {
        // The intent action is the app_package string followed directly by the ecra_fleet_details
        // string.
        intent = new Intent(getString(R.string.app_package) + getString(R.string.ecra_fleet_details));
        Bundle bun = new Bundle();
        // The vehicle goes into a Bundle as a Parcelable, and that Bundle is stored under the
        // Intent.EXTRA_INTENT key, so the receiving screen must read it from there.
        bun.putParcelable("vehicle", adapterVehicles.getChild(groupPosition, childPosition));
        intent.putExtra(Intent.EXTRA_INTENT, bun);
        startActivity(intent);
    }

    @Override
    protected void initComponents() {
        // Assigns the base-class fields to this screen's own views, then sets the listeners once
        // they exist.
        adapterVehicles = new AdapterFleetVehicles(this);
        layoutNoResults = (LinearLayout) findViewById(R.id.fleet_layout_no_results);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.fleet_swipe_refresh_layout);
        lista = (ExpandableListView) findViewById(R.id.fleet_list);

        setListeners();

    }

    @Override
    protected void showAll() {
        super.showAll();
        fetchVehicles(vehicleClasses);
    }

    @Override
    protected void showFiltered() {
        super.showFiltered();
        // Swipe-to-refresh stays off while a filtered result is shown.
        swipeRefreshLayout.setEnabled(false);
        fetchVehicles(filteredData);
    }

    private void fetchVehicles(ArrayList<VehicleClass> vehicleClasses) {

        // Without a map fragment nothing is updated, neither the counters nor the map.
        if (fleetMapFragment != null) {
            ArrayList<Vehicle> vehicles = new ArrayList<>();
            int stopped = 0, moving = 0;
            String occupancy = "0";
            for (VehicleClass vehicleClass : vehicleClasses) {
                for (Vehicle vehicle : vehicleClass.getVehicles()) {
                    // A vehicle whose latitude or longitude is exactly 0 is left out of both the
                    // map and the counts.
                    if (vehicle.getLatitude() != 0 && vehicle.getLongitude() != 0) {
                        vehicles.add(vehicle);
                        if (vehicle.isOnTrip()) {
                            moving++;
                        } else
                            stopped++;
                    }
                }
            }
            // With 3 moving out of 8 positioned vehicles, 100 * 3 / 8.0 = 37.5 goes to formatValue
            // with 2, and "%" is appended. With no positioned vehicles the text stays "0%".
            if (vehicles.size() > 0)
                occupancy = Utils.formatValue(100 * moving / (double) vehicles.size(), 2);

            fieldMoving.setText(String.valueOf(moving));
            fieldStopped.setText(String.valueOf(stopped));
            fieldOccupancy.setText(String.format("%s%%", occupancy));


            // The map receives only the vehicles with a position.
            fleetMapFragment.setVehicles(vehicles);
        }
    }

    /**
     * Its public void (View) signature fits an android:onClick handler declared in a layout.
     */
    public void onClickCenterMap(View view) {
        fleetMapFragment.centerMap();
    }
}
