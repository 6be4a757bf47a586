/*
 * Returns an empty string for every value, so the tachograph chart's left axis shows no label
 * text.
 */
package com.rendavan.smartphone.app.vehicles.charts;

import com.github.mikephil.charting.utils.ValueFormatter;

public class FormatterTachograph implements ValueFormatter {
	private String[] labels;

	FormatterTachograph(String[] labels) {
		this.labels = labels;
	}

	@Override
	public String getFormattedValue(float value) {
		return "";
	}

}
