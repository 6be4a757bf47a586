/*
 * Drives the Nearest screen under Robolectric as a user would, then checks what it shows: the
 * ranked vehicle pages, search, the map long-press, the route and the hand-off to fleet details.
 * Most tests go through open, which logs in, grants the location permissions, sets a last known
 * GPS fix and broadcasts a connectivity change before building the activity. It then waits until
 * the pager holds five pages. The helpers find pager pages by their "n/total" counter text and
 * type into the toolbar search box. They also tap list rows and drag the sliding panel, so every
 * assertion is made on what the views display.
 */
package com.rendavan.smartphone.nearest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.rendavan.smartphone.AppTest;
import com.rendavan.smartphone.R;
import com.rendavan.smartphone.app.nearest.Nearest;
import com.rendavan.smartphone.app.nearest.NearestMapFragment;
import com.rendavan.smartphone.components.views.ClearableAutoCompleteTextView;
import com.rendavan.smartphone.common.utils.Utils;
import com.rendavan.smartphone.data.Vehicle;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The unqualified helpers used throughout (logIn, context, waitFor, text, texts) come from
 * AppTest, which this class extends.
 */
public class NearestTest extends AppTest {

    /** Opens Nearest as Home does, the device's last location being the given point. */
    private Nearest open(double lat, double lng) {
        // The login, permissions and last known location are all set before the activity is built
        // below, so they are in place when setup() creates it.
        logIn();
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // The device reports its network, as Android does when the app registers for it.
        context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper delivers the connectivity broadcast before Nearest is created.
        shadowOf(Looper.getMainLooper()).idle();
        // Shown, and its window focused, as the device does after the first layout.
        Nearest nearest = Robolectric.buildActivity(Nearest.class, new Intent(context().getString(R.string.app_package)
                + context().getString(R.string.ecra_nearest))).setup().windowFocusChanged(true).get();
        // Every later assertion on plates(nearest) expects five entries, so open returns only once
        // the wait sees the adapter count reach five.
        waitFor(() -> pager(nearest).getAdapter().getCount() == 5);
        return nearest;
    }

    private static ViewPager pager(Nearest nearest) {
        return nearest.findViewById(R.id.nearest_view_pager);
    }

    /** The plates of the pages, swiping from the first to the last and back. */
    private static List<String> plates(Nearest nearest) {
        List<String> out = new ArrayList<>();
        ViewPager pager = pager(nearest);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // Moving to each index without animation puts that page among the pager's children,
            // where page(pager, i) can find it.
            pager.setCurrentItem(i, false);
            out.add(text(page(pager, i), R.id.nearest_page_vehicle_field_matricula));
        }
        // Returning to the first page leaves index 0 on screen for the clicks and lookups that
        // follow.
        pager.setCurrentItem(0, false);
        return out;
    }

    private static View page(ViewPager pager, int i) {
        // Pager children need not be in adapter order, so each child is matched by its counter
        // text instead. For example, index 0 of five pages matches the child whose counter reads
        // "1/5".
        for (int c = 0; c < pager.getChildCount(); c++)
            if (text(pager.getChildAt(c), R.id.nearest_page_vehicle_field_current).equals((i + 1) + "/" + pager.getAdapter().getCount()))
                return pager.getChildAt(c);
        // This is reached when no attached child shows the wanted counter, for instance a page the
        // pager has not created.
        throw new AssertionError("no page " + i);
    }


    private static GoogleMap map(Nearest nearest) {
        // The map is read from the fragment found by id. Tests use it for long clicks, polylines
        // and markers.
        return ((NearestMapFragment) nearest.getSupportFragmentManager().findFragmentById(R.id.nearest_map_fragment)).getmMap();
    }

    /** Searches as the user does: the search item, the text, the keyboard's search key. */
    private static ListView search(Nearest nearest, String text, int results) {
        // The search menu item is clicked first, then the box is filled and submitted with the IME
        // search action, as the keyboard's search key would do.
        shadowOf(nearest).clickMenuItem(R.id.action_search);
        ClearableAutoCompleteTextView box = nearest.findViewById(R.id.toolbar_searchbox);
        box.setText(text);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView list = nearest.findViewById(R.id.nearest_search_list);
        // The wait needs both an adapter and exactly the expected count. A list holding a
        // different number of results keeps the condition false.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == results);
        return list;
    }

    private static void tap(ListView list, int position) {
        // The row view is built by the adapter, and the position is passed as both the position
        // and the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Drags the panel up by its handle, as the user does. */
    private static void dragUp(View panel) {
        // All events share the down time t, and their event times are 10 ms apart, so the panel
        // receives them as one gesture.
        long t = SystemClock.uptimeMillis();
        // The gesture starts at the horizontal centre, 20 px above the panel's bottom edge.
        float x = panel.getWidth() / 2f, y = panel.getHeight() - 20;
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of 20 px each lift the pointer 200 px in total. The tenth move is at y - 200,
        // the same point the ACTION_UP below uses.
        for (int i = 1; i <= 10; i++)
            panel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 20, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y - 200, 0));
        // The looper is idled so the panel settles after the release before steps are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theUsersLocationListsTheFiveNearestVehiclesInOrderAndAPageOpensFleetDetails() {
        Nearest nearest = open(38.7223, -9.1393);
        // The expected list runs nearest first, in pager order.
        assertEquals(Arrays.asList("AA-12-BC", "L-123456", "45-XY-67", "5678-FGH", "BR-34-ZZ"), plates(nearest));

        // Clicking the first page starts fleet details, with the vehicle in a bundle under
        // EXTRA_INTENT.
        page(pager(nearest), 0).performClick();
        Intent intent = shadowOf(nearest).getNextStartedActivity();
        assertEquals(nearest.getString(R.string.app_package) + nearest.getString(R.string.ecra_fleet_details), intent.getAction());
        Bundle extras = intent.getBundleExtra(Intent.EXTRA_INTENT);
        Vehicle vehicle = extras.getParcelable("vehicle");
        assertEquals("AA-12-BC", vehicle.getLicensePlate());
        // the vehicle, with its distance, as the other screen gets it across processes
        Parcel parcel = Parcel.obtain();
        vehicle.writeToParcel(parcel, 0);
        // The parcel is rewound after writing, because createFromParcel reads from the current
        // position. Without this it would start past the written data.
        parcel.setDataPosition(0);
        // A delta of 0 requires the distance to survive the parcel round trip exactly.
        assertEquals(vehicle.getDistance(), Vehicle.CREATOR.createFromParcel(parcel).getDistance(), 0);
    }

    @Test
    public void aSearchedPlaceListsTheVehiclesNearestToIt() {
        Nearest nearest = open(38.7223, -9.1393);
        // No vehicle matches, so Google's geocoding is asked; the places that match are added.
        ListView list = search(nearest, "sintra", 2);
        assertEquals(Arrays.asList("Av. Heliodoro Salgado 12, 2710-575 Sintra, Portugal", "Sintra Client"), texts(list));
        // Index 1 is "Sintra Client", the second result, not the geocoded address.
        tap(list, 1);
        // Choosing a result hides the search list.
        assertEquals(View.GONE, list.getVisibility());
        // Compared with the ranking from the user's location, BR-34-ZZ and 5678-FGH swap places.
        assertEquals(Arrays.asList("AA-12-BC", "L-123456", "45-XY-67", "BR-34-ZZ", "5678-FGH"), plates(nearest));
    }

    /** Between the Porto van and the Braga car, the car 0.5 km nearer: kilometres are not cut to whole numbers. */
    @Test
    public void aLongPressedPointListsTheVehiclesNearestToItEvenWhenLessThanAKilometreApart() {
        Nearest nearest = open(38.7223, -9.1393);
        // Turning on the long-press mode announces it with the long_press_map toast.
        shadowOf(nearest).clickMenuItem(R.id.action_draggable_location);
        assertEquals(nearest.getString(R.string.long_press_map), ShadowToast.getTextOfLatestToast());
        map(nearest).longClick(new LatLng(41.367554, -8.5104145));
        // The wait is on the new first plate rather than the page count, because the count stays
        // at five.
        waitFor(() -> text(page(pager(nearest), 0), R.id.nearest_page_vehicle_field_matricula).equals("BR-34-ZZ"));
        // Ranked from the pressed point, 1234-BCD enters the five and 5678-FGH drops out.
        assertEquals(Arrays.asList("BR-34-ZZ", "45-XY-67", "AA-12-BC", "L-123456", "1234-BCD"), plates(nearest));
    }

    @Test
    public void theRouteFromTheNearestVehicleShowsItsTimeDistanceLineAndSteps() {
        Nearest nearest = open(38.7223, -9.1393);
        // "-" is the travel field before the route is known, so the wait is for any other value.
        waitFor(() -> !text(page(pager(nearest), 0), R.id.nearest_page_vehicle_field_travel).equals("-"));
        View page = page(pager(nearest), 0);
        assertEquals("00:04", text(page, R.id.nearest_page_vehicle_field_travel));
        // The expected distance goes through the same Utils.convertMileageUnits call with unit
        // "M", so it matches the screen's formatting of 3.93.
        assertEquals(Utils.convertMileageUnits(3.93, "M"), text(page, R.id.nearest_page_vehicle_field_distance));
        List<LatLng> line = map(nearest).getPolylines().get(0).getPoints();
        assertEquals(38.7436, line.get(0).latitude, 1e-5);
        // The route's last point has the longitude given to open, the user's position, within 1e-5
        // degrees.
        assertEquals(-9.1393, line.get(line.size() - 1).longitude, 1e-5);

        // Dragging the sliding layout up shows the list of route steps.
        dragUp(nearest.findViewById(R.id.sliding_layout));
        assertEquals(Arrays.asList("Head southwest to your destination", "3.9 km"), texts(nearest.findViewById(R.id.nearest_list_steps)));
    }

    /** The server no longer knows the session, so the places and the vehicles are not loaded; Google still finds the place. */
    @Test
    public void aSearchAfterThePlacesFailedToLoadListsWhatGoogleFinds() {
        logIn();
        // commit() writes the token synchronously, so the activity built below starts with the
        // replaced session. This test grants no permission and sets no location, unlike open.
        context().getSharedPreferences("rendavan", 0).edit().putString("token", "ended-session").commit();
        context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Nearest nearest = Robolectric.buildActivity(Nearest.class, new Intent(context().getString(R.string.app_package)
                + context().getString(R.string.ecra_nearest))).setup().get();
        // The web-services error toast shows that loading failed.
        waitFor(() -> nearest.getString(R.string.erro_webservices).equals(ShadowToast.getTextOfLatestToast()));
        // Only the geocoded address is found. "Sintra Client", which the other search test also
        // gets, is absent.
        assertEquals(Arrays.asList("Av. Heliodoro Salgado 12, 2710-575 Sintra, Portugal"), texts(search(nearest, "sintra", 1)));
    }

    @Test
    public void searchingAVehiclesDriverStartsAtTheVehicleAndLeavesItOut() {
        Nearest nearest = open(38.7223, -9.1393);
        // The driver's name matches a single vehicle, listed by its plate.
        ListView list = search(nearest, "marta", 1);
        assertEquals(Arrays.asList("45-XY-67"), texts(list));
        tap(list, 0);
        // The ranking now starts from 45-XY-67, and that vehicle is left out of the five.
        assertEquals(Arrays.asList("BR-34-ZZ", "AA-12-BC", "L-123456", "1234-BCD", "5678-FGH"), plates(nearest));
    }
}
