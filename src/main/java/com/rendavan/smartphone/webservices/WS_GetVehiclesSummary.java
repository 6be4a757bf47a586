package com.rendavan.smartphone.webservices;

import android.content.Context;

import com.rendavan.smartphone.R;
import com.rendavan.smartphone.common.utils.Translations;
import com.rendavan.smartphone.data.Item;
import com.rendavan.smartphone.data.Vehicle;
import com.rendavan.smartphone.data.VehicleClass;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Abstract class that implements the webservice that returns all the
 * vehicles registered in a hive, their current status and caracteristics
 * 
 */
public abstract class WS_GetVehiclesSummary extends Webservice {

	/**
	 * Kept apart from url because execute appends the vehicle id to it on every call.
	 */
	private String							partialUrl;
	/**
	 * -1 means no single vehicle is selected, so the whole list is requested.
	 */
	private int 							singleVehicleId;
	private ArrayList<Vehicle>				vehicles;
	private ArrayList<VehicleClass>			vehicleClasses;
	private ArrayList<Item>					types;
	
	/**
	 * Constructor for the class
	 * @param context The calling activity
	 */
	protected WS_GetVehiclesSummary(Context context) {
		super(context);
		this.partialUrl = context.getString(R.string.ws_path)
				+ context.getString(R.string.ws_get_vehicles_summary);
		// Only a starting value, since execute sets method again from singleVehicleId before each
		// request.
		this.method = GETARRAY;
		this.vehicles = new ArrayList<Vehicle>();
		this.vehicleClasses = new ArrayList<VehicleClass>();
		this.types = new ArrayList<Item>();
		this.singleVehicleId = -1;
	}
										
	/**
	 * Sets the vehicle id for which to retrieve info
	 * @param id The vehicle id
	 */
	public void setSingleVehicleId(int id){
		this.singleVehicleId = id;		
	}
	
	/** 
	 * Get the list of vehicle classes (vehicle types)
	 * @return The list of vehicle classes
	 */
	protected ArrayList<VehicleClass> getVehicleClasses() {
		return this.vehicleClasses;
	}
										
	/**
	 * Sets the list of vehicle classes available to the user. This list will be
	 * populated by he webservice with the vehicles retrieved for each vehicle
	 * class
	 * @param vehicleClasses The list of vehicle classes
	 */
	public void setVehicleClasses(ArrayList<VehicleClass> vehicleClasses) {
		// The elements are copied into the list this class owns, so parseJson removing empty
		// classes never changes the caller's list.
		this.vehicleClasses.clear();
		this.vehicleClasses.addAll(vehicleClasses);
	}
										
	/**
	 * Gets the list of vehicles
	 * @return The list of vehicles
	 */
	public ArrayList<Vehicle> getVehicles() {
		return this.vehicles;
	}

	
	/**
	 * Gets the list of types of vehicles
	 * @return The types to populate the type filter
	 */
	public ArrayList<Item> getTypes() {
		return this.types;
	}
	
	@Override
	public void execute() {
		// Rebuilt on each call, so changing the id between calls works. Id 42 gives partialUrl +
		// "/42", and -1 adds nothing.
		this.url = this.partialUrl + (this.singleVehicleId != -1 ? "/" + this.singleVehicleId : "");
		// list request for all vehicles, single request when a vehicle id is set
		this.method = this.singleVehicleId == -1 ? GETARRAY : GET;
		super.execute();
	}

	@Override
	protected void parseJson(JSONObject json) {
		// Fresh lists on every parse, so lists returned earlier keep their old contents. A failed
		// parse leaves both lists empty.
		this.vehicles = new ArrayList<Vehicle>();
		this.types = new ArrayList<Item>();
		
		if (json != null) {
			try {
				// In list mode the response holds a "results" array. Otherwise the object itself
				// is one vehicle and no class filtering or types are built.
				if (this.method == GETARRAY) {
					// empty current vehicle list from all vehicle types
					for (VehicleClass vehicleClass : this.vehicleClasses)
						vehicleClass.getVehicles().clear();
					JSONArray results = json.getJSONArray("results");
					if (results != null) {
						for (int i = 0; i < results.length(); i++) {
							// A broken entry is logged and skipped so the rest of the response is
							// still read.
							try {
								Vehicle vehicle = this.getVehicle(results.getJSONObject(i));
								// Only the first class with a matching id gets the vehicle. A
								// vehicle whose class id matches no class is left out of both
								// lists.
								for (VehicleClass vehicleClass : this.vehicleClasses) {
									if (vehicle.getIdVehicleClass() == vehicleClass.getId()) {
										vehicleClass.addVehicle(vehicle);
										this.vehicles.add(vehicle);
										break;
									}
								}
							} catch (Exception e) { e.printStackTrace(); }
						}
						// Walked backwards so remove(i) does not shift entries not yet visited. A
						// removed class stays gone on later parses until setVehicleClasses is
						// called again.
						for (int i = this.vehicleClasses.size() - 1; i >= 0; i--) {
							if (this.vehicleClasses.get(i).getVehicles().size() > 0) {
								// into the types, add each vehicleclass into the filter. set it to true
								final Collator collator = Collator.getInstance(new Locale(context.getString(R.string.locale)));
								// Each class's vehicles are ordered by license plate with a
								// collator for the configured locale.
								Collections.sort(this.vehicleClasses.get(i).getVehicles(), new Comparator<Vehicle>() {
									@Override
									public int compare(Vehicle object1, Vehicle object2) {
										return collator.compare(object1.getLicensePlate(), object2.getLicensePlate());
									}
								});		
								// Types are added in reverse class order here, which does not
								// matter because they are sorted by name right after.
								this.types.add(new Item(this.vehicleClasses.get(i).getId(), this.vehicleClasses.get(i).getName(), true));
							}
							else this.vehicleClasses.remove(i);
						}
						final Collator collator = Collator.getInstance(new Locale(context.getString(R.string.locale)));
						Collections.sort(this.types, new Comparator<Item>() {
							@Override
							public int compare(Item object1, Item object2) {
								return collator.compare(object1.getName(), object2.getName());
							}
						});		
						// Inserted after the sort so the all-vehicles entry, id -1, always stays
						// at index 0.
						this.types.add(0, new Item(-1, Translations.getText(context, R.string.all_vehicles, R.string.key_all_vehicles), true));
					}
				}
				else this.vehicles.add(this.getVehicle(json));
			}
			catch (Exception e) { this.success = false; }
		}
		else this.success = false;
	}
	
	/**
	 * Only keys present in the object are set. Absent keys leave the Vehicle defaults in place.
	 */
	private Vehicle getVehicle(JSONObject json) {
		Vehicle vehicle = new Vehicle();
		if (json.has("id"))
			vehicle.setId(this.getJInt(json, "id"));
		if (json.has("licensePlate"))
			vehicle.setLicensePlate(this.getJString(json, "licensePlate"));
		if (json.has("driverName"))
			vehicle.setDriverName(this.getJString(json, "driverName"));
		if (json.has("driverPhoneNumber"))
			vehicle.setDriverPhoneNumber(this.getJString(json, "driverPhoneNumber"));
		if (json.has("currentSpeed"))
			vehicle.setSpeed(this.getJDouble(json, "currentSpeed"));
		if (json.has("currentDirection"))
			vehicle.setDirection(this.getJDouble(json, "currentDirection"));
		if (json.has("classId"))
			vehicle.setIdVehicleClass(this.getJInt(json, "classId"));
		// A missing isOnTrip also marks the device as not OK. When it is present, the device flag
		// is not touched here.
		if (json.has("isOnTrip"))
			vehicle.setIsOnTrip(this.getJBoolean(json, "isOnTrip"));
		else vehicle.setIsDeviceOk(false);
		if (json.has("lastCommunication"))
			vehicle.setDtRealLastReg(this.getJCalendar(json, "lastCommunication"));
		if (json.has("lastTripStartTime"))
			vehicle.setTripStartTS(this.getJCalendar(json, "lastTripStartTime"));
		if (json.has("lastTripStartAddress"))
			vehicle.setTripStartPlace(this.getJString(json, "lastTripStartAddress"));
		if (json.has("lastTripEndTime"))
			vehicle.setTripEndTS(this.getJCalendar(json, "lastTripEndTime"));
		if (json.has("lastTripEndAddress"))
			vehicle.setTripEndPlace(this.getJString(json, "lastTripEndAddress"));
		if (json.has("lastValidGPS"))
			vehicle.setDtLastValidGPS(this.getJCalendar(json, "lastValidGPS"));
		if (json.has("latitude"))
			vehicle.setLatitude(this.getJDouble(json, "latitude"));
		if (json.has("longitude"))
			vehicle.setLongitude(this.getJDouble(json, "longitude"));
		if (json.has("stopDuration"))
			vehicle.setStopDuration(this.getJInt(json, "stopDuration"));
		if (json.has("beginningOfDay"))
			vehicle.setBeginningOfDay(this.getJCalendar(json, "beginningOfDay"));
		if (json.has("totalTrips"))
			vehicle.setNumTrips(this.getJInt(json, "totalTrips"));
		if (json.has("totalMileage"))
			vehicle.setTotalMileage(this.getJInt(json, "totalMileage"));
		if (json.has("odometer"))
			vehicle.setOdometer(this.getJDouble(json, "odometer"));
		if (json.has("manufacturer"))
			vehicle.setManufacturer(this.getJString(json, "manufacturer"));
		if (json.has("model"))
			vehicle.setModel(this.getJString(json, "model"));
		if (json.has("year"))
			vehicle.setModelYear(this.getJInt(json, "year"));
		if (json.has("averageConsumption"))
			vehicle.setAverageConsumption(this.getJDouble(json, "averageConsumption"));
		if (json.has("driverPhotoURL"))
			vehicle.setDriverPhotoURL(this.getJString(json, "driverPhotoURL"));
		if (json.has("hasImmob"))
			vehicle.setHasImmob(this.getJBoolean(json, "hasImmob"));
		if (json.has("immobEvent"))
			vehicle.setImmobEvent(this.getJInt(json, "immobEvent"));
		if (json.has("assetId"))
			vehicle.setIdAsset(this.getJInt(json, "assetId"));
		return vehicle;
	}
}
