package com.rendavan.smartphone.app.distribution;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendavan.smartphone.R;
import com.rendavan.smartphone.data.Statistic;

/**
 * 
 * Statistics district screen, displays the statistics of each district of a country
 * 
 */
public class StatisticsDistrict extends Statistics {

	public static final String ARG_STATISTIC = "statistic";

	private Statistic statistic;

	/**
	 * Called from Statistics.onCreate before the request is built, so it switches the fetch to the
	 * districts of the passed country.
	 */
	@Override
	protected void init() {

		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getBundleExtra(Intent.EXTRA_INTENT);
			if (bundle != null) {
				statistic = bundle.getParcelable(ARG_STATISTIC);
			}
		}

		// Falls back to an empty country code when no statistic was passed.
		country = (statistic != null ? statistic.getCountryCode() : "");
		type = "District";
		// District mode, so rows show no flag and cannot be tapped.
		adapterStatistics = new AdapterStatistics(this, false);
		((TextView) findViewById(R.id.field_header)).setText(statistic.getCountry());
		((ImageView) findViewById(R.id.flag_header)).setImageResource(statistic.getFlag());
	}

	@Override
	protected void updateLabels() {
		// The header keeps the country's name set in init.
	}
}
