/*
 * Loads a vehicle's events for the parent's date range and labels each one with a type name, icon
 * and map marker. The constructor reads five resource arrays that are indexed in parallel.
 * parseJson converts each result through fetchEvent, finds the index of its typeId in events_ids
 * and takes the same index from the other arrays. A name is translated by key and falls back to
 * the description. Events whose type name stays empty get a generic "started" or "ended" label
 * instead.
 */
package com.rendavan.smartphone.webservices;

import android.content.Context;
import android.content.res.TypedArray;

import com.rendavan.smartphone.R;
import com.rendavan.smartphone.common.utils.Translations;
import com.rendavan.smartphone.data.Event;
import com.rendavan.smartphone.data.Item;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class WS_GetVehiclesEvents extends WS_GetVehiclesServices {

    private ArrayList<Event> events;

    /**
     * Index x in each of these arrays describes the same event type. An array shorter than
     * events_ids throws for a matching typeId at a higher index, and that event is skipped.
     */
    private int[] events_ids;
    private TypedArray events_icons;
    private String[] events_descs;
    private String[] events_keys;
    private TypedArray events_markers;

    protected WS_GetVehiclesEvents(Context context,int idVehicle) {
        super(context);

        url = context.getString(R.string.ws_path) + String.format(context.getResources().getString(R.string.ws_get_vehicles_events), idVehicle);

        events = new ArrayList<>();

        events_ids = context.getResources().getIntArray(R.array.events_ids);
        events_icons = context.getResources().obtainTypedArray(R.array.events_icons);
        events_markers = context.getResources().obtainTypedArray(R.array.events_markers);
        events_descs = context.getResources().getStringArray(R.array.events_descs);
        events_keys = context.getResources().getStringArray(R.array.events_keys);
    }

    public ArrayList<Event> getEvents() {
        return events;
    }

    @Override
    protected void parseJson(JSONObject obj) {

        events = new ArrayList<>();

        if (obj != null) {

            try {
                JSONArray j = obj.getJSONArray("results");
                if (j != null) {
                    // The two generic labels are resolved once per response, not once per event.
                    String start = Translations.getText(context, R.string.alarm_started, R.string.key_alarm_started),
                            end = Translations.getText(context, R.string.alarm_ended, R.string.key_alarm_ended);
                    for (int i = 0; i < j.length(); i++) {
                        try {
                            Event e = fetchEvent(j.getJSONObject(i));

                            int typeId = getJInt(j.getJSONObject(i), "typeId");
                            // Linear search; the first matching id wins and the loop stops.
                            for (int x = 0; x < events_ids.length; x++) {
                                if (events_ids[x] == typeId) {
                                    e.setEventType(new Item(events_ids[x], events_descs[x]));
                                    // getResourceId returns -1 when no resource exists at that
                                    // index.
                                    e.setIcon(events_icons.getResourceId(x, -1));
                                    e.setMarker(events_markers.getResourceId(x, -1));

                                    String ename = getEventNameFromTranslations(events_keys[x], e.getEventType().getName());
                                    // Only typeId 108 gets the extra name appended, so a base name
                                    // "X" with additional name "Y" becomes "X: Y".
                                    if ( (typeId == 108) && (e.getAdditionalEventName().length()>0) )
                                        ename += ": " + e.getAdditionalEventName();
                                    e.getEventType().setName(ename);

                                    break;
                                }
                            }

                            // Also applies when no entry matched. Ids below 20000 get the
                            // "started" label and others the "ended" label, so 20105 becomes
                            // "ended".
                            if (e.getEventType().getName().length() == 0) {
                                e.setEventType(new Item(typeId, typeId < 20000 ? start : end));
                            }

                            events.add(e);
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

    /**
     * Copies the common fields through the base getters. additionalEventName is set only when the
     * key is present, so otherwise Event keeps its own default.
     */
    private Event fetchEvent(JSONObject obj) {
        Event e = new Event();

        e.setId(getJInt(obj, "id"));
        e.setTimestamp(getJCalendar(obj, "timestamp"));
        e.setLatitude(getJDouble(obj, "latitude"));
        e.setLongitude(getJDouble(obj, "longitude"));
        e.setIgnition(getJBoolean(obj, "ignition"));
        e.setPlaceName(getJString(obj, "address"));
        e.setSpeed(getJDouble(obj, "speed"));
        e.setDriverName(getJString(obj, "driverName"));

        if (obj.has("additionalEventName"))
            e.setAdditionalEventName(getJString(obj, "additionalEventName"));

        return e;
    }

    // Falls back to the default name when the key has no translation
    private String getEventNameFromTranslations(String key, String name_default) {
        String s = Translations.getTextString(key);
        // An exact equals against the key is the only test for a missing translation.
        if (s.equals(key))
            return name_default;
        else
            return s;
    }

}
