/*
 * Downloads text translations for the user's language into a key-to-value map. The language comes
 * from the "language" preference, or from the device locale when that preference is missing.
 * parseJson rebuilds the map on every response, taking one entry from each result's "key" and
 * "value". fileName and show_loading are set for the base class, and subclasses can change the url
 * or override fetchTranslation.
 */
package com.rendavan.smartphone.webservices;

import android.content.Context;

import com.rendavan.smartphone.R;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class WS_GetTranslations extends Webservice {

    /**
     * Package-private, so classes in this package can read it directly as well as through
     * getTranslations.
     */
    HashMap<String, String> translations;

    protected WS_GetTranslations(Context context) {
        super(context);

        // When the preference is missing, the default locale with "_" replaced by "-" is used, so
        // en_GB becomes en-GB.
        url = context.getString(R.string.ws_path) + String.format(context.getString(R.string.ws_translations), sharedPreferences.getString("language", Locale.getDefault().toString().replace("_", "-")));
        this.method = GETARRAY;

        translations = new HashMap<>();

        fileName = "translations";

        show_loading = false;
    }

    public HashMap<String, String> getTranslations() {
        return translations;
    }

    @Override
    protected void parseJson(JSONObject obj) {

        // A new map on each parse means keys absent from the latest response do not survive from
        // an earlier one.
        translations = new HashMap<>();

        if (obj != null) {

            try {
                JSONArray j = obj.getJSONArray("results");
                if (j != null) {
                    for (int i = 0; i < j.length(); i++) {
                        try {
                            fetchTranslation(j.getJSONObject(i));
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

    protected void fetchTranslation(JSONObject obj) {
        // HashMap.put keeps the last value when the response repeats a key.
        translations.put(getJString(obj, "key"), getJString(obj, "value"));
    }
}
