/*
 * Shows the details of one event handed over by the caller. onCreate reads the Event from the
 * intent bundle and formats its timestamp in the time zone stored in preferences. It then fills
 * the icon, title, place, speed, ignition and driver fields, and updateLabels sets the translated
 * captions.
 */
package com.rendavan.smartphone.app.vehicles;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendavan.smartphone.R;
import com.rendavan.smartphone.common.activities.MainActivity;
import com.rendavan.smartphone.common.utils.Utils;
import com.rendavan.smartphone.data.Event;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class EventDetails extends MainActivity {

    /**
     * Key under which the caller puts the Event parcelable inside the EXTRA_INTENT bundle.
     */
    public static final String ARG_EVENT = "event";

    private Event event;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vehicle_event_details);

        setToolBar();
        displayHomeAsUpEnabled();

        Intent intent = getIntent();

        if(intent!=null){
            Bundle data = intent.getBundleExtra(Intent.EXTRA_INTENT);

            if(data != null){
                // If the intent or bundle is missing, event stays null, and the fields below read
                // it without a check, so the caller is expected to always supply it.
                event = data.getParcelable(ARG_EVENT);
            }
        }

        // The zone comes from the "timezone" preference, defaulting to Europe/Lisbon, rather than
        // from the device. Speed is converted to the unit in "mileage-speed-units" (default "M")
        // only when it is above zero; otherwise "-" is shown. Ignition shows the translated on or
        // off text in upper case.
        SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.format_date_hour), Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone(sharedPreferences.getString("timezone", "Europe/Lisbon")));

        ((ImageView) findViewById(R.id.event_details_icon)).setImageResource(event.getIcon());
        ((TextView) findViewById(R.id.event_details_field_title)).setText(event.getEventType().getName());
        ((TextView) findViewById(R.id.event_details_field_date_time)).setText(sdf.format(event.getTimestamp().getTime()));
        ((TextView) findViewById(R.id.event_details_field_address_place)).setText(event.getPlaceName());
        ((TextView) findViewById(R.id.event_details_field_speed)).setText(event.getSpeed() > 0 ? Utils.convertSpeedUnits(event.getSpeed(), sharedPreferences.getString("mileage-speed-units", "M")) : "-");
        ((TextView) findViewById(R.id.event_details_field_ignition)).setText((event.getIgnition() ? getText(R.string.on, R.string.key_on) : getText(R.string.off, R.string.key_off)).toUpperCase());
        ((TextView) findViewById(R.id.event_details_field_driver)).setText(event.getDriverName());

        updateLabels();
    }

    @Override
    protected void updateLabels() {
        // Parent labels are set first, then this screen's own captions.
        super.updateLabels();

        setTextViewLabel(R.id.event_details_label_header, R.string.key_event_details);
        setTextViewLabel(R.id.event_details_label_date_time, R.string.key_date_and_time);
        setTextViewLabel(R.id.event_details_label_address_place, R.string.key_address_place);
        setTextViewLabel(R.id.event_details_label_speed, R.string.key_speed);
        setTextViewLabel(R.id.event_details_label_ignition, R.string.key_ignition);
        setTextViewLabel(R.id.event_details_label_driver, R.string.key_driver);

    }
}
