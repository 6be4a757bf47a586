/*
 * Labels the left-axis values of the analog, composite and weight charts by passing each float to
 * Utils.formatValue with 2.
 */
package com.rendavan.smartphone.app.vehicles.charts;

import android.content.Context;

import com.rendavan.smartphone.common.utils.Utils;
import com.github.mikephil.charting.utils.ValueFormatter;

public class FormatterAnalog implements ValueFormatter {
	FormatterAnalog(Context context) {
	}

	@Override
	public String getFormattedValue(float value) {
		return Utils.formatValue(value, 2);
	}
}
