/*
 * Exercises the vehicle section screens (Trips, Events, Path, Graph, Information) and the Dates
 * range picker against server data fetched through the app's web-service classes. Before each test
 * the default zone is set to Europe/Lisbon and the user logs in. Afterwards the zone is restored
 * and the static translations are cleared, so no test leaks state into another. Sections are
 * started by intents built from the app package, a screen string and an EXTRA_INTENT bundle. open
 * stores the section's list in a field that row, tap and the waits then read. pickRange replays
 * the calendar round trip: capture the for-result request, run Dates on it, pick two days, apply
 * and feed the result back.
 */
package com.rendavan.smartphone.sections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rendavan.smartphone.AppTest;
import com.rendavan.smartphone.R;
import com.rendavan.smartphone.app.vehicles.Dates;
import com.rendavan.smartphone.app.vehicles.EventDetails;
import com.rendavan.smartphone.app.vehicles.Events;
import com.rendavan.smartphone.app.vehicles.Graph;
import com.rendavan.smartphone.app.vehicles.Information;
import com.rendavan.smartphone.app.vehicles.Path;
import com.rendavan.smartphone.app.vehicles.PathFragment;
import com.rendavan.smartphone.app.vehicles.SectionDetails;
import com.rendavan.smartphone.app.vehicles.TripDetails;
import com.rendavan.smartphone.app.vehicles.Trips;
import com.rendavan.smartphone.common.utils.Translations;
import com.rendavan.smartphone.data.Vehicle;
import com.rendavan.smartphone.data.VehicleLocation;
import com.rendavan.smartphone.webservices.WS_GetTranslations;
import com.rendavan.smartphone.webservices.WS_GetVehicleLocations;
import com.rendavan.smartphone.webservices.WS_GetVehiclesSummary;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.google.android.gms.maps.GoogleMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

/** The vehicle sections as VehicleDetails opens them, and the date range picked in Dates. */
public class SectionsTest extends AppTest {

    /**
     * Holds the default zone from before the test, for restore to put back.
     */
    private TimeZone zone;

    /** The device is where the data's user is, so the picked days are the data's days. */
    @Before
    public void lisbon() {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Lisbon"));
        logIn();
    }

    @After
    public void restore() {
        // TimeZone's default applies to the whole JVM, so leaving Lisbon set would shift later
        // tests' day boundaries.
        TimeZone.setDefault(zone);
        // Clears the static translations a test may have loaded, so the next test starts without
        // them.
        Translations.translations = null;
    }

    static Intent section(String ecra, Bundle extras) {
        // A screen is addressed by its action, the package string followed by the screen string.
        // Its extras travel as one bundle under EXTRA_INTENT.
        return new Intent(context().getString(R.string.app_package) + ecra).putExtra(Intent.EXTRA_INTENT, extras);
    }

    static Bundle vehicleList(String key) {
        Bundle b = new Bundle();
        // Vehicle id 1 comes with an empty list under the given key. The rows the tests wait for
        // therefore come from elsewhere than these extras.
        b.putInt("vehicle", 1);
        b.putParcelableArrayList(key, new ArrayList<>());
        return b;
    }

    static void choose(Activity screen, int button, int daysAgo) {
        // Clicking the field opens a DatePickerDialog. Idling lets it show before it is fetched as
        // the latest dialog.
        screen.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Days are counted back from now in the default zone. For example, daysAgo 3 sets the
        // picker to the date three days before today.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        // Calendar.MONTH is zero-based, which is also what DatePicker.updateDate expects, so the
        // month is passed without adjustment.
        picker.getDatePicker().updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The calendar item opens Dates; the days are picked there and its result goes back to the section. */
    static void pickRange(SectionDetails section, int fromDaysAgo, int toDaysAgo) {
        shadowOf(section).clickMenuItem(R.id.action_calendar);
        // The captured request holds the intent Dates is started with, and the same intent is used
        // later to route the result back.
        ShadowActivity.IntentForResult request = shadowOf(section).getNextStartedActivityForResult();
        // Robolectric records the started activity but does not run it, so Dates is started by
        // hand on a copy of the requested intent.
        Dates dates = start(Dates.class, new Intent(request.intent));
        choose(dates, R.id.dates_field_from, fromDaysAgo);
        choose(dates, R.id.dates_field_to, toDaysAgo);
        dates.findViewById(R.id.dates_btn_apply).performClick();
        // Apply must finish Dates. A refused range would leave it open and fail this check.
        assertTrue(dates.isFinishing());
        // Dates' result code and intent are handed back to the section, as the system would do
        // when returning to it.
        shadowOf(section).receiveResult(request.intent, shadowOf(dates).getResultCode(), shadowOf(dates).getResultIntent());
    }

    static List<String> row(ListView list, int i) {
        // The row view is built from the adapter rather than taken from the screen, so rows
        // outside the visible area can be read too.
        return texts(list.getAdapter().getView(i, null, list));
    }

    static void tap(ListView list, int i) {
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    /** The list of the section that open() started last. */
    private ListView list;

    /** Starts the section with these extras and waits until its list shows this many rows. */
    private <T extends SectionDetails> T open(Class<T> cls, int ecra, Bundle extras, int listId, int rows) {
        T section = start(cls, section(context().getString(ecra), extras));
        list = section.findViewById(listId);
        waitFor(() -> list.getAdapter().getCount() == rows);
        return section;
    }


    @Test
    public void tripsShowTodayThenThePickedRangeAndATapOpensTheTrip() throws Exception {
        Trips trips = open(Trips.class, R.string.ecra_vehicle_trips, vehicleList("trips"), R.id.trips_list, 2);
        assertEquals("Av. Infante D. Henrique 300, 1900-264 Lisboa", row(list, 0).get(0));
        assertEquals("Av. Heliodoro Salgado 12, 2710-575 Sintra", row(list, 0).get(2));

        // A range from three days ago to today raises the trip count from 2 to 3.
        pickRange(trips, 3, 0);
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertTrue(text(trips, R.id.field_header).matches("\\d\\d/\\d\\d/\\d{4} - \\d\\d/\\d\\d/\\d{4}"));
        tap(list, 0);
        Activity details = next(trips);
        assertTrue(details instanceof TripDetails);
        assertEquals("Rua do Freixo 1071, 4300-219 Porto", text(details, R.id.trip_details_departure_field_address));
        assertEquals("Av. Infante D. Henrique 300, 1900-264 Lisboa", text(details, R.id.trip_details_arrival_field_address));
        assertEquals("João Silva", text(details, R.id.trip_details_field_driver));
        assertEquals("Distribution Lisboa", text(details, R.id.trip_details_field_department));
        // The mileage may vary in form, so only the " km in 03:40" tail is fixed.
        assertTrue(text(details, R.id.trip_details_field_mileage_duration).matches(".+ km in 03:40"));
        assertEquals("-", text(details, R.id.trip_details_field_alarms));
    }

    @Test
    public void aTripInProgressShowsItsMeanSpeedAndNoEnd() {
        Bundle extras = vehicleList("trips");
        // Vehicle 2 replaces vehicle 1, and its second row is the running trip.
        extras.putInt("vehicle", 2);
        open(Trips.class, R.string.ecra_vehicle_trips, extras, R.id.trips_list, 2);
        List<String> running = row(list, 1);
        assertEquals("Rua do Freixo 1071, 4300-219 Porto", running.get(0));
        // The row's own text is the failure message, so a mismatch shows what the row held.
        assertTrue(running.get(2), running.get(2).matches("Travelling at \\d+ km/h"));
        assertEquals("-", running.get(3));
    }

    @Test
    public void eventsShowTodayThenThePickedRangeAndATapOpensTheEvent() throws Exception {
        Events events = open(Events.class, R.string.ecra_vehicle_events, vehicleList("events"), R.id.events_list, 7);
        assertEquals("Driver identification: João Silva", row(list, 0).get(0));
        assertEquals("Ignition on", row(list, 1).get(0));
        assertEquals("Speeding", row(list, 2).get(0));
        assertEquals("Ignition off", row(list, 6).get(0));

        // The picked range raises the event count from 7 to 9, and index 4 is a speeding event.
        pickRange(events, 3, 0);
        waitFor(() -> list.getAdapter().getCount() == 9);
        tap(list, 4);
        Activity details = next(events);
        assertTrue(details instanceof EventDetails);
        assertEquals("Speeding", text(details, R.id.event_details_field_title));
        // The icon is compared by the resource id its drawable was created from, not by its
        // pixels.
        assertEquals(R.drawable.ic_event_speeding, shadowOf(((ImageView) details.findViewById(R.id.event_details_icon)).getDrawable()).getCreatedFromResId());
        assertEquals("104 km/h", text(details, R.id.event_details_field_speed));
        assertEquals("ON", text(details, R.id.event_details_field_ignition));
        assertEquals("João Silva", text(details, R.id.event_details_field_driver));
    }

    @Test
    public void aRangeWithoutEventsShowsTheNoEventsLabel() {
        Events events = open(Events.class, R.string.ecra_vehicle_events, vehicleList("events"), R.id.events_list, 7);
        // Six to five days ago is a range with no events in the data.
        pickRange(events, 6, 5);
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertTrue(texts(events.findViewById(R.id.main_layout)).contains("No events"));
    }

    /** Vehicle 1's summary, as the server gives it to VehicleDetails. */
    private static Vehicle vehicleOne() {
        List<Vehicle> found = new ArrayList<>();
        // The anonymous subclass collects results in onSuccess. onError is empty, so a failure
        // only shows as the wait never being met.
        WS_GetVehiclesSummary ws = new WS_GetVehiclesSummary(context()) {
            @Override
            public void onSuccess() {
                found.addAll(getVehicles());
            }

            @Override
            public void onError(int code, HashMap<String, String> errors) {
            }
        };
        ws.setShowLoading(false);
        // The summary is limited to vehicle 1, so exactly one vehicle is expected.
        ws.setSingleVehicleId(1);
        ws.execute();
        waitFor(() -> found.size() == 1);
        return found.get(0);
    }

    @Test
    public void pathDrawsTodaysLocationsThenThePickedRange() {
        Bundle extras = new Bundle();
        // The vehicle comes from the server summary and the locations list is empty, so the 22
        // locations waited for below come from Path's own loading.
        extras.putParcelable("vehicle", vehicleOne());
        extras.putParcelableArrayList("locations", new ArrayList<>());
        Path path = start(Path.class, section(context().getString(R.string.ecra_vehicle_path), extras));
        PathFragment fragment = (PathFragment) path.getSupportFragmentManager().findFragmentById(R.id.path_map_fragment);
        // The map and the locations arrive separately, so both are part of the wait.
        waitFor(() -> fragment.getmMap() != null && fragment.getLocations().size() == 22);
        GoogleMap map = fragment.getmMap();
        // There are 23 markers for 22 locations: index 22 is an extra marker titled with the
        // plate.
        assertEquals(23, map.getMarkers().size());
        assertEquals("AA-12-BC", map.getMarkers().get(22).getTitle());
        assertEquals(42, map.getPolylines().get(0).getPoints().size());
        // a recorded position shows its speed; the vehicle, parked, shows how long it has stopped
        map.clickMarker(map.getMarkers().get(5));
        assertTrue(texts(map.getInfoWindowView()).toString().matches("\\[AA-12-BC, João Silva, Date / time, .+, Speed, \\d+ km/h, Odometer, [\\d.,]+ km]"));
        map.clickMarker(map.getMarkers().get(22));
        assertTrue(texts(map.getInfoWindowView()).toString().matches("\\[AA-12-BC, João Silva, Date / time, .+, Stop, \\d\\d:\\d\\d, Odometer, [\\d.,]+ km]"));

        // With the picked range, 67 locations give 68 markers, again one more than the locations,
        // and the map still holds a single polyline.
        pickRange(path, 3, 0);
        waitFor(() -> fragment.getLocations().size() == 67);
        assertEquals(68, map.getMarkers().size());
        assertEquals(1, map.getPolylines().size());
    }

    /** Dates opened as the sections open it; the picked days may be at most seven days apart. */
    @Test
    public void datesRefuseARangeLongerThanSevenDays() {
        Bundle range = new Bundle();
        // Dates starts with both ends set to now.
        range.putLong("from", System.currentTimeMillis());
        range.putLong("to", System.currentTimeMillis());
        Dates dates = start(Dates.class, section(context().getString(R.string.ecra_dates), range));
        // seven days back from a day whose zone offset is that of the day seven days before
        int back = 0;
        while (offset(back) != offset(back + 7)) back++;
        // From back + 8 to back is eight days, one more than allowed.
        choose(dates, R.id.dates_field_from, back + 8);
        choose(dates, R.id.dates_field_to, back);
        dates.findViewById(R.id.dates_btn_apply).performClick();
        assertFalse(dates.isFinishing());
        assertEquals("The period cannot be longer than seven days.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Moving the start to back + 7 makes exactly seven days, which Dates accepts.
        choose(dates, R.id.dates_field_from, back + 7);
        dates.findViewById(R.id.dates_btn_apply).performClick();
        assertTrue(dates.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dates).getResultCode());
        Bundle picked = shadowOf(dates).getResultIntent().getBundleExtra(Intent.EXTRA_INTENT);
        // With no offset change between the ends, seven days are 7 × 24 × 3600 × 1000 =
        // 604,800,000 ms apart.
        assertEquals(7 * 24 * 3600 * 1000L, picked.getLong("to") - picked.getLong("from"));
    }

    private static int offset(int daysAgo) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        // Returns the default zone's total offset in milliseconds at this time of day, daysAgo
        // days back. It changes only where a daylight-saving switch lies between two days.
        return TimeZone.getDefault().getOffset(day.getTimeInMillis());
    }

    /** The charts of a day, as Graph shows them: title, marker text at the first point of the given value, legend. */
    static List<String> chart(View view, float value) {
        CombinedChart chart = view.findViewById(R.id.combinedchart);
        CombinedData data = chart.getData();
        // The first data set's values are scanned in order, and the first at or above value is
        // highlighted. For example, value 701 picks the first point of at least 701. If no point
        // qualifies, nothing is highlighted.
        for (Entry e : data.getDataSetByIndex(0).getYVals())
            if (e.getVal() >= value) {
                // highlightValue(xIndex, 0) highlights that point in data set 0, which shows the
                // marker view there.
                chart.highlightValue(e.getXIndex(), 0);
                break;
            }
        // The texts are gathered as title, then marker, then legend, the order the assertions
        // index into.
        List<String> out = new ArrayList<>(texts(view.findViewById(R.id.chart_field_title)));
        out.addAll(texts(chart.getMarkerView()));
        out.addAll(texts(view.findViewById(R.id.chart_legend)));
        return out;
    }

    /** Vehicle 1's graph of today, once its seven charts show. */
    private static Graph todaysGraph() {
        Bundle extras = new Bundle();
        extras.putInt("vehicle", 1);
        // Today's timestamp selects the day Graph charts.
        extras.putLong("date", System.currentTimeMillis());
        Graph graph = start(Graph.class, section(context().getString(R.string.ecra_vehicle_graph), extras));
        // Seven child views in the results layout mean every chart of the day has been shown.
        waitFor(() -> ((ViewGroup) graph.findViewById(R.id.graph_layout_results)).getChildCount() == 7);
        return graph;
    }

    @Test
    public void graphShowsEveryChartOfTheDayWithItsMarkerAndLegend() {
        WS_GetTranslations ws = new WS_GetTranslations(context()) {
            @Override
            public void onSuccess() {
                Translations.translations = getTranslations();
            }

            @Override
            public void onError(int code, HashMap<String, String> errors) {
            }
        };
        ws.execute();
        // The translations are loaded into the static field before Graph opens, and restore clears
        // them after the test.
        waitFor(() -> Translations.translations != null);

        Graph graph = todaysGraph();
        ViewGroup charts = graph.findViewById(R.id.graph_layout_results);
        // The loading view is hidden once the results show.
        assertEquals(View.GONE, graph.findViewById(R.id.graph_layout_loading).getVisibility());

        assertEquals(Arrays.asList("Ignition", "Ignition", "ON", "Time"), chart(charts.getChildAt(0), 1).subList(0, 4));
        // The ignition chart's left axis formats 0 as OFF, while its marker shows ON for 1.
        assertEquals("OFF", ((CombinedChart) charts.getChildAt(0).findViewById(R.id.combinedchart)).getAxisLeft().getValueFormatter().getFormattedValue(0));
        assertTrue(chart(charts.getChildAt(1), 1).toString().matches("\\[Speed, \\d+ km/h, \\d\\d/\\d\\d \\d\\d:\\d\\d]"));
        assertTrue(chart(charts.getChildAt(2), 701).toString().matches("\\[Engine speed, [\\d.,]+ RPM, .+]"));
        List<String> tachograph = chart(charts.getChildAt(3), 9);
        assertEquals("Not available", tachograph.get(1));
        // The last five texts are the tachograph legend's five states.
        assertEquals(Arrays.asList("Rest", "Available", "Work", "Driving", "Not available"), tachograph.subList(tachograph.size() - 5, tachograph.size()));
        assertTrue(chart(charts.getChildAt(4), 1).toString().matches("\\[Fuel, Time, .+, Fuel tank, \\d+ L, CAN bus level, \\d+ L, Tank 1, \\d+ L, Fuel tank, CAN bus level, Tank 1]"));
        assertTrue(chart(charts.getChildAt(5), 1).toString().matches("\\[AdBlue, [\\d.,]+ %, .+]"));
        assertTrue(chart(charts.getChildAt(6), 1).toString().matches("\\[Weight, Time, .+, Weight, 26.000 Kg, First axle, 7.100 Kg, Second axle, 18.900 Kg, "
                + "Trailer weight, 14.300 Kg, Weight, First axle, Second axle, Trailer weight]"));

        // the tachograph's bars (state + 2) take the colour of their state, and its marker names the state
        CombinedChart tacho = charts.getChildAt(3).findViewById(R.id.combinedchart);
        BarDataSet bars = tacho.getData().getBarData().getDataSetByIndex(0);
        // The second-to-last bar has value 5, which under the state + 2 rule means state 3,
        // driving.
        BarEntry driving = bars.getYVals().get(bars.getYVals().size() - 2);
        assertEquals(5, driving.getVal(), 0);
        // That bar's colour, looked up by its x index, has to be R.color.drive.
        assertEquals(graph.getResources().getColor(R.color.drive), bars.getColor(driving.getXIndex()));
        tacho.highlightValue(driving.getXIndex(), 0);
        assertEquals("Driving", texts(tacho.getMarkerView()).get(0));
    }

    @Test
    public void graphOfAPickedDayWithoutDataIsEmptyAndGoesBackWithThatDay() {
        Graph graph = todaysGraph();
        ViewGroup charts = graph.findViewById(R.id.graph_layout_results);
        // Five days ago has no data, so every chart is removed.
        choose(graph, R.id.graph_field_date, 5);
        waitFor(() -> charts.getChildCount() == 0 && graph.findViewById(R.id.graph_layout_loading).getVisibility() == View.GONE);
        // Going back sets a result that carries the chosen day under "date".
        graph.onBackPressed();
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(shadowOf(graph).getResultIntent().getLongExtra("date", 0));
        Calendar expected = Calendar.getInstance();
        expected.add(Calendar.DAY_OF_MONTH, -5);
        // Only the day of the year is compared, because the time within that day is not fixed.
        assertEquals(expected.get(Calendar.DAY_OF_YEAR), day.get(Calendar.DAY_OF_YEAR));
        assertTrue(graph.isFinishing());
    }
    /** Vehicle 1's trip of the day before (data: 1800 to 1580 minutes ago): its chart starts at that day's midnight. */
    @Test
    public void graphOfAnEarlierDayStartsAtThatDaysMidnight() {
        Graph graph = todaysGraph();
        ViewGroup charts = graph.findViewById(R.id.graph_layout_results);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.MINUTE, -1580);
        // This picks the day on which 1580 minutes ago falls, counted in the default zone. 1580
        // minutes is 26 h 20 min, so after 02:20 it is one day back, and before 02:20 it is two.
        choose(graph, R.id.graph_field_date, (int) ChronoUnit.DAYS.between(day.toInstant().atZone(TimeZone.getDefault().toZoneId()).toLocalDate(), LocalDate.now()));
        waitFor(() -> graph.findViewById(R.id.graph_layout_loading).getVisibility() == View.GONE && charts.getChildCount() > 0);
        // Text 2 of the chart helper's output is the time of the first point: that day's dd/MM
        // followed by 00:00.
        assertEquals(new SimpleDateFormat("dd/MM").format(day.getTime()) + " 00:00", chart(charts.getChildAt(1), 0).get(2));
    }

    /** A trip from the last days of the year before shows the earlier-day label, not an hour. */
    @Test
    public void informationShowsATripOfTheYearBeforeAsAnEarlierDay() {
        Calendar start = new GregorianCalendar();
        start.add(Calendar.YEAR, -1);
        // One year back, then one day forward, gives a trip start less than a year ago.
        start.add(Calendar.DAY_OF_MONTH, 1);
        Vehicle vehicle = new Vehicle(1, "AA-12-BC");
        vehicle.setTripStartTS(start);
        Bundle extras = new Bundle();
        extras.putParcelable("vehicle", vehicle);
        Information information = start(Information.class, section(context().getString(R.string.ecra_vehicle_information), extras));
        // The start-time field shows the "yesterday" string in upper case instead of a time.
        assertEquals(information.getString(R.string.yesterday).toUpperCase(), text(information, R.id.vehicle_information_field_start_time));
    }

    /** The map asks for the location permissions; granted, it shows the user's location. */
    @Test
    public void theMapShowsTheLocationOnceThePermissionsAreGranted() {
        Bundle extras = new Bundle();
        extras.putParcelable("vehicle", new Vehicle(1, "AA-12-BC"));
        extras.putParcelableArrayList("locations", new ArrayList<>());
        Path path = start(Path.class, section(context().getString(R.string.ecra_vehicle_path), extras));
        PathFragment fragment = (PathFragment) path.getSupportFragmentManager().findFragmentById(R.id.path_map_fragment);
        waitFor(() -> fragment.getmMap() != null);
        // Before the grant, the my-location layer is off.
        assertFalse(fragment.getmMap().isMyLocationEnabled());
        ShadowActivity.PermissionsRequest asked = shadowOf(path).getLastRequestedPermission();
        shadowOf(path.getApplication()).grantPermissions(asked.requestedPermissions);
        // Robolectric records the permission request without answering it. The test therefore
        // grants the permissions itself and calls the result callback with the request's own code
        // and permissions.
        path.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(fragment.getmMap().isMyLocationEnabled());
    }

    /** Vehicle 1's summary and today's locations, as VehicleDetails hands them to Path. */
    private static Bundle vehicleWithTodaysLocations() {
        List<VehicleLocation> today = new ArrayList<>();
        WS_GetVehicleLocations locations = new WS_GetVehicleLocations(context(), 1) {
            @Override
            public void onSuccess() {
                // These are today's locations for vehicle 1, fetched the same way before being
                // handed to Path. An empty onError means a failure only shows as the wait on 22
                // never being met.
                today.addAll(getLocations());
            }

            @Override
            public void onError(int code, HashMap<String, String> errors) {
            }
        };
        locations.setShowLoading(false);
        locations.execute();
        waitFor(() -> today.size() == 22);
        Bundle extras = new Bundle();
        extras.putParcelable("vehicle", vehicleOne());
        // The locations are copied into a new ArrayList, the type putParcelableArrayList takes.
        extras.putParcelableArrayList("locations", new ArrayList<>(today));
        return extras;
    }

    /** The user leaves the path of a picked range and comes back to it. */
    @Test
    public void pathShownAgainKeepsThePickedRangesLocations() {
        // The controller is kept so the test can take the activity through stop and restart.
        ActivityController<Path> controller = Robolectric.buildActivity(Path.class,
                section(context().getString(R.string.ecra_vehicle_path), vehicleWithTodaysLocations())).setup();
        Path path = controller.get();
        PathFragment fragment = (PathFragment) path.getSupportFragmentManager().findFragmentById(R.id.path_map_fragment);
        // The 23 markers are the 22 handed-in locations plus the extra marker.
        waitFor(() -> fragment.getmMap() != null && fragment.getmMap().getMarkers().size() == 23);
        pickRange(path, 3, 0);
        waitFor(() -> fragment.getLocations().size() == 67);
        // After the restart, the picked range's 67 locations must still be there, not today's 22.
        controller.pause().stop().restart().start().resume();
        // The test settles instead of waiting for a condition, because the check is that nothing
        // changes.
        settle(500);
        assertEquals(67, fragment.getLocations().size());
        assertEquals(68, fragment.getmMap().getMarkers().size());
    }
}
