/*
 * Shows a vehicle's charts for one chosen day. onCreate reads the vehicle id and the day from the
 * intent, shows the day and starts a WS_GetVehiclesGraphs request. onSuccess stores the returned
 * charts, and displayCharts inflates one view per chart and sets it up through Charts according to
 * its type. Picking another day in DialogDatePicker reruns the same request, and leaving the
 * screen returns the current day to the caller.
 */
package com.rendavan.smartphone.app.vehicles;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.rendavan.smartphone.R;
import com.rendavan.smartphone.app.vehicles.charts.Chart;
import com.rendavan.smartphone.app.vehicles.charts.Charts;
import com.rendavan.smartphone.components.dialogs.DialogDatePicker;
import com.rendavan.smartphone.components.views.FlowLayout;
import com.rendavan.smartphone.webservices.WS_GetVehiclesGraphs;
import com.github.mikephil.charting.charts.CombinedChart;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * Classe que representa a secção de gráficos do véiculo.
 */
public class Graph extends SectionDetails implements DialogDatePicker.DateListener {

    /**
     * Tipos de gráficos
     */
    public static final String TYPE_ANALOG = "analog";
    /**
     * Like TYPE_ANALOG, each of these values is matched against Chart.getType() in displayCharts
     * to choose the Charts setup method.
     */
    public static final String TYPE_DIGITAL = "digital";
    public static final String TYPE_TACHOGRAPH = "canbus";
    public static final String TYPE_WEIGHT = "weight";
    public static final String TYPE_ANALOG_COMPOSITE = "fuel";
    public static final String TYPE_AD_BLUE = "adBlue";

    /**
     * Atributos de negócio
     */
    private ArrayList<Chart> charts;
    /**
     * The day being shown; onSetDate updates it and goBack returns it.
     */
    private Calendar chartDate;

    /**
     * Gráficos e vistas dos gráficos
     */
    private ArrayList<CombinedChart> combinedCharts;
    /**
     * Each inflated chart view and its CombinedChart are kept in these lists and cleared in
     * onDestroy.
     */
    private ArrayList<View> views;

    /**
     * Atributos de interface gráfica
     */
    private TextView fieldDate;
    private LinearLayout layoutCharts;

    /**
     * Objecto para formatar a data da UI.
     */
    private SimpleDateFormat sdf;

    /**
     * Pedido para obter os dados do gráfico
     */
    private WS_GetVehiclesGraphs ws_getVehiclesGraphs;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vehicle_graph);

        setToolBar();
        displayHomeAsUpEnabled();

        System.gc();

        // Stays at the current time when the intent carries no bundle.
        chartDate = new GregorianCalendar();

        combinedCharts = new ArrayList<>();
        views = new ArrayList<>();

        sdf = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());

        initFilters();

        Intent intent = getIntent();

        if(intent!=null){
            Bundle data = intent.getBundleExtra(Intent.EXTRA_INTENT);
            if(data != null){
                vehicle = data.getInt("vehicle");
                // A bundle without "date" yields 0 from getLong, which sets the day to the epoch
                // start.
                chartDate.setTimeInMillis(data.getLong("date"));
            }
        }

        // Define a data na UI
        fieldDate = (TextView) findViewById(R.id.graph_field_date);
        fieldDate.setText(sdf.format(chartDate.getTime()));

        layoutCharts = (LinearLayout) findViewById(R.id.graph_layout_results);


        // Executa o pedido ao serviço para obter os dados do gráfico
        ws_getVehiclesGraphs = new WS_GetVehiclesGraphs(this, vehicle, false) {
            @Override
            public void onSuccess() {

                Graph.this.charts = ws_getVehiclesGraphs.getCharts();

                displayCharts();

                findViewById(R.id.graph_layout_loading).setVisibility(View.GONE);
            }

            @Override
            public void onError(int errorCode, HashMap response) {
                showAlertDialog(errorCode, response);
            }
        };

        // The request's own loading indicator is turned off. This screen uses graph_layout_loading
        // instead, hidden in onSuccess and shown again in onSetDate.
        ws_getVehiclesGraphs.setShowLoading(false);
        // Only the start date is sent; no end date is set on this request.
        ws_getVehiclesGraphs.setDateFrom(chartDate.getTimeInMillis());
        ws_getVehiclesGraphs.execute();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(ws_getVehiclesGraphs != null){
            ws_getVehiclesGraphs.cancelRequest(this);
        }

        combinedCharts.clear();
        views.clear();

        System.gc();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The calendar menu item opens the same picker as tapping the date; onClickDate does not
        // use its view argument, so passing null works.
        if (item.getItemId() == R.id.action_calendar) {
            onClickDate(null);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Método chamado ao clicar na data do gráfico, é aberto o
     * calendário para escolher uma data.
     * @param v Vista atual.
     */
    public void onClickDate(View v) {
        DialogFragment timePicker = new DialogDatePicker();

        Bundle bundle = new Bundle();
        // onSetDate does not check requestCode, so any date picked here reloads the charts.
        bundle.putInt("requestCode", R.id.action_calendar);
        bundle.putLong("date", chartDate.getTimeInMillis());
        // The maximum is the current moment, so future days cannot be chosen.
        bundle.putLong("max", (new GregorianCalendar().getTimeInMillis()));
        timePicker.setArguments(bundle);
        timePicker.show(getSupportFragmentManager(), "timePicker");
    }

    /**
     * Método que mostra os gráficos obtidos.
     */
    private void displayCharts(){

        View view;
        CombinedChart combinedChart;

        // Clears the earlier charts so a new day replaces the display instead of adding to it.
        layoutCharts.removeAllViews();

        for(Chart chart : charts){
            view = View.inflate(this, R.layout.chart, null);

            ((TextView) view.findViewById(R.id.chart_field_title)).setText(chart.getDescription());

            combinedChart = (CombinedChart) view.findViewById(R.id.combinedchart);

            layoutCharts.addView(view);

            // A type that matches no case leaves the chart with only its title set, but it is
            // still added to the layout and kept.
            switch (chart.getType()) {
                case TYPE_WEIGHT:
                    Charts.setWeightChart(this, chart, combinedChart, (FlowLayout)view.findViewById(R.id.chart_legend));
                    break;
                case TYPE_TACHOGRAPH:
                    // Labels are passed by position: indices 0 to 3 and 6 to 7 hold translated
                    // text, and indices 4 and 5 are empty strings.
                    final String[] keysTachograph = {
                            getText(R.string.rest, R.string.key_rest),
                            getText(R.string.driver_available, R.string.key_driver_available),
                            getText(R.string.work, R.string.key_work),
                            getText(R.string.drive, R.string.key_drive),
                            "",
                            "",
                            getText(R.string.error, R.string.key_error),
                            getText(R.string.not_available, R.string.key_not_available)};

                    Charts.setTachographChart(this, chart, combinedChart, keysTachograph, (FlowLayout) view.findViewById(R.id.chart_legend));
                    break;
                case TYPE_ANALOG:
                    Charts.setAnalogChart(this, chart, combinedChart);
                    break;
                case TYPE_ANALOG_COMPOSITE:
                    // Five legend labels: the first two are translated, and the last three are the
                    // chart's own labels 0 to 2.
                    String description1 = getText(R.string.fuel_tank, R.string.key_fuel_tank);
                    String description2 = getText(R.string.canbus_level, R.string.key_canbus_level);
                    String description3 = chart.getLabel(0);
                    String description4 = chart.getLabel(1);
                    String description5 = chart.getLabel(2);
                    String[] keysAnalogComposite = {description1, description2, description3, description4, description5};

                    Charts.setAnalogCompositeChart(this, chart, combinedChart, (FlowLayout)view.findViewById(R.id.chart_legend), keysAnalogComposite);
                    break;
                case TYPE_DIGITAL:
                    Charts.setDigitalChart(this, chart, combinedChart);
                    break;
            }

            combinedCharts.add(combinedChart);
            views.add(view);
        }


    }

    /**
     * Shows the loading view, stores and displays the new day, then reruns the same request from
     * that date.
     */
    @Override
    public void onSetDate(int requestCode, long date) {

        // Define a data na UI
        findViewById(R.id.graph_layout_loading).setVisibility(View.VISIBLE);

        chartDate.setTimeInMillis(date);
        fieldDate.setText(sdf.format(chartDate.getTime()));

        ws_getVehiclesGraphs.setDateFrom(date);
        ws_getVehiclesGraphs.execute();

    }

    @Override
    public void onBackPressed() {
        // Back goes through goBack so that the chosen day is returned as a result.
        goBack();
    }

    @Override
    protected void goBack() {
        Intent intent = new Intent();

        // The day is sent as a plain long extra "date", not inside an EXTRA_INTENT bundle as it
        // arrived. The result is set before super.goBack() is called.
        intent.putExtra("date", chartDate.getTimeInMillis());

        setResult(RESULT_OK, intent);
        super.goBack();
    }

}
