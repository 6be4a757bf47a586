/*
 * Fetches alarm-type translations in the language stored in shared preferences. Without a stored
 * language, it uses the default locale with its underscore turned into a hyphen, e.g. en_US
 * becomes en-US.
 */
package com.rendavan.smartphone.webservices;

import android.content.Context;

import com.rendavan.smartphone.R;

import java.util.Locale;

import org.json.JSONObject;

public abstract class WS_GetAlarmsTranslations extends WS_GetTranslations {

    protected WS_GetAlarmsTranslations(Context c) {
        super(c);
        this.url = context.getString(R.string.ws_path) +
                String.format(context.getString(R.string.ws_get_alarms_translations), sharedPreferences.getString("language", Locale.getDefault().toString().replace("_", "-")));
    }

    @Override
    protected void fetchTranslation(JSONObject json) {
        // Maps each entry's type to its value in the inherited translations map; a repeated type
        // overwrites the earlier value.
        this.translations.put(getJString(json, "type"), getJString(json,"value"));
    }

}
