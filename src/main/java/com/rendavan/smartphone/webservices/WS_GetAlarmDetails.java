/*
 * Loads the details of one alarm into the Alarm passed to the constructor, which getAlarm returns,
 * so the caller's instance is updated in place. The URL is fixed from the alarm id at
 * construction. parseJson copies the top-level fields and then replaces the alarm's detail list
 * with the reply's details entries. Values that look like timestamps are reformatted, and other
 * values are left as they are.
 */
package com.rendavan.smartphone.webservices;

import android.content.Context;

import com.rendavan.smartphone.R;
import com.rendavan.smartphone.data.Alarm;
import com.rendavan.smartphone.data.Detail;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class WS_GetAlarmDetails extends Webservice {

    private Alarm alarm;

    protected WS_GetAlarmDetails(Context c, Alarm alarm) {
        super(c);
        this.alarm = alarm;
        this.url = context.getString(R.string.ws_path) + String.format(context.getResources().getString(R.string.ws_alarms_details), alarm.getId());
        this.method = GET;
    }

    public Alarm getAlarm() {
        return alarm;
    }

    @Override
    protected void parseJson(JSONObject json) {

        if (json != null) {
            try {

                // Fields are set one at a time, so a failure partway through leaves the earlier
                // ones already changed while success turns false.
                this.alarm.setDtEnd(getJCalendar(json, "ended"));
                this.alarm.setDtIni(getJCalendar(json, "started"));
                this.alarm.setUserNameProcessed(getJString(json, "processedUser"));
                this.alarm.setIdVehicle(getJInt(json, "vehicleId"));
                this.alarm.setLicensePlate(getJString(json, "licensePlate"));
                this.alarm.setPlaceNameIni(getJString(json, "placeNameStart"));
                this.alarm.setNotes(getJString(json, "notes"));

                JSONArray details = json.getJSONArray("details");

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                SimpleDateFormat sdfHour = new SimpleDateFormat(context.getString(R.string.format_date_hour), Locale.getDefault());

                // Clearing first makes a repeated run replace the details instead of appending to
                // them.
                this.alarm.getDetails().clear();
                for (int i = 0; i < details.length(); i++) {
                    // Two description entries are left out of the details.
                    if(!getJString(details.getJSONObject(i), "name").equals("[M_Description]") && !getJString(details.getJSONObject(i), "name").equals("[Alarms_appointment_Description]") ) {
                        String label = getJString(details.getJSONObject(i), "format");
                        String value = getJString(details.getJSONObject(i), "value");

                        try {

                            Calendar calendar = Calendar.getInstance();
                            // A value that does not start with the pattern above throws
                            // ParseException and is kept unchanged. SimpleDateFormat.parse reads
                            // from the beginning and ignores trailing text.
                            calendar.setTime(sdf.parse(value));

                            value = sdfHour.format(calendar.getTime());
                        } catch (ParseException e) { }

                        // The name loses its first and last characters, e.g. "[Speed]" becomes
                        // "Speed". A name shorter than two characters throws and ends the loop
                        // through the outer catch.
                        this.alarm.addDetail(new Detail(getJString(details.getJSONObject(i), "name").substring(1, getJString(details.getJSONObject(i), "name").length() - 1), value, label));
                    }
                }

            } catch (Exception e) {
                this.success = false;
                e.printStackTrace();
            }
        } else {
            this.success = false;
        }
    }

}
