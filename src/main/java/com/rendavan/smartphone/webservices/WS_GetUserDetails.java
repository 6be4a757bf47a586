/*
 * Fetches the profile of the stored username and copies it into shared preferences. The company
 * name, the photo URL, every key/value pair from "preferences" and the "permissions" array as JSON
 * text are stored together in a single apply.
 */
package com.rendavan.smartphone.webservices;

import android.content.Context;
import android.content.SharedPreferences;

import com.rendavan.smartphone.R;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class WS_GetUserDetails extends Webservice {

    protected WS_GetUserDetails(Context context) {
        super(context);

        // The username comes from preferences, or an empty string when none is stored.
        url = context.getString(R.string.ws_path) + String.format(context.getString(R.string.ws_get_user_details), sharedPreferences.getString("username", ""));
        this.method = GET;
        show_loading = false;
    }

    @Override
    protected void parseJson(JSONObject obj) {

        if (obj != null) {

            try {
                // All writes go through this one editor and are applied only at the end. If any
                // read throws first, apply is skipped and nothing from this response is stored.
                SharedPreferences.Editor editor = sharedPreferences.edit();

                editor.putString("companyName", getJString(obj, "companyName"));
                editor.putString("photoURL", getJString(obj, "photoURL"));

                JSONArray preferences = obj.getJSONArray("preferences");
                if (preferences != null) {
                    for (int i = 0; i < preferences.length(); i++) {
                        // Server keys become preference keys unchanged, so a key such as
                        // "language" overwrites the value that the translation and directions
                        // requests read.
                        editor.putString(getJString(preferences.getJSONObject(i), "key"), getJString(preferences.getJSONObject(i), "value"));
                    }
                }

                JSONArray permissions = obj.getJSONArray("permissions");
                if (permissions != null) {
                    // Stored as raw JSON text and not parsed here.
                    editor.putString("UserPermissions", permissions.toString());
                }

                editor.apply();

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
