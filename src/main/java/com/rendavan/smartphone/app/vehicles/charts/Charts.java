package com.rendavan.smartphone.app.vehicles.charts;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.rendavan.smartphone.R;
import com.rendavan.smartphone.common.utils.Utils;
import com.rendavan.smartphone.components.views.FlowLayout;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ValueFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

public class Charts {

	/**
	 * One icon per tachograph state value, in the same order as getColorsTacograph. The marker
	 * indexes both arrays by the same state, so both must keep eight entries in matching order.
	 */
	private static int[] iconsTacograph = new int[]{
			R.drawable.ic_rest,
			R.drawable.ic_driver_available,
			R.drawable.ic_work,
			R.drawable.ic_drive,
			R.drawable.ic_empty,
			R.drawable.ic_empty,
			R.drawable.ic_not_available,
			R.drawable.ic_not_available
	};

	/*
		ANALOG CHART
	 */

	/**
	 *
	 * This function constructs a single-line chart graph.
	 *
	 * @param context : The context of the application, used to read resources and preferences.
	 * @param chart : The chart data: its key and its values.
	 * @param combinedChart : The canvas in which we will construct the chart.
	 *
	 * Retrieves the units specific for each canbus key, and then uses the MPChart library to build the chart.
	 *
	 */
	public static void setAnalogChart(Context context, Chart chart, CombinedChart combinedChart) {
		// Keys not listed here keep an empty unit, so the marker shows the bare number.
		String units = "";
		switch (chart.getKey()) {
			case "EngineTemperature":
			case "Tp1":
			case "Tp2":
			case "Tp3":
				units = "ºC";
				break;
			case "Speed":
				// Only the stored value "I" selects mph. The default "M" and any other value give
				// km/h.
				SharedPreferences settings = context.getSharedPreferences("rendavan", Context.MODE_PRIVATE);
				String mileageUnits = settings.getString("mileage-speed-units", "M");
				units = mileageUnits.equals("I") ? "mph" : "km/h";
				break;
			case "EngineSpeed":
				units = "RPM";
				break;
			case "Weight":
				units = "Kg";
				break;
			case "AdBlueLevel":
				units = "%";
				break;
		}
		//Configure all properties for our combined chart
		setCombinedChart(context, combinedChart);
		//Put a MarkerView in our chart with the units
		combinedChart.setMarkerView(new MarkerAnalog(context, R.layout.marker_analog, units));
		// A single negative sample is enough to let the left axis go below zero. Otherwise the
		// axis is pinned at zero.
		boolean startAtZero = true;
		for(Data data : chart.getValues()) {
			if(data.getValue() < 0) {
				startAtZero = false;
				break;
			}
		}
		//Format our axis and configure them to put some restrictions on our graph
		setAxis(context, combinedChart, 5, 0, new FormatterAnalog(context), startAtZero);
		//Pass the values we need and the color of our line depending on the chart's type
		combinedChart.setData(setAnalogValues(context, chart.getValues(), chart.getKey().equals("Weight")? R.color.blue_dark : R.color.blue));
		//Notify the Combined chart that we made some changes to the dataset and invalidate it.
		finalizeCombinedChart(combinedChart);
	}

	//Set properties, customize the UI, remove / add stuff acording to our needs
	private static void setCombinedChart(Context context, CombinedChart combinedChart) {
		combinedChart.setDescription("");
		combinedChart.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
		combinedChart.setDrawGridBackground(false);
		combinedChart.setHighlightEnabled(true);
		combinedChart.setTouchEnabled(true);
		combinedChart.setDragEnabled(true);
		combinedChart.setScaleEnabled(true);
		combinedChart.setPinchZoom(true);
		combinedChart.setDoubleTapToZoomEnabled(false);
		combinedChart.getLegend().setEnabled(false);
		//this is needed to stop the vertical zoom
		combinedChart.setScaleYEnabled(false);
		// Adds 25 of extra space above and below the plot area.
		combinedChart.setExtraBottomOffset(25);
		combinedChart.setExtraTopOffset(25);
	}

	//Make the changes we made to our dataset 'appear', animate our chart and update its views
	private static void finalizeCombinedChart(CombinedChart combinedChart) {
		// The chart must be notified before it is invalidated, so the redraw uses the new data.
		// The x animation runs for 1000 ms.
		combinedChart.notifyDataSetChanged();
		combinedChart.invalidate();
		combinedChart.animateX(1000);
	}

	/**
	 *
	 * @param context : The context of the application, used to read resources.
	 * @param combinedChart : The CombinedChart in which the axis will be built
	 * @param labelCount : The number of labels we want to add to the left axis; ignored when not positive.
	 * @param axisMaxValue : The max value of the left axis; ignored when not positive.
	 * @param valueFormatter : The formatter that turns the left axis values into labels.
	 * @param startAtZero : Whether the left axis starts at zero, used when the data has no negative numbers.
	 *
	 */
	private static void setAxis(Context context, CombinedChart combinedChart, int labelCount, int axisMaxValue, ValueFormatter valueFormatter, boolean startAtZero) {
		XAxis xAxis = combinedChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setDrawGridLines(false);
		xAxis.setDrawAxisLine(true);
		xAxis.setGridColor(context.getResources().getColor(R.color.blue_dark_60));
		xAxis.setAxisLineColor(context.getResources().getColor(R.color.blue));
		xAxis.setGridColor(context.getResources().getColor(R.color.blue_dark_60));
		xAxis.setTextColor(context.getResources().getColor(R.color.blue_dark_60));
		YAxis leftAxis = combinedChart.getAxisLeft();
		// Callers pass 0 for the label count or the max to keep the library's own choice. Only
		// positive values override it.
		if (labelCount > 0)
			leftAxis.setLabelCount(labelCount);
		if (axisMaxValue > 0)
			leftAxis.setAxisMaxValue(axisMaxValue);
		leftAxis.setStartAtZero(startAtZero);
		leftAxis.setGridColor(context.getResources().getColor(R.color.blue_dark_60));
		leftAxis.setTextColor(context.getResources().getColor(R.color.blue_dark_60));
		leftAxis.setAxisLineColor(context.getResources().getColor(R.color.blue));
		leftAxis.setValueFormatter(valueFormatter);
		YAxis rightAxis = combinedChart.getAxisRight();
		rightAxis.setDrawLabels(false);
		rightAxis.setDrawGridLines(false);
		rightAxis.setDrawAxisLine(false);
	}

	//Assembling of the variables that we gathered through our *analog-chart* flow
	private static CombinedData setAnalogValues(Context context, ArrayList<Data> values, int color) {

		//We will be needing the entries that will hold our X value, Y value, and the data object that contains the corresponding data we
		// wish to add to the chart.
		ArrayList<Entry> entries = new ArrayList<Entry>();
		//We also need the labels, which are the formatted timestamps shown along the x axis.
		ArrayList<String> labels = new ArrayList<String>();
		//We need to grab our date format, which is something that we use in any chart type that has a timestamp to them.
		SimpleDateFormat sdf = new SimpleDateFormat(context.getString(R.string.format_hour), Locale.getDefault());
		//We need to grab our TimeZone
		SharedPreferences settings = context.getSharedPreferences("rendavan", Context.MODE_PRIVATE);
		// Labels follow the user's stored timezone, not the device's. An ID that TimeZone does not
		// recognise falls back to GMT.
		String timezone = settings.getString("timezone", "Europe/Lisbon");
		TimeZone tz = TimeZone.getTimeZone(timezone);
		sdf.setTimeZone(tz);
		//Iterating through all of the values, and pass them to our entries and labels, which will be later
		// used in our CombinedChart dataset
		for(int i = 0; i < values.size(); i++) {
			// The label and the entry share index i, so the x position is the sample's place in
			// the list, not its time. The Data object travels with each entry so the marker can
			// read it.
			labels.add(sdf.format(values.get(i).getTimestamp().getTime()));
			entries.add(new Entry((float)values.get(i).getValue(), i, values.get(i)));
		}
		//We create a list of lines, which connect the values in our CombinedData and create the line graph
		ArrayList<LineDataSet> lines = new ArrayList<LineDataSet>();
		lines.add(getLineDataSet(context, entries, color));

		//And put the lines and labels inside our combined data
		CombinedData combinedData = new CombinedData(labels);
		// The line data must use the same label list as the CombinedData, or the x indices would
		// not line up.
		combinedData.setData(new LineData(labels, lines));
		return combinedData;
	}

	/**
	 * Draws only the line itself: no circles and no value text. A highlight shows only as a
	 * vertical red line, with no horizontal one.
	 */
	private static LineDataSet getLineDataSet(Context context, ArrayList<Entry> entries, int color) {
		//Now lets configure our line
		LineDataSet lineDataSet = new LineDataSet(entries, "");
		lineDataSet.setLineWidth(2f);
		lineDataSet.setColor(context.getResources().getColor(color));
		lineDataSet.setHighLightColor(context.getResources().getColor(R.color.red));
		lineDataSet.setDrawHorizontalHighlightIndicator(false);
		lineDataSet.setDrawCircleHole(false);
		lineDataSet.setDrawCircles(false);
		lineDataSet.setDrawValues(false);
		return lineDataSet;
	}

	/*
		DIGITAL CHART
	 */

	public static void setDigitalChart(Context context, Chart chart, CombinedChart combinedChart) {
		setCombinedChart(context, combinedChart);
		combinedChart.setMarkerView(new MarkerDigital(context, R.layout.marker_digital, chart.getDescription()));
		// One label and a max of 1, starting at zero, give a 0..1 axis. FormatterDigital labels 0
		// as OFF and 1 as ON.
		setAxis(context, combinedChart, 1, 1, new FormatterDigital(context), true);
		combinedChart.setData(setDigitalValues(context, chart.getValues()));
		finalizeCombinedChart(combinedChart);
	}

	private static CombinedData setDigitalValues(Context context, ArrayList<Data> values) {
		ArrayList<String> labels = new ArrayList<>();
		ArrayList<BarEntry> entries = new ArrayList<>();
		ArrayList<Entry> linesEntries = new ArrayList<>();
		SimpleDateFormat sdf = new SimpleDateFormat(context.getString(R.string.format_hour), Locale.getDefault());

		SharedPreferences settings = context.getSharedPreferences("rendavan", Context.MODE_PRIVATE);
		String timezone = settings.getString("timezone", "Europe/Lisbon");
		TimeZone tz = TimeZone.getTimeZone(timezone);
		sdf.setTimeZone(tz);
		for(int i = 0; i < values.size(); i++) {
			labels.add(sdf.format(values.get(i).getTimestamp().getTime()));
			entries.add(new BarEntry((float)values.get(i).getValue(), i, values.get(i)));
			// This invisible line sits 2 above each bar and carries the same Data object. For
			// example, a value of 1 plots its line point at 3.
			linesEntries.add(new Entry((float)values.get(i).getValue() + 2f, i, values.get(i)));
		}
		BarDataSet barDataSet = new BarDataSet(entries, "");
		barDataSet.setColor(context.getResources().getColor(R.color.blue));
		// Zero bar spacing makes adjacent samples join into one continuous band. A highlight alpha
		// of 0 keeps a selected bar looking unchanged.
		barDataSet.setBarSpacePercent(0f);
		barDataSet.setHighLightAlpha(0);
		barDataSet.setDrawValues(false);
		ArrayList<BarDataSet> bars = new ArrayList<>();
		bars.add(barDataSet);

		ArrayList<LineDataSet> lines = new ArrayList<>();
		lines.add(getLineDataSet(context, linesEntries, R.color.transparent));

		CombinedData combinedData = new CombinedData(labels);
		combinedData.setData(new BarData(labels, bars));
		combinedData.setData(new LineData(labels, lines));
		return combinedData;
	}

	/*
		TACOGRAPH CHART
	 */

	public static void setTachographChart(Context context, Chart chart, CombinedChart combinedChart, String[] labels, FlowLayout layout) {
		setCombinedChart(context, combinedChart);
		// The marker receives labels, colors and icons that are all indexed by the same tachograph
		// state value.
		combinedChart.setMarkerView(new MarkerTachograph(context, R.layout.marker_tachograph, labels, getColorsTacograph(context), iconsTacograph));
		// A count and max of 0 keep the library defaults. FormatterTachograph returns "", so the
		// left axis shows no text.
		setAxis(context, combinedChart, 0, 0, new FormatterTachograph(labels), true);
		combinedChart.setData(setTachographValues(context, chart.getValues()));
		finalizeCombinedChart(combinedChart);

		ArrayList<Legend> legendList = new ArrayList<>();
		// The legend skips states 4 to 6 and reads labels[7]. The labels array therefore needs at
		// least eight entries, or an ArrayIndexOutOfBoundsException is thrown.
		legendList.add(new Legend(R.color.rest, labels[0]));
		legendList.add(new Legend(R.color.driver_available, labels[1]));
		legendList.add(new Legend(R.color.work, labels[2]));
		legendList.add(new Legend(R.color.drive, labels[3]));
		legendList.add(new Legend(R.color.not_available, labels[7]));
		displayLegend(context, layout, legendList);
	}

	private static CombinedData setTachographValues(Context context, ArrayList<Data> values) {
		ArrayList<String> labels = new ArrayList<>();
		ArrayList<BarEntry> entries = new ArrayList<>();
		ArrayList<Entry> linesEntries = new ArrayList<>();
		SimpleDateFormat sdf = new SimpleDateFormat(context.getString(R.string.format_hour), Locale.getDefault());
		SharedPreferences settings = context.getSharedPreferences("rendavan", Context.MODE_PRIVATE);
		String timezone = settings.getString("timezone", "Europe/Lisbon");
		TimeZone tz = TimeZone.getTimeZone(timezone);
		sdf.setTimeZone(tz);
		for(int i = 0; i < values.size(); i++) {
			labels.add(sdf.format(values.get(i).getTimestamp().getTime()));
			// Each bar is raised by 2, so state 0 still gets a visible bar of height 2. The x
			// value entries.size() equals i, because exactly one entry is added per sample.
			entries.add(new BarEntry((float)values.get(i).getValue() + 2f, entries.size(), values.get(i)));
			linesEntries.add(new Entry((float)values.get(i).getValue() + 2f, i, values.get(i)));
		}
		MyBarDataSet barDataSet = new MyBarDataSet(entries, "");
		// Colors are given in state order, matching iconsTacograph.
		barDataSet.setColors(getColorsTacograph(context));
		barDataSet.setBarSpacePercent(0f);
		barDataSet.setHighLightAlpha(0);
		barDataSet.setDrawValues(false);
		ArrayList<BarDataSet> bars = new ArrayList<>();
		bars.add(barDataSet);

		ArrayList<LineDataSet> lines = new ArrayList<>();
		lines.add(getLineDataSet(context, linesEntries, R.color.transparent));

		CombinedData combinedData = new CombinedData(labels);
		combinedData.setData(new BarData(labels, bars));
		combinedData.setData(new LineData(labels, lines));
		return combinedData;
	}

	/**
	 * A new array is built on each call. Order: rest, available, work, drive, two white, two not
	 * available.
	 */
	private static int[] getColorsTacograph(Context context) {
		return new int[]{
				context.getResources().getColor(R.color.rest),
				context.getResources().getColor(R.color.driver_available),
				context.getResources().getColor(R.color.work),
				context.getResources().getColor(R.color.drive),
				context.getResources().getColor(R.color.white),
				context.getResources().getColor(R.color.white),
				context.getResources().getColor(R.color.not_available),
				context.getResources().getColor(R.color.not_available)
		};
	}

	/*
		ANALOG COMPOSITE CHART
	 */

	public static void setAnalogCompositeChart(Context context, Chart chart, CombinedChart combinedChart, FlowLayout layout, String[] labels) {
		setCombinedChart(context, combinedChart);
		setAxis(context, combinedChart, 0, 0, new FormatterAnalog(context), true);
		combinedChart.setData(setAnalogCompositeValues(context, chart.getValues(), layout, combinedChart, labels));
		finalizeCombinedChart(combinedChart);
	}

	private static CombinedData setAnalogCompositeValues(Context context, ArrayList<Data> values, FlowLayout layout, CombinedChart combinedChart, String[] labels) {
		ArrayList<String> labelsList = new ArrayList<>();
		ArrayList<Entry> value1Entries = new ArrayList<>();
		ArrayList<Entry> value2Entries = new ArrayList<>();
		ArrayList<Entry> value3Entries = new ArrayList<>();
		ArrayList<Entry> fuelTankEntries = new ArrayList<>();
		ArrayList<Entry> canbusEntries = new ArrayList<>();
		SimpleDateFormat sdf = new SimpleDateFormat(context.getString(R.string.format_hour), Locale.getDefault());
		SharedPreferences settings = context.getSharedPreferences("rendavan", Context.MODE_PRIVATE);
		String timezone = settings.getString("timezone", "Europe/Lisbon");
		TimeZone tz = TimeZone.getTimeZone(timezone);
		sdf.setTimeZone(tz);
		boolean hasValue1 = false;
		boolean hasValue2 = false;
		boolean hasValue3 = false;
		boolean hasFuelTank = false;
		boolean hasCanbus = false;
		for(int i = 0; i < values.size(); i++) {
			labelsList.add(sdf.format(values.get(i).getTimestamp().getTime()));
			value1Entries.add(new Entry((float)values.get(i).getValue(), i, values.get(i)));
			value2Entries.add(new Entry((float)values.get(i).getValue2(), i, values.get(i)));
			value3Entries.add(new Entry((float)values.get(i).getValue3(), i, values.get(i)));
			fuelTankEntries.add(new Entry((float)values.get(i).getFuelTank(), i, values.get(i)));
			canbusEntries.add(new Entry((float)values.get(i).getCanbusLevel(), i, values.get(i)));
			// A series counts as present only when some sample is above zero. Data clamps
			// negatives to zero except for value, so an all-zero or all-negative series is dropped
			// from the chart and the legend.
			if(values.get(i).getValue() > 0) hasValue1 = true;
			if(values.get(i).getValue2() > 0) hasValue2 = true;
			if(values.get(i).getValue3() > 0) hasValue3 = true;
			if(values.get(i).getFuelTank() > 0) hasFuelTank = true;
			if(values.get(i).getCanbusLevel() > 0) hasCanbus = true;
		}
		// Fuel units "2" and "3" show G. The default "1" and any other value show L.
		String fuelUnits = settings.getString("fuel-units", "1");
		String units = "L";
		switch(fuelUnits) {
			case "2":
			case "3":
				units = "G";
				break;
		}
		// The marker receives the same presence flags, so it lists only the series that are drawn.
		combinedChart.setMarkerView(new MarkerAnalogComposite(context, R.layout.marker_analog_composite, hasValue1, hasValue2, hasValue3, hasFuelTank, hasCanbus,
				labels, units));

		ArrayList<LineDataSet> lines = new ArrayList<>();
		ArrayList<Legend> legendList = new ArrayList<>();
		// labels is indexed by series: 0 fuel tank, 1 canbus, 2 to 4 value1 to value3. It needs
		// five entries even when a series is absent.
		if(hasFuelTank) {
			lines.add(getLineDataSet(context, fuelTankEntries, R.color.fuel_tank));
			legendList.add(new Legend(R.color.fuel_tank, labels[0]));
		}
		if(hasCanbus) {
			lines.add(getLineDataSet(context, canbusEntries, R.color.canbus_level));
			legendList.add(new Legend(R.color.canbus_level, labels[1]));
		}
		if(hasValue1) {
			lines.add(getLineDataSet(context, value1Entries, R.color.value1));
			legendList.add(new Legend(R.color.value1, labels[2]));
		}
		if(hasValue2) {
			lines.add(getLineDataSet(context, value2Entries, R.color.value2));
			legendList.add(new Legend(R.color.value2, labels[3]));
		}
		if(hasValue3) {
			lines.add(getLineDataSet(context, value3Entries, R.color.value3));
			legendList.add(new Legend(R.color.value3, labels[4]));
		}
		displayLegend(context, layout, legendList);

		// When no series has a positive value, the LineData holds no lines and only the timestamps
		// remain.
		CombinedData combinedData = new CombinedData(labelsList);
		combinedData.setData(new LineData(labelsList, lines));
		return combinedData;
	}

	/*
		WEIGHT CHART
	 */

	public static void setWeightChart(Context context, Chart chart, CombinedChart combinedChart, FlowLayout layout) {
		setCombinedChart(context, combinedChart);
		setAxis(context, combinedChart, 0, 0, new FormatterAnalog(context), true);
		// The axis labels come from the chart itself, not from the caller as in the composite
		// chart.
		combinedChart.setData(setWeightValues(context, chart.getValues(), layout, combinedChart, chart.getLabels()));
		finalizeCombinedChart(combinedChart);
	}

	private static CombinedData setWeightValues(Context context, ArrayList<Data> values, FlowLayout layout, CombinedChart combinedChart, String[] labels) {
		ArrayList<String> labelsList = new ArrayList<>();
		ArrayList<Entry> weightEntries = new ArrayList<>();
		ArrayList<Entry> firstAxleEntries = new ArrayList<>();
		ArrayList<Entry> secondAxleEntries = new ArrayList<>();
		ArrayList<Entry> trailerEntries = new ArrayList<>();
		SimpleDateFormat sdf = new SimpleDateFormat(context.getString(R.string.format_hour), Locale.getDefault());
		SharedPreferences settings = context.getSharedPreferences("rendavan", Context.MODE_PRIVATE);
		String timezone = settings.getString("timezone", "Europe/Lisbon");
		TimeZone tz = TimeZone.getTimeZone(timezone);
		sdf.setTimeZone(tz);
		for(int i = 0; i < values.size(); i++) {
			labelsList.add(sdf.format(values.get(i).getTimestamp().getTime()));
			weightEntries.add(new Entry((float)values.get(i).getValue(), i, values.get(i)));
			firstAxleEntries.add(new Entry((float)values.get(i).getFirstAxle(), i, values.get(i)));
			secondAxleEntries.add(new Entry((float)values.get(i).getSecondAxle(), i, values.get(i)));
			trailerEntries.add(new Entry((float)values.get(i).getTrailerWeight(), i, values.get(i)));
		}
		// Here presence is decided by a non-empty label, not by the data. An empty label hides
		// that series even when it has values. labels needs four entries.
		boolean hasValue = !labels[0].isEmpty();
		boolean hasFirstAxle = !labels[1].isEmpty();
		boolean hasSecondAxle = !labels[2].isEmpty();
		boolean hasTrailerAxle = !labels[3].isEmpty();

		// The weight marker always shows Kg, independent of the stored unit settings.
		combinedChart.setMarkerView(new MarkerWeight(context, R.layout.marker_weight, hasValue, hasFirstAxle, hasSecondAxle, hasTrailerAxle, labels, "Kg"));

		ArrayList<LineDataSet> lines = new ArrayList<>();
		ArrayList<Legend> legendList = new ArrayList<>();
		if(hasValue) {
			lines.add(getLineDataSet(context, weightEntries, R.color.weight));
			legendList.add(new Legend(R.color.weight, labels[0]));
		}
		if(hasFirstAxle) {
			lines.add(getLineDataSet(context, firstAxleEntries, R.color.first_axle));
			legendList.add(new Legend(R.color.first_axle, labels[1]));
		}
		if(hasSecondAxle) {
			lines.add(getLineDataSet(context, secondAxleEntries, R.color.second_axle));
			legendList.add(new Legend(R.color.second_axle, labels[2]));
		}
		if(hasTrailerAxle) {
			lines.add(getLineDataSet(context, trailerEntries, R.color.trailer));
			legendList.add(new Legend(R.color.trailer, labels[3]));
		}
		displayLegend(context, layout, legendList);

		CombinedData combinedData = new CombinedData(labelsList);
		combinedData.setData(new LineData(labelsList, lines));
		return combinedData;
	}

	private static void displayLegend(Context context, FlowLayout layout, ArrayList<Legend> list) {
		// Old legend views are removed first, so repeated calls do not stack duplicate entries.
		layout.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(context);
		for(Legend legend : list) {
			// With a null parent, layout params set on the root of the legend layout are not
			// applied.
			View legendView = inflater.inflate(R.layout.legend, null);
			TextView legendText = (TextView) legendView.findViewById(R.id.legend_label);
			legendText.setText(legend.getLabel());
			View legendSquare = legendView.findViewById(R.id.legend_square);
			Utils.setViewBackgroundWithoutResettingPadding(legendSquare, legend.getColor());
			layout.addView(legendView);
		}
	}

}
