package com.rendavan.smartphone.webservices;

import android.content.Context;

import com.rendavan.smartphone.R;
import com.rendavan.smartphone.data.Trip;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Abstract class that implements a webservice that returns all the trips for
 * a given vehicle
 *
 */
public abstract class WS_GetVehiclesTrips extends WS_GetVehiclesServices  {

	private ArrayList<Trip>	trips;
	
	/**
	 * Constructor for the WS_GetVehiclesTrips web service call
	 * @param context The calling activity
	 * @param idVehicle The selected vehicle id for which to retrieve all the
	 * trips
	 */
	protected WS_GetVehiclesTrips(Context context, int idVehicle) {
		super(context);
		// The vehicle id is formatted into the path once at construction, so each instance is
		// bound to one vehicle.
		this.url = context.getString(R.string.ws_path)
				+ String.format(context.getResources().
					getString(R.string.ws_get_vehicles_trips), idVehicle);
		this.trips = new ArrayList<Trip>();
	}

	/**
	 * Get the list of trips 
	 * @return The list of trips
	 */
	public ArrayList<Trip> getTrips() {
		return this.trips;
	}

	@Override
	protected void parseJson(JSONObject json) {
		// Fresh list on every parse. A failed parse or a missing "results" array leaves it empty.
		this.trips = new ArrayList<Trip>();
		
		if (json != null) {
			try {
				JSONArray results = json.getJSONArray("results");
				if (results != null)
					for (int i = 0; i < results.length(); i++) {
						// A trip that fails to read is logged and skipped without failing the
						// whole response.
						try { this.fetchTrip(results.getJSONObject(i)); }
						catch (Exception e) { e.printStackTrace(); }
					}
			}
			catch (Exception e) { this.success = false; }
		}
		else this.success = false;
	}
	
	/**
	 * Unlike the vehicle parser, every key is read without a presence check.
	 */
	private void fetchTrip(JSONObject json) {
		Trip trip = new Trip();
		trip.setId(this.getJInt(json, "id"));
		trip.setDriverName(this.getJString(json, "driverName"));
		trip.setMaxSpeed(this.getJDouble(json, "maxSpeed"));
		trip.setMeanSpeed(this.getJDouble(json, "meanSpeed"));
		trip.setDistance(this.getJDouble(json, "mileage"));
		trip.setNumAlarms(this.getJInt(json, "numAlarms"));
		trip.setStopDuration(this.getJInt(json, "ralentiTime"));
		trip.setDeptName(this.getJString(json, "departmentName"));
		trip.setStartPlace(this.getJString(json, "startAddress"));
		trip.setStartTS(this.getJCalendar(json, "startTime"));
		trip.setEndPlace(this.getJString(json, "endAddress"));
		trip.setEndTS(this.getJCalendar(json, "endTime"));
		trip.setTripDuration(this.getJInt(json, "duration"));
		// Added only after every field is read, so a trip that throws midway is never added.
		this.trips.add(trip);
	}
}
