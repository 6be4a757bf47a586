/*
 * Shows one trip's details from a parcelable stored under "trip" in the Bundle at
 * Intent.EXTRA_INTENT. Departure and arrival times use a date-hour pattern from resources in the
 * preferred timezone. Distance and speeds are converted to the saved units. Zero timestamps,
 * speeds, stop time and alarm counts show "-".
 */
package com.rendavan.smartphone.app.vehicles;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.rendavan.smartphone.R;
import com.rendavan.smartphone.common.activities.MainActivity;
import com.rendavan.smartphone.common.utils.Utils;
import com.rendavan.smartphone.data.Trip;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class TripDetails extends MainActivity {

    public static final String ARG_TRIP = "trip";

    /**
     * Read in onCreate and dereferenced without a check, so the launching intent must supply it.
     */
    private Trip trip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.vehicle_trip_details);
        setToolBar();
        displayHomeAsUpEnabled();

        Intent intent = getIntent();
        if(intent != null){
            Bundle bundle = intent.getBundleExtra(Intent.EXTRA_INTENT);
            if(bundle != null) {
                trip = bundle.getParcelable(ARG_TRIP);
            }
        }

        // The pattern comes from a string resource. The "timezone" preference picks the zone and
        // falls back to a fixed zone id when unset.
        SimpleDateFormat df = new SimpleDateFormat(getString(R.string.format_date_hour), Locale.getDefault());
        // Among the fields below, mileage and duration share one text: converted distance, then
        // the translated word for "in", then the formatted trip duration. Distance, driver, places
        // and department are shown as given, with no "-" fallback.
        df.setTimeZone(TimeZone.getTimeZone(sharedPreferences.getString("timezone", "Europe/Lisbon")));

        ((TextView)findViewById(R.id.trip_details_departure_field_date)).setText(trip.getStartTS().getTimeInMillis() > 0 ? df.format(trip.getStartTS().getTime()) : "-");
        ((TextView)findViewById(R.id.trip_details_departure_field_address)).setText(trip.getStartPlace());
        ((TextView)findViewById(R.id.trip_details_arrival_field_date)).setText(trip.getEndTS().getTimeInMillis() > 0 ? df.format(trip.getEndTS().getTime()) : "-");
        ((TextView)findViewById(R.id.trip_details_arrival_field_address)).setText(trip.getEndPlace());
        ((TextView)findViewById(R.id.trip_details_field_driver)).setText(trip.getDriverName());
        ((TextView)findViewById(R.id.trip_details_field_mileage_duration)).setText(Utils.convertMileageUnits(trip.getDistance(), sharedPreferences.getString("mileage-speed-units", "M")) + " " + getText(R.string.in, R.string.key_in) + " " + Utils.calculateTime(trip.getTripDuration()));
        ((TextView)findViewById(R.id.trip_details_field_maximum_speed)).setText(trip.getMaxSpeed() > 0 ? Utils.convertSpeedUnits(trip.getMaxSpeed(), sharedPreferences.getString("mileage-speed-units", "M")) : "-");
        ((TextView)findViewById(R.id.trip_details_field_mean_speed)).setText(trip.getMeanSpeed() > 0 ? Utils.convertSpeedUnits(trip.getMeanSpeed(), sharedPreferences.getString("mileage-speed-units", "M")) : "-");
        ((TextView)findViewById(R.id.trip_details_field_stop)).setText(trip.getStopDuration() > 0 ? Utils.calculateTime(trip.getStopDuration()) : "-");
        ((TextView)findViewById(R.id.trip_details_field_alarms)).setText(trip.getNumAlarms() > 0 ? String.valueOf(trip.getNumAlarms()) : "-");
        ((TextView)findViewById(R.id.trip_details_field_department)).setText(trip.getDeptName());
        // Labels are set after the values. This override does not call super.updateLabels(), so
        // only the labels listed in it are applied.
        updateLabels();
    }

    @Override
    protected void updateLabels() {
        setTextViewLabel(R.id.trip_details_label_header, R.string.key_trip_details);
        setTextViewLabel(R.id.trip_details_label_departure, R.string.key_departure);
        setTextViewLabel(R.id.trip_details_label_arrival, R.string.key_arrival);
        setTextViewLabel(R.id.trip_details_label_driver, R.string.key_driver);
        setTextViewLabel(R.id.trip_details_label_mileage_duration, R.string.key_mileage_duration);
        setTextViewLabel(R.id.trip_details_label_maximum_speed, R.string.key_maximum_speed);
        setTextViewLabel(R.id.trip_details_label_mean_speed, R.string.key_mean_speed);
        setTextViewLabel(R.id.trip_details_label_stop, R.string.key_stop);
        setTextViewLabel(R.id.trip_details_label_alarms, R.string.key_alarms);
        setTextViewLabel(R.id.trip_details_label_department, R.string.key_department);

    }
}
