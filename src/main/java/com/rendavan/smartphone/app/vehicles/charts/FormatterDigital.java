/*
 * Labels the digital chart's left axis with the translated OFF text for 0, ON for 1, and an empty
 * string for any other value.
 */
package com.rendavan.smartphone.app.vehicles.charts;

import android.content.Context;

import com.rendavan.smartphone.R;
import com.rendavan.smartphone.common.utils.Translations;
import com.github.mikephil.charting.utils.ValueFormatter;

public class FormatterDigital implements ValueFormatter {
	private String on;
	private String off;
	/**
	 * Both texts are looked up and upper-cased once here, so each label call only compares.
	 */
	FormatterDigital(Context context) {
		on = Translations.getText(context, R.string.on, R.string.key_on).toUpperCase();
		off = Translations.getText(context, R.string.off, R.string.key_off).toUpperCase();
	}

	@Override
	public String getFormattedValue(float value) {
		// Exact comparison, so a tick at 0.5 gets no text.
		return value == 0 ? off : (value == 1 ? on : "");
	}
}
