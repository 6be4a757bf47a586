/*
 * Shows one alarm. It first draws the alarm as it was received, then starts WS_GetAlarmDetails
 * with that same alarm object and, when the request succeeds, draws again through the same
 * showAlarm. For that reason showAlarm must give the same screen when called twice. For an
 * unprocessed alarm, the process button opens AlarmSendNote with the alarm. When that screen
 * returns RESULT_OK, this one passes RESULT_OK to its own caller and closes.
 */
package com.rendavan.smartphone.app.alarms;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rendavan.smartphone.R;
import com.rendavan.smartphone.common.activities.MainActivity;
import com.rendavan.smartphone.data.Alarm;
import com.rendavan.smartphone.data.Detail;
import com.rendavan.smartphone.webservices.WS_GetAlarmDetails;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Details of one alarm occurrence, as the list gave it and as WS_GetAlarmDetails completes it. An
 * unprocessed alarm can be marked as processed through AlarmSendNote; then this screen returns
 * RESULT_OK so the list reloads.
 */
public class AlarmDetails extends MainActivity {

    /**
     * Request code for AlarmSendNote, matched in onActivityResult.
     */
    private static final int SEND_NOTE = 2255;

    private Alarm alarm;
    private WS_GetAlarmDetails ws_getAlarmDetails;
    private SimpleDateFormat sdf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarm_details);
        setToolBar();
        displayHomeAsUpEnabled();

        // The alarm comes under "Alarm" in the EXTRA_INTENT bundle, as Alarms puts it.
        Intent intent = getIntent();
        // The alarm is required, because showAlarm reads it on its first line.
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra(Intent.EXTRA_INTENT);
            if (bundle != null)
                alarm = bundle.getParcelable("Alarm");
        }

        // The formatter has to exist before the first showAlarm. Like the alarm list, it uses the
        // "timezone" preference, with Europe/Lisbon as the default.
        sdf = new SimpleDateFormat(getString(R.string.format_date_hour), Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone(sharedPreferences.getString("timezone", "Europe/Lisbon")));

        // Drawn before the request starts, so the screen already shows the known fields while the
        // details load.
        showAlarm();

        ws_getAlarmDetails = new WS_GetAlarmDetails(this, alarm) {
            @Override
            public void onSuccess() {
                showAlarm();
            }

            @Override
            public void onError(final int error_type, final HashMap message) {
                showAlertDialog(error_type, message);
            }
        };
        ws_getAlarmDetails.execute();

        updateLabels();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any request still pending for this activity.
        if (ws_getAlarmDetails != null)
            ws_getAlarmDetails.cancelRequest(this);
    }

    @Override
    protected void updateLabels() {
        super.updateLabels();
        setTextViewLabel(R.id.alarm_details_label_header, R.string.key_alarm_details);
        setTextViewLabel(R.id.alarm_details_label_license_plate, R.string.key_license_plate);
        setTextViewLabel(R.id.alarm_details_label_driver, R.string.key_driver);
        setTextViewLabel(R.id.alarm_details_label_started, R.string.key_alarm_started);
        setTextViewLabel(R.id.alarm_details_label_ended, R.string.key_alarm_ended);
        setTextViewLabel(R.id.alarm_details_label_address_place, R.string.key_address_place);
        setTextViewLabel(R.id.alarm_details_label_processed, R.string.key_processed);
        setTextViewLabel(R.id.alarm_details_label_user, R.string.key_user);
        setTextViewLabel(R.id.alarm_details_label_notes, R.string.key_notes);
        setButtonLabel(R.id.alarm_details_btn_process, R.string.key_mark_as_processed);
    }

    private String format(Calendar calendar) {
        // A time of 0 or less counts as unset; for example, an unset end time shows "-".
        return calendar.getTimeInMillis() > 0 ? sdf.format(calendar.getTime()) : "-";
    }

    private void setField(int id, String value) {
        ((TextView) findViewById(id)).setText(value);
    }

    /**
     * Fills the screen from the alarm; the details rows are rebuilt each time.
     */
    private void showAlarm() {
        boolean processed = alarm.getDtProcessed().getTimeInMillis() > 0;

        setField(R.id.alarm_details_field_desc, alarm.getAlarmDescription());
        setField(R.id.alarm_details_field_license_plate, alarm.getLicensePlate());
        setField(R.id.alarm_details_field_driver, alarm.getDriverName());
        setField(R.id.alarm_details_field_started, format(alarm.getDtIni()));
        setField(R.id.alarm_details_field_ended, format(alarm.getDtEnd()));
        setField(R.id.alarm_details_field_address_place, alarm.getPlaceNameIni());

        ViewGroup list = (ViewGroup) findViewById(R.id.alarm_details_list_details);
        // Cleared first because showAlarm runs again after the request, and the detail rows would
        // otherwise appear twice.
        list.removeAllViews();
        for (Detail detail : alarm.getDetails()) {
            View row = getLayoutInflater().inflate(R.layout.alarm_details_row_detail, list, false);
            ((TextView) row.findViewById(R.id.row_detail_label)).setText(detail.getLabel());
            ((TextView) row.findViewById(R.id.row_detail_value)).setText(detail.getValue());
            list.addView(row);
        }

        // The processed block and the process button are opposites, so exactly one of them is
        // visible.
        findViewById(R.id.alarm_details_layout_processed).setVisibility(processed ? View.VISIBLE : View.GONE);
        findViewById(R.id.alarm_details_btn_process).setVisibility(processed ? View.GONE : View.VISIBLE);
        if (processed) {
            setField(R.id.alarm_details_field_processed, format(alarm.getDtProcessed()));
            setField(R.id.alarm_details_field_user, alarm.getUserNameProcessed());
            // Empty notes show "-" instead of a blank field.
            setField(R.id.alarm_details_field_notes, alarm.getNotes().length() > 0 ? alarm.getNotes() : "-");
        }
    }

    /**
     * Passes the alarm the same way this screen received it: under "Alarm" in the EXTRA_INTENT
     * bundle.
     */
    public void onClickProcess(View v) {
        Intent intent = new Intent(this, AlarmSendNote.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("Alarm", alarm);
        intent.putExtra(Intent.EXTRA_INTENT, bundle);
        startActivityForResult(intent, SEND_NOTE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful send closes this screen; any other result for this code, and every
        // other code, goes to the base class.
        if (requestCode == SEND_NOTE && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
