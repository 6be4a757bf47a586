/*
 * Sends a DELETE to the unregister path with the registration id from shared preferences formatted
 * in. The id is read once, when the object is built.
 */
package com.rendavan.smartphone.webservices;

import android.content.Context;

import com.rendavan.smartphone.R;

public abstract class WS_AuthenticationUnregisterPush extends Webservice {

    protected WS_AuthenticationUnregisterPush(Context c) {
        super(c);
        this.url = context.getString(R.string.ws_path) + String.format(context.getString(R.string.ws_unregister_smartphone), sharedPreferences.getString("registrationId", ""));
        this.method = DELETE;
    }
}
