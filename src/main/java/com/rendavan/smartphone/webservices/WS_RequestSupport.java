package com.rendavan.smartphone.webservices;

import android.content.Context;

import com.rendavan.smartphone.R;

/**
 * Abstract class that implements the webservice that receives the support request data
 * 
 */
public abstract class WS_RequestSupport extends WS_SendFeedback {

	/** 
	 * Constructor for the WS_RequestSupport web service call 
	 * @param context The calling activity
	 */
	protected WS_RequestSupport(Context context) {
		super(context);
		// Only the address differs from the feedback call. The body and method are inherited
		// unchanged.
		this.url = context.getString(R.string.ws_path)
				+ context.getString(R.string.ws_request_support);
	}
}
