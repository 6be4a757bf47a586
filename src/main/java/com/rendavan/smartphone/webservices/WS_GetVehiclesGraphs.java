/*
 * Requests one day of a vehicle's chart data from the web service and turns the JSON reply into a
 * list of Chart objects, one per entry in the digital, analog, canbus, fuel, adBlue and weight
 * arrays. parseJson runs one fetch method per section, and each of these builds a chart with
 * addNewChart, which seeds a zero point at midnight. Each fetch method then appends the samples
 * and adds one-minute filler points across gaps. Digital and canbus charts repeat the previous
 * value in gaps and then get per-run start and end times from setStartStop, while analog, fuel and
 * weight fillers blend neighbouring values. In count-only mode the samples are not read, so each
 * chart keeps only its seed point and header data.
 */
package com.rendavan.smartphone.webservices;

import android.content.Context;

import com.rendavan.smartphone.R;
import com.rendavan.smartphone.app.vehicles.charts.Chart;
import com.rendavan.smartphone.app.vehicles.charts.Data;
import com.rendavan.smartphone.common.utils.Translations;
import com.rendavan.smartphone.common.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class WS_GetVehiclesGraphs extends WS_GetVehiclesServices{

	/**
	 * Builds the POST endpoint by formatting the vehicle id into a resource path; the chart list
	 * starts empty, so getCharts returns a list even before any reply is parsed.
	 */
	protected WS_GetVehiclesGraphs(Context c, int idVehicle, boolean speed_only){
		super(c);
		this.url = c.getString(R.string.ws_path) + String.format(c.getResources().getString(R.string.ws_get_vehicles_chart), idVehicle);
		this.method = POST;
		charts = new ArrayList<Chart>();
		count_only = false;
		only_speed = speed_only;
	}

	/**
	 * Variant for background counting: no loading indicator, and with count_only true each chart
	 * is created without its samples.
	 */
	protected WS_GetVehiclesGraphs(Context c, int idVehicle, boolean speed_only, boolean count_only){
		this(c, idVehicle, speed_only);
		this.show_loading = false;
		this.count_only = count_only;
	}
	
	/**
	 * Returns the list held in the field; parseJson swaps in a new list on each call, so a list
	 * fetched earlier keeps the previous results.
	 */
	public ArrayList<Chart> getCharts() {
		return charts;
	}

	@Override
	public void setDateFrom(long date_value) {
		super.setDateFrom(date_value);
		super.setDateTo(date_value);
	}
	
	@Override
	protected JSONObject setJBody(){
		JSONObject body = super.setJBody();

		try {
			// The flag is sent as the string "true" or "false", not as a JSON boolean; a
			// JSONException here is ignored and the body goes out without it.
			body.put("onlySpeed", String.valueOf(only_speed));
		} catch (JSONException e) {}

		return body;
	}

	@Override
	protected void parseJson(JSONObject json){
		// A fresh list on every parse, so a repeated call does not append to the previous charts.
		charts = new ArrayList<Chart>();
		if (json != null) {
			try {
				
				// The call order fixes the order of charts in the list: digital, analog, canbus,
				// fuel, adBlue, weight. A missing section skips only that section, since each
				// fetch method catches its own JSONException.
				fetchDigitalData(json);
				
				fetchGraphData(json, "analog");
				fetchTachographData(json);
				fetchFuelData(json);
				fetchGraphData(json, "adBlue");
				fetchWeightData(json);
				
			} catch (Exception e) {
				// Only exceptions that escape the fetch methods reach here; errors on a single
				// chart or sample are printed and skipped, so a partial result can leave success
				// untouched.
				success = false;
			}
		} else {
			success = false;
		}
	}
	
	/** DIGITAL DATA */
	private void fetchDigitalData(JSONObject json) {
		try{
			// A missing "digital" array throws JSONException, caught at the end of this method, so
			// no digital charts are added.
			JSONArray canbusJGraphs = json.getJSONArray("digital");
			if (canbusJGraphs != null){
				for (int i=0; i<canbusJGraphs.length(); i++){
					try{
						Chart c = addNewChart("digital", canbusJGraphs.getJSONObject(i));
						// lastDate is the next minute slot to fill, starting one minute after the
						// midnight seed; lastData is the value the fillers repeat, starting from
						// the seed's 0 and inverted to 1 for Door1 so the first gap matches the
						// inverted samples.
						long lastDate = c.getValues().get(0).getTimestamp().getTimeInMillis()+60000;
						double lastData = c.getValues().get(0).getValue();
						if(c.getKey().equals("Door1")) {
							if(lastData == 0)
								lastData = 1;
							else
								lastData = 0;
						}
						
						if (!count_only){
							JSONArray digitalJData = canbusJGraphs.getJSONObject(i).getJSONArray("data");
							if (digitalJData != null){
								for (int j=0; j<digitalJData.length(); j++){
									try {
										Data d = new Data();
										//Timestamp
										d.setTimestamp(getJCalendar(digitalJData.getJSONObject(j), "timestamp"));
										// Booleans map to 1 or 0; Door1 is then flipped so its
										// chart shows the inverse state.
										d.setValue(getJBoolean(digitalJData.getJSONObject(j), "value").booleanValue()?1:0 );
										
										if(c.getKey().equals("Door1")) d.setValue(d.getValue()==0?1:0);
										
										// While the next minute slot lies before this sample, a
										// filler carrying the previous value is made for it.
										// Example: seed at 00:00 and a sample at 00:03:30 give
										// lastDate 00:01 and fillers at 00:01 and 00:02; the 00:03
										// slot is skipped because it shares the sample's minute.
										if(c.getValues().size() > 0 && lastDate > 0)
											while(lastDate < d.getTimestamp().getTimeInMillis()) {
												// Create Object From Last item
												Calendar tmp = new GregorianCalendar( TimeZone.getTimeZone(sharedPreferences.getString("timezone","Europe/Lisbon")));
												tmp.setTimeInMillis(lastDate);
												Data n = new Data();
												n.setTimestamp(tmp);
												n.setValue(lastData);
												// A filler is skipped when it falls in the same
												// minute as the last stored point or the incoming
												// sample.
												if(tmp.getTimeInMillis() / 60000 != c.getValues().get(c.getValues().size()-1).getTimestamp().getTimeInMillis() / 60000 &&
												   tmp.getTimeInMillis() / 60000 != d.getTimestamp().getTimeInMillis() / 60000) {
													c.addtValue(n);
												}
												lastDate += 60000; // Adiciona 1 minuto
											}
										
										c.addtValue(d);
										// The next gap starts one minute after this sample and
										// repeats its value, which gives a step-shaped series.
										lastDate = d.getTimestamp().getTimeInMillis()+60000;
										lastData = d.getValue();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
							// Runs only after all samples and fillers are in place, since it scans
							// the whole list for runs of equal values.
							setStartStop(c);
						}
						// Added even in count-only mode, when it holds only the seed point.
						charts.add(c);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (JSONException e) {}
	}

	/** CANBUS DATA - TACHOGRAPHS */
	private void fetchTachographData(JSONObject json) {
		try{
			// Same flow as the digital charts, but values are integers clamped to at least 0, and
			// the gap before the first sample is filled with 7 rather than the seed value.
			JSONArray canbusJGraphs = json.getJSONArray("canbus");
			if (canbusJGraphs != null){
				for (int i=0; i<canbusJGraphs.length(); i++){
					try{
						Chart c = addNewChart("canbus", canbusJGraphs.getJSONObject(i));
						long lastDate = c.getValues().get(0).getTimestamp().getTimeInMillis()+60000;
						double lastData = 7;
						
						if (!count_only){
							JSONArray canbusJData = canbusJGraphs.getJSONObject(i).getJSONArray("data");
							if (canbusJData != null){
								for (int j=0; j<canbusJData.length(); j++){
									try {
										Data d = new Data();
										//Timestamp
										d.setTimestamp(getJCalendar(canbusJData.getJSONObject(j), "timestamp"));
										d.setValue(Math.max(0,getJInt(canbusJData.getJSONObject(j), "value")));
										if(c.getValues().size() > 0 && lastDate > 0)
											while(lastDate < d.getTimestamp().getTimeInMillis()) {
												// Create Object From Last item
												Calendar tmp = new GregorianCalendar( TimeZone.getTimeZone(sharedPreferences.getString("timezone","Europe/Lisbon")));
												tmp.setTimeInMillis(lastDate);
												Data n = new Data();
												n.setTimestamp(tmp);
												n.setValue(lastData);
												if(tmp.getTimeInMillis() / 60000 != c.getValues().get(c.getValues().size()-1).getTimestamp().getTimeInMillis() / 60000 &&
												   tmp.getTimeInMillis() / 60000 != d.getTimestamp().getTimeInMillis() / 60000) {
													c.addtValue(n);
												}
												lastDate += 60000; // Adic. 1 min
											}
										
										c.addtValue(d);
										lastDate = d.getTimestamp().getTimeInMillis()+60000;
										lastData = d.getValue();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
							// As with digital charts, each point gets the start and end of its run
							// of equal values.
							setStartStop(c);
						}
						charts.add(c);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (JSONException e) {}
	}
	
	/** ANALOGUE AND ADBLUE DATA */
	private void fetchGraphData(JSONObject json, String dataTag) {
		// Serves both the "analog" and "adBlue" sections; both produce charts of type "analog",
		// told apart only by key.
		try{
			JSONArray jGraphs = json.getJSONArray(dataTag);
			if (jGraphs != null){
				for (int i=0; i<jGraphs.length(); i++){
					try{
						Chart c = addNewChart("analog", jGraphs.getJSONObject(i));
						long lastDate = c.getValues().get(0).getTimestamp().getTimeInMillis()+60000;
						if (!count_only){
							JSONArray jData = jGraphs.getJSONObject(i).getJSONArray("data");
							if (jData != null){
								for (int j=0; j<jData.length(); j++){
									try {
										Data d = new Data();
										//Timestamp
										d.setTimestamp(getJCalendar(jData.getJSONObject(j), "timestamp"));
										// Speed is converted with the "mileage-speed-units"
										// preference (default "M"); a chart keyed Weight reads the
										// "weight" field instead of "value"; all others take
										// "value" as is.
										if(c.getKey().equals("Speed")) {
											d.setValue(	Utils.convertSpeed(	getJDouble(jData.getJSONObject(j), "value"), 
													sharedPreferences.getString("mileage-speed-units", "M")	));
										}
										else if(c.getKey().equals("Weight")) {
											d.setValue(	getJDouble(jData.getJSONObject(j), "weight")	);
										}
										else{
											d.setValue(	getJDouble(jData.getJSONObject(j), "value")	);
										}
										// Each filler is the mean of the incoming sample and the
										// last stored point, which after the first filler is the
										// previous filler; a zero on either side gives 0. Example:
										// stored 10 at 00:00 and a sample of 20 at 00:03 give
										// fillers 15 and 17.5. The first gap after midnight is all
										// zeros because the seed is 0.
										if(c.getValues().size() > 0 && lastDate > 0)
										while(lastDate < d.getTimestamp().getTimeInMillis()) {
											// Create Object From Last item
											Calendar tmp = new GregorianCalendar( TimeZone.getTimeZone(sharedPreferences.getString("timezone","Europe/Lisbon")));
											tmp.setTimeInMillis(lastDate);
											Data n = new Data();
											n.setTimestamp(tmp);
											// Check Last Value
											if(d.getValue() == 0 || c.getValues().get(c.getValues().size()-1).getValue() == 0)
												n.setValue(0);
											else
												n.setValue((d.getValue() + c.getValues().get(c.getValues().size()-1).getValue())/2);
											// Same minute rule as in the other charts: a filler is
											// never added in the minute of the point before it or
											// of the incoming sample.
											if(tmp.getTimeInMillis() / 60000 != c.getValues().get(c.getValues().size()-1).getTimestamp().getTimeInMillis() / 60000 &&
					 						   tmp.getTimeInMillis() / 60000 != d.getTimestamp().getTimeInMillis() / 60000) {
												c.addtValue(n);
											}
											lastDate += 60000; // Adic. 1 min
										}
										
										c.addtValue(d);
										// No lastData and no setStartStop here, since fillers are
										// averaged rather than repeated.
										lastDate = d.getTimestamp().getTimeInMillis()+60000;
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
						charts.add(c);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (JSONException e) {}
	}
	
	private void fetchFuelData(JSONObject json) {
		try{
			// A missing "fuel" array skips fuel charts.
			JSONArray jGraphs = json.getJSONArray("fuel");
			
			if (jGraphs != null){
				for (int i=0; i<jGraphs.length(); i++){
					try{
						Chart c = addNewChart("fuel", jGraphs.getJSONObject(i));
						// Define Legends when Needed
						c.setLabel(0, getJString(jGraphs.getJSONObject(i), "value1Description") );
						c.setLabel(1, getJString(jGraphs.getJSONObject(i), "value2Description"));
						c.setLabel(2, getJString(jGraphs.getJSONObject(i), "value3Description"));
						long lastDate = c.getValues().get(0).getTimestamp().getTimeInMillis()+60000;
						
						if (!count_only){
							JSONArray jData = jGraphs.getJSONObject(i).getJSONArray("data");
							if (jData != null){
								for (int j=0; j<jData.length(); j++){
									try {
										Data d = new Data();
										//Timestamp
										d.setTimestamp(getJCalendar(jData.getJSONObject(j), "timestamp"));
										// Each sensor value, the tank total and the CAN bus level
										// are converted with the "fuel-units" preference (default
										// "1").
										d.setValue( Utils.convertFuel(	getJDouble(jData.getJSONObject(j), "value1"),
												sharedPreferences.getString("fuel-units", "1")));
										d.setValue2( Utils.convertFuel(	getJDouble(jData.getJSONObject(j), "value2"),
												sharedPreferences.getString("fuel-units", "1")	));
										d.setValue3( Utils.convertFuel( getJDouble(jData.getJSONObject(j), "value3"),
												sharedPreferences.getString("fuel-units", "1")	));
										d.setFuelTank(Utils.convertFuel(	getJDouble(jData.getJSONObject(j), "total"),
												sharedPreferences.getString("fuel-units", "1")		));
										d.setCanbusLevel(Utils.convertFuel(getJDouble(jData.getJSONObject(j), "canbusLevel"),
												sharedPreferences.getString("fuel-units", "1")));
										if(c.getValues().size() > 0 && lastDate > 0)
											while(lastDate < d.getTimestamp().getTimeInMillis()) {
												// Create Object From Last item
												Calendar tmp = new GregorianCalendar( TimeZone.getTimeZone(sharedPreferences.getString("timezone","Europe/Lisbon")));
												tmp.setTimeInMillis(lastDate);
												Data n = new Data();
												
												n.setTimestamp(tmp);
												// Average each sensor, the CAN bus level and the tank with the previous item
												if(d.getValue() > 0 && c.getValues().get(c.getValues().size()-1).getValue() > 0)
													n.setValue((d.getValue() + c.getValues().get(c.getValues().size()-1).getValue())/2.0);
												else
													n.setValue(0);
												// Each field is judged on its own: a value not above
												// 0 on either side, negatives included, gives 0, so
												// one sensor can be averaged while another drops to
												// 0.
												if(d.getValue2() > 0 && c.getValues().get(c.getValues().size()-1).getValue2() > 0)
													n.setValue2((d.getValue2() + c.getValues().get(c.getValues().size()-1).getValue2())/2.0);
												else
													n.setValue2(0);
												if(d.getValue3() > 0 && c.getValues().get(c.getValues().size()-1).getValue3() > 0)
													n.setValue3((d.getValue3() + c.getValues().get(c.getValues().size()-1).getValue3())/2.0);
												else
													n.setValue3(0);
												if(d.getCanbusLevel() > 0 && c.getValues().get(c.getValues().size()-1).getCanbusLevel() > 0)
													n.setCanbusLevel((d.getCanbusLevel() + c.getValues().get(c.getValues().size()-1).getCanbusLevel())/2.0);
												else
													n.setCanbusLevel(0);
												if(d.getFuelTank() > 0 && c.getValues().get(c.getValues().size()-1).getFuelTank() > 0)
													n.setFuelTank((d.getFuelTank() + c.getValues().get(c.getValues().size()-1).getFuelTank())/2.0);
												else
													n.setFuelTank(0);
												// Set New Data as Long as its not on the same minute of curr or previous
												if(tmp.getTimeInMillis() / 60000 != c.getValues().get(c.getValues().size()-1).getTimestamp().getTimeInMillis() / 60000 &&
						 						   tmp.getTimeInMillis() / 60000 != d.getTimestamp().getTimeInMillis() / 60000) {
													c.addtValue(n);
												}
												lastDate += 60000; // Adic. mais um min
											}
										
										c.addtValue(d);
										lastDate = d.getTimestamp().getTimeInMillis()+60000;
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
						charts.add(c);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (JSONException e) {}
	}

	private void fetchWeightData(JSONObject json) {
		try{
			// A missing "weight" array skips weight charts.
			JSONArray jGraphs = json.getJSONArray("weight");
			if (jGraphs != null){
				for (int i=0; i<jGraphs.length(); i++){
					try{
						Chart c = addNewChart("weight", jGraphs.getJSONObject(i));
						long lastDate = c.getValues().get(0).getTimestamp().getTimeInMillis()+60000;
						
						if (!count_only){
							JSONArray jData = jGraphs.getJSONObject(i).getJSONArray("data");
							if (jData != null){
								//Used for Chart Legend
								boolean hasWeight = false, hasFirstAxle = false, hasSecondAxle = false, 
										hasTrailer = false;
								for (int j=0; j<jData.length(); j++){
									try {
										Data d = new Data();
										//Timestamp
										JSONObject tmp = jData.getJSONObject(j);
										d.setTimestamp(getJCalendar(tmp, "timestamp"));
										// A field counts as present if any sample has the key,
										// whatever its value; these flags later decide which
										// legend entries stay blank.
										if (tmp.has("weight")) hasWeight = true;
										if (tmp.has("firstAxle")) hasFirstAxle = true;
										if (tmp.has("secondAxle")) hasSecondAxle = true;
										if (tmp.has("trailerWeight")) hasTrailer = true;
										
										d.setValue(	getJDouble(tmp, "weight")		);
										d.setFirstAxle(	getJDouble(tmp, "firstAxle")	);
										d.setSecondAxle(	getJDouble(tmp, "secondAxle")	);
										d.setTrailerWeight(	getJDouble(tmp, "trailerWeight")	);
										
										if(c.getValues().size() > 0 && lastDate > 0)
											while(lastDate < d.getTimestamp().getTimeInMillis()) {
												// Create Object From Last item
												Calendar ct = new GregorianCalendar( TimeZone.getTimeZone(sharedPreferences.getString("timezone","Europe/Lisbon")));
												ct.setTimeInMillis(lastDate);
												Data n = new Data();
												n.setTimestamp(ct);
												// As in the fuel charts, each filler field is the
												// mean with the last stored point when both are
												// above 0, else 0.
												n.setValue( d.getValue() > 0 && c.getValues().get(c.getValues().size()-1).getValue() > 0 ? (d.getValue()+ c.getValues().get(c.getValues().size()-1).getValue())/2.0 : 0); 
												n.setFirstAxle( d.getFirstAxle() > 0 && c.getValues().get(c.getValues().size()-1).getFirstAxle() > 0 ? (d.getFirstAxle()+ c.getValues().get(c.getValues().size()-1).getFirstAxle())/2.0 : 0);
												n.setSecondAxle( d.getSecondAxle() > 0 && c.getValues().get(c.getValues().size()-1).getSecondAxle() > 0 ? (d.getSecondAxle()+ c.getValues().get(c.getValues().size()-1).getSecondAxle())/2.0 : 0);
												n.setCanbusLevel( d.getCanbusLevel() > 0 && c.getValues().get(c.getValues().size()-1).getCanbusLevel() > 0 ? (d.getCanbusLevel()+ c.getValues().get(c.getValues().size()-1).getCanbusLevel())/2.0 : 0);
												n.setTrailerWeight( d.getTrailerWeight() > 0 && c.getValues().get(c.getValues().size()-1).getTrailerWeight() > 0 ? (d.getTrailerWeight()+ c.getValues().get(c.getValues().size()-1).getTrailerWeight())/2.0 : 0);
												if(	ct.getTimeInMillis() / 60000 != c.getValues().get(c.getValues().size()-1).getTimestamp().getTimeInMillis() / 60000 &&
													ct.getTimeInMillis() / 60000 != d.getTimestamp().getTimeInMillis() / 60000) {
													
													c.addtValue(n);
												}
												lastDate += 60000; // Adic. 1 min
												
											}
										c.addtValue(d);
										lastDate = d.getTimestamp().getTimeInMillis()+60000;
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								// Labels keep four fixed positions (weight, first axle, second
								// axle, trailer), with an empty string for a field absent from
								// every sample; texts come from Translations.getText with two
								// resource ids each.
								String[] labels = { 
									hasWeight?Translations.getText(context,R.string.weight,R.string.key_weight):"",
									hasFirstAxle?Translations.getText(context,R.string.first_axle,R.string.key_first_axle):"",
									hasSecondAxle?Translations.getText(context,R.string.second_axle,R.string.key_second_axle):"",
									hasTrailer?Translations.getText(context,R.string.trailer_weight,R.string.key_trailer_weight):"" 
								};
								// Set only when samples were read, so a count-only weight chart
								// gets no labels here.
								c.setLabels(labels);
							}
						}
						charts.add(c);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (JSONException e) {}
	}
	
	/**
	 * Creates the chart header: type, key and description. A description wrapped in square
	 * brackets is treated as a translation key and replaced by its text, e.g. "[abc]" is looked up
	 * as "abc".
	 */
	private Chart addNewChart(String type, JSONObject json){
		Chart c = new Chart();
		c.setType(type);
		c.setKey(getJString(json, "key"));
		c.setDescription(getJString(json, "description"));
		if (c.getDescription().startsWith("[") && c.getDescription().endsWith("]"))
			c.setDescription(Translations.getTextString(c.getDescription().substring(1,c.getDescription().length()-1)));
		Data d = new Data();
		
		// Every chart is seeded with a 0 value at midnight of the requested day (today unless
		// setDateFrom gave another) in the stored timezone. This is why the callers'
		// getValues().get(0) never fails, and why gap filling starts at the beginning of the day.
		Calendar z = new GregorianCalendar( TimeZone.getTimeZone(sharedPreferences.getString("timezone","Europe/Lisbon")));
		// If dateFrom is missing or fails to parse, the calendar keeps the current time, so the
		// seed falls on today's midnight.
		try { z.setTime(sdf.parse(dateFrom)); } catch (Exception e) {}
		// Truncation is done in the stored timezone, so a parsed time of 14:25 becomes 00:00 of
		// the day it falls on in that zone.
		z.set(Calendar.HOUR_OF_DAY, 0);
		z.set(Calendar.MINUTE, 0);
		z.set(Calendar.SECOND, 0);
		z.set(Calendar.MILLISECOND, 0);
		d.setTimestamp(z);
		d.setValue(0);
		c.addtValue(d);
		return c;
	}
	
	/**
	 * Gives each point the time span of its run of equal values. The forward pass sets start to
	 * the timestamp of the run's first point; the backward pass sets end to the last point's
	 * timestamp plus one minute. Example: 0 at 00:00, 0 at 00:01 and 1 at 00:02 give the first two
	 * points start 00:00 and end 00:02, and the third start 00:02 and end 00:03.
	 */
	private void setStartStop(Chart c){
		// -1 matches no value from the callers, since digital values are 0 or 1 and canbus values
		// are clamped to 0 or more, so the first point always opens a run.
		double old_value = -1;
		Calendar tmp = new GregorianCalendar( TimeZone.getTimeZone(sharedPreferences.getString("timezone","Europe/Lisbon")));
		for (int i=0; i<c.getValues().size(); i++){
			if (c.getValues().get(i).getValue() != old_value){
				// A new calendar is made only when the value changes; points in the same run are
				// given the same calendar.
				tmp = new GregorianCalendar( TimeZone.getTimeZone(sharedPreferences.getString("timezone","Europe/Lisbon")));
				tmp.setTimeInMillis(c.getValues().get(i).getTimestamp().getTimeInMillis());
			}
			c.getValues().get(i).setStart(tmp);
			old_value = c.getValues().get(i).getValue();
		}
		
		old_value = -1;
		tmp = new GregorianCalendar( TimeZone.getTimeZone(sharedPreferences.getString("timezone","Europe/Lisbon")));
		for (int i=c.getValues().size()-1; i>=0; i--){
			if (c.getValues().get(i).getValue() != old_value){
				tmp = new GregorianCalendar( TimeZone.getTimeZone(sharedPreferences.getString("timezone","Europe/Lisbon")));
				tmp.setTimeInMillis(c.getValues().get(i).getTimestamp().getTimeInMillis());
				// The added minute makes a run end at the start of the minute after its last
				// point.
				tmp.add(Calendar.MINUTE, 1);
			}
			c.getValues().get(i).setEnd(tmp);
			old_value = c.getValues().get(i).getValue();
		}
	}
	/**
	 * Result of the last parse, in the order set by parseJson.
	 */
	private ArrayList<Chart> charts;
	/**
	 * Sent as "onlySpeed" in the request body; it does not change parsing.
	 */
	private boolean only_speed;
	/**
	 * When true, the fetch methods skip the "data" arrays, so each chart holds just its midnight
	 * seed.
	 */
	private boolean count_only;
	
}
