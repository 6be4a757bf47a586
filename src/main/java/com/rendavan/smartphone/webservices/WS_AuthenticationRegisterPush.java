/*
 * Registers a push handle with the server. The constructor fixes a POST to the
 * smartphone-registration path with the loading indicator off. setBody sends the platform and the
 * handle as a UTF-8 JSON object, and parseJson scans the reply's results array for the
 * registration id, which callers then read through getRegistrationId.
 */
package com.rendavan.smartphone.webservices;

import android.content.Context;

import com.rendavan.smartphone.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class WS_AuthenticationRegisterPush extends Webservice {

    private String handle;
    /**
     * Stays null until parseJson finds a matching entry.
     */
    private String registrationId;

    protected WS_AuthenticationRegisterPush(Context c, String handle) {
        super(c);
        this.url = context.getString(R.string.ws_path) + context.getString(R.string.ws_register_smartphone);
        this.handle = handle;
        this.method = POST;
        this.show_loading = false;
    }

    public String getRegistrationId() {
        return registrationId;
    }

    @Override
    protected byte[] setBody() {

        byte[] body;
        JSONObject params = null;

        try {

            params = new JSONObject();
            params.put("platform", "fcm");
            params.put("handle", handle);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // An encoding failure gives a null body instead of throwing.
            body = params.toString().getBytes("utf-8");
        } catch (Exception e) {
            return null;
        }

        return body;
    }

    @Override
    protected void parseJson(JSONObject json) {

        if (json != null) {
            try {

                JSONArray results = json.getJSONArray("results");

                if(results != null) {
                    for (int i = 0; i < results.length(); i++) {

                        if (results.getString(i).contains("registrationId")) {
                            // Keeps the text from index 15 onward and stops at the first match. An
                            // entry shorter than 15 characters throws here, and the catch below
                            // sets success to false.
                            registrationId = results.getString(i).substring(15);
                            return;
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
