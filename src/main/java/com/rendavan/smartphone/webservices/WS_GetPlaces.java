/*
 * Loads named places with coordinates from a fixed endpoint into a list of Address objects.
 * parseJson rebuilds the list on every response and skips any result that fails to convert.
 * Subclasses read the list through getPlaces.
 */
package com.rendavan.smartphone.webservices;

import android.content.Context;

import com.rendavan.smartphone.R;
import com.rendavan.smartphone.data.Address;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class WS_GetPlaces extends Webservice {

    private ArrayList<Address> places;

    protected WS_GetPlaces(Context context) {
        super(context);

        url = context.getString(R.string.ws_path) + context.getString(R.string.ws_places);
        this.method = GETARRAY;

        places = new ArrayList<>();
    }

    protected ArrayList<Address> getPlaces() {
        return places;
    }

    @Override
    protected void parseJson(JSONObject obj) {

        // Reset first, so a null or failed response yields an empty list rather than the previous
        // places.
        places = new ArrayList<>();

        if (obj != null) {

            try {
                JSONArray j = obj.getJSONArray("results");
                if (j != null) {
                    for (int i = 0; i < j.length(); i++) {
                        try {
                            // A single bad element is logged and dropped; it does not mark the
                            // request as failed.
                            fetchAddress(j.getJSONObject(i));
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
     * Copies only the name and coordinates through the base class getters and appends the Address
     * in response order.
     */
    private void fetchAddress(JSONObject obj) {
        Address a = new Address();

        a.setName(getJString(obj, "name"));
        a.setLatitude(getJDouble(obj, "latitude"));
        a.setLongitude(getJDouble(obj, "longitude"));

        places.add(a);
    }
}
