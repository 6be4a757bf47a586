/*
 * Fetches the list of alarm occurrences, reusing WS_GetVehiclesServices for everything except the
 * URL and the parsing. parseJson turns each entry of the reply's results array into an Alarm and
 * combines its translated type and its description into one display text. getAlarms returns the
 * resulting list.
 */
package com.rendavan.smartphone.webservices;

import android.content.Context;

import com.rendavan.smartphone.R;
import com.rendavan.smartphone.common.utils.AlarmTranslations;
import com.rendavan.smartphone.data.Alarm;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class WS_GetAlarmOccurrences extends WS_GetVehiclesServices {

    private ArrayList<Alarm> alarms;

    protected WS_GetAlarmOccurrences(Context c) {
        super(c);
        this.url = context.getString(R.string.ws_path) + context.getString(R.string.ws_get_alarm_occurrences);
        this.alarms = new ArrayList<>();
    }

    public ArrayList<Alarm> getAlarms() {
        return alarms;
    }

    @Override
    protected void parseJson(JSONObject json) {

        if (json != null) {
            try {

                JSONArray results = json.getJSONArray("results");
                // Replaced only after results has been read, so a reply without that key keeps the
                // previous list and only sets success to false.
                this.alarms = new ArrayList<>();

                if(results != null) {
                    for (int i = 0; i < results.length(); i++) {
                        try {

                            Alarm alarm = new Alarm();
                            alarm.setId(getJInt(results.getJSONObject(i), "id"));
                            alarm.setLicensePlate(getJString(results.getJSONObject(i), "licensePlate"));
                            alarm.setDtIni(getJCalendar(results.getJSONObject(i), "started"));
                            alarm.setDriverName(getJString(results.getJSONObject(i), "driverName"));
                            alarm.setType(getJString(results.getJSONObject(i), "type"));
                            alarm.setDtProcessed(getJCalendar(results.getJSONObject(i), "processed"));

                            // The description is the value AlarmTranslations gives for the type,
                            // followed by ": " and the entry's description when that is not empty.
                            // For example, "Speeding" and "92 km/h" give "Speeding: 92 km/h".
                            String type = AlarmTranslations.getValue(alarm.getType());
                            String details = getJString(results.getJSONObject(i), "description");
                            alarm.setAlarmDescription(
                                    type + (details.length() > 0 ? ": " + details : "")
                            );

                            alarms.add(alarm);

                        } catch (Exception e) {
                            // An entry that fails to parse is logged and left out; the others
                            // still load.
                            e.printStackTrace();
                        }
                    }
                }

            } catch (Exception e) {
                this.success = false;
            }
        } else {
            this.success = false;
        }
    }

}
