package com.rendavan.smartphone.app.vehicles;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.rendavan.smartphone.R;
import com.rendavan.smartphone.data.Vehicle;
import com.rendavan.smartphone.data.VehicleLocation;

import java.util.ArrayList;

/**
 * Map screen for one vehicle's path within the date range kept by SectionDetails.
 */
public class Path extends SectionDetails {

    public static final String ARG_LOCATIONS = "locations";

    private ArrayList<VehicleLocation> locations;
    private Vehicle vehicle;
    private PathFragment pathFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.vehicle_path);
        setToolBar();
        displayHomeAsUpEnabled();

        // Needs the layout already set so the header view can be found. Both filter bounds start
        // at the current time.
        initFilters();

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra(Intent.EXTRA_INTENT);
            if (bundle != null) {
                vehicle = bundle.getParcelable(ARG_VEHICLE);
                locations = bundle.getParcelableArrayList(ARG_LOCATIONS);
            }
        }

        if (findViewById(R.id.field_header) != null) {
            fieldHeader = (TextView) findViewById(R.id.field_header);
            setHeader();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Hands the intent's vehicle and token to the map fragment on every resume, with the
        // intent's locations until the fragment has its own, such as those of a searched range. A
        // missing or empty location list makes the fragment fetch for its own date range.
        pathFragment = (PathFragment) getSupportFragmentManager().findFragmentById(R.id.path_map_fragment);
        if (pathFragment != null) {
            pathFragment.updatePathFragment(vehicle, pathFragment.getLocations() != null ? pathFragment.getLocations() : locations, getToken());
            if(locations == null || locations.size() == 0) {
                pathFragment.fecthLocations();
            }
        }
    }

    @Override
    protected void search() {
        // The header is refreshed first, then the chosen range is copied into the fragment and the
        // path is fetched again with the loading indicator shown.
        super.search();
        pathFragment.setDf(filterFrom);
        pathFragment.setDt(filterTo);
        pathFragment.fecthLocations(true);
    }
}
