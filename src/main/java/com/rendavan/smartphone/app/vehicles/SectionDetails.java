/*
 * Base for vehicle detail screens filtered by a date range. The from and to bounds are epoch
 * milliseconds and both start at the current time. The calendar menu item opens a date screen with
 * the current bounds. Its result stores the returned bounds and calls search, which here only
 * refreshes the header. Subclasses extend search to reload their data.
 */
package com.rendavan.smartphone.app.vehicles;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.rendavan.smartphone.R;
import com.rendavan.smartphone.common.activities.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class SectionDetails extends MainActivity {

    public static final String ARG_VEHICLE = "vehicle";
    public static final String ARG_DATE = "date";
    /**
     * Request code that onActivityResult compares against to recognise the date screen's result.
     */
    public static final int DATES = 1989;

    protected TextView fieldHeader;
    protected long filterFrom;
    protected long filterTo;
    protected int vehicle;

    protected void initFilters() {
        Calendar c = new GregorianCalendar();
        filterFrom = c.getTimeInMillis();
        filterTo = c.getTimeInMillis();
        if (findViewById(R.id.field_header) != null) {
            fieldHeader = (TextView) findViewById(R.id.field_header);
            setHeader();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_vehicle_details, menu);
        MenuItem actionEdit = menu.findItem(R.id.action_calendar);
        setMenuItemLabel(actionEdit, R.string.key_calendar);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_calendar) {
            // The action string joins two string resources. The bounds travel in a Bundle under
            // EXTRA_INTENT with the keys "from" and "to", the same keys read back in
            // onActivityResult.
            Intent dates = new Intent(getString(R.string.app_package) + getString(R.string.ecra_dates));
            Bundle bundle = new Bundle();
            bundle.putLong("from", filterFrom);
            bundle.putLong("to", filterTo);
            dates.putExtra(Intent.EXTRA_INTENT, bundle);
            startActivityForResult(dates, DATES);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The bounds change only on an OK result with a bundle. search still runs for every
        // result, including cancelled ones, and then uses the unchanged bounds.
        if (requestCode == DATES && resultCode == RESULT_OK && data != null) {
            Bundle bundle = data.getBundleExtra(Intent.EXTRA_INTENT);
            if (bundle != null) {
                filterFrom = bundle.getLong("from");
                filterTo = bundle.getLong("to");
            }
        }
        search();
    }

    protected void search() {
        setHeader();
    }

    /**
     * Formats the bounds as dd/MM/yyyy in the "timezone" preference. Equal bounds give a single
     * date. Unequal bounds give "from - to", so two instants on the same day show the same date
     * twice.
     */
    protected void setHeader() {
        if (fieldHeader != null) {
            Calendar dateFrom = new GregorianCalendar();
            dateFrom.setTimeInMillis(filterFrom);
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            sdf.setTimeZone(TimeZone.getTimeZone(sharedPreferences.getString("timezone", "Europe/Lisbon")));
            if (filterFrom != filterTo) {
                Calendar dateTo = new GregorianCalendar();
                dateTo.setTimeInMillis(filterTo);
                fieldHeader.setText(sdf.format(dateFrom.getTime()) + " - " + sdf.format(dateTo.getTime()));
            } else {
                fieldHeader.setText(sdf.format(dateFrom.getTime()));
            }
        }
    }
}
