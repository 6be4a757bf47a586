/*
 * Sends a DELETE to the same authorize path that WS_Authorize posts to, without overriding the
 * body or the reply parsing.
 */
package com.rendavan.smartphone.webservices;

import android.content.Context;

import com.rendavan.smartphone.R;

public abstract class WS_DeleteAuthToken extends Webservice {

    protected WS_DeleteAuthToken(Context c) {
        super(c);
        this.url = context.getString(R.string.ws_path) + context.getString(R.string.ws_authorize);
        this.method = DELETE;
    }
}
