/*
 * Tests the vehicle list and a vehicle's details against the stub server. Each test starts logged
 * in on the Vehicles screen, after a connectivity broadcast, once the list has groups. Afterwards,
 * StubServer.reset undoes server-side changes such as an immobilizer command. shown() flattens the
 * list adapter into "Class: plates" strings that are compared with ALL, and details(plate) taps a
 * vehicle's row and waits until every loader of VehicleDetails is hidden. The tests cover search,
 * the type filter's round trip through Filters, the details content and its refresh, thread
 * cleanup, the immobilizer checked against the server's own record, and contacting the driver.
 */
package com.rendavan.smartphone.vehicles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.CombinedChart;
import com.google.android.gms.maps.GoogleMap;
import com.google.gson.JsonParser;
import com.rendavan.smartphone.AppTest;
import com.rendavan.smartphone.R;
import com.rendavan.smartphone.app.vehicles.Filters;
import com.rendavan.smartphone.app.vehicles.Information;
import com.rendavan.smartphone.app.vehicles.VehicleDetails;
import com.rendavan.smartphone.app.vehicles.VehiclePathFragment;
import com.rendavan.smartphone.app.vehicles.Vehicles;
import com.rendavan.smartphone.data.Contact;
import com.rendavan.smartphone.data.Item;
import com.rendavan.smartphone.data.Vehicle;
import com.rendavan.smartphone.data.VehicleClass;
import com.rendavan.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class VehiclesTest extends AppTest {

    /**
     * This is shown().toString() for the full data: three classes in this order, each with its
     * plates in list order.
     */
    private static final String ALL = "[Car: BR-34-ZZ, Truck: 1234-BCD AA-12-BC L-123456, Van: 45-XY-67 5678-FGH]";
    /**
     * Set anew by openVehicles before each test.
     */
    private Vehicles vehicles;

    @Before
    public void openVehicles() {
        logIn();
        // The device reports its (mobile) network, as Android does when the app registers.
        context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle(50);
        vehicles = start(Vehicles.class, new Intent(context().getString(R.string.app_package) + context().getString(R.string.ecra_vehicles)));
        // Waits for data instead of a fixed delay; list() looks the view up again on every call.
        waitFor(() -> list().getExpandableListAdapter().getGroupCount() > 0);
    }

    @After
    public void restoreData() {
        // Runs after every test, so an immobilized vehicle or any other server change does not
        // leak into the next test.
        StubServer.reset();
    }

    private ExpandableListView list() {
        return vehicles.findViewById(R.id.vehicles_list);
    }

    /** The shown groups as "Class: plate plate". */
    private List<String> shown() {
        // Walks the adapter instead of the views, so collapsed groups and their children are
        // counted too.
        ExpandableListAdapter a = list().getExpandableListAdapter();
        List<String> out = new ArrayList<>();
        for (int g = 0; g < a.getGroupCount(); g++) {
            // For example, group Van with children 45-XY-67 and 5678-FGH gives "Van: 45-XY-67
            // 5678-FGH". The list's toString then joins the groups with ", " inside brackets,
            // matching ALL.
            StringBuilder s = new StringBuilder(((VehicleClass) a.getGroup(g)).getName()).append(":");
            for (int c = 0; c < a.getChildrenCount(g); c++)
                s.append(" ").append(((Vehicle) a.getChild(g, c)).getLicensePlate());
            out.add(s.toString());
        }
        return out;
    }

    @Test
    public void listShowsTheVehiclesByClassAndAnEarlierDayAsYesterday() {
        assertEquals(ALL, shown().toString());
        assertEquals(View.GONE, vehicles.findViewById(R.id.vehicles_layout_no_results).getVisibility());
        // 5678-FGH's last trip ended yesterday
        View row = list().getExpandableListAdapter().getChildView(2, 1, false, null, list());
        assertEquals("Yesterday", ((TextView) row.findViewById(R.id.row_vehicle_field_end)).getText().toString());
        assertEquals("Calle Real Utrera 80, 41701 Dos Hermanas", ((TextView) row.findViewById(R.id.row_vehicle_field_start_address)).getText().toString());
    }

    @Test
    public void searchByDriverOrPlateNarrowsTheListAndBackShowsAll() {
        shadowOf(vehicles).clickMenuItem(R.id.action_search);
        TextView box = vehicles.findViewById(R.id.toolbar_searchbox);
        assertEquals(View.VISIBLE, box.getVisibility());
        // A lower-case fragment of a driver's name leaves one van.
        box.setText("marta");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("[Van: 45-XY-67]", shown().toString());
        // "12-b" finds AA-12-BC but not 1234-BCD, so matching works by substring and ignores case.
        box.setText("12-b");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("[Truck: AA-12-BC]", shown().toString());
        box.setText("nobody");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(View.VISIBLE, vehicles.findViewById(R.id.vehicles_layout_no_results).getVisibility());
        // Back closes the search box and brings every vehicle back.
        vehicles.onBackPressed();
        assertEquals(View.GONE, box.getVisibility());
        assertEquals(ALL, shown().toString());
    }

    @Test
    public void typeFilterHidesTheUncheckedClasses() throws Exception {
        shadowOf(vehicles).clickMenuItem(R.id.action_filter);
        // Kept so that the result can later be delivered as the answer to the request that opened
        // Filters.
        Intent asked = shadowOf(vehicles).peekNextStartedActivity();
        Activity filters = next(vehicles);
        assertTrue(filters instanceof Filters);
        ListView types = filters.findViewById(R.id.filters_lista);
        assertEquals(4, types.getAdapter().getCount());
        assertEquals("All vehicles", ((Item) types.getAdapter().getItem(0)).getName());
        // The Truck entry is looked up by name, so the order of the classes does not matter.
        int truck = -1;
        for (int i = 0; i < types.getAdapter().getCount(); i++)
            if (((Item) types.getAdapter().getItem(i)).getName().equals("Truck")) truck = i;
        types.performItemClick(null, truck, 0);
        // Unchecking one class also unchecks "All vehicles".
        assertEquals(false, ((Item) types.getAdapter().getItem(0)).isChecked());
        filters.findViewById(R.id.filters_btn_apply).performClick();
        assertTrue(filters.isFinishing());
        // Robolectric does not hand a finished activity's result back by itself. receiveResult
        // passes the result intent from Filters to Vehicles as the answer to the kept request.
        shadowOf(vehicles).receiveResult(asked, Activity.RESULT_OK, shadowOf(filters).getResultIntent());
        assertEquals("[Car: BR-34-ZZ, Van: 45-XY-67 5678-FGH]", shown().toString());
    }

    /** Taps the vehicle's row and returns its details once trips, events and charts are shown. */
    private VehicleDetails details(String plate) throws Exception {
        // The click uses the flat position converted from the packed group/child position, because
        // the list counts group headers among its rows.
        ExpandableListAdapter a = list().getExpandableListAdapter();
        for (int g = 0; g < a.getGroupCount(); g++)
            for (int c = 0; c < a.getChildrenCount(g); c++)
                if (((Vehicle) a.getChild(g, c)).getLicensePlate().equals(plate))
                    list().performItemClick(null, list().getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
        VehicleDetails details = (VehicleDetails) next(vehicles);
        // All four loaders must be hidden: the ones for the vehicle, its trips, its events and its
        // charts.
        waitFor(() -> details.findViewById(R.id.layout_loading).getVisibility() == View.GONE
                && details.findViewById(R.id.loading_trip).getVisibility() == View.GONE
                && details.findViewById(R.id.loading_events).getVisibility() == View.GONE
                && details.findViewById(R.id.loading_graphs).getVisibility() == View.GONE);
        settle(300);
        return details;
    }


    @Test
    public void detailsShowStatusDriverTodaysTripsEventsSpeedChartPathAndInformation() throws Exception {
        VehicleDetails d = details("AA-12-BC");
        assertEquals("AA-12-BC", text(d.getWindow().getDecorView(), R.id.vehicle_field_license_plate));
        assertEquals("João Silva", text(d.getWindow().getDecorView(), R.id.vehicle_field_driver));
        // Only the prefix is checked, because the stopped time depends on the clock.
        assertTrue(text(d.getWindow().getDecorView(), R.id.vehicle_field_status).startsWith("Stopped for"));
        assertEquals("Av. Infante D. Henrique 300, 1900-264 Lisboa", text(d.getWindow().getDecorView(), R.id.vehicle_field_end_address));
        // today's two trips, the earliest first; yesterday's trip is left out
        assertEquals("Av. Infante D. Henrique 300, 1900-264 Lisboa", text(d.findViewById(R.id.vehicle_trip0), R.id.row_trip_field_start_address));
        assertEquals("Av. Heliodoro Salgado 12, 2710-575 Sintra", text(d.findViewById(R.id.vehicle_trip1), R.id.row_trip_field_start_address));
        assertEquals(View.GONE, d.findViewById(R.id.vehicle_trip2).getVisibility());
        // A visible third event slot means at least three events are shown.
        assertEquals(View.VISIBLE, d.findViewById(R.id.vehicle_event2).getVisibility());
        // Ignition texts are picked out in order, so the sequence off, on, off is checked, not
        // just their presence.
        assertEquals("[Ignition off, Ignition on, Ignition off]", texts(d.findViewById(R.id.vehicle_layout_has_events)).stream()
                .filter(t -> t.startsWith("Ignition")).collect(Collectors.toList()).toString());
        // today's speed chart only
        LinearLayout charts = d.findViewById(R.id.vehicle_layout_has_graphs);
        assertEquals(1, charts.getChildCount());
        CombinedChart chart = charts.getChildAt(0).findViewById(R.id.combinedchart);
        // More than ten points shows that the speed series was filled, without pinning its exact
        // size.
        assertTrue(chart.getData().getLineData().getDataSetByIndex(0).getEntryCount() > 10);
        // the path, the vehicle and the day's events on the small map
        GoogleMap map = ((VehiclePathFragment) d.getSupportFragmentManager().findFragmentById(R.id.vehicle_fragment_path)).getmMap();
        assertEquals(1, map.getPolylines().size());
        List<String> titles = new ArrayList<>();
        map.getMarkers().forEach(m -> titles.add(m.getTitle()));
        // containsAll allows other markers besides the vehicle and these four events.
        assertTrue(titles.containsAll(Arrays.asList("AA-12-BC", "Ignition on", "Ignition off", "Speeding", "Harsh braking")));
        // an event's marker shows the event's time and speed
        map.getMarkers().stream().filter(m -> "Speeding".equals(m.getTitle())).findFirst().get().showInfoWindow();
        assertTrue(texts(map.getInfoWindowView()).contains("104 km/h"));

        // refresh asks for this vehicle alone; the list behind keeps every vehicle
        shadowOf(d).clickMenuItem(R.id.action_refresh);
        // The loading view shows at once, and the wait below lets the single-vehicle request
        // finish.
        assertEquals(View.VISIBLE, d.findViewById(R.id.layout_loading).getVisibility());
        waitFor(() -> d.findViewById(R.id.layout_loading).getVisibility() == View.GONE);
        assertEquals("João Silva", text(d.getWindow().getDecorView(), R.id.vehicle_field_driver));
        // shown() still reads the Vehicles activity underneath, whose list must not be narrowed to
        // this one vehicle.
        assertEquals(ALL, shown().toString());

        d.findViewById(R.id.vehicle_label_information).performClick();
        Activity info = next(d);
        assertTrue(info instanceof Information);
        assertEquals("Volvo", text(info.getWindow().getDecorView(), R.id.vehicle_information_field_manufacturer));
    }

    /** The details, opened and closed again and again, leave no request threads behind. */
    @Test
    public void detailsOpenedAndClosedLeaveNoRequestThreadsBehind() throws Exception {
        // The intent of a real details screen is reused, so that each extra instance starts on the
        // same vehicle.
        Intent intent = details("AA-12-BC").getIntent();
        // The baseline is taken after the first details screen has finished loading.
        long threads = requestThreads();
        for (int i = 0; i < 3; i++)
            Robolectric.buildActivity(VehicleDetails.class, intent).setup().pause().stop().destroy();
        // The count has to return to the baseline; threads left running by a destroyed screen
        // would keep it higher.
        waitFor(() -> requestThreads() == threads);
    }

    /**
     * Reads immobEvent from the server's vehicle summary over plain HTTP, outside the app and
     * bypassing any system proxy, using the token that the login stored. The tests use it to tell
     * whether the immobilizer command reached the server.
     */
    private static int serverImmobEvent(int id) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8089/api/vehicles/summary/" + id).openConnection(Proxy.NO_PROXY);
        c.setRequestProperty("Auth-Token", context().getSharedPreferences("rendavan", 0).getString("token", ""));
        String body = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return JsonParser.parseString(body).getAsJsonObject().get("immobEvent").getAsInt();
    }

    private void immobilize(VehicleDetails d, String password) {
        d.findViewById(R.id.vehicle_details_btn_immobilize).performClick();
        // The short settle lets the dialog appear before getLatestDialog picks it up.
        settle(50);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_immobilizer_field_password)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void immobilizerWithTheRightPasswordImmobilizesTheVehicle() throws Exception {
        VehicleDetails d = details("AA-12-BC");
        immobilize(d, "fleet123");
        // The command is answered asynchronously, so the test waits for a toast before reading it.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Immobilizer command sent.", ShadowToast.getTextOfLatestToast());
        // The server record reads 1, where the wrong-password test expects 0.
        assertEquals(1, serverImmobEvent(1));
        // The button's icon switches to the immobilized drawable.
        assertEquals(R.drawable.ic_hand2, shadowOf(((ImageButton) d.findViewById(R.id.vehicle_details_btn_immobilize)).getDrawable()).getCreatedFromResId());
        // The vehicle in the result intent, returned to the screen that opened the details, is
        // marked immobilized.
        Vehicle returned = shadowOf(d).getResultIntent().getBundleExtra(Intent.EXTRA_INTENT).getParcelable(VehicleDetails.ARG_VEHICLE);
        assertTrue(returned.isImmobilized());
    }

    @Test
    public void immobilizerWithAWrongPasswordShowsTheErrorAndChangesNothing() throws Exception {
        VehicleDetails d = details("AA-12-BC");
        immobilize(d, "wrong");
        // A refused command shows the screen's alertDialog instead of a toast.
        waitFor(() -> d.alertDialog.isShowing());
        assertEquals("The immobilizer command could not be sent.", shadowOf(d.alertDialog).getMessage().toString());
        assertEquals(0, serverImmobEvent(1));
        // The icon stays the plain drawable.
        assertEquals(R.drawable.ic_hand, shadowOf(((ImageButton) d.findViewById(R.id.vehicle_details_btn_immobilize)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void contactDriverCallsOrMessagesTheDriversContact() throws Exception {
        VehicleDetails d = details("AA-12-BC");
        d.findViewById(R.id.vehicle_details_btn_contact).performClick();
        // Item 0 of the contact dialog places a call through a tel: URI.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent call = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        assertEquals(Uri.parse("tel:+351912000501"), call.getData());
        d.findViewById(R.id.vehicle_details_btn_contact).performClick();
        // Item 1 opens the app's send-message screen, whose action is the app package plus the
        // screen name.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent message = shadowOf(d).getNextStartedActivity();
        assertEquals(d.getString(R.string.app_package) + d.getString(R.string.ecra_conversation_send_message), message.getAction());
        ArrayList<Contact> contacts = message.getBundleExtra(Intent.EXTRA_INTENT).getParcelableArrayList("contacts");
        // The message screen receives the driver's contacts in the intent's bundle, and the first
        // entry is checked by its identifier.
        assertEquals("MOB-0501", contacts.get(0).getIdentifier());
    }
}
