package com.rendavan.smartphone.webservices;

import android.content.Context;
import android.util.Log;

import com.rendavan.smartphone.R;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract class that implements the WS_SetImmobilizerStatus WS
 *
 */
public abstract class WS_SetImmobilizerStatus extends Webservice {

	private String			password;
	/**
	 * Boxed and true by default. Setting null leaves "Activate" out of the body.
	 */
	private Boolean			activate;
	
	/** 
	 * Constructor for the class
	 * @param context The calling activity
	 * @param idVehicle The vehicle id
	 * @param password The user's password
	 */
	protected WS_SetImmobilizerStatus(Context context, int idVehicle, String password) {
		super(context);
		// The vehicle id is formatted into the path once at construction.
		this.url = context.getString(R.string.ws_path)
				+ String.format(context.getResources().getString(R.string.ws_set_immobilizer_status), idVehicle) ;
		this.method = PUTSTRING;
		this.password = password;
		this.activate = true;
	}
	
	/**
	 * Sets the value for activate. Valid values for this field are true or false
	 * @param activate The activate value.
	 */
	public void setActivate(Boolean activate) {
		this.activate = activate;
	}
	
	@Override
	protected byte[] setBody() {
		byte[] body = null;
		JSONObject jBody = null;
		try {
			try {
				jBody = new JSONObject();
				// The key starts with a capital letter, unlike "password".
				jBody.put("Activate", this.activate);
				jBody.put("password", this.password);
				Log.w("WOW", "Body("+this.url+")");
			} catch (JSONException e) { e.printStackTrace(); }
			body = jBody.toString().getBytes("utf-8");
		} catch (UnsupportedEncodingException e) { }
		return body;		
	}
}
