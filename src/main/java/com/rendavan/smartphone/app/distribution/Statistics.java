/*
 * Fleet distribution screen: it fetches statistics through WS_GetFleetDistribution using the type
 * and country fields and fills the list through AdapterStatistics. Tapping a row opens the
 * district screen. init runs before the request is built, so a subclass can change the type,
 * country and adapter first. Pull-to-refresh re-runs the same request, and updateList or onError
 * end the loading and refresh indicators.
 */
package com.rendavan.smartphone.app.distribution;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.rendavan.smartphone.R;
import com.rendavan.smartphone.common.activities.MainActivity;
import com.rendavan.smartphone.data.Statistic;
import com.rendavan.smartphone.webservices.WS_GetFleetDistribution;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * Statistics screen, displays and allows the row selection of each statistic
 * 
 */
public class Statistics extends MainActivity {

	/**
	 * Defaults for the country-level query; subclasses may overwrite them in init before the
	 * request reads them.
	 */
	protected String type = "Country", country = "";

	protected AdapterStatistics adapterStatistics;

	private ArrayList<Statistic> statistics;

	private WS_GetFleetDistribution ws_getFleetDistribution;

	private ListView list;

	protected SwipeRefreshLayout swipeRefreshLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.statistics);
		setToolBar();
		displayHomeAsUpEnabled();

		list = (ListView) findViewById(R.id.statistics_list);

		// Must run before the request below is built, because the request takes type and country
		// when it is constructed.
		init();

		ws_getFleetDistribution = new WS_GetFleetDistribution(this, type, country) {

			@Override
			public void onSuccess() {
				Statistics.this.statistics = getStatistics();
				Statistics.this.updateList();
			}

			@Override
			public void onError(int errorCode, HashMap httpParams) {
				// Without a connection this runs within execute, before the refresh layout is found.
				if (swipeRefreshLayout != null)
					swipeRefreshLayout.setRefreshing(false);
				hideLoading();
				Statistics.this.showAlertDialog(errorCode, httpParams);
			}
		};
		// The request's own loading display is turned off and the screen's is shown instead, so
		// updateList or onError must hide it.
		ws_getFleetDistribution.setShowLoading(false);
		showLoading();
		ws_getFleetDistribution.execute();

		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.statistics_swipe_refresh_layout);
		swipeRefreshLayout.setColorSchemeResources(R.color.blue, R.color.blue_dark);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				ws_getFleetDistribution.setShowLoading(false);
				ws_getFleetDistribution.execute();
			}
		});

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The target screen is addressed by an action string built from two resources.
				intent = new Intent(getString(R.string.app_package) + getString(R.string.ecra_statistics_district));
				Bundle bundle = new Bundle();
				// The row is the adapter's, which keeps its items when a refresh brings none.
				bundle.putParcelable(StatisticsDistrict.ARG_STATISTIC, adapterStatistics.getItem(position));
				// The statistic travels inside a nested bundle under Intent.EXTRA_INTENT, where
				// the district screen reads it.
				intent.putExtra(Intent.EXTRA_INTENT, bundle);
				startActivity(intent);
			}
		});
		updateLabels();
	}

	@Override
	protected void updateLabels() {
		super.updateLabels();
		setTextViewLabel(R.id.field_header, R.string.key_stats);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (ws_getFleetDistribution != null)
			ws_getFleetDistribution.cancelRequest(this);
	}

	protected void init() {
		adapterStatistics = new AdapterStatistics(this);
	}

	private void updateList() {
		// Stops the pull-to-refresh spinner when this result came from a swipe.
		if (swipeRefreshLayout.isRefreshing())
			swipeRefreshLayout.setRefreshing(false);
		if (statistics.size() > 0) {
			adapterStatistics.setItems(statistics);

			// The adapter is attached on the first non-empty result; later results only notify it.
			if (list.getAdapter() == null)
				list.setAdapter(adapterStatistics);
			else
				adapterStatistics.notifyDataSetChanged();

			findViewById(R.id.statistics_layout_no_results).setVisibility(View.GONE);
		} else {
			// An empty result shows the no-results panel but leaves the adapter's old items in
			// place.
			findViewById(R.id.statistics_layout_no_results).setVisibility(View.VISIBLE);
		}
		hideLoading();
	}
}
