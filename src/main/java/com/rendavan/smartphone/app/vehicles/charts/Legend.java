package com.rendavan.smartphone.app.vehicles.charts;

/**
 * One legend entry of a chart: the colour resource of its square and its label.
 */
public class Legend {
	private int color;
	private String label;

	public Legend(int color, String label) {
		this.color = color;
		this.label = label;
	}

	public int getColor() {
		return color;
	}

	public String getLabel() {
		return label;
	}
}
