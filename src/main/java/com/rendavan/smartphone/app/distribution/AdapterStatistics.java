/*
 * Turns a list of Statistic items into rows that show a place name, vehicle count and mileage on
 * alternating backgrounds. In country mode, the default, rows show flags and can be clicked; in
 * district mode they show district rows and clicks are disabled. Rows are recycled through a
 * ViewHolder kept in each view's tag. Mileage is converted to the unit stored in the shared
 * preferences.
 */
package com.rendavan.smartphone.app.distribution;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendavan.smartphone.R;
import com.rendavan.smartphone.common.utils.Translations;
import com.rendavan.smartphone.common.utils.Utils;
import com.rendavan.smartphone.data.Statistic;

import java.util.ArrayList;

/**
 * 
 * Adapter to display the statistics on the list
 * 
 */
public class AdapterStatistics extends BaseAdapter {

	private Context context;

	private LayoutInflater mInflater;

	private ArrayList<Statistic> statistics;

	private SharedPreferences sharedPreferences;

	/**
	 * True for the country list; it decides both whether flags are shown and whether rows are
	 * enabled.
	 */
	private boolean isCountry;

	AdapterStatistics(Context context, boolean isCountry) {
		this.context = context;
		this.isCountry = isCountry;
		mInflater = LayoutInflater.from(context);
		statistics = new ArrayList<Statistic>();
		sharedPreferences = context.getSharedPreferences("rendavan", Context.MODE_PRIVATE);
		sharedPreferences = context.getSharedPreferences("rendavan", Context.MODE_PRIVATE);
	}

	AdapterStatistics(Context context) {
		this(context, true);
	}

	/**
	 * Only swaps the backing list; callers must call notifyDataSetChanged or set the adapter
	 * afterwards for the rows to change.
	 */
	public void setItems(ArrayList<Statistic> statistics) {
		this.statistics = statistics;
	}

	@Override
	public int getCount() {
		return statistics.size();
	}

	@Override
	public Statistic getItem(int id) {
		return statistics.get(id);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public boolean isEnabled(int position) {
		// Disables every row in district mode, so the list ignores clicks there.
		return isCountry;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.statistics_row_statistic, parent, false);

			holder = new ViewHolder();
			holder.layoutMain = (LinearLayout) convertView.findViewById(R.id.row_statistic_main_layout);
			holder.imgFlag = (ImageView) convertView.findViewById(R.id.row_statistic_flag);
			holder.fieldCountry = (TextView) convertView.findViewById(R.id.row_statistic_field_country);
			holder.fieldNumberVehicles = (TextView) convertView.findViewById(R.id.row_statistic_field_number_vehicles);
			holder.fieldMileage = (TextView) convertView.findViewById(R.id.row_statistic_field_mileage);

			// Labels are translated only when a row is inflated, since recycled rows keep them.
			Translations.setTextViewLabel((TextView) convertView.findViewById(R.id.row_statistic_label_number_vehicles),
					context.getString(R.string.key_number_vehicles));
			Translations.setTextViewLabel((TextView) convertView.findViewById(R.id.row_statistic_label_mileage),
					context.getString(R.string.key_mileage));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		try {
			Statistic statistic = getItem(position);
			// Position 0 gets the even cell, 1 the odd one, and 2 the even one again.
			Utils.setViewBackgroundWithoutResettingPadding(holder.layoutMain,
					(position % 2 == 0) ? R.drawable.cell_even : R.drawable.cell_odd);
			if (isCountry) {
				holder.imgFlag.setImageResource(statistic.getFlag());
				holder.fieldCountry.setText(statistic.getCountry());
			} else
				holder.fieldCountry.setText(statistic.getDistrict());
			// This sets the name that ends up shown, replacing the text set above: the country
			// when the district is "-", otherwise the district.
			holder.fieldCountry.setText((statistic.getDistrict().equals("-")) ? statistic
					.getCountry() : statistic.getDistrict());
			// A count of 12 shows "12"; zero or a negative count shows "-".
			holder.fieldNumberVehicles.setText((statistic.getVehicles() > 0) ? String.valueOf(statistic
					.getVehicles()) : "-");
			// Positive mileage is converted using the "mileage-speed-units" preference, which
			// defaults to "M"; zero or less shows "-".
			holder.fieldMileage.setText(statistic.getMileage() > 0 ? Utils.convertMileageUnits(statistic.getMileage(),
					sharedPreferences.getString("mileage-speed-units", "M")) : "-");
		} catch (Exception e) {
			// Any failure while filling the row is only logged, and the row is still returned with
			// whatever was set.
			e.printStackTrace();
		}
		return convertView;
	}

	static class ViewHolder {
		LinearLayout layoutMain;
		ImageView imgFlag;
		TextView fieldCountry;
		TextView fieldNumberVehicles;
		TextView fieldMileage;
	}
}
