/*
 * Looks up addresses for free text through an external geocoding service and turns the matches
 * into Address objects. setSearch_address must run before the request, because it alone sets the
 * URL; parseJson then rebuilds the list from the reply's results array. Each result is named
 * either by its full formatted address or, when only_locality is set, by a short place-and-country
 * label built from its address components. A result is kept only if its latitude and longitude can
 * be read.
 */
package com.rendavan.smartphone.webservices;

import android.content.Context;

import com.rendavan.smartphone.R;
import com.rendavan.smartphone.data.Address;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class WS_GetAddresses extends Webservice {

    private ArrayList<Address> addresses;
    /**
     * Selects which naming branch parseJson takes for each result.
     */
    private boolean only_locality = false;

    protected WS_GetAddresses(Context c) {
        super(c);
        this.method = GET;
        this.addresses = new ArrayList<>();
    }

    public void setSearch_address(String search_address) {
        String query;
        try {
            // URLEncoder turns spaces into plus signs, which are swapped for %20, e.g. "Main St 1"
            // becomes "Main%20St%201".
            query = URLEncoder.encode(search_address, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // This fallback escapes only spaces and leaves other characters as typed.
            query = search_address.replaceAll(" ", "%20");
        }
        // The language parameter repeats the locale resource around a hyphen, e.g. a value "fr"
        // gives "fr-fr".
        this.url = "http://maps.googleapis.com/maps/api/geocode/json?" +
                "address=" + query +
                "&language=" + context.getString(R.string.locale) + "-" + context.getString(R.string.locale) +
                "&sensor=true";
    }

    public ArrayList<Address> getAddresses() {
        return addresses;
    }

    @Override
    protected void parseJson(JSONObject json) {

        if (json != null) {
            try {

                // A missing results key throws here, so success becomes false.
                JSONArray results = json.getJSONArray("results");

                if(results != null) {

                    // The list is replaced only once a results array is read, so a reply without
                    // one keeps the previous list.
                    addresses = new ArrayList<>();

                    // One bad result is logged and skipped without failing the whole reply.
                    for (int i = 0; i < results.length(); i++) {
                        try {

                            Address a = new Address();

                            // Full-address mode takes formatted_address as it is.
                            if (!only_locality) {
                                a.setName(getJString(results.getJSONObject(i), "formatted_address"));
                            } else {
                                try {

                                    // A result without address_components throws here. The catch
                                    // below logs it, the name stays unset, and the result can
                                    // still be added further down.
                                    JSONArray components = results.getJSONObject(i).getJSONArray("address_components");

                                    if (components != null) {

                                        String locality = "";
                                        String state = "";
                                        String adminArea = "";
                                        String country = "";

                                        // Each component is classified by the first entry of its
                                        // types array. A later component of the same kind
                                        // overwrites an earlier one, and unrecognized or malformed
                                        // components are skipped.
                                        for (int j = 0; j < components.length(); j++) {
                                            try {

                                                int type = -1;
                                                switch (components.getJSONObject(j).getJSONArray("types").getString(0)) {
                                                    case "locality":
                                                        type = 0;
                                                        break;
                                                    case "country":
                                                        type = 1;
                                                        break;
                                                    case "administrative_area_level_1":
                                                        type = 2;
                                                        break;
                                                    case "administrative_area_level_2":
                                                        type = 3;
                                                        break;
                                                }

                                                switch (type) {
                                                    case 0:

                                                        try {
                                                            locality = getJString(components.getJSONObject(j), "long_name");
                                                        } catch (Exception e) {
                                                        }

                                                        break;
                                                    case 1:

                                                        try {
                                                            country = getJString(components.getJSONObject(j), "long_name");
                                                        } catch (Exception e) {
                                                        }

                                                        break;
                                                    case 2:

                                                        try {
                                                            state = getJString(components.getJSONObject(j), "long_name");
                                                        } catch (Exception e) {
                                                        }

                                                        break;
                                                    case 3:

                                                        try {
                                                            adminArea = getJString(components.getJSONObject(j), "long_name");
                                                        } catch (Exception e) {
                                                        }

                                                        break;
                                                }

                                            } catch (Exception e) {
                                            }
                                        }

                                        // The most specific non-empty part goes in front of the
                                        // country: locality, then administrative_area_level_1,
                                        // then administrative_area_level_2. For example, locality
                                        // "Lyon" and country "France" give "Lyon, France". With
                                        // none of the three, the name is just the country, which
                                        // may itself be empty.
                                        if (locality.length() > 0) {
                                            country = locality + ", " + country;
                                        } else if (state.length() > 0) {
                                            country = state + ", " + country;
                                        } else if (adminArea.length() > 0) {
                                            country = adminArea + ", " + country;
                                        }

                                        a.setName(country);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            try {
                                // Both coordinates must parse; otherwise the result is dropped,
                                // whatever its name.
                                a.setLatitude(getJDouble(results.getJSONObject(i).getJSONObject("geometry").getJSONObject("location"), "lat"));
                                a.setLongitude(getJDouble(results.getJSONObject(i).getJSONObject("geometry").getJSONObject("location"), "lng"));

                                addresses.add(a);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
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
