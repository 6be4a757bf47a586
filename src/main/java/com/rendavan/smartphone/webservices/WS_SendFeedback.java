package com.rendavan.smartphone.webservices;

import android.content.Context;
import android.util.Log;

import com.rendavan.smartphone.R;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract class that implements the webservice that receives the send feedback data
 * 
 */
public abstract class WS_SendFeedback extends Webservice {

	private String			message;
	
	/** 
	 * Constructor for the WS_SendFeedback web service call 
	 * @param context The calling activity
	 */
	protected WS_SendFeedback(Context context) {
		super(context);
		this.url = context.getString(R.string.ws_path)
				+ context.getString(R.string.ws_send_feedback);
		this.method = POST;
	}
	
	/**
	 * @param message the message to set
	 */
	public void setMessage(String message) {
		this.message = message;
	}
	
	/**
	 * Builds {"message": ...} encoded as UTF-8. A null message leaves the key out and sends an
	 * empty object.
	 */
	@Override
	protected byte[] setBody() {
		byte[] body = null;
		JSONObject jBody = null;
		try {
			try {
				jBody = new JSONObject();
				jBody.put("message", this.message);
				// Logs the body indented by one space per level.
				Log.i("WOW", jBody.toString(1));
			} catch (JSONException e) { e.printStackTrace(); }
			body = jBody.toString().getBytes("utf-8");
		} catch (UnsupportedEncodingException e) { }
		return body;		
	}
}
