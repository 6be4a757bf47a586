package com.rendavan.smartphone.sections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rendavan.smartphone.AppTest;
import com.rendavan.smartphone.R;
import com.rendavan.smartphone.app.vehicles.Dates;
import com.rendavan.smartphone.app.vehicles.EventDetails;
import com.rendavan.smartphone.app.vehicles.Events;
import com.rendavan.smartphone.app.vehicles.Path;
import com.rendavan.smartphone.app.vehicles.PathFragment;
import com.rendavan.smartphone.app.vehicles.SectionDetails;
import com.rendavan.smartphone.app.vehicles.TripDetails;
import com.rendavan.smartphone.app.vehicles.Trips;
import com.rendavan.smartphone.data.Vehicle;
import com.rendavan.smartphone.webservices.WS_GetVehiclesSummary;
import com.google.android.gms.maps.GoogleMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/** The vehicle sections as VehicleDetails opens them, and the date range picked in Dates. */
public class SectionsTest extends AppTest {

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
        TimeZone.setDefault(zone);
    }

    static Intent section(String ecra, Bundle extras) {
        return new Intent(context().getString(R.string.app_package) + ecra).putExtra(Intent.EXTRA_INTENT, extras);
    }

    static Bundle vehicleList(String key) {
        Bundle b = new Bundle();
        b.putInt("vehicle", 1);
        b.putParcelableArrayList(key, new ArrayList<>());
        return b;
    }

    static void choose(Activity screen, int button, int daysAgo) {
        screen.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        picker.getDatePicker().updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The calendar item opens Dates; the days are picked there and its result goes back to the section. */
    static void pickRange(SectionDetails section, int fromDaysAgo, int toDaysAgo) {
        shadowOf(section).clickMenuItem(R.id.action_calendar);
        ShadowActivity.IntentForResult request = shadowOf(section).getNextStartedActivityForResult();
        Dates dates = start(Dates.class, new Intent(request.intent));
        choose(dates, R.id.dates_field_from, fromDaysAgo);
        choose(dates, R.id.dates_field_to, toDaysAgo);
        dates.findViewById(R.id.dates_btn_apply).performClick();
        assertTrue(dates.isFinishing());
        shadowOf(section).receiveResult(request.intent, shadowOf(dates).getResultCode(), shadowOf(dates).getResultIntent());
    }

    static List<String> row(ListView list, int i) {
        return texts(list.getAdapter().getView(i, null, list));
    }

    static void tap(ListView list, int i) {
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void tripsShowTodayThenThePickedRangeAndATapOpensTheTrip() throws Exception {
        Trips trips = start(Trips.class, section(context().getString(R.string.ecra_vehicle_trips), vehicleList("trips")));
        ListView list = trips.findViewById(R.id.trips_list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Av. Infante D. Henrique 300, 1900-264 Lisboa", row(list, 0).get(0));
        assertEquals("Av. Heliodoro Salgado 12, 2710-575 Sintra", row(list, 0).get(2));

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
        assertTrue(text(details, R.id.trip_details_field_mileage_duration).matches(".+ km in 03:40"));
        assertEquals("-", text(details, R.id.trip_details_field_alarms));
    }

    @Test
    public void aTripInProgressShowsItsMeanSpeedAndNoEnd() {
        Bundle extras = vehicleList("trips");
        extras.putInt("vehicle", 2);
        Trips trips = start(Trips.class, section(context().getString(R.string.ecra_vehicle_trips), extras));
        ListView list = trips.findViewById(R.id.trips_list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        List<String> running = row(list, 1);
        assertEquals("Rua do Freixo 1071, 4300-219 Porto", running.get(0));
        assertTrue(running.get(2), running.get(2).matches("Travelling at \\d+ km/h"));
        assertEquals("-", running.get(3));
    }

    @Test
    public void eventsShowTodayThenThePickedRangeAndATapOpensTheEvent() throws Exception {
        Events events = start(Events.class, section(context().getString(R.string.ecra_vehicle_events), vehicleList("events")));
        ListView list = events.findViewById(R.id.events_list);
        waitFor(() -> list.getAdapter().getCount() == 7);
        assertEquals("Driver identification: João Silva", row(list, 0).get(0));
        assertEquals("Ignition on", row(list, 1).get(0));
        assertEquals("Speeding", row(list, 2).get(0));
        assertEquals("Ignition off", row(list, 6).get(0));

        pickRange(events, 3, 0);
        waitFor(() -> list.getAdapter().getCount() == 9);
        tap(list, 4);
        Activity details = next(events);
        assertTrue(details instanceof EventDetails);
        assertEquals("Speeding", text(details, R.id.event_details_field_title));
        assertEquals(R.drawable.ic_event_speeding, shadowOf(((ImageView) details.findViewById(R.id.event_details_icon)).getDrawable()).getCreatedFromResId());
        assertEquals("104 km/h", text(details, R.id.event_details_field_speed));
        assertEquals("ON", text(details, R.id.event_details_field_ignition));
        assertEquals("João Silva", text(details, R.id.event_details_field_driver));
    }

    @Test
    public void aRangeWithoutEventsShowsTheNoEventsLabel() {
        Events events = start(Events.class, section(context().getString(R.string.ecra_vehicle_events), vehicleList("events")));
        ListView list = events.findViewById(R.id.events_list);
        waitFor(() -> list.getAdapter().getCount() == 7);
        pickRange(events, 6, 5);
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertTrue(texts(events.findViewById(R.id.main_layout)).contains("No events"));
    }

    @Test
    public void pathDrawsTodaysLocationsThenThePickedRange() {
        List<Vehicle> found = new ArrayList<>();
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
        ws.setSingleVehicleId(1);
        ws.execute();
        waitFor(() -> found.size() == 1);

        Bundle extras = new Bundle();
        extras.putParcelable("vehicle", found.get(0));
        extras.putParcelableArrayList("locations", new ArrayList<>());
        Path path = start(Path.class, section(context().getString(R.string.ecra_vehicle_path), extras));
        PathFragment fragment = (PathFragment) path.getSupportFragmentManager().findFragmentById(R.id.path_map_fragment);
        waitFor(() -> fragment.getmMap() != null && fragment.getLocations().size() == 22);
        GoogleMap map = fragment.getmMap();
        assertEquals(23, map.getMarkers().size());
        assertEquals("AA-12-BC", map.getMarkers().get(22).getTitle());
        assertEquals(42, map.getPolylines().get(0).getPoints().size());

        pickRange(path, 3, 0);
        waitFor(() -> fragment.getLocations().size() == 67);
        assertEquals(68, map.getMarkers().size());
        assertEquals(1, map.getPolylines().size());
    }

    /** Dates opened as the sections open it; the picked days may be at most seven days apart. */
    @Test
    public void datesRefuseARangeLongerThanSevenDays() {
        Bundle range = new Bundle();
        range.putLong("from", System.currentTimeMillis());
        range.putLong("to", System.currentTimeMillis());
        Dates dates = start(Dates.class, section(context().getString(R.string.ecra_dates), range));
        // seven days back from a day whose zone offset is that of the day seven days before
        int back = 0;
        while (offset(back) != offset(back + 7)) back++;
        choose(dates, R.id.dates_field_from, back + 8);
        choose(dates, R.id.dates_field_to, back);
        dates.findViewById(R.id.dates_btn_apply).performClick();
        assertFalse(dates.isFinishing());
        assertEquals("The period cannot be longer than seven days.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        choose(dates, R.id.dates_field_from, back + 7);
        dates.findViewById(R.id.dates_btn_apply).performClick();
        assertTrue(dates.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dates).getResultCode());
        Bundle picked = shadowOf(dates).getResultIntent().getBundleExtra(Intent.EXTRA_INTENT);
        assertEquals(7 * 24 * 3600 * 1000L, picked.getLong("to") - picked.getLong("from"));
    }

    private static int offset(int daysAgo) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return TimeZone.getDefault().getOffset(day.getTimeInMillis());
    }
}
