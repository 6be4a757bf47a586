package com.rendavan.smartphone.webservices;

import android.content.Context;
import android.util.Log;

import com.rendavan.smartphone.R;
import com.rendavan.smartphone.data.Contact;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract class that implements the webservice that receives the data necessary to send a message to the specified terminals.
 * 
 */
public abstract class WS_SendMessage extends Webservice {

	private ArrayList<Contact>		contacts;
	private String					message;
	
	/**
	 * Constructor for the class.
	 * @param context The calling activity
	 */
	protected WS_SendMessage(Context context) {
		super(context);		
		this.url = context.getString(R.string.ws_path) + context.getString(R.string.ws_send_message);
		this.method = POST;
		this.contacts = new ArrayList<Contact>();
	}
	
	/**
	 * Set the contacts to send the message to.
	 * 
	 * @param contacts The contacts to send the message to.
	 */
	public void setContacts(ArrayList<Contact> contacts) {
		// Stored by reference, so changes to the caller's list before the body is built are sent.
		// It must not be null.
		this.contacts = contacts;
	}
	
	/**
	 * Set the message that will be sent to the contacts.
	 * 
	 * @param message The message.
	 */
	public void setMessage(String message) {
		this.message = message;
	}
	
	@Override
	protected byte[] setBody() {
		byte[] body = null;
		JSONObject jBody = null;
		try {
			try {
				jBody = new JSONObject();
				JSONArray terminals = new JSONArray();
				// Each contact becomes one terminal entry. One contact gives
				// {"terminals":[{"type":...,"identifier":...,"vehicleId":...}],"message":...}.
				for (Contact contact : this.contacts) {
					JSONObject aContact = new JSONObject();
					aContact.put("type", contact.getType().key);
					aContact.put("identifier", contact.getIdentifier());
					aContact.put("vehicleId", contact.getVehicleId());
					// Any negative driver id means no driver, and the key is left out.
					if (contact.getDriverId() > -1)
						aContact.put("driverId", contact.getDriverId());
					terminals.put(aContact);
				}
				jBody.put("terminals", terminals);
				jBody.put("message", this.message);
				Log.d("WOW", jBody.toString(1));
			} catch (JSONException e) { e.printStackTrace(); }
			body = jBody.toString().getBytes("utf-8");
		} catch (UnsupportedEncodingException e) { }
		return body;
	}
	
	@Override
	protected void parseJson(JSONObject json) {
		if (json != null) {
			try {
				Log.d("WOW", json.toString(1));
				// A missing success field or error object counts as failure. errorCode is 0 only
				// on success.
				this.success = json.getBoolean("success");
				if (this.success)
					this.errorCode = 0;
				else { // get error data
					JSONObject error = json.getJSONObject("error");
					this.errorCode = error.getInt("code");
				}
			} catch (Exception e) { this.success = false; }
		}
		else this.success = false;
	}
}
