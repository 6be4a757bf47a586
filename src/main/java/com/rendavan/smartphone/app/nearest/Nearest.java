/*
 * Lets the user find the vehicles nearest to their own position, a searched address or place, or a
 * point they pick on the map, and shows each one as a page with travel time, arrival time and
 * distance. The map fragment receives the full vehicle list and the chosen location, and hands the
 * nearest vehicles back through onDisplayNearestVehicles. That call starts one directions request
 * per vehicle, and each response draws a path and refreshes the pages. The wsGetDirectionses list
 * is shared by the pager, the sliding steps panel and those callbacks, with index i matching page
 * i throughout.
 */
package com.rendavan.smartphone.app.nearest;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.rendavan.smartphone.R;
import com.rendavan.smartphone.app.Rendavan;
import com.rendavan.smartphone.app.login.HeightAnimation;
import com.rendavan.smartphone.app.vehicles.SearchableActivity;
import com.rendavan.smartphone.common.utils.Translations;
import com.rendavan.smartphone.common.utils.Utils;
import com.rendavan.smartphone.data.Address;
import com.rendavan.smartphone.data.Directions;
import com.rendavan.smartphone.data.Vehicle;
import com.rendavan.smartphone.data.VehicleClass;
import com.rendavan.smartphone.webservices.WS_GetAddresses;
import com.rendavan.smartphone.webservices.WS_GetDirections;
import com.rendavan.smartphone.webservices.WS_GetPlaces;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Implements Nearest activity
 * <p>
 * This is the activity that allows the user to search nearest vehicles.
 */

public class Nearest extends SearchableActivity implements NearestListener {

    /**
     * Mode codes passed to the map fragment's showNearestVehicles: the user's own position, a
     * searched address or place, and a point chosen on the map.
     */
    public static final int NEAREST_USER = 1;
    public static final int NEAREST_LOCATION = 2;
    public static final int NEAREST_POINT = 3;

    private ListView addressList;
    private View layoutAnim;
    private SlidingUpPanelLayout mLayout;
    private ImageView imgArrow;
    private ViewPager pager;
    private PagerNearest pagerNearest;
    private AdapterSteps adapterSteps;
    private AdapterAddresses adapterAddresses;

    private NearestMapFragment nearestMapFragment;

    /**
     * Rebuilt from preferences in onCreate and rewritten by onUserLocationChanged, so the last
     * known position survives restarts.
     */
    private Location userLocation;

    /**
     * Flattened list of every vehicle from all vehicle classes, filled by onResponseGetVehicles
     * and searched by performSearch.
     */
    private ArrayList<Vehicle> vehicles = new ArrayList<>();
    private ArrayList<Address> addresses;
    private ArrayList<Address> places = new ArrayList<>();
    /**
     * Directions requests for the current nearest list, in the same order as the pager pages. It
     * stays null until the first onDisplayNearestVehicles, and each new list replaces it as a
     * whole.
     */
    private ArrayList<WS_GetDirections> wsGetDirectionses;

    private WS_GetAddresses ws_getAddresses;
    private WS_GetPlaces ws_getPlaces;


    /**
     * Height of the pager area, measured on the first window focus that gives a non-zero height.
     * While it is 0, the pager is not animated open.
     */
    private int pagerHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nearest);

        setToolBar();
        displayHomeAsUpEnabled();

        // Both coordinates default to 0 when nothing has been saved yet. They are stored as
        // floats, which keep about seven significant digits, so a saved position is slightly less
        // precise than the original.
        userLocation = new Location("reverseGeocoded");
        userLocation.setLatitude(sharedPreferences.getFloat("latitude", 0));
        userLocation.setLongitude(sharedPreferences.getFloat("longitude", 0));

        nearestMapFragment = (NearestMapFragment) getSupportFragmentManager().findFragmentById(R.id.nearest_map_fragment);

        if (nearestMapFragment != null) {
            nearestMapFragment.setUserLocation(userLocation);
        }

        addressList = (ListView) findViewById(R.id.nearest_search_list);

        adapterAddresses = new AdapterAddresses(this);
        addresses = new ArrayList<>();

        // Called only when the local vehicle search in performSearch finds no match. A successful
        // response replaces addresses entirely before matching places are appended.
        ws_getAddresses = new WS_GetAddresses(this) {
            @Override
            public void onSuccess() {
                addresses = ws_getAddresses.getAddresses();
                displaySearchResults();
            }

            @Override
            public void onError(int statusCode, HashMap errors) {
                showToastError();
            }
        };


        addressList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Hides the keyboard before showing the chosen result on the map.
                InputMethodManager imm =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if(imm != null)
                    imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);

                // setText fires the text watcher below, which shows the list and collapses the
                // panel. The two lines after it must run afterwards to hide the list again and
                // restore the pager height.
                searchBox.setText(addresses.get(position).getName());
                nearestMapFragment.showNearestVehicles(NEAREST_LOCATION, addresses.get(position).getLocation());

                addressList.setVisibility(View.GONE);
                mLayout.setPanelHeight(pagerHeight);
            }
        });

        setSearchBox();
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit, including a programmatic setText, brings back the result list and
                // hides the pager panel so the list is not covered.
                addressList.setVisibility(View.VISIBLE);
                mLayout.setPanelHeight(0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        pager = (ViewPager) findViewById(R.id.nearest_view_pager);
        pagerNearest = new PagerNearest(this);
        pager.setAdapter(pagerNearest);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // With three pages, page 0 hides the left arrow and shows the right one, and page
                // 2 shows the left arrow and hides the right one.
                findViewById(R.id.nearest_image_arrow_left).setVisibility(i > 0 ? View.VISIBLE : View.INVISIBLE);
                findViewById(R.id.nearest_image_arrow_right).setVisibility(i < pagerNearest.getCount()-1 ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The map is redrawn only once a swipe settles, not on every intermediate scroll
                // frame.
                if (state == ViewPager.SCROLL_STATE_IDLE)
                    nearestMapFragment.showNearestVehicles(pager.getCurrentItem());
            }
        });

        layoutAnim = findViewById(R.id.nearest_anim);

        imgArrow = (ImageView) findViewById(R.id.nearest_image_arrow);
        mLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        mLayout.setPanelHeight(0);

        // These listeners run only after onCreate returns, so they can use mLayout and
        // adapterSteps even though those are assigned later in this method.
        mLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // Loads the turn-by-turn steps of the vehicle on the current page. If its request
                // does not exist, an empty list is used so the adapter still receives a value.
                adapterSteps.setSteps(wsGetDirectionses.size() > pager.getCurrentItem() ?
                        wsGetDirectionses.get(pager.getCurrentItem()).getDirections().getSteps() :
                        new ArrayList<>());

                adapterSteps.notifyDataSetChanged();
            }

            @Override
            public void onPanelExpanded(View panel) {
                ((ImageView) findViewById(R.id.nearest_image_arrow)).setImageResource(R.drawable.ic_white_arrow_down);
            }

            @Override
            public void onPanelCollapsed(View panel) {
                ((ImageView) findViewById(R.id.nearest_image_arrow)).setImageResource(R.drawable.ic_white_arrow_up);
            }

            @Override
            public void onPanelAnchored(View panel) {
            }

            @Override
            public void onPanelHidden(View panel) {
            }
        });

        adapterSteps = new AdapterSteps(this);
        ListView list = (ListView) findViewById(R.id.nearest_list_steps);
        list.setAdapter(adapterSteps);

        getVehicles();

        updateLabels();

        // Places are fetched once at startup. Until this succeeds, places stays empty and searches
        // show only vehicle or address matches.
        ws_getPlaces = new WS_GetPlaces(this) {
            @Override
            public void onSuccess() {
                places = getPlaces();
            }

            @Override
            public void onError(int statusCode, HashMap errors) {
                showToastError();
            }
        };
        ws_getPlaces.execute();
    }

    @Override
    protected void updateLabels() {
        setTextViewLabel(R.id.field_header, R.string.key_nearest_vehicles);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels every outstanding request so that no callback runs against this destroyed
        // activity's views.
        if (ws_getAddresses != null) {
            ws_getAddresses.cancelRequest(this);
        }

        if (ws_getPlaces != null) {
            ws_getPlaces.cancelRequest(this);
        }

        if (wsGetDirectionses != null) {
            for (WS_GetDirections ws : wsGetDirectionses) {
                ws.cancelRequest(this);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_nearest, menu);

        itemSearch = menu.findItem(R.id.action_search);
        setMenuItemLabel(itemSearch, R.string.key_search);
        setMenuItemLabel(menu.findItem(R.id.action_user_location), R.string.key_user_location);
        setMenuItemLabel(menu.findItem(R.id.action_draggable_location), R.string.key_draggable_location);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_search:
                showSearchView();
                return true;
            case R.id.action_user_location:
                // The user's location is shown only when collapseSearchView returns false.
                // Otherwise this tap just closes the search.
                if (!collapseSearchView())
                    nearestMapFragment.showNearestVehicles(NEAREST_USER, userLocation);
                return true;
            case R.id.action_draggable_location:
                collapseSearchView();
                addDraggablePin();
                return true;
            case android.R.id.home:
                // Back navigation first tries to collapse the search and falls through to the
                // default handling only when collapseSearchView returns false.
                return collapseSearchView() || super.onOptionsItemSelected(item);
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResponseGetVehicles() {
        // Starts from a fresh list so repeated responses do not add vehicles twice.
        vehicles = new ArrayList<>();
        for (VehicleClass vc : Rendavan.getVehicleClasses())
            vehicles.addAll(vc.getVehicles());

        nearestMapFragment.setAllVehicles(vehicles);
        nearestMapFragment.showNearestVehicles(NEAREST_USER, userLocation);
    }

    @Override
    public void onUserLocationChanged(Location userLocation) {
        this.userLocation = userLocation;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putFloat("latitude", (float) this.userLocation.getLatitude());
        editor.putFloat("longitude", (float) this.userLocation.getLongitude());
        // apply writes in the background. onCreate reads these same keys back on the next launch.
        editor.apply();
    }

    @Override
    public void onDisplayNearestVehicles(ArrayList<Vehicle> vehicles) {
        // Sets the pages first, so the pager shows "-" placeholders until directions arrive.
        pagerNearest.setVehicles(vehicles);
        pagerNearest.setUpdateAll(true);
        pagerNearest.notifyDataSetChanged();

        // A new list instance makes callbacks from older requests fail the identity check in
        // getDirectionsToVehicle, so stale responses are ignored.
        wsGetDirectionses = new ArrayList<>();
        // The requests are created in index order, so each one lands at position i in
        // wsGetDirectionses, which the callbacks rely on.
        for (int i = 0 ; i < vehicles.size() ; i++)
            getDirectionsToVehicle(i);


        // If the height is not known yet, onWindowFocusChanged opens the pager once it has been
        // measured.
        if (pagerHeight > 0)
            animViewPager(0, pagerHeight);

    }

    private void getDirectionsToVehicle(final int pos) {
        try {
            // The request is added before it is configured so that wsGetDirectionses.get(pos)
            // refers to it. The callbacks compare against this same instance.
            wsGetDirectionses.add(new WS_GetDirections(this) {
                @Override
                public void onSuccess() {
                    // Guards against a request that is no longer in the current list, for example
                    // after it was rebuilt for another nearest list.
                    if (pos < wsGetDirectionses.size() && wsGetDirectionses.get(pos) == this) {
                        // Passes the route to the map under the same index as the page.
                        nearestMapFragment.setVehiclePath(pos, wsGetDirectionses.get(pos).getDirections());

                        if (pager.getCurrentItem() == pos)
                            nearestMapFragment.showNearestVehicles(pos);

                        // Rebuilds every page through getItemPosition returning POSITION_NONE, so
                        // this vehicle's travel time and distance replace the placeholders.
                        pagerNearest.notifyDataSetChanged();
                    }
                }

                @Override
                public void onError(int statusCode, HashMap errors) {
                    // On failure an empty path is set, so the vehicle still gets a path entry on
                    // the map, unless the list was rebuilt since.
                    if (pos < wsGetDirectionses.size() && wsGetDirectionses.get(pos) == this)
                        addDummyDirections(pos);
                }
            });

            // The route starts at the coordinates of the entry at pos in the activity's vehicles
            // list and ends at the map fragment's current location.
            Location gpsLocation = new Location("dummyprovider");
            gpsLocation.setLatitude(vehicles.get(pos).getLatitude());
            gpsLocation.setLongitude(vehicles.get(pos).getLongitude());

            wsGetDirectionses.get(pos).setOrigin(gpsLocation);
            wsGetDirectionses.get(pos).setDestination(nearestMapFragment.getCurrentLocation());
            wsGetDirectionses.get(pos).execute();

        } catch (Exception e) {

        }
    }
    
    private void addDummyDirections(int pos)
    {
        // A Directions with an empty polyline list lets the map treat this vehicle like one with a
        // route that has nothing to draw.
        Directions directions = new Directions();
        directions.setPolylines(new ArrayList<>());
        nearestMapFragment.setVehiclePath(pos, directions);

        if (pager.getCurrentItem() == pos)
            nearestMapFragment.showNearestVehicles(pos);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // This runs only until a non-zero height is measured. An earlier focus event with an
        // unlaid-out view leaves pagerHeight at 0 so a later event can retry.
        if (pagerHeight == 0) {
            pagerHeight = findViewById(R.id.nearest_aux).getHeight();

            if (pagerNearest.getCount() > 0) {
                animViewPager(0, pagerHeight);
            }
        }
    }

    /**
     * The panel height jumps straight to end, while layoutAnim grows or shrinks from start to end
     * over 250 ms. fillAfter keeps the final height once the animation stops.
     */
    public void animViewPager(int start, int end) {
        mLayout.setPanelHeight(end);
        HeightAnimation anim = new HeightAnimation(layoutAnim, start, end);
        anim.setDuration(250);
        anim.setFillAfter(true);
        layoutAnim.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    protected void showSearchView() {
        super.showSearchView();

        // Shows the result list and gives the pager panel zero height so the list has the screen.
        addressList.setVisibility(View.VISIBLE);
        mLayout.setPanelHeight(0);
    }

    @Override
    protected void checkShowAll() {
        // Returns to the nearest vehicles around the user and undoes what showSearchView changed.
        nearestMapFragment.showNearestVehicles(NEAREST_USER, userLocation);
        addressList.setVisibility(View.GONE);
        mLayout.setPanelHeight(pagerHeight);
    }


    @Override
    protected void performSearch() {
        super.performSearch();

        addresses = new ArrayList<>();

        // Lowercasing uses the app's configured locale, so case folding follows that language
        // rather than the device default.
        Locale locale = new Locale(getString(R.string.locale));
        String search = searchBox.getText().toString();
        for (Vehicle v : vehicles) {
            // Matches against the driver name and plate joined by a space. For example, "abel 12"
            // matches driver "Abel" with plate "12-AB-34", and the result is named by the plate.
            if ((v.getDriverName().toLowerCase(locale) + " " + v.getLicensePlate().toLowerCase(locale)).contains(search.toLowerCase(locale))) {
                addresses.add(new Address(v.getLicensePlate(), v.getLatitude(), v.getLongitude()));
            }
        }

        // Addresses come from the web service only when no vehicle matched, so a vehicle hit means
        // no network request is made.
        if (addresses.size() > 0) {
            displaySearchResults();
        } else {
            ws_getAddresses.setSearch_address(searchBox.getText().toString());
            ws_getAddresses.execute();
        }
    }

    private void displaySearchResults() {
        // Appends to whatever addresses already holds, either vehicle matches or service results.
        // This matching uses the default locale for lowercasing.
        for (Address p : places) {
            if (p.getName().toLowerCase().contains(searchBox.getText().toString().toLowerCase())) {
                addresses.add(new Address(p.getName(), p.getLocation().getLatitude(), p.getLocation().getLongitude()));
            }
        }

        // String.compareTo is case-sensitive and puts capital letters first, so "Zeta" sorts
        // before "alpha".
        Collections.sort(addresses, new Comparator<Address>() {
            @Override
            public int compare(Address address, Address t1) {
                return address.getName().compareTo(t1.getName());
            }
        });

        adapterAddresses.setAddresses(addresses);
        addressList.setAdapter(adapterAddresses);
        adapterAddresses.notifyDataSetChanged();
    }

    private void addDraggablePin() {
        // Switches the map to pick a point. The pager is then collapsed to give room, and a toast
        // tells the user to long-press the map.
        nearestMapFragment.setMapForNearestPoint();

        animViewPager(pagerHeight, 0);
        Toast.makeText(this, getText(R.string.long_press_map, R.string.key_long_press_map), Toast.LENGTH_SHORT).show();
    }

    //-------------------------------------------------------------------------------

    public class PagerNearest extends PagerAdapter {

        /**
         * Holds the pager's data; only the view and isViewFromObject checks depend on the Android
         * paging contract.
         */
        private final Context context;
        private final SimpleDateFormat sdf;
        private ArrayList<Vehicle> vehicles;
        private Calendar now;
        private Boolean updateAll;

        PagerNearest(Context context) {
            this.context = context;
            this.vehicles = new ArrayList<>();

            sdf = new SimpleDateFormat(context.getString(R.string.format_hour), Locale.getDefault());
            // Arrival times are formatted in the time zone saved under "timezone", not necessarily
            // the device's own zone.
            sdf.setTimeZone(TimeZone.getTimeZone(sharedPreferences.getString("timezone", "Europe/Lisbon")));
        }

        void setUpdateAll(Boolean updateAll) {
            this.updateAll = updateAll;
        }

        /**
         * Stores the list by reference and records the moment that getFormatedDate compares dates
         * against.
         */
        public void setVehicles(ArrayList<Vehicle> vehicles) {
            this.vehicles = vehicles;
            this.now = new GregorianCalendar();
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the ViewPager destroy and rebuild every page on each
            // notifyDataSetChanged, which is how new directions reach pages already shown.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return vehicles.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View layout = View.inflate(context, R.layout.nearest_page_vehicle, null);

            TextView field = (TextView) layout.findViewById(R.id.nearest_page_vehicle_field_current);
            // Shows the page's place in the list, for example "2/5" for the second of five
            // vehicles.
            field.setText(String.valueOf(position + 1) + "/" + String.valueOf(getCount()));
            // labels
            Translations.setTextViewLabel((TextView) layout.findViewById(R.id.nearest_page_vehicle_label_travel), getString(R.string.key_time_to_travel));
            Translations.setTextViewLabel((TextView) layout.findViewById(R.id.nearest_page_vehicle_label_estimated), getString(R.string.key_estimated_arrival));

            ((TextView) layout.findViewById(R.id.nearest_page_vehicle_field_matricula)).setText(vehicles.get(position).getLicensePlate());
            ((TextView) layout.findViewById(R.id.nearest_page_vehicle_field_driver)).setText(vehicles.get(position).getDriverName());

            // A vehicle whose request exists shows route figures. Otherwise the row falls back to
            // "-" and the vehicle's own stored distance.
            if (wsGetDirectionses != null && wsGetDirectionses.size() > position) {
                ((TextView) layout.findViewById(R.id.nearest_page_vehicle_field_travel)).setText(Utils.calculateTime((long) wsGetDirectionses.get(position).getDirections().getDuration()));

                // Arrival is now plus the route duration in seconds. For example, 600 s yields a
                // clock time ten minutes from now.
                Calendar estimated = new GregorianCalendar();
                estimated.add(Calendar.SECOND, (int) wsGetDirectionses.get(position).getDirections().getDuration());
                ((TextView) layout.findViewById(R.id.nearest_page_vehicle_field_estimated)).setText(getFormatedDate(estimated));

                ((TextView) layout.findViewById(R.id.nearest_page_vehicle_field_distance)).setText(
                        Utils.convertMileageUnits(
                                wsGetDirectionses.get(position).getDirections().getDistance() / 1000.0,
                                sharedPreferences.getString("mileage-speed-units", "M")));
            } else {
                ((TextView) layout.findViewById(R.id.nearest_page_vehicle_field_travel)).setText("-");
                ((TextView) layout.findViewById(R.id.nearest_page_vehicle_field_estimated)).setText("-");
                ((TextView) layout.findViewById(R.id.nearest_page_vehicle_field_distance)).setText(
                        Utils.convertMileageUnits(
                                vehicles.get(position).getDistance(), sharedPreferences.getString("mileage-speed-units", "M")));
            }

            container.addView(layout);

            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The target screen's action is built from two strings, and the tapped vehicle
                    // travels as a Parcelable inside a bundle stored under EXTRA_INTENT.
                    Intent intent = new Intent(getString(R.string.app_package) + getString(R.string.ecra_fleet_details));
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("vehicle", vehicles.get(position));
                    intent.putExtra(Intent.EXTRA_INTENT, bundle);
                    startActivity(intent);
                }
            });

            return layout;
        }

        private String getFormatedDate(Calendar date) {
            String time = "-";

            // Epoch times that are not positive show "-". A day before the one captured in
            // setVehicles shows the yesterday label. Otherwise the clock time is shown in sdf's
            // time zone.
            if (date.getTimeInMillis() > 0) {
                if (date.get(Calendar.YEAR) < now.get(Calendar.YEAR) || date.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                        && date.get(Calendar.DAY_OF_YEAR) < now.get(Calendar.DAY_OF_YEAR))
                    time = context.getString(R.string.yesterday).toUpperCase();
                else {
                    time = sdf.format(date.getTime());
                }
            }

            return time;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast requires the root view of nearest_page_vehicle to be a LinearLayout.
            container.removeView((LinearLayout) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are the inflated views themselves, so identity comparison is enough.
            return view == object;
        }
    }
}
