package com.rendavan.smartphone.app.vehicles.charts;

import com.rendavan.smartphone.common.utils.Utils;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class Data {
	//This class holds one point of chart data and the extra values some chart types need
	private double value;
	private Calendar timestamp;

	//Start and end of the period, from which the duration is computed
	private Calendar start;
	private Calendar end;
	private String duration;

	//If we have canbus that requires more values than one, we keep a double for each one of them;
	//the setters clamp negative values to zero
	private double value2;
	private double value3;
	private double canbusLevel;
	private double fuelTank;

	//That is also needed for those charts that need different values, which specifies how much
	//each axle of your vehicle registers, or even a trailer in your composition of a vehicle
	private double firstAxle;
	private double secondAxle;
	private double trailerWeight;

	/**
	 * Times of -1 ms (one millisecond before the epoch) mark an unset start, end or timestamp.
	 * duration stays "" until setEnd is called.
	 */
	public Data() {
		value = 0.0;
		timestamp = new GregorianCalendar();
		timestamp.setTimeInMillis(-1);
		start = new GregorianCalendar();
		start.setTimeInMillis(-1);
		end = new GregorianCalendar();
		end.setTimeInMillis(-1);
		duration = "";
		value2 = 0.0;
		value3 = 0.0;
		canbusLevel = 0.0;
		fuelTank = 0.0;
		firstAxle = 0.0;
		secondAxle = 0.0;
		trailerWeight = 0.0;
	}

	public double getValue() {
		return value;
	}

	/**
	 * Unlike the other values, value is stored unclamped, so analog charts can plot negatives.
	 */
	public void setValue(double value) {
		this.value = value;
	}

	public Calendar getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Calendar timestamp) {
		this.timestamp = timestamp;
	}

	public Calendar getStart() {
		return start;
	}

	public void setStart(Calendar start) {
		this.start = start;
	}

	public Calendar getEnd() {
		return end;
	}

	public void setEnd(Calendar end) {
		this.end = end;
		// Duration is recomputed only here, so call setStart before setEnd. A later setStart
		// leaves the duration stale.
		setDuration();
	}

	public String getDuration() {
		return duration;
	}

	private void setDuration() {
		// For example, a start of 10:00 and an end of 10:30 give 1,800,000 ms. With the start
		// unset, the result is the end's millis plus 1.
		this.duration = Utils.calculateTimeFromMillisecons(end.getTimeInMillis() - start.getTimeInMillis());
	}

	public double getValue2() {
		return value2;
	}

	public void setValue2(double value2) {
		// Negative inputs are stored as 0. This lets the composite chart's "> 0" check treat them
		// as absent.
		this.value2 = (value2 > 0 ? value2 : 0);
	}

	public double getValue3() {
		return value3;
	}

	public void setValue3(double value3) {
		this.value3 = (value3 > 0 ? value3 : 0);
	}

	public double getCanbusLevel() {
		return canbusLevel;
	}

	public void setCanbusLevel(double canbusLevel) {
		this.canbusLevel = (canbusLevel > 0 ? canbusLevel : 0);
	}

	public double getFuelTank() {
		return fuelTank;
	}

	public void setFuelTank(double fuelTank) {
		this.fuelTank = (fuelTank > 0 ? fuelTank : 0);
	}

	public double getFirstAxle() {
		return firstAxle;
	}

	public void setFirstAxle(double firstAxle) {
		this.firstAxle = (firstAxle > 0 ? firstAxle : 0);
	}

	public double getSecondAxle() {
		return secondAxle;
	}

	public void setSecondAxle(double secondAxle) {
		this.secondAxle = (secondAxle > 0 ? secondAxle : 0);
	}

	public double getTrailerWeight() {
		return trailerWeight;
	}

	public void setTrailerWeight(double trailerWeight) {
		this.trailerWeight = (trailerWeight > 0 ? trailerWeight : 0);
	}

}
