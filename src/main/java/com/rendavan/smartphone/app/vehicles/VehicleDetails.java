/*
 * Shows one vehicle's detail screen: its status fields, a small path map, its last three trips and
 * events, and its sensor charts. The vehicle arrives in the launching intent. onCreate starts one
 * request each for contacts and for the trips, events and graphs sections whose layouts are
 * visible, and asks Rendavan to fetch the vehicle again. onResponseGetVehicles then redraws with
 * the reloaded data and hides the loading indicator. The refreshing counter tracks how many
 * section requests are still pending, so that refresh starts a new round only when none are
 * outstanding. Clicks open other screens through intents whose actions are built from string
 * resources, with the data packed in a Bundle under Intent.EXTRA_INTENT.
 */
package com.rendavan.smartphone.app.vehicles;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.collection.LruCache;
import androidx.fragment.app.DialogFragment;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.rendavan.smartphone.R;
import com.rendavan.smartphone.app.Rendavan;
import com.rendavan.smartphone.app.login.HeightAnimation;
import com.rendavan.smartphone.app.vehicles.charts.Chart;
import com.rendavan.smartphone.app.vehicles.charts.Charts;
import com.rendavan.smartphone.common.activities.MainActivityVehicleSummary;
import com.rendavan.smartphone.common.utils.Utils;
import com.rendavan.smartphone.components.dialogs.DialogDatePicker;
import com.rendavan.smartphone.components.views.NetworkCircleImageView;
import com.rendavan.smartphone.data.Contact;
import com.rendavan.smartphone.data.ContactType;
import com.rendavan.smartphone.data.Event;
import com.rendavan.smartphone.data.Trip;
import com.rendavan.smartphone.data.Vehicle;
import com.rendavan.smartphone.webservices.WS_GetContacts;
import com.rendavan.smartphone.webservices.WS_GetVehiclesEvents;
import com.rendavan.smartphone.webservices.WS_GetVehiclesGraphs;
import com.rendavan.smartphone.webservices.WS_GetVehiclesTrips;
import com.rendavan.smartphone.webservices.WS_SetImmobilizerStatus;
import com.github.mikephil.charting.charts.CombinedChart;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

/***
 * Vehicle Details Screen
 */
public class VehicleDetails extends MainActivityVehicleSummary implements DialogImmobilizer.ImmobilizerListener,
                                                                          DialogDatePicker.DateListener {


    /**
     * Key for the Parcelable vehicle, both in the incoming bundle and in the bundle returned by
     * setResult after an immobilizer change.
     */
    public final static String ARG_VEHICLE = "vehicle";

    /**
     * Contact used by sendMessage, picked in the contacts callback by type priority: WORKFORCE
     * first, then NAVIGATOR, then PHONE.
     */
    private Contact contactMessage = null;
    /**
     * The PHONE-type contact for this vehicle, if any. When set, onClickContactDriver offers both
     * calling and messaging.
     */
    private Contact contactPhone = null;

    /**
     * The vehicle being observed.
     */
    protected Vehicle vehicle;

    private LinearLayout vehicleContainer;

    private WS_GetContacts ws_getContacts;
    private WS_GetVehiclesEvents ws_getVehiclesEvents;
    private WS_GetVehiclesTrips ws_getVehiclesTrips;
    private WS_GetVehiclesGraphs ws_getVehiclesGraphs;

    private ImageLoader imageLoader;
    private RequestQueue requestQueue;

    private ImageButton btnContact;
    private View layout_map;
    private View btnExpand;
    private View btnCollapse;
    private VehiclePathFragment pathFragment;
    private ArrayList<Event> lastEvents;
    private ArrayList<Trip> lastTrips;

    private ArrayList<Chart> charts;

    /**
     * Number of trips, events and graphs requests still pending. Each visible section adds one
     * before its request starts, and each success or error callback takes one away. refresh only
     * runs while this is zero or less.
     */
    private int refreshing;

    /**
     * Request code for the graph screen started by onClickGraph, checked in onActivityResult.
     */
    protected final static int GRAPHS = 2019;
    private Button btnChartDate;
    /**
     * Day whose charts are shown. It starts at the current time and only changes through
     * onSetDate.
     */
    private Calendar chartDate;
    /**
     * Formats chartDate for the date button's label in the device locale, as day, short month name
     * and four-digit year.
     */
    private SimpleDateFormat sdf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before any findViewById below, and the layout's section
        // visibility decides which requests start.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vehicle_details);

        setToolBar();
        displayHomeAsUpEnabled();

        // Stays visible until onResponseGetVehicles calls hideLoading.
        showLoading();

        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getBundleExtra(Intent.EXTRA_INTENT);
            if (extras != null) {
                // The vehicle comes from the bundle stored under EXTRA_INTENT. Later code
                // dereferences vehicle without a check, so callers must supply it.
                vehicle = extras.getParcelable(ARG_VEHICLE);
            }
        }

        // This queue backs the image loader used for the driver photo, and onDestroy stops it.
        requestQueue = Volley.newRequestQueue(this);
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            // With LruCache's default size of one per entry, this keeps at most 10 bitmaps and
            // evicts the least recently used.
            private final LruCache<String , Bitmap> mCache = new LruCache<>(10);
            public void putBitmap(String url, Bitmap bitmap) {
                mCache.put(url , bitmap);
            }
            public Bitmap getBitmap(String url) {
                return mCache.get(url);
            }
        });

        // Runs before the map height is computed from height below.
        getScreenDimensions();

        layout_map = findViewById(R.id.vehicle_layout_map);
        // Usable height is the screen height minus the status and action bars, and the map takes a
        // third of it. For example, 1920 - 72 - 168 = 1680, and 1680 * 0.33 = 554.4, which
        // truncates to 554.
        int mapH = height - getStatusBarHeight() - getActionBarHeight();
        setMapHeight((int) (mapH * 0.33));
        displayVehicle();

        btnContact = (ImageButton)findViewById(R.id.vehicle_details_btn_contact);
        // First guess at visibility from the driver's phone number. onGetContacts widens it once
        // contacts are known.
        btnContact.setVisibility((vehicle.getDriverPhoneNumber().length() > 0)? View.VISIBLE : View.GONE);

        btnExpand = findViewById(R.id.vehicle_layout_btn_expand);
        btnCollapse = findViewById(R.id.vehicle_btn_collapse);
        vehicleContainer = (LinearLayout)findViewById(R.id.vehicle_container);

        ws_getContacts = new WS_GetContacts(this) {
            @Override
            public void onSuccess() {
                Contact workforce = null;
                Contact batsal = null;
                // Only contacts whose vehicle id matches are kept. If several share a type, the
                // last one in the list wins.
                for (Contact contact : ws_getContacts.getContacts()) {
                    if (contact.getVehicleId() == vehicle.getId()) {
                        if (contact.getType() == ContactType.WORKFORCE)  {
                            workforce = contact;
                        } else if (contact.getType() == ContactType.NAVIGATOR)  {
                            batsal = contact;
                        } else if (contact.getType() == ContactType.PHONE)  {
                            contactPhone = contact;
                        }
                    }
                }

                // The priority order picks a WORKFORCE contact over a NAVIGATOR one, and either
                // over the PHONE contact.
                if (workforce != null) {
                    contactMessage = workforce;
                } else if (batsal != null)
                    contactMessage = batsal;
                else if (contactPhone != null)
                    contactMessage = contactPhone;

                onGetContacts();
            }

            @Override
            public void onError(int id, HashMap response) {
                // An error still updates the contact button, using only the driver's phone number.
                onGetContacts();
            }
        };
        // Loading is driven by showLoading and hideLoading on the activity, not by each request.
        ws_getContacts.setShowLoading(false);
        ws_getContacts.execute();

        updateLabels();

        // Shows the chart selected date and initializate the date format
        btnChartDate = (Button)findViewById(R.id.vehicle_btn_chart_date);
        sdf = new SimpleDateFormat("dd MMM yyyy",Locale.getDefault());
        chartDate = new GregorianCalendar();
        btnChartDate.setText(sdf.format(chartDate.getTime()));

        refreshing = 0;
        // A request is made only for sections the layout shows. Hidden sections leave their web
        // service field null.
        if (this.findViewById(R.id.vehicle_layout_trips).getVisibility() == View.VISIBLE) {
            // Load the web service WS_GetVehiclesTrips
            refreshing++;

            ws_getVehiclesTrips = new WS_GetVehiclesTrips(this, vehicle.getId()) {
                @Override
                public void onSuccess() {
                    lastTrips = new ArrayList<Trip>();
                    // Walks the server list from its end and keeps at most three. For example,
                    // [A,B,C,D,E] yields E, D, C.
                    for (int i = ws_getVehiclesTrips.getTrips().size() - 1; i >= 0; i--) {
                        lastTrips.add(ws_getVehiclesTrips.getTrips().get(i));
                        if (lastTrips.size() == 3)
                            break;
                    }

                    // Orders the kept trips by start time, newest first. displayTrips then reads
                    // them from the end of the list.
                    Collections.sort(lastTrips, new Comparator<Trip>() {
                        @Override
                        public int compare(Trip t1, Trip t2) {
                            return t2.getStartTS().compareTo(t1.getStartTS());
                        }
                    });

                    displayTrips();
                    refreshing--;
                }

                @Override
                public void onError(int id, HashMap response) {
                    // On error, lastTrips is still the empty list set before execute, so the
                    // no-trips layout is shown.
                    displayTrips();
                    refreshing--;
                    showToastError();
                }
            };
            // Set before the request so that displayTrips and onClickTip never see null.
            lastTrips = new ArrayList<Trip>();
            ws_getVehiclesTrips.setShowLoading(false);
            ws_getVehiclesTrips.execute();
        }

        if (this.findViewById(R.id.vehicle_layout_events).getVisibility() == View.VISIBLE) {
            // Load the web service WS_GetVehiclesEvents
            refreshing++;
            ws_getVehiclesEvents = new WS_GetVehiclesEvents(this, vehicle.getId()) {
                @Override
                public void onSuccess() {
                    lastEvents = new ArrayList<Event>();
                    // Keeps at most three events, taken from the end of the server list in the
                    // same way as trips.
                    for (int i = ws_getVehiclesEvents.getEvents().size() - 1; i >= 0; i--) {
                        lastEvents.add(ws_getVehiclesEvents.getEvents().get(i));
                        if (lastEvents.size() == 3)
                            break;
                    }

                    // Sorts by timestamp, newest first.
                    Collections.sort(lastEvents, new Comparator<Event>() {
                        @Override
                        public int compare(Event e1, Event e2) {
                            return e2.getTimestamp().compareTo(e1.getTimestamp());
                        }
                    });

                    displayEvents();

                    // Set Events to the fragment
                    pathFragment.setEvents(ws_getVehiclesEvents.getEvents());

                    refreshing--;
                }

                @Override
                public void onError(int id, HashMap response) {
                    displayEvents();
                    refreshing--;
                    showToastError();
                }
            };


            // Set before the request so that displayEvents and onClickEvent never see null.
            lastEvents = new ArrayList<Event>();
            ws_getVehiclesEvents.setShowLoading(false);
            ws_getVehiclesEvents.execute();
        }

        if (this.findViewById(R.id.vehicle_layout_graph).getVisibility() == View.VISIBLE) {
            // Load the web service WS_GetVehiclesGraphs
            refreshing++;
            // Besides the vehicle id, the constructor gets true. onSetDate later moves the date
            // range through setDateFrom.
            ws_getVehiclesGraphs = new WS_GetVehiclesGraphs(this, vehicle.getId(), true) {
                @Override
                public void onSuccess() {
                    charts = ws_getVehiclesGraphs.getCharts();
                    displayCharts();
                    refreshing--;
                }

                @Override
                public void onError(int id, HashMap response) {
                    // An empty list makes displayCharts show the no-graphs layout.
                    charts = new ArrayList<Chart>();
                    displayCharts();
                    refreshing--;
                    showToastError();
                }
            };
            ws_getVehiclesGraphs.setShowLoading(false);
            ws_getVehiclesGraphs.execute();
        }

        // The reloaded vehicle is read back in onResponseGetVehicles through
        // Rendavan.getSingleVehicle.
        Rendavan.fetchVehicle(vehicle.getId());
    }

    @Override
    public void updateLabels() {
        // Each label gets its text from a pair of ids, a view and a string key, through
        // setTextViewLabel.
        setTextViewLabel(R.id.vehicle_label_path, R.string.key_path);
        setTextViewLabel(R.id.vehicle_label_information, R.string.key_information);
        setTextViewLabel(R.id.vehicle_label_license_plate, R.string.key_license_plate);
        setTextViewLabel(R.id.vehicle_label_status, R.string.key_status);
        setTextViewLabel(R.id.vehicle_label_driver, R.string.key_driver);
        setTextViewLabel(R.id.vehicle_label_last_trip_start_address, R.string.key_last_trip_start_address);
        setTextViewLabel(R.id.vehicle_label_last_trip_start_time, R.string.key_last_trip_start_time);
        setTextViewLabel(R.id.vehicle_label_last_trip_end_address, R.string.key_last_trip_end_address);
        setTextViewLabel(R.id.vehicle_label_last_trip_end_time, R.string.key_last_trip_end_time);
        setTextViewLabel(R.id.vehicle_label_beginning_day, R.string.key_beginning_day);
        setTextViewLabel(R.id.vehicle_label_mileage_today, R.string.key_mileage_day);
        setTextViewLabel(R.id.vehicle_label_trips, R.string.key_trips);
        setTextViewLabel(R.id.vehicle_label_no_trips, R.string.key_no_trips_for_today);
        setTextViewLabel(R.id.vehicle_label_events, R.string.key_events);
        setTextViewLabel(R.id.vehicle_label_no_events, R.string.key_no_events_for_today);
        setTextViewLabel(R.id.vehicle_label_graph, R.string.key_graph);
        setTextViewLabel(R.id.vehicle_label_no_graphs, R.string.key_no_graphs_for_today);
    }

    /**
     * Redraws the path map for the current vehicle and then fetches its locations. Does nothing
     * until onStart has found the fragment.
     */
    private void refreshMap() {
        if (pathFragment != null) {
            // The full reset runs only while the details container is visible, meaning the map is
            // collapsed. It keeps the current locations, or an empty list if there are none, and
            // disables zoom and gestures before centering.
            if (vehicleContainer.getVisibility() == View.VISIBLE) {
                try {
                    pathFragment.updatePathFragment(vehicle,
                            (pathFragment.getLocations() != null)? pathFragment.getLocations() : new ArrayList(),
                            getToken());
                    pathFragment.getmMap().getUiSettings().setZoomControlsEnabled(false);
                    pathFragment.getmMap().getUiSettings().setAllGesturesEnabled(false);
                    // Any exception from these map steps is ignored, and the location fetch below
                    // still runs.
                    pathFragment.centerMap(width, findViewById(R.id.vehicle_layout_map).getHeight());
                } catch (Exception ex) {

                }
            }
            pathFragment.fecthLocations(vehicle);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Create Fragment and Map
        if (pathFragment == null) {
            // The fragment is looked up only on the first start. Later starts reuse the same
            // reference.
            pathFragment = (VehiclePathFragment) getSupportFragmentManager().findFragmentById(R.id.vehicle_fragment_path);
            refreshMap();
        }
    }

    @Override
    protected void onResponseGetVehicles() {
        // Replaces the local vehicle with the copy held by Rendavan for the same id, then redraws
        // the fields and the map.
        vehicle = Rendavan.getSingleVehicle(vehicle.getId());
        displayVehicle();
        refreshMap();
        // The driver photo is requested only when its URL is non-empty, through the cached image
        // loader.
        if (vehicle.getDriverPhotoURL().length() > 0) {
            NetworkCircleImageView driverPhoto = (NetworkCircleImageView) findViewById(R.id.vehicle_driver_photo);
            driverPhoto.setImageUrl(vehicle.getDriverPhotoURL(), imageLoader);
        }
        hideLoading();
    }

    private void onGetContacts() {
        // Shows the contact button if a message contact was found or the driver has a phone
        // number. The null check covers a callback arriving before btnContact is set.
        if (btnContact != null)
            btnContact.setVisibility((contactMessage != null || vehicle.getDriverPhoneNumber().length() > 0)? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        // Each web service is cancelled only if it was created, which depends on which sections
        // were visible in onCreate.
        if (ws_getVehiclesGraphs != null) ws_getVehiclesGraphs.cancelRequest(this);
        if (ws_getVehiclesEvents != null) ws_getVehiclesEvents.cancelRequest(this);
        if (ws_getVehiclesTrips != null) ws_getVehiclesTrips.cancelRequest(this);
        if (ws_getContacts != null) ws_getContacts.cancelRequest(this);
        if (lastEvents != null) lastEvents.clear();
        if (lastTrips != null) lastTrips.clear();
        if (charts != null) charts.clear();
        // Stops the queue created in onCreate, which the driver photo loader uses.
        if (requestQueue != null) requestQueue.stop();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_refresh, menu);
        // Sets the refresh item's label from the string key through setMenuItemLabel.
        setMenuItemLabel(menu.findItem(R.id.action_refresh), R.string.key_refresh);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_refresh) {
            refresh();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent i){
        // Only results from the graph screen are handled here. All others go to the superclass.
        if (requestCode == GRAPHS) {
            if (resultCode == RESULT_OK && i != null) {
                // If the result has no date extra, the current chartDate is used, which onSetDate
                // treats as no change.
                onSetDate(requestCode, i.getLongExtra("date", chartDate.getTimeInMillis()));
            }
        } else
            super.onActivityResult(requestCode, resultCode, i);
    }

    private void refresh() {
        // A new round starts only when no section request is pending. Resetting to zero first
        // clears any negative count.
        if (refreshing <= 0) {
            showLoading();
            refreshing = 0;
            // Forces a reload of this vehicle, which is read back in onResponseGetVehicles.
            Rendavan.forceRefresh(vehicle.getId());
            // The visibility checks match the ones in onCreate, so only sections whose requests
            // were created are re-run.
            if (this.findViewById(R.id.vehicle_layout_events).getVisibility() == View.VISIBLE) {
                refreshing++;
                ws_getVehiclesEvents.execute();
            }

            if (this.findViewById(R.id.vehicle_layout_trips).getVisibility() == View.VISIBLE) {
                refreshing++;
                ws_getVehiclesTrips.execute();
            }

            if (this.findViewById(R.id.vehicle_layout_graph).getVisibility() == View.VISIBLE) {
                refreshing++;
                ws_getVehiclesGraphs.execute();
            }
        }
    }

    /**
     * Displays the information about the vehicle in the activity
     *
     */
    protected void displayVehicle() {
        // Get The vehicle information
        TextView field_license_plate = (TextView) this.findViewById(R.id.vehicle_field_license_plate);
        field_license_plate.setText(vehicle.getLicensePlate());

        ImageButton btnImmobilize = (ImageButton) findViewById(R.id.vehicle_details_btn_immobilize);
        // The immobilizer button is shown only for vehicles that have one. Its icon reflects
        // whether the vehicle is immobilized now.
        btnImmobilize.setVisibility((vehicle.isHasImmob())? View.VISIBLE : View.GONE);
        btnImmobilize.setImageResource((vehicle.isImmobilized())? R.drawable.ic_hand2 : R.drawable.ic_hand);

        // Negative speeds are clamped to zero before unit conversion. The same clamp applies to
        // stop duration below.
        double speed = Math.max(vehicle.getSpeed(), 0.0);

        // While on a trip, shows the speed in the unit stored under mileage-speed-units, which
        // defaults to M. Otherwise shows how long the vehicle has been stopped.
        String strStatus = (vehicle.isOnTrip())?
                                getText(R.string.traveling_at, R.string.key_travelling_at) + " " + Utils.convertSpeedUnits(speed, sharedPreferences.getString("mileage-speed-units", "M")) :
                                getText(R.string.stopped_for, R.string.key_stopped_for) + " " + Utils.calculateTime(Math.max(vehicle.getStopDuration(), 0));

        TextView field_status = (TextView) this.findViewById(R.id.vehicle_field_status);
        field_status.setText(strStatus);

        TextView field_driver = (TextView) this.findViewById(R.id.vehicle_field_driver);
        field_driver.setText(vehicle.getDriverName());

        TextView field_last_trip_start_address = (TextView) this.findViewById(R.id.vehicle_field_start_address);
        field_last_trip_start_address.setText(vehicle.getTripStartPlace());

        TextView field_last_trip_start_time = (TextView) this.findViewById(R.id.vehicle_field_start_time);
        field_last_trip_start_time.setText(Utils.getFormatedDate(this, vehicle.getTripStartTS()));

        TextView field_last_trip_end_address = (TextView) this.findViewById(R.id.vehicle_field_end_address);
        field_last_trip_end_address.setText(vehicle.getTripEndPlace());

        TextView field_last_trip_end_time = (TextView) this.findViewById(R.id.vehicle_field_end_time);
        field_last_trip_end_time.setText(Utils.getFormatedDate(this, vehicle.getTripEndTS()));
    }

    /**
     * Set the map height
     *
     */
    private void setMapHeight(int height) {
        try {
            // Does nothing before layout_map is found. Any failure is printed and otherwise
            // ignored.
            if (layout_map != null) {
                ViewGroup.LayoutParams layout = layout_map.getLayoutParams();
                if (layout == null) {
                    // When the view has no layout params yet, new ones are made with full width
                    // and the requested height.
                    layout = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            height, 0);
                } else {
                    layout.height = height;
                }

                layout_map.setLayoutParams(layout);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expands the vehicle map
     *
     */
    public void onClickExpandMap(View v) {
        TextView vehicle_label_path = (TextView)findViewById(R.id.vehicle_label_path);
        // The path label shrinks to zero height over 40 ms while the map grows to the full usable
        // height over 50 ms.
        HeightAnimation a = new HeightAnimation(vehicle_label_path, vehicle_label_path.getHeight(), 0);
        a.setDuration(40);
        vehicle_label_path.startAnimation(a);

        a = new HeightAnimation(layout_map, layout_map.getHeight(), height - getStatusBarHeight() - getActionBarHeight());
        a.setDuration(50);
        layout_map.startAnimation(a);
        a.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Once the map fills the screen, the expand button swaps for the collapse button,
                // the details are hidden, and map gestures and zoom controls are enabled.
                btnExpand.setVisibility(View.GONE);
                btnCollapse.setVisibility(View.VISIBLE);
                vehicleContainer.setVisibility(View.GONE);
                pathFragment.getmMap().getUiSettings().setAllGesturesEnabled(true);
                pathFragment.getmMap().getUiSettings().setZoomControlsEnabled(true);
            }
        });
    }

    /**
     * Collapses the vehicle map
     *
     */
    public void onClickCollapseMap(View v) {
        TextView vehicle_label_path = (TextView)findViewById(R.id.vehicle_label_path);
        // The path label goes back to the height of the information label, which acts as a
        // template for label height.
        int toHeight = findViewById(R.id.vehicle_label_information).getHeight();
        HeightAnimation a = new HeightAnimation(vehicle_label_path, 0, toHeight);
        a.setDuration(40);

        vehicle_label_path.startAnimation(a);
        View layout = findViewById(R.id.vehicle_layout_map);
        layout.invalidate();
        int heigthFrom = layout.getHeight();
        // The same one-third share of usable height as in onCreate. For example, a usable height
        // of 1680 gives 554.
        int newHeight = (int) ((height - getStatusBarHeight() - getActionBarHeight()) * 0.33);

        a = new HeightAnimation(layout, heigthFrom, newHeight);
        a.setDuration(50);
        // The animation is built for the map layout but started on the clicked view.
        v.startAnimation(a);
        a.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                btnExpand.setVisibility(View.VISIBLE);
                btnCollapse.setVisibility(View.GONE);
                vehicleContainer.setVisibility(View.VISIBLE);
                pathFragment.getmMap().getUiSettings().setAllGesturesEnabled(false);
                // return to the default map configuration
                // hide zoom controllers
                // Disable Map Actions
                pathFragment.getmMap().getUiSettings().setZoomControlsEnabled(false);
                // focus on the vehicle and set the camera update
                // centers the vehicle on the map
                pathFragment.getmMap().animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(vehicle.getLatitude(), vehicle.getLongitude()), 17.0f));
                // Zooms to the vehicle's position at level 17 and hides the fragment's info
                // display.
                pathFragment.hideInfo();
            }
        });
    }

    private void displayEvents() {
        View view;

        // The list is sorted newest first, so slot 0 shows its last element, the oldest of the
        // three kept. Slots 1 and 2 move toward the front.
        if (lastEvents.size() > 0) {
            findViewById(R.id.vehicle_layout_has_events).setVisibility(View.VISIBLE);
            findViewById(R.id.vehicle_layout_no_events).setVisibility(View.GONE);

            view = findViewById(R.id.vehicle_event0);
            displayEvent(view, lastEvents.get(lastEvents.size() - 1), null);

            if (lastEvents.size() > 1) {
                view = findViewById(R.id.vehicle_event1);
                displayEvent(view, lastEvents.get(lastEvents.size() - 2), findViewById(R.id.vehicle_event_line1));
            } else {
                view = findViewById(R.id.vehicle_event1);
                // Slots without an event are hidden. The slot count never exceeds three because
                // onSuccess keeps at most three.
                view.setVisibility(View.GONE);
            }

            if (lastEvents.size() > 2) {
                view = findViewById(R.id.vehicle_event2);
                displayEvent(view, lastEvents.get(lastEvents.size() - 3), findViewById(R.id.vehicle_event_line2));
            } else {
                view = findViewById(R.id.vehicle_event2);
                view.setVisibility(View.GONE);
            }

        } else {
            findViewById(R.id.vehicle_layout_no_events).setVisibility(View.VISIBLE);
            findViewById(R.id.vehicle_layout_has_events).setVisibility(View.GONE);
        }

        // The loading spinner is hidden on both success and error paths.
        findViewById(R.id.loading_events).setVisibility(View.GONE);
    }

    private void displayEvent(View view, Event event, View line) {
        ((ImageView)view.findViewById(R.id.row_event_icon)).setImageResource(event.getIcon());
        ((TextView)view.findViewById(R.id.row_event_field_desc)).setText(event.getEventType().getName());
        ((TextView)view.findViewById(R.id.row_event_field_time)).setText(Utils.getFormatedDate(this, event.getTimestamp()));
        ((TextView)view.findViewById(R.id.row_event_field_address)).setText(event.getPlaceName());

        // Slot 0 passes a null line, so only slots 1 and 2 show a separator line.
        view.setVisibility(View.VISIBLE);

        if (line != null) line.setVisibility(View.VISIBLE);
    }

    private void displayTrips() {
        View view;

        // Uses the same slot order as displayEvents: slot 0 is the last list element.
        if (lastTrips.size() > 0) {
            findViewById(R.id.vehicle_layout_no_trips).setVisibility(View.GONE);
            findViewById(R.id.vehicle_layout_has_trips).setVisibility(View.VISIBLE);

            view = findViewById(R.id.vehicle_trip0);
            displayTrip(view, lastTrips.get(lastTrips.size() - 1), null);

            if (lastTrips.size() > 1) {
                view = findViewById(R.id.vehicle_trip1);
                displayTrip(view, lastTrips.get(lastTrips.size() - 2), findViewById(R.id.vehicle_trip_line1));
            } else {
                view = findViewById(R.id.vehicle_trip1);
                view.setVisibility(View.GONE);
            }

            if (lastTrips.size() > 2) {
                view = findViewById(R.id.vehicle_trip2);
                displayTrip(view, lastTrips.get(lastTrips.size() - 3), findViewById(R.id.vehicle_trip_line2));
            } else {
                view = findViewById(R.id.vehicle_trip2);
                view.setVisibility(View.GONE);
            }

        } else {
            findViewById(R.id.vehicle_layout_no_trips).setVisibility(View.VISIBLE);
            findViewById(R.id.vehicle_layout_has_trips).setVisibility(View.GONE);
        }

        // The trips spinner is hidden in every case.
        findViewById(R.id.loading_trip).setVisibility(View.GONE);
    }

    private void displayTrip(View view, Trip trip, View line) {
        ((TextView)view.findViewById(R.id.row_trip_field_start_address)).setText((trip.getStartPlace().length() > 0)? trip.getStartPlace() : "-");
        ((TextView)view.findViewById(R.id.row_trip_field_start)).setText(Utils.getFormatedDate(this, trip.getStartTS()));
        // An end timestamp of zero millis means the trip is still running. In that case the end
        // address shows the travelling text with the trip's mean speed in the chosen units.
        if (trip.getEndTS().getTimeInMillis() > 0)
            ((TextView)view.findViewById(R.id.row_trip_field_end_address)).setText((trip.getEndPlace().length() > 0)? trip.getEndPlace() : "-");
        else
            ((TextView)view.findViewById(R.id.row_trip_field_end_address)).setText(getString(R.string.traveling_at) + " " + Utils.convertSpeedUnits(trip.getMeanSpeed(), sharedPreferences.getString("mileage-speed-units", "M")));
        ((TextView)view.findViewById(R.id.row_trip_field_end)).setText(Utils.getFormatedDate(this, trip.getEndTS()));

        view.setVisibility(View.VISIBLE);

        if (line != null) line.setVisibility(View.VISIBLE);
    }

    private void displayCharts() {
        View chartView;
        TextView txtTitle;
        CombinedChart chart;

        LinearLayout layoutHasCharts = (LinearLayout)findViewById(R.id.vehicle_layout_has_graphs);
        // The container is cleared before adding, so a reload after a date change does not stack
        // old charts.
        if (charts != null && charts.size() > 0) {
            findViewById(R.id.vehicle_layout_no_graphs).setVisibility(View.GONE);

            layoutHasCharts.setVisibility(View.VISIBLE);
            layoutHasCharts.removeAllViews();

            for (Chart c : charts) {
                // Only charts of type analog or digital are inflated. Any other type is skipped,
                // which can leave the container visible but empty.
                if (c.getType().equals("analog") || c.getType().equals("digital")) {
                    chartView = View.inflate(this, R.layout.chart_resume, null);
                    txtTitle = (TextView) chartView.findViewById(R.id.chart_field_title);
                    txtTitle.setText(c.getDescription());

                    chart = (CombinedChart) chartView.findViewById(R.id.combinedchart);
                    // The chart view is added to the container before it is filled by the Charts
                    // helper for its type.
                    layoutHasCharts.addView(chartView);

                    if (c.getType().equals("analog"))
                        Charts.setAnalogChart(this, c, chart);
                    else if (c.getType().equals("digital"))
                        Charts.setDigitalChart(this, c, chart);
                }
            }

        } else {
            findViewById(R.id.vehicle_layout_no_graphs).setVisibility(View.VISIBLE);
            layoutHasCharts.setVisibility(View.GONE);
        }

        // Also hides the spinner that onSetDate shows while loading a new date.
        findViewById(R.id.loading_graphs).setVisibility(View.GONE);
    }

    public void onClickPath(View v) {
        intent = new Intent(getString(R.string.app_package) + getString(R.string.ecra_vehicle_path));
        Bundle extras = new Bundle();
        extras.putParcelable("vehicle", vehicle);
        // Passes the locations already loaded by the map fragment, so the path screen can start
        // from them.
        extras.putParcelableArrayList("locations", pathFragment.getLocations());
        intent.putExtra(Intent.EXTRA_INTENT, extras);
        startActivity(intent);
    }

    public void onClickInformation(View v) {
        intent = new Intent(getString(R.string.app_package) + getString(R.string.ecra_vehicle_information));
        Bundle extras = new Bundle();
        extras.putParcelable("vehicle", vehicle);
        intent.putExtra(Intent.EXTRA_INTENT, extras);
        startActivity(intent);
    }

    public void onClickTrips(View v) {
        intent = new Intent(getString(R.string.app_package) + getString(R.string.ecra_vehicle_trips));
        Bundle extras = new Bundle();
        extras.putInt("vehicle", vehicle.getId());
        // Passes the full trip list from the request, not only the three shown.
        extras.putParcelableArrayList("trips", ws_getVehiclesTrips.getTrips());
        intent.putExtra(Intent.EXTRA_INTENT, extras);
        startActivity(intent);
    }

    public void onClickEvents(View v) {
        intent = new Intent(getString(R.string.app_package) + getString(R.string.ecra_vehicle_events));
        Bundle extras = new Bundle();
        extras.putInt("vehicle", vehicle.getId());
        extras.putParcelableArrayList("events", ws_getVehiclesEvents.getEvents());
        intent.putExtra(Intent.EXTRA_INTENT, extras);
        startActivity(intent);
    }

    public void onClickGraph(View v) {
        intent = new Intent(getString(R.string.app_package) + getString(R.string.ecra_vehicle_graph));
        Bundle extras = new Bundle();
        extras.putInt("vehicle", vehicle.getId());
        // The graph screen starts at the current chartDate. Its chosen date comes back through
        // onActivityResult.
        extras.putLong("date", chartDate.getTimeInMillis());
        intent.putExtra(Intent.EXTRA_INTENT, extras);
        startActivityForResult(intent, GRAPHS);
    }

    public void onClickTip(View v) {
        // The view tag holds the slot number as a string, mapped the same way as displayTrips. For
        // example, with 3 trips, tag 0 gives index 2. When the slot has no trip, the full trip
        // list opens instead.
        if (lastTrips.size() - 1 - Integer.valueOf((String)v.getTag()) >= 0) {
            intent = new Intent(getString(R.string.app_package) + getString(R.string.ecra_vehicle_trip_details));
            Bundle extras = new Bundle();
            extras.putParcelable("trip", lastTrips.get(lastTrips.size() - 1 - Integer.valueOf((String)v.getTag())));
            intent.putExtra(Intent.EXTRA_INTENT, extras);
            startActivity(intent);

        } else {
            onClickTrips(null);
        }
    }

    public void onClickEvent(View v) {
        // Uses the same tag-to-index mapping as onClickTip, with the events list as the fallback.
        if (lastEvents.size() - 1 - Integer.valueOf((String)v.getTag()) >= 0) {
            intent = new Intent(getString(R.string.app_package) + getString(R.string.ecra_vehicle_event_details));
            Bundle extras = new Bundle();
            extras.putParcelable("event", lastEvents.get(lastEvents.size() - 1 - Integer.valueOf((String)v.getTag())));
            intent.putExtra(Intent.EXTRA_INTENT, extras);
            startActivity(intent);
        } else {
            onClickEvents(null);
        }
    }

    public void onClickContactDriver(View v) {
        // With a PHONE contact, a dialog offers calling at option 0 and messaging at option 1.
        // Without one, the driver's number is called if present; otherwise a message is sent.
        if (contactPhone != null) {
            final CharSequence[] options = {getText(R.string.call_driver, R.string.key_call_driver), getText(R.string.send_message, R.string.key_send_message)};
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getText(R.string.contact_driver, R.string.key_contact_driver))
                    .setItems(options, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    callDriver(contactPhone.getIdentifier());
                                    break;
                                case 1:
                                    sendMessage();
                                    break;
                            }
                        }
                    });

            AlertDialog dialog = builder.create();
            dialog.show();
        } else if (vehicle.getDriverPhoneNumber().length() > 0){
            callDriver(vehicle.getDriverPhoneNumber());
        } else {
            sendMessage();
        }
    }

    private void callDriver(String identifier) {
        try {
            // ACTION_VIEW with a tel: URI opens the dialer rather than placing the call. Any
            // failure to start it shows the generic error toast.
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("tel:" + identifier));
            startActivity(i);
        } catch (Exception e) {
            Toast.makeText(this, getText(R.string.erro_webservices, R.string.key_erro_webservices), Toast.LENGTH_LONG).show();
        }
    }

    private void sendMessage() {
        // The contact is marked checked and sent as the only entry of the contacts list to the
        // message screen.
        contactMessage.setChecked(true);
        ArrayList<Contact> contacts = new ArrayList<Contact>();
        contacts.add(contactMessage);

        intent = new Intent(getString(R.string.app_package) + getString(R.string.ecra_conversation_send_message));
        Bundle extras = new Bundle();
        extras.putParcelableArrayList("contacts", contacts);
        intent.putExtra(Intent.EXTRA_INTENT, extras);
        startActivity(intent);
    }

    public void onClickImmobilizer(View v) {
        // The dialog reports back through onSetPassword, as this activity implements its listener.
        DialogImmobilizer dialogImmobilizer = new DialogImmobilizer();
        dialogImmobilizer.show(getSupportFragmentManager(), "dialogImmobilizer");
    }

    @Override
    public void onSetPassword(String password) {
        // Asks for the opposite of the current immobilized state, using the password entered in
        // the dialog.
        WS_SetImmobilizerStatus ws_setImmobilizer = new WS_SetImmobilizerStatus(this, vehicle.getId(), password) {
            @Override
            public void onSuccess() {
                Toast.makeText(VehicleDetails.this, VehicleDetails.this.getText(R.string.immob_ok, R.string.key_immob_ok), Toast.LENGTH_SHORT).show();

                // On success, the local flag is flipped to match the requested state and the
                // fields are redrawn.
                vehicle.setImmobilized(!vehicle.isImmobilized());
                displayVehicle();

                Intent intent = new Intent();
                Bundle extras = new Bundle();
                extras.putParcelable(VehicleDetails.ARG_VEHICLE, vehicle);
                intent.putExtra(Intent.EXTRA_INTENT, extras);
                // Returns the updated vehicle to the caller under ARG_VEHICLE.
                setResult(RESULT_OK, intent);
            }

            @Override
            public void onError(int id, HashMap response) {
                // On error, the local state is left unchanged and an alert is shown.
                showAlertDialog(VehicleDetails.this.getText(R.string.immob_error, R.string.key_immob_error));
            }
        };
        ws_setImmobilizer.setActivate(!vehicle.isImmobilized());
        ws_setImmobilizer.execute();
    }

    public void onClickChartDate(View v) {
        Calendar max = new GregorianCalendar();

        DialogFragment newFragment = new DialogDatePicker();
        Bundle args = new Bundle();
        // The clicked view's id is passed as the request code, along with the current chart date
        // and the current time as the maximum.
        args.putInt("requestCode", v.getId());
        args.putLong("date", chartDate.getTimeInMillis());
        args.putLong("max", max.getTimeInMillis());
        newFragment.setArguments(args);
        newFragment.show(getSupportFragmentManager(), "timePicker");
    }

    @Override
    public void onSetDate(int requestCode, long date) {
        Calendar newDate = new GregorianCalendar();
        newDate.setTimeInMillis(date);

        // A reload happens only when the calendar day changes. For example, picking the same day
        // at another hour compares equal on both day of year and year, and does nothing.
        if (newDate.get(GregorianCalendar.DAY_OF_YEAR) != chartDate.get(GregorianCalendar.DAY_OF_YEAR) ||
                newDate.get(GregorianCalendar.YEAR) != chartDate.get(GregorianCalendar.YEAR)) {
            findViewById(R.id.loading_graphs).setVisibility(View.VISIBLE);
            chartDate.setTimeInMillis(date);
            btnChartDate.setText(sdf.format(chartDate.getTime()));
            // Moves the graphs request to the new day and re-runs it. displayCharts then clears
            // and rebuilds the chart views.
            ws_getVehiclesGraphs.setDateFrom(chartDate.getTimeInMillis());
            ws_getVehiclesGraphs.execute();
        }
    }
}
