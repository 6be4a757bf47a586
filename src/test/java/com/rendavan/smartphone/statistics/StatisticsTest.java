/*
 * Tests the fleet statistics screens: the country list with its vehicle counts, mileage and flags,
 * its pull-to-refresh, the district list that a country row opens, the empty district screen, and
 * the ISO-code mapping in WS_GetFleetDistribution's parsing. The first test comes in through
 * Splash and the login form, so the whole path to the country list runs. The other tests start the
 * district screen or the parser directly. listOf waits for a given row count, and row, flag and km
 * turn a laid-out row back into values to compare.
 */
package com.rendavan.smartphone.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.rendavan.smartphone.AppTest;
import com.rendavan.smartphone.R;
import com.rendavan.smartphone.app.distribution.StatisticsDistrict;
import com.rendavan.smartphone.app.login.Splash;
import com.rendavan.smartphone.common.utils.Utils;
import com.rendavan.smartphone.data.Statistic;
import com.rendavan.smartphone.webservices.WS_GetFleetDistribution;

import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class StatisticsTest extends AppTest {

    /**
     * Waits until exactly that many child views are laid out. A ListView's children are only the
     * rows on screen, which here covers every row.
     */
    private static ListView listOf(Activity activity, int rows) {
        ListView list = activity.findViewById(R.id.statistics_list);
        waitFor(() -> list.getChildCount() == rows);
        return list;
    }

    /** A row's name, vehicle count and mileage as shown. */
    private static List<String> row(ListView list, int i) {
        // getChildAt counts from the first visible row, so i matches the adapter position only
        // while the list is unscrolled.
        View row = list.getChildAt(i);
        return Arrays.asList(text(row, R.id.row_statistic_field_country), text(row, R.id.row_statistic_field_number_vehicles),
                text(row, R.id.row_statistic_field_mileage));
    }


    /**
     * Yields the resource id that the drawable was built from, or 0 when there is no drawable. 0
     * is never a valid resource id, so asserting 0 checks that no flag is shown.
     */
    private static int flag(View root, int id) {
        ImageView image = root.findViewById(id);
        return image.getDrawable() == null ? 0 : shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private static double km(String text) {
        // Strips the unit and accepts a decimal comma: "63,4 km" becomes "63.4" and then 63.4.
        // Text in any other unit throws NumberFormatException.
        return Double.parseDouble(text.replace(" km", "").replace(',', '.'));
    }

    @Test
    public void homeShowsTheCountriesWithCountsAndMileageAndATapShowsThatCountrysDistricts() throws Exception {
        // From the launcher, as a new user: the login also loads the translations.
        Activity splash = start(Splash.class, new Intent(Intent.ACTION_MAIN));
        settle(2500);
        ((TextView) splash.findViewById(R.id.login_field_username)).setText("manager");
        ((TextView) splash.findViewById(R.id.login_field_password)).setText("fleet123");
        splash.findViewById(R.id.login_btn_login).performClick();
        // The login answers asynchronously, so the next activity exists only once this condition
        // holds.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Activity home = next(splash);
        home.findViewById(R.id.home_label_statistics).performClick();
        Activity statistics = next(home);
        ListView countries = listOf(statistics, 2);
        assertEquals(Arrays.asList("Portugal", "4"), row(countries, 0).subList(0, 2));
        assertEquals(Arrays.asList("Spain", "2"), row(countries, 1).subList(0, 2));
        // Lisboa's and Braga's trips today are done; Porto's van is on a trip that adds to them.
        assertTrue(km(row(countries, 0).get(2)) >= 63.4 + 121.6);
        assertTrue(km(row(countries, 1).get(2)) > 0);
        assertEquals(R.drawable.flag_pt, flag(countries.getChildAt(0), R.id.row_statistic_flag));
        assertEquals(R.drawable.flag_es, flag(countries.getChildAt(1), R.id.row_statistic_flag));

        // Pull to refresh asks again and clears the indicator.
        SwipeRefreshLayout swipe = statistics.findViewById(R.id.statistics_swipe_refresh_layout);
        // The refresh listener is read by reflection from the layout's private mListener field,
        // because the layout offers only a setter for it. A rename of that field in the library
        // breaks this test.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The indicator is turned on first and onRefresh is then called directly, because
        // setRefreshing does not call the listener. This lets the wait below show that the screen
        // itself turned the indicator off after reloading.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitFor(() -> !swipe.isRefreshing());
        assertEquals("Portugal", row(countries, 0).get(0));

        shadowOf(countries).performItemClick(0);
        Activity districts = next(statistics);
        assertTrue(districts instanceof StatisticsDistrict);
        ListView list = listOf(districts, 3);
        assertEquals("Portugal", text(districts.getWindow().getDecorView(), R.id.field_header));
        assertEquals(R.drawable.flag_pt, flag(districts.getWindow().getDecorView(), R.id.flag_header));
        // Rows are expected in the order Braga, Lisboa, Porto. Porto's mileage is left out because
        // its trip is still running.
        assertEquals(Arrays.asList("Braga", "1", Utils.convertMileageUnits(121.6, "M")), row(list, 0));
        assertEquals(Arrays.asList("Lisboa", "2", Utils.convertMileageUnits(63.4, "M")), row(list, 1));
        assertEquals(Arrays.asList("Porto", "1"), row(list, 2).subList(0, 2));
        // District rows show no flag and cannot be tapped.
        assertEquals(0, flag(list.getChildAt(0), R.id.row_statistic_flag));
        // The row cannot be tapped because its adapter position is disabled.
        assertFalse(list.getAdapter().isEnabled(0));
    }

    @Test
    public void aCountryWithoutVehiclesShowsTheNoResultsView() {
        logIn();
        // A hand-built country whose code has no vehicles. It is passed the way the country list
        // passes one: in a Bundle under ARG_STATISTIC, which sits under EXTRA_INTENT.
        Statistic other = new Statistic();
        other.setCountryCode("XX");
        other.setCountry("Other country");
        other.setFlag(R.drawable.flag_);
        Bundle bundle = new Bundle();
        bundle.putParcelable(StatisticsDistrict.ARG_STATISTIC, other);
        Intent intent = new Intent(context().getString(R.string.app_package) + context().getString(R.string.ecra_statistics_district))
                .putExtra(Intent.EXTRA_INTENT, bundle);
        StatisticsDistrict districts = start(StatisticsDistrict.class, intent);
        View noResults = districts.findViewById(R.id.statistics_layout_no_results);
        waitFor(() -> noResults.getVisibility() == View.VISIBLE);
        // With no results, no adapter is set at all, rather than an empty one.
        assertNull(((ListView) districts.findViewById(R.id.statistics_list)).getAdapter());
        assertEquals(View.GONE, districts.findViewById(R.id.layout_loading).getVisibility());
    }

    @Test
    public void flagAndCountryNameComeFromTheIsoCodeAndFallBackForAnUnknownOne() throws Exception {
        JSONObject answer = new JSONObject("{\"results\":[{\"countryISO\":\"XX\",\"numberOfVehicles\":1,\"mileage\":2.5},"
                + "{\"countryISO\":\"ES\",\"numberOfVehicles\":2,\"mileage\":7}]}");
        WS_GetFleetDistribution ws = new WS_GetFleetDistribution(context(), "Country", "") {
            {
                // An instance initializer runs after the superclass constructor, so the canned
                // answer goes straight to parseJson and the empty callbacks below are never
                // needed.
                parseJson(answer);
            }

            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, HashMap<String, String> errors) {
            }
        };
        // The statistics keep the order of the results array: XX first, ES second.
        Statistic unknown = ws.getStatistics().get(0), spain = ws.getStatistics().get(1);
        // An unknown code falls back to the generic name and flag, and its district reads "-".
        assertEquals(Arrays.asList("Other country", R.drawable.flag_, "-"), Arrays.asList(unknown.getCountry(), unknown.getFlag(), unknown.getDistrict()));
        assertEquals(Arrays.asList("Spain", R.drawable.flag_es), Arrays.asList(spain.getCountry(), spain.getFlag()));
    }
}
