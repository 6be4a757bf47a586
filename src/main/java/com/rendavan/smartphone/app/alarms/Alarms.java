/*
 * Lists alarm occurrences for a date range fetched through a web service, then narrows them on the
 * device. The filters are alarm type, processed state and a search text matched against driver
 * name and licence plate. The type and state lists each have an "All" entry at index 0. They are
 * sent to the filters screen together with the from/to range and replaced by its result. A changed
 * range starts a new fetch, while an unchanged one only filters again. Every successful fetch goes
 * through checkShowAll, which chooses between showAll and performSearch and then rebuilds the
 * search suggestions. checkResults then either puts alarmsFiltered into the list or shows the
 * no-results panel.
 */
package com.rendavan.smartphone.app.alarms;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.rendavan.smartphone.R;
import com.rendavan.smartphone.app.vehicles.SearchableActivity;
import com.rendavan.smartphone.common.utils.AlarmTranslations;
import com.rendavan.smartphone.data.Alarm;
import com.rendavan.smartphone.data.AlarmType;
import com.rendavan.smartphone.data.Vehicle;
import com.rendavan.smartphone.webservices.WS_GetAlarmOccurrences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

public class Alarms extends SearchableActivity {

    /**
     * Request codes that let onActivityResult tell the returning screens apart.
     */
    private static final int ALARM_DETAILS = 2254;
    protected static final int SET_FILTROS = 1953;

    private AdapterAlarms adapter;
    private WS_GetAlarmOccurrences ws_getAlarmOccurrences;

    /**
     * alarms holds the last fetched result. alarmsFiltered is what the adapter shows: a shallow
     * clone of alarms, possibly with entries removed.
     */
    private ArrayList<Alarm> alarms;
    private ArrayList<Alarm> alarmsFiltered;


    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView list;
    private LinearLayout layoutNoResults;

    private ArrayList<AlarmType> types;
    private ArrayList<AlarmType> states;

    /**
     * Range in milliseconds. lastFrom/lastTo hold the range as it was when the filters screen
     * opened, so onActivityResult can tell whether it changed.
     */
    private long from, to, lastFrom, lastTo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarms);
        setToolBar();
        displayHomeAsUpEnabled();
        setSearchBox();

        alarms = new ArrayList<>();
        alarmsFiltered = new ArrayList<>();

        layoutNoResults = findViewById(R.id.alarms_no_results);
        list = findViewById(R.id.alarms_list);
        adapter = new AdapterAlarms(this);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the details screen by an action string built from resources, with the
                // tapped alarm in a bundle under EXTRA_INTENT. A RESULT_OK back triggers a reload
                // in onActivityResult.
                intent = new Intent(getString(R.string.app_package) + getString(R.string.ecra_alarm_details));
                Bundle bundle = new Bundle();
                bundle.putParcelable("Alarm", adapter.getItem(position));
                intent.putExtra(Intent.EXTRA_INTENT, bundle);
                startActivityForResult(intent, ALARM_DETAILS);
            }
        });

        swipeRefreshLayout = findViewById(R.id.alarms_swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.blue, R.color.blue_dark);
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Pull to refresh fetches again with the current range. While a filter or
                        // search is active, showFiltered disables this gesture.
                        ws_getAlarmOccurrences.setDateFrom(from);
                        ws_getAlarmOccurrences.setDateTo(to);
                        ws_getAlarmOccurrences.execute();
                    }
                }
        );

        ws_getAlarmOccurrences = new WS_GetAlarmOccurrences(this) {
            @Override
            public void onSuccess() {
                // Replaces the whole list with the new result, then applies the current filters
                // and search again.
                alarms = ws_getAlarmOccurrences.getAlarms();
                checkShowAll();
            }

            @Override
            public void onError(final int error_type, final HashMap message) {
                // Stops the spinner here because updateList, which normally stops it, is not
                // reached on error.
                swipeRefreshLayout.setRefreshing(false);
                showAlertDialog(error_type, message);
            }
        };

        types = new ArrayList<>();
        states = new ArrayList<>();
        Calendar calendar = new GregorianCalendar();

        // from and to both start at the same current instant. Only a result from the filters
        // screen changes them.
        from = calendar.getTimeInMillis();
        to = calendar.getTimeInMillis();
        lastFrom = from;
        lastTo = to;

        types = AlarmTranslations.getAlarmTypes();
        // Index 0 is the "All" entry with an empty type code. isShowType and checkShowAll read its
        // checked flag as "no type filter".
        types.add(0, new AlarmType("", getText(R.string.all, R.string.key_all), true));

        // State codes are "-1" for all, "0" for not processed and "1" for processed. performSearch
        // maps an alarm to "1" when its processed time is above 0, and to "0" otherwise.
        states.add(new AlarmType("-1", getText(R.string.all, R.string.key_all), true));
        states.add(new AlarmType("0", getText(R.string.not_processed, R.string.key_not_processed), true));
        states.add(new AlarmType("1", getText(R.string.processed, R.string.key_processed), true));

        // On create alarms has just been made empty, so the list is hidden and the first fetch
        // starts; its result arrives in onSuccess.
        if (alarms.size() == 0) {
            swipeRefreshLayout.setVisibility(View.INVISIBLE);
            ws_getAlarmOccurrences.execute();
        } else {
            showAll();
            extractVehicles();
        }

        updateLabels();
    }

    @Override
    protected void updateLabels() {
        super.updateLabels();
        setTextViewLabel(R.id.alarms_label_alarms, R.string.key_alarms);
        setTextViewLabel(R.id.alarms_label_no_results, R.string.key_no_results);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ws_getAlarmOccurrences != null)
            ws_getAlarmOccurrences.cancelRequest(this);
    }


    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_vehicles, menu);
        itemSearch = menu.findItem(R.id.action_search);
        setMenuItemLabel(menu.findItem(R.id.action_search), R.string.key_search);
        setMenuItemLabel(menu.findItem(R.id.action_filter), R.string.key_filter);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_search:
                showSearchView();
                return true;
            case R.id.action_filter:
                onClickFilter();
                return true;
            case android.R.id.home:
                // Up first tries to collapse the search view, and goes to the base handling only
                // when collapseSearchView returns false.
                if (collapseSearchView())
                    return true;
                return super.onOptionsItemSelected(item);
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void onClickFilter() {
        // Records the range before the filters screen opens, so the range it returns can be
        // compared with it.
        lastFrom = from;
        lastTo = to;

        intent = new Intent(getString(R.string.app_package) + getString(R.string.ecra_alarms_filters));
        Bundle bundle = new Bundle();
        bundle.putLong("from", from);
        bundle.putLong("to", to);
        // The current checked flags go out, and the edited lists that come back replace these
        // fields.
        bundle.putParcelableArrayList("types", types);
        bundle.putParcelableArrayList("states", states);
        intent.putExtra(Intent.EXTRA_INTENT, bundle);
        startActivityForResult(intent, SET_FILTROS);
    }

    private void extractVehicles() {
        ArrayList<String> plate = new ArrayList<>();
        ArrayList<Vehicle> vehicles = new ArrayList<>();
        for (Alarm alarm : alarms) {
            // Keeps one suggestion per distinct plate, taking the vehicle id and driver name from
            // the first alarm with that plate. For example, alarms for plates A, B, A give two
            // suggestions.
            if (!plate.contains(alarm.getLicensePlate())) {
                plate.add(alarm.getLicensePlate());
                vehicles.add(new Vehicle(alarm.getIdVehicle(), alarm.getLicensePlate(), alarm.getDriverName()));
            }
        }
        AdapterSearchAlarmes adapterSearchVehicle = new AdapterSearchAlarmes(this, vehicles);
        searchBox.setAdapter(adapterSearchVehicle);
    }

    protected void performSearch() {
        super.performSearch();
        Locale locale = new Locale(getString(R.string.locale));
        // The query and the compared text are both lower-cased with the locale from resources, so
        // matching ignores case.
        String query = searchBox.getText().toString().toLowerCase(locale);
        alarmsFiltered.clear();
        // Starts from a fresh shallow clone of alarms, so removals never touch alarms. The loop
        // runs from the end backwards, so removing index i does not shift entries still to be
        // checked.
        alarmsFiltered = (ArrayList<Alarm>) alarms.clone();
        for (int i = alarmsFiltered.size() - 1; i >= 0; i--) {
            // An alarm stays only if "driver plate" in lower case contains the query and its type
            // and state both pass. For example, driver "Lee" with plate "XY-34" gives "lee xy-34",
            // which contains "e x". An empty query matches every alarm.
            if ((alarmsFiltered.get(i).getDriverName().toLowerCase(locale) + " " +
                    alarmsFiltered.get(i).getLicensePlate().toLowerCase(locale)).contains(query.toLowerCase(locale))
                    && isShowType(alarmsFiltered.get(i).getType())
                    && isShowState(alarmsFiltered.get(i).getDtProcessed().getTimeInMillis() > 0 ? "1" : "0")
            ) {
                Log.i("WOW", alarmsFiltered.get(i).getId() + "-> " + alarmsFiltered.get(i).getType());
            } else {
                Log.e("WOW", alarmsFiltered.get(i).getId() + "-> " + alarmsFiltered.get(i).getType());
                alarmsFiltered.remove(i);
            }
        }
        showFiltered();
    }



    /**
     * Returns true when "All" is checked. Otherwise it returns the flag of the first entry whose
     * code equals type, or true if no entry has that code.
     */
    private boolean isShowType(String type) {
        if (!types.get(0).isChecked()) {
            for (final AlarmType alarmType : types) {
                if (alarmType.getType().equals(type))
                    return alarmType.isChecked();
            }
        }
        return true;
    }

    /**
     * Same rule as isShowType, applied to the state codes "0" and "1".
     */
    private boolean isShowState(String state) {
        if (!states.get(0).isChecked()) {
            for (final AlarmType alarmType : states) {
                if (alarmType.getType().equals(state))
                    return alarmType.isChecked();
            }
        }
        return true;
    }


    protected void checkResults() {
        // With an empty result the whole swipe layout is hidden, so pull to refresh is not
        // reachable until a non-empty result is shown.
        if (alarmsFiltered.size() > 0) {
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            layoutNoResults.setVisibility(View.GONE);
            adapter.setItems(alarmsFiltered);
            updateList();
        } else {
            swipeRefreshLayout.setVisibility(View.GONE);
            layoutNoResults.setVisibility(View.VISIBLE);
        }
    }

    protected void showAll() {
        alarmsFiltered.clear();
        // Shows a shallow copy of every alarm and turns back on the pull to refresh that
        // showFiltered disables.
        alarmsFiltered = (ArrayList<Alarm>) alarms.clone();
        checkResults();
        swipeRefreshLayout.setEnabled(true);
    }

    protected void showFiltered() {
        checkResults();
        swipeRefreshLayout.setEnabled(false);
    }

    private void updateList() {
        // The adapter is attached on the first non-empty result and afterwards only notified of
        // changes.
        if (list.getAdapter() != null) {
            adapter.notifyDataSetChanged();
        } else {
            list.setAdapter(adapter);
        }
        if (swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SET_FILTROS) {
            if (resultCode == RESULT_OK) {
                // data is read only on RESULT_OK. The returned lists replace the ones that were
                // sent.
                states = data.getParcelableArrayListExtra("states");
                types = data.getParcelableArrayListExtra("types");
                from = data.getLongExtra("from", 0);
                to = data.getLongExtra("to", 0);
                // Same range: filter the held alarms again. New range: fetch again, and onSuccess
                // applies the filters.
                if (from == lastFrom && to == lastTo) {
                    checkShowAll();
                } else {
                    ws_getAlarmOccurrences.setDateFrom(from);
                    ws_getAlarmOccurrences.setDateTo(to);
                    ws_getAlarmOccurrences.execute();
                    swipeRefreshLayout.setRefreshing(true);
                }
            }
        } else if (requestCode == ALARM_DETAILS) {
            if (resultCode == RESULT_OK) {
                // Reloads after the details screen returns RESULT_OK, using whatever dates the
                // request object last received.
                ws_getAlarmOccurrences.execute();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void checkShowAll() {
        // Filtered mode is used when "All" is unchecked for types or for states, or when the
        // search box is visible. Otherwise every alarm is shown.
        if ((types != null && types.size() > 0 && !types.get(0).isChecked()) ||
                !states.get(0).isChecked() ||
                searchBox.getVisibility() == View.VISIBLE) {
            performSearch();
        } else {
            showAll();
        }
        // Suggestions are built from every fetched alarm, not only from those currently shown.
        extractVehicles();
    }
}
