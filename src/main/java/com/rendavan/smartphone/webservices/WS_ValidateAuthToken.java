package com.rendavan.smartphone.webservices;

import android.content.Context;

import com.rendavan.smartphone.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract class that implements the WS_ValidateAuthToken WS.  It validates an authentication token.
 * 
 */
public abstract class WS_ValidateAuthToken extends Webservice {

	/** 
	 * Constructor for the WS_ValidateAuthToken web service call 
	 * @param context The calling activity
	 */
	protected WS_ValidateAuthToken(Context context) {
		super(context);
		this.url = context.getString(R.string.ws_path) + context.getString(R.string.ws_authorize);
		this.method = PUTSTRING;
		// This call runs without showing the loading indicator.
		this.show_loading = false;
	}
	
	@Override
	protected byte[] setBody() {
		byte[] body = null;
		JSONObject jBody = null;
		try {
			try {
				jBody = new JSONObject();
				// Sends the token held by the base class as {"token": ...}. A null token leaves
				// the key out.
				jBody.put("token", this.token);
			} catch (JSONException e) { e.printStackTrace(); }
			body = jBody.toString().getBytes("utf-8");
		} catch (Exception e) { }
		return body;		
	}
}
