/*
 * Fetches per-country or per-district fleet figures (mileage and vehicle count) for a start date
 * and a country filter, and returns them as a sorted list of Statistic objects. The constructor
 * builds the url. parseJson rebuilds the list on every response and converts each result through
 * fetchStatistic. fetchStatistic fills in a missing country name and the flag image from app
 * resources keyed by ISO code. The sort key depends on whether the country filter was empty.
 */
package com.rendavan.smartphone.webservices;

import android.content.Context;

import com.rendavan.smartphone.R;
import com.rendavan.smartphone.data.Statistic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class WS_GetFleetDistribution extends Webservice {

    private ArrayList<Statistic> statistics;
    private String country;

    protected WS_GetFleetDistribution(Context context, String dateFrom, String country) {
        super(context);

        this.country = country;

        // The template receives dateFrom first and then country.
        url = context.getString(R.string.ws_path) + String.format(context.getString(R.string.ws_vehicles_distribution), dateFrom, country);
        this.method = GETARRAY;

        statistics = new ArrayList<>();
    }

    public ArrayList<Statistic> getStatistics() {
        return statistics;
    }

    @Override
    protected void parseJson(JSONObject obj) {

        // Cleared before the null check, so a failed response leaves an empty list instead of the
        // previous results.
        statistics = new ArrayList<>();

        if (obj != null) {

            try {
                JSONArray j = obj.getJSONArray("results");
                if (j != null) {
                    for (int i = 0; i < j.length(); i++) {
                        try {
                            // An element that fails to convert is logged and skipped; the others
                            // are kept.
                            fetchStatistic(j.getJSONObject(i));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Collections.sort(statistics, new Comparator<Statistic>() {
                        @Override
                        public int compare(Statistic s1, Statistic s2) {
                            // An empty country filter sorts by country name; otherwise the entries
                            // are sorted by district name. Both use plain String.compareTo, which
                            // is case-sensitive.
                            if(country.length() ==0)
                                return s1.getCountry().compareTo(s2.getCountry());
                            else
                                return s1.getDistrict().compareTo(s2.getDistrict());
                        }
                    });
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

    private void fetchStatistic(JSONObject obj) {
        Statistic s = new Statistic();
        s.setCountryCode(getJString(obj, "countryISO"));
        // The name in the response wins. Without one, the name comes from the string resources for
        // the ISO code.
        s.setCountry(obj.has("country") ? getJString(obj, "country") : getCountryName(s.getCountryCode()));
        s.setFlag(getFlag(s.getCountryCode()));
        s.setDistrict(getJString(obj, "district"));
        s.setMileage(getJDouble(obj, "mileage"));
        s.setVehicles(getJInt(obj, "numberOfVehicles"));

        statistics.add(s);
    }

    private int getFlag(String iso) {
        // Looks up a drawable named "flag_" plus the lowercased ISO code, so "PT" becomes flag_pt.
        // Locale.ROOT keeps the lowercasing the same on every device locale. getIdentifier returns
        // 0 when no such resource exists, which selects the generic flag_.
        int flag = context.getResources().getIdentifier("flag_" + iso.toLowerCase(Locale.ROOT), "drawable", context.getPackageName());
        if (flag != 0)
            return flag;
        else
            return R.drawable.flag_;
    }

    private String getCountryName(String iso) {
        // Same lookup pattern for a string resource named "country_" plus the ISO code, falling
        // back to country_ when it returns 0.
        int text = context.getResources().getIdentifier("country_" + iso.toLowerCase(Locale.ROOT), "string", context.getPackageName());
        if (text != 0)
            return context.getString(text);
        else
            return context.getString(R.string.country_);
    }
}
