package com.rendavan.smartphone.app.vehicles;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.rendavan.smartphone.R;
import com.rendavan.smartphone.data.Trip;
import com.rendavan.smartphone.webservices.WS_GetVehiclesTrips;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The trips section: a vehicle's trips for the date range; a tap opens the trip's details.
 */
public class Trips extends SectionDetails {

    public static final String ARG_TRIPS = "trips";

    private ArrayList<Trip> trips;
    private AdapterTrips adapter;
    private WS_GetVehiclesTrips ws_getVehiclesTrips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vehicle_trips);

        setToolBar();
        displayHomeAsUpEnabled();

        initFilters();

        trips = new ArrayList<>();
        Intent intent = getIntent();
        if (intent != null) {
            Bundle data = intent.getBundleExtra(Intent.EXTRA_INTENT);
            if (data != null) {
                vehicle = data.getInt(ARG_VEHICLE);
                if (data.getParcelableArrayList(ARG_TRIPS) != null)
                    trips = data.getParcelableArrayList(ARG_TRIPS);
            }
        }

        ListView list = (ListView) findViewById(R.id.trips_list);
        adapter = new AdapterTrips(this);
        adapter.setTrips(trips);
        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Trips.this.intent = new Intent(getString(R.string.app_package) + getString(R.string.ecra_vehicle_trip_details));
                Bundle data = new Bundle();
                data.putParcelable(TripDetails.ARG_TRIP, trips.get(position));
                Trips.this.intent.putExtra(Intent.EXTRA_INTENT, data);
                startActivity(Trips.this.intent);
            }
        });

        ws_getVehiclesTrips = new WS_GetVehiclesTrips(this, vehicle) {
            @Override
            public void onSuccess() {
                trips = ws_getVehiclesTrips.getTrips();
                adapter.setTrips(trips);
                adapter.notifyDataSetChanged();
                showNoTrips();
            }

            @Override
            public void onError(int errorCode, HashMap response) {
                showAlertDialog(errorCode, response);
            }
        };

        // A list received from the caller is shown as it is; an empty one is fetched for today.
        if (trips.size() == 0)
            ws_getVehiclesTrips.execute();
        showNoTrips();

        updateLabels();
    }

    private void showNoTrips() {
        findViewById(R.id.trips_layout_no_trips).setVisibility(trips.size() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void updateLabels() {
        super.updateLabels();
        setTextViewLabel(R.id.trips_label_no_trips, R.string.key_no_trips);
    }

    @Override
    protected void search() {
        super.search();
        ws_getVehiclesTrips.setDateFrom(filterFrom);
        ws_getVehiclesTrips.setDateTo(filterTo);
        ws_getVehiclesTrips.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ws_getVehiclesTrips != null)
            ws_getVehiclesTrips.cancelRequest(this);
    }
}
