/*
 * Reads the alarms counter. It keeps the counter parsing of WS_GetCounterMessages and only swaps
 * the URL for the alarms-counter path.
 */
package com.rendavan.smartphone.webservices;

import android.content.Context;

import com.rendavan.smartphone.R;

public abstract class WS_GetCounterAlarms extends WS_GetCounterMessages {

    protected WS_GetCounterAlarms(Context c) {
        super(c);
        this.url = context.getString(R.string.ws_path) + context.getResources().getString(R.string.ws_get_alarms_counter);
    }

}
