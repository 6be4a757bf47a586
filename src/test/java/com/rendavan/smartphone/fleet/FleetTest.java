/*
 * Robolectric tests of the fleet screen: its list tab, the moving, stopped and occupancy counters,
 * the map tab with its markers and info windows, and the tab it reopens on. Every test starts
 * through open(), which logs in, announces connectivity, starts the screen by its action and waits
 * until the list has groups. map() switches to the map tab and waits for the markers. marker()
 * finds a vehicle's marker by its id and row() finds a vehicle's list row by its plate. The
 * vehicle data comes from the server that AppTest's logIn() talks to, and a refresh is forced
 * through Rendavan.fetchVehicles().
 */
package com.rendavan.smartphone.fleet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ExpandableListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.rendavan.smartphone.AppTest;
import com.rendavan.smartphone.R;
import com.rendavan.smartphone.app.Rendavan;
import com.rendavan.smartphone.app.fleet.Fleet;
import com.rendavan.smartphone.app.fleet.FleetDetails;
import com.rendavan.smartphone.app.fleet.FleetMapFragment;
import com.rendavan.smartphone.common.utils.MyConstants;
import com.rendavan.smartphone.common.utils.Translations;
import com.rendavan.smartphone.data.Vehicle;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FleetTest extends AppTest {

    /**
     * Translations.translations is a static field, so the map one test sets would otherwise still
     * hold in every later test in the same run.
     */
    @After
    public void forgetTranslations() {
        Translations.translations = null;
    }

    /** Home's Fleet button: the screen opened by its action, once the vehicles are listed. */
    private Fleet open() {
        logIn();
        // The connectivity broadcast lets the application, which listens for it, see a network
        // before the screen starts, and settle(50) lets that reaction run first.
        context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle(50);
        Fleet fleet = start(Fleet.class, new Intent("com.rendavan.smartphone.FLEET"));
        // Without this wait the tests would read the adapter before the vehicles arrive. A group
        // count above zero is the first sign that the list has been filled.
        waitFor(() -> list(fleet).getExpandableListAdapter().getGroupCount() > 0);
        return fleet;
    }

    private static ExpandableListView list(Fleet fleet) {
        return fleet.findViewById(R.id.fleet_list);
    }

    private static TabHost tabs(Fleet fleet) {
        return fleet.findViewById(android.R.id.tabhost);
    }

    /** Opens the map tab (by index: Robolectric's TabHost does not put the indicators in its TabWidget) and returns the map once the vehicles are drawn. */
    private static GoogleMap map(Fleet fleet) {
        // Index 1 is the map tab, the one whose tag theLastTabIsShownNextTime expects to be "MAP".
        tabs(fleet).setCurrentTab(1);
        FleetMapFragment f = (FleetMapFragment) fleet.getSupportFragmentManager().findFragmentById(R.id.fleet_map_fragment);
        // The map comes from the fragment asynchronously, so the null check guards the count. Six
        // markers covers all six vehicles the server returns, trailer included.
        waitFor(() -> f.getmMap() != null && f.getmMap().getMarkers().size() == 6);
        return f.getmMap();
    }

    private static Marker marker(GoogleMap map, String vehicleId) {
        // The snippet carries the vehicle id as a string, and the title carries the plate (see the
        // assertions on markers "1" and "6"). A missing marker fails the test here rather than
        // returning null.
        for (Marker m : map.getMarkers())
            if (vehicleId.equals(m.getSnippet())) return m;
        throw new AssertionError("no marker " + vehicleId);
    }


    /** The row of the vehicle, as the list draws it. */
    private static View row(Fleet fleet, String plate) {
        ExpandableListView list = list(fleet);
        // Walks every group and every child, and builds a fresh child view through the adapter
        // with no convertView. The returned view therefore shows the adapter's current data, not a
        // view that is on screen.
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++)
            for (int c = 0; c < list.getExpandableListAdapter().getChildrenCount(g); c++)
                if (((Vehicle) list.getExpandableListAdapter().getChild(g, c)).getLicensePlate().equals(plate))
                    return list.getExpandableListAdapter().getChildView(g, c, false, null, list);
        throw new AssertionError("no row " + plate);
    }

    @Test
    public void listTabShowsTheVehiclesByClassWithTodaysFiguresAndARowOpensFleetDetails() throws Exception {
        // Only these two keys are translated. The expected label "Km hoje / viagens" shows the
        // trips text lowercased after the mileage text: "Km hoje" + " / " + "viagens" from
        // "Viagens".
        HashMap<String, String> pt = new HashMap<>();
        pt.put("mileage_day", "Km hoje");
        pt.put("trips", "Viagens");
        Translations.translations = pt;
        Fleet fleet = open();
        // A fresh start opens on the list tab, whose tag is "FLEET".
        assertEquals("FLEET", tabs(fleet).getCurrentTabTag());
        List<String> shown = new ArrayList<>();
        ExpandableListView list = list(fleet);
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++)
            shown.addAll(texts(list.getExpandableListAdapter().getGroupView(g, true, null, list)));
        // Each group view yields one text, so three groups give exactly these three class names in
        // this order.
        assertEquals("[Car, Truck, Van]", shown.toString());
        View row = row(fleet, "AA-12-BC");
        assertEquals("João Silva", text(row, R.id.row_vehicle_field_driver));
        assertEquals("Km hoje / viagens", text(row, R.id.row_vehicle_label_mileage_today));
        // The kilometres can be any number, but the trips must be exactly 2.
        assertTrue(text(row, R.id.row_vehicle_field_mileage_today).matches("\\d+ km / 2"));
        assertTrue(text(row, R.id.row_vehicle_field_beginning).matches("\\d\\d:\\d\\d"));
        // the trailer has no trips of its own
        assertEquals("- / -", text(row(fleet, "L-123456"), R.id.row_vehicle_field_mileage_today));

        // Flat position 1 is the row right after the first group header. The assertion below
        // expects that row to be BR-34-ZZ.
        list.performItemClick(null, 1, 0);
        Intent opened = shadowOf(fleet).getNextStartedActivity();
        assertEquals("com.rendavan.smartphone.FLEET_DETAILS", opened.getAction());
        // The chosen vehicle travels as a Parcelable inside a bundle stored under EXTRA_INTENT.
        assertEquals("BR-34-ZZ", ((Vehicle) opened.getBundleExtra(Intent.EXTRA_INTENT).getParcelable("vehicle")).getLicensePlate());
    }

    @Test
    public void countersShowMovingStoppedAndOccupancyOfTheShownVehicles() {
        Fleet fleet = open();
        // 2 moving plus 4 stopped makes the six vehicles the map waits for.
        assertEquals("2", text(fleet.getWindow().getDecorView(), R.id.field_moving));
        assertEquals("4", text(fleet.getWindow().getDecorView(), R.id.field_stopped));
        assertEquals("33.33%", text(fleet.getWindow().getDecorView(), R.id.field_occupancy));
        // a search narrows the counters (and the map) to the vehicles found
        shadowOf(fleet).clickMenuItem(R.id.action_search);
        TextView box = fleet.findViewById(R.id.toolbar_searchbox);
        // The search leaves three vehicles, 1 moving plus 2 stopped, so the counters count only
        // what the search found.
        box.setText("5");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("1", text(fleet.getWindow().getDecorView(), R.id.field_moving));
        assertEquals("2", text(fleet.getWindow().getDecorView(), R.id.field_stopped));
        // A lowercase search term still finds its vehicles, and the occupancy of that subset
        // reaches 100%.
        box.setText("marta");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("100%", text(fleet.getWindow().getDecorView(), R.id.field_occupancy));
    }

    @Test
    public void mapTabShowsEveryVehicleWithTheTrailerBesideItsTruckInTheSavedMapType() {
        // The map type is saved before the screen opens, so the map fragment reads it when it
        // first draws.
        context().getSharedPreferences(MyConstants.SHARED_PREFERENCES, 0).edit().putInt(MyConstants.MAP_TYPE, GoogleMap.MAP_TYPE_SATELLITE).apply();
        Fleet fleet = open();
        GoogleMap map = map(fleet);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        assertEquals("AA-12-BC", marker(map, "1").getTitle());
        assertEquals("L-123456", marker(map, "6").getTitle());
        // The trailer (id 6) is placed exactly at its truck's (id 1) position.
        assertEquals(marker(map, "1").getPosition(), marker(map, "6").getPosition());
        assertTrue(marker(map, "2").getIcon().getBitmap().getWidth() > 0);
        // a refresh redraws them; the centre button fits the camera to them again
        Marker before = marker(map, "1");
        Rendavan.fetchVehicles();
        // The reference comparison proves that marker "1" is a new object, so the markers were
        // replaced rather than kept.
        waitFor(() -> map.getMarkers().size() == 6 && marker(map, "1") != before);
        // The camera target right after the redraw is taken as the fitted view. Clicking a marker
        // moves the camera away, and the centre button must restore that exact target.
        LatLng fitted = map.getCameraPosition().target;
        map.clickMarker(marker(map, "5"));
        assertNotEquals(fitted, map.getCameraPosition().target);
        fleet.onClickCenterMap(null);
        assertEquals(fitted, map.getCameraPosition().target);
    }

    @Test
    public void infoWindowShowsTheTruckAndItsTrailerAndItsTapOpensFleetDetails() throws Exception {
        Fleet fleet = open();
        GoogleMap map = map(fleet);
        // Vehicle 2 is moving at 62 km/h, so its info window hides the stop section.
        map.clickMarker(marker(map, "2"));
        assertEquals("45-XY-67", text(map.getInfoWindowView(), R.id.info_window_field_plate));
        assertEquals("62 km/h", text(map.getInfoWindowView(), R.id.info_window_field_speed));
        assertEquals(View.GONE, map.getInfoWindowView().findViewById(R.id.info_window_layout_stop).getVisibility());

        // The trailer's marker shows its truck: both plates joined by " | ", the truck's driver,
        // and the stop section because that vehicle is stopped.
        map.clickMarker(marker(map, "6"));
        View window = map.getInfoWindowView();
        assertEquals("AA-12-BC | L-123456", text(window, R.id.info_window_field_plate));
        assertEquals("João Silva", text(window, R.id.info_window_field_driver));
        assertEquals(View.VISIBLE, window.findViewById(R.id.info_window_layout_stop).getVisibility());
        // the window stays open on the redrawn marker after a refresh
        Marker before = map.getInfoWindowMarker();
        Rendavan.fetchVehicles();
        // The marker's identity changes after the redraw, and the snippet check shows the window
        // reopened on the same vehicle, id 6.
        waitFor(() -> map.getInfoWindowMarker() != null && map.getInfoWindowMarker() != before);
        assertEquals("6", map.getInfoWindowMarker().getSnippet());

        // The row is captured before the tap so that its beginning and mileage texts can be
        // compared with the details screen. Both must show the same values.
        View row = row(fleet, "AA-12-BC");
        map.clickInfoWindow(map.getInfoWindowMarker());
        // Tapping the trailer's window opens the details of the truck AA-12-BC.
        FleetDetails details = (FleetDetails) next(fleet);
        View shown = details.getWindow().getDecorView();
        assertEquals("AA-12-BC", text(shown, R.id.vehicle_field_license_plate));
        assertEquals(text(row, R.id.row_vehicle_field_beginning), text(shown, R.id.vehicle_field_beginning_day));
        assertEquals(text(row, R.id.row_vehicle_field_mileage_today), text(shown, R.id.vehicle_field_mileage_today));
    }

    @Test
    public void theLastTabIsShownNextTime() {
        Fleet fleet = open();
        // map() leaves the screen on the map tab before it is finished, and a new instance must
        // reopen on that tab.
        map(fleet);
        fleet.finish();
        assertEquals("MAP", tabs(start(Fleet.class, new Intent("com.rendavan.smartphone.FLEET"))).getCurrentTabTag());
    }
}
