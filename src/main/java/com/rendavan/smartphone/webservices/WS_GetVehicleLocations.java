/*
 * Turns each result of the vehicle's position history into a VehicleLocation. Each one holds the
 * record id, timestamp, heading, speed, odometer, driver, coordinates and any alarm occurrence
 * ids. The request is a POST whose body carries the from/to range built by the parent. parseJson
 * rebuilds the list on every response.
 */
package com.rendavan.smartphone.webservices;

import android.content.Context;

import com.rendavan.smartphone.R;
import com.rendavan.smartphone.data.VehicleLocation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads recorded positions for the given vehicle over the date range set in the parent
 * class.
 */
public abstract class WS_GetVehicleLocations extends WS_GetVehiclesServices {

    private ArrayList<VehicleLocation> locations;

    protected WS_GetVehicleLocations(Context context,int idVehicle) {
        super(context);

        // Replaces only the url with the vehicle id filled in. The POST method and the default
        // start date come from the parent constructor.
        url = context.getString(R.string.ws_path) + String.format(context.getResources().getString(R.string.ws_get_vehicles_locations), idVehicle);

        locations = new ArrayList<>();
    }

    public ArrayList<VehicleLocation> getLocations() {
        return locations;
    }

    @Override
    protected void parseJson(JSONObject obj) {

        // Reset first, so a failed response leaves an empty list.
        locations = new ArrayList<>();

        if (obj != null) {

            try {
                JSONArray j = obj.getJSONArray("results");
                if (j != null) {
                    for (int i = 0; i < j.length(); i++) {
                        try {
                            JSONObject json = j.getJSONObject(i);

                            VehicleLocation vl = new VehicleLocation();
                            vl.setIdReceivedData(getJInt(json, "receivedDataId"));
                            vl.setDtPos(getJCalendar(json, "timestamp"));
                            vl.setDirection(getJDouble(json, "direction"));
                            vl.setSpeed(getJDouble(json, "speed"));
                            vl.setOdometer(getJDouble(json, "odometer"));
                            vl.setDriverName(getJString(json, "driverName"));
                            vl.setLatitude(getJDouble(json, "latitude"));
                            vl.setLongitude(getJDouble(json, "longitude"));

                            // The alarm id array is optional; when it is absent, the position
                            // simply has no alarm ids.
                            if(json.has("alarmOccurrenceIds")){
                                JSONArray alarmOccurrenceIds = json.getJSONArray("alarmOccurrenceIds");
                                if(alarmOccurrenceIds !=null){
                                    for (int x = 0; x < alarmOccurrenceIds.length(); x++){
                                        // getInt throws on a non-numeric entry, and the catch
                                        // below then drops the whole position, coordinates
                                        // included.
                                        vl.addAlarmOccurrenceId(alarmOccurrenceIds.getInt(x));
                                    }
                                }
                            }

                            // Added only after every field has been read, so the list never holds
                            // a half-filled position.
                            locations.add(vl);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            } catch (Exception e) {
                // Error
                success = false;
            }
        } else {
            // Error
            success = false;
        }
    }
}
