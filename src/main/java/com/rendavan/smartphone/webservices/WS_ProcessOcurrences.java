package com.rendavan.smartphone.webservices;

import android.content.Context;
import android.util.Log;

import com.rendavan.smartphone.R;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract class that implements the webservice that processes an occurrence,
 * sending its id and the process notes to the server.
 * 
 */
public abstract class WS_ProcessOcurrences extends Webservice {

	private String			notes;
	private int				occurrence;
	
	/** 
	 * Constructor for the WS_ProcessOcurrences web service call 
	 * @param context The calling activity
	 */
	protected WS_ProcessOcurrences(Context context) {
		super(context);
		this.url = context.getString(R.string.ws_path)
				+ context.getString(R.string.ws_process_occurrences);
		this.method = PUTSTRING;
	}
	
	/**
	 * Sets the notes of the occurrence
	 * @param notes The process notes
	 */
	public void setNotes(String notes) {
		this.notes = notes;
	}
	
	/**
	 * Sets the occurrence id to process
	 * @param occurrence
	 */
	public void setOccurrence(int occurrence) {
		this.occurrence = occurrence;
	}
	
	/**
	 * The single id is wrapped in an array. Occurrence 17 with notes "ok" gives
	 * {"occurrences":[17],"notes":"ok"}. Null notes leave the key out.
	 */
	@Override
	protected byte[] setBody() {
		byte[] body = null;
		JSONObject jBody = null;
		try {
			try {
				jBody = new JSONObject();
				JSONArray occurs = new JSONArray();
				occurs.put(this.occurrence);
				jBody.put("occurrences", occurs);
				jBody.put("notes", this.notes);
				Log.w("WOW", "Body("+this.url+")-> " + jBody.toString());
			} catch (JSONException e) { e.printStackTrace(); }
			// jBody is created before any put, so it is never null here even after a
			// JSONException.
			body = jBody.toString().getBytes("utf-8");
		} catch (UnsupportedEncodingException e) { }
		return body;		
	}
}
