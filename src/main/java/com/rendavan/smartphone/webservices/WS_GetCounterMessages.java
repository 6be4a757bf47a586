/*
 * Reads a message counter with a GET and no loading indicator. It stores the reply's counter
 * value, which subclasses read through getCounter.
 */
package com.rendavan.smartphone.webservices;

import android.content.Context;

import com.rendavan.smartphone.R;

import org.json.JSONObject;

public abstract class WS_GetCounterMessages extends Webservice {

    private int counter;

    protected WS_GetCounterMessages(Context c) {
        super(c);
        this.url = context.getString(R.string.ws_path) + context.getResources().getString(R.string.ws_get_messages_counter);
        this.method = GET;
        this.counter = 0;

        setShowLoading(false);
    }

    protected int getCounter() {
        return counter;
    }

    @Override
    protected void parseJson(JSONObject json) {

        if (json != null) {
            try {

                this.counter = getJInt(json, "counter");

                // success here is whatever it was on entry. When it is false, the error code is
                // taken from the reply's error object; a reply without one throws into the catch
                // and leaves errorCode as it was.
                if(this.success) {
                    this.errorCode = 0;
                } else {
                    JSONObject error = json.getJSONObject("error");
                    this.errorCode = error.getInt("code");
                }

            } catch (Exception e) {
                this.success = false;
            }
        } else {
            this.success = false;
        }
    }

}
