package com.rendavan.smartphone.app.vehicles.charts;

import java.util.ArrayList;

/**
 * One chart of a vehicle's day: its type ("analog", "digital", "canbus", "fuel", "weight"), the
 * data key, the description shown as title, the points, and the series labels some types use.
 */
public class Chart {
	private String type = "";
	private String key = "";
	private String description = "";
	private ArrayList<Data> values = new ArrayList<>();
	private String[] labels = {"", "", "", ""};

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public ArrayList<Data> getValues() {
		return values;
	}

	public void addtValue(Data data) {
		values.add(data);
	}

	public String[] getLabels() {
		return labels;
	}

	public void setLabels(String[] labels) {
		this.labels = labels;
	}

	public String getLabel(int index) {
		return labels[index];
	}

	public void setLabel(int index, String label) {
		labels[index] = label;
	}
}
