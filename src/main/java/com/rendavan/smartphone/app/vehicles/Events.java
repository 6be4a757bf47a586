/*
 * Lists a vehicle's events and opens a detail screen for the one tapped. Events passed in by the
 * caller are shown at once. When that list is empty, a WS_GetVehiclesEvents request fetches them.
 * The same request object is rerun with the date filter on each search. onSuccess replaces the
 * events list shared by the adapter and the click handler.
 */
package com.rendavan.smartphone.app.vehicles;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.rendavan.smartphone.R;
import com.rendavan.smartphone.data.Event;
import com.rendavan.smartphone.webservices.WS_GetVehiclesEvents;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Classe que representa a secção de eventos.
 */
public class Events extends SectionDetails {

    /**
     * Bundle key for the initial ArrayList of Event parcelables.
     */
    public static final String ARG_EVENTS = "events";

    /**
     * Atributos de negócio
     */
    private ArrayList<Event> events;

    /**
     * Adaptador das ListView
     */
    private AdapterEvents adapter;

    /**
     * Created once in onCreate with the vehicle id, then reused by search.
     */
    private WS_GetVehiclesEvents ws_getVehiclesEvents;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vehicle_events);

        setToolBar();
        displayHomeAsUpEnabled();

        initFilters();

        Intent intent = getIntent();

        if(intent!=null){
            Bundle data = intent.getBundleExtra(Intent.EXTRA_INTENT);

            if(data != null){
                // vehicle is an inherited field; a missing key yields 0.
                vehicle = data.getInt("vehicle");
                events = data.getParcelableArrayList(ARG_EVENTS);
            }
        }

        ListView list = (ListView) findViewById(R.id.events_list);

        adapter = new AdapterEvents(this);
        adapter.setEvents(events);
        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The target screen is started by an action string made of the app package plus
                // the screen name.
                Events.this.intent = new Intent(getString(R.string.app_package) + getString(R.string.ecra_vehicle_event_details));
                Bundle data = new Bundle();
                // events is read at click time, so after a fetch the tapped position maps into the
                // newly loaded list.
                data.putParcelable(EventDetails.ARG_EVENT, events.get(position));
                Events.this.intent.putExtra(Intent.EXTRA_INTENT, data);
                startActivity(Events.this.intent);
            }
        });

        // Stays hidden until a fetch completes; onSuccess shows it only when the returned list is
        // empty.
        findViewById(R.id.events_layout_no_events).setVisibility(View.GONE);


        ws_getVehiclesEvents = new WS_GetVehiclesEvents(this, vehicle) {

            @Override
            public void onSuccess() {

                Events.this.events = ws_getVehiclesEvents.getEvents();

                adapter.setEvents(Events.this.events);
                adapter.notifyDataSetChanged();
                findViewById(R.id.events_layout_no_events).setVisibility(Events.this.events.size() == 0 ? View.VISIBLE : View.GONE);

            }

            @Override
            public void onError(int errorCode, HashMap response) {
                showAlertDialog(errorCode, response);
            }
        };

        // Fetches only when the caller passed no events; otherwise the given list is shown as it
        // is until the user searches.
        if(events.size() == 0){
            ws_getVehiclesEvents.execute();
        }

        updateLabels();
    }

    @Override
    protected void updateLabels() {
        super.updateLabels();
        setTextViewLabel(R.id.events_label_no_events, R.string.key_no_events);
    }

    @Override
    protected void search() {
        // Copies the inherited filterFrom and filterTo into the request before running it again.
        super.search();
        ws_getVehiclesEvents.setDateFrom(filterFrom);
        ws_getVehiclesEvents.setDateTo(filterTo);
        ws_getVehiclesEvents.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(ws_getVehiclesEvents != null){
            ws_getVehiclesEvents.cancelRequest(this);
        }
    }
}
