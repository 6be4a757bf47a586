/*
 * Shows a fleet of vehicles as clustered markers on a Google map, draws each marker from an
 * inflated layout into a bitmap, and opens a details screen when a vehicle's info window is
 * tapped. Both setVehicles and onMapReady lead to addMarkersToMap, which rebuilds the
 * ClusterManager and its renderer only once the map is ready and the list is set. The camera is
 * fitted to all vehicles only on the first such pass. Each vehicle marker's snippet holds the
 * vehicle id as text, and render and onInfoWindowClick use it to find that vehicle and its coupled
 * partner in the shared vehicles list.
 */
package com.rendavan.smartphone.app.fleet;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendavan.smartphone.R;
import com.rendavan.smartphone.common.fragments.MyMapFragment;
import com.rendavan.smartphone.common.utils.Translations;
import com.rendavan.smartphone.common.utils.Utils;
import com.rendavan.smartphone.data.Vehicle;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;

public class FleetMapFragment extends MyMapFragment implements
		GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {

	/**
	 * One item view and one cluster view are inflated once and reused for every marker: each
	 * render call rewrites their contents, lays them out and paints them into a new bitmap.
	 */
	private class VehicleRenderer extends
			DefaultClusterRenderer<Vehicle> {

		private View itemView;
		private ImageView itemIcon;
		private ImageView itemDirection;
		private TextView itemLicensePlate;

		private View clusterView;
		private TextView clusterCount;

		/**
		 * Reads the outer context, mMap and mClusterManager, so it has to be built after
		 * mClusterManager is assigned, as addMarkersToMap does.
		 */
		VehicleRenderer() {
			super(context, mMap, mClusterManager);

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			if (inflater != null) {
				itemView = inflater.inflate(R.layout.fleet_marker, null);
			}

			itemIcon = (ImageView) itemView
					.findViewById(R.id.fleet_marker_icon);
			itemDirection = (ImageView) itemView
					.findViewById(R.id.fleet_marker_direction);
			itemLicensePlate = (TextView) itemView
					.findViewById(R.id.fleet_marker_license_plate);

			if (inflater != null) {
				clusterView = inflater.inflate(R.layout.fleet_cluster, null);
			}
			clusterCount = (TextView) clusterView
					.findViewById(R.id.fleet_cluster_count);
		}

		@Override
		protected void onBeforeClusterItemRendered(Vehicle marker,
				MarkerOptions markerOptions) {

			itemIcon.setImageResource(getDrawableId(marker));
			// A direction of exactly 0 hides the arrow, the same as a vehicle that is not on a
			// trip.
			if (marker.isOnTrip() && marker.getDirection() > 0.0) {
				itemDirection.setRotation((float) marker.getDirection());
				itemDirection.setVisibility(View.VISIBLE);
			} else {
				itemDirection.setVisibility(View.GONE);
			}
			itemLicensePlate.setText(marker.getLicensePlate());

			// UNSPECIFIED lets the view take its natural size, and the layout call gives it that
			// size so draw has bounds to paint into.
			itemView.measure(
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			itemView.layout(-itemView.getMeasuredWidth() / 2,
					-itemView.getMeasuredHeight() / 2,
					itemView.getMeasuredWidth() / 2,
					itemView.getMeasuredHeight() / 2);

			Bitmap icon = Bitmap.createBitmap(itemView.getMeasuredWidth(),
					itemView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(icon);
			itemView.draw(canvas);

			// The snippet is the lookup key used by the click handlers and by render, and the 0.5
			// anchor centres the icon on the vehicle's position.
			markerOptions
					.title(marker.getLicensePlate())
					.snippet(String.valueOf(marker.getId()))
					.anchor(0.5f, 0.5f)
					.icon(BitmapDescriptorFactory.fromBitmap(icon));
		}

		@Override
		protected void onClusterItemRendered(Vehicle clusterItem, Marker marker) {
			super.onClusterItemRendered(clusterItem, marker);

			// After re-clustering, markers are recreated, so the info window of the marker whose
			// snippet matches lastMarker is reopened on its new marker.
			if (lastMarker != null && marker != null
					&& marker.getSnippet().equals(lastMarker.getSnippet())
					&& !marker.isInfoWindowShown()) {
				marker.showInfoWindow();
				lastMarker = marker;
			}
		}

		@Override
		protected void onBeforeClusterRendered(Cluster<Vehicle> cluster,
				MarkerOptions markerOptions) {

			// Counts of 1000 or more are capped in the label, so a cluster of 1500 shows "+999"
			// and one of 999 shows "999".
			clusterCount.setText(cluster.getSize() < 1000 ? String
					.valueOf(cluster.getSize()) : "+999");

			clusterView.measure(View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED));
			clusterView.layout(0, 0, clusterView.getMeasuredWidth(),
					clusterView.getMeasuredHeight());

			Bitmap icon = Bitmap.createBitmap(clusterView.getMeasuredWidth(),
					clusterView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(icon);
			clusterView.draw(canvas);

			markerOptions.title(String.valueOf(cluster.getSize())).icon(
					BitmapDescriptorFactory.fromBitmap(icon));
		}
	}

	/**
	 * Null until setVehicles runs; every id lookup scans this list in order.
	 */
	protected ArrayList<Vehicle> vehicles;
	private ClusterManager<Vehicle> mClusterManager;

	/**
	 * Set in onAttach; the renderer, the cluster manager and the resource lookups all rely on it.
	 */
	private Context context;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		this.context = context;
	}

	@Override
	public void onMapReady(GoogleMap map) {
		super.onMapReady(map);
		// Covers vehicles that arrived before the map was ready.
		if (vehicles != null) {
			addMarkersToMap();
		}
	}

	public void setVehicles(ArrayList<Vehicle> vehicles) {
		this.vehicles = vehicles;
		// Once the map exists, the click listeners are registered again; addMarkersToMap then does
		// nothing until checkReady passes.
		if (mMap != null) {
			setUpMap();
		}
		addMarkersToMap();
	}

	@Override
	protected void addMarkersToMap() {
		super.addMarkersToMap();

		if (checkReady() && vehicles != null) {

			// Old markers are cleared before a fresh manager is built, and the camera-idle
			// listener makes that manager re-cluster after each pan or zoom.
			this.clearMap();
			mClusterManager = new ClusterManager<Vehicle>(context, mMap);
			mClusterManager.setRenderer(new VehicleRenderer());
			mMap.setOnCameraIdleListener(mClusterManager);
			mClusterManager.addItems(vehicles);

			// shouldCenterMap is reset after the first fit, so later vehicle updates keep the
			// user's view.
			if (vehicles.size() > 0 && shouldCenterMap) {
				builder = new LatLngBounds.Builder();
				for (Vehicle v : vehicles) {
					builder.include(new LatLng(v.getLatitude(), v.getLongitude()));
				}
				centerMap();
				shouldCenterMap = false;
			}
		}
	}

	@Override
	public void centerMap(int width, int height) {
		// Any exception, such as building bounds that include no points, leaves the camera where
		// it is.
		try {
			if (mMap != null && builder != null) {
				LatLngBounds bounds = builder.build();
	
				CameraUpdate cu;
				// Given a positive size, the camera fits the bounds into that size; otherwise it
				// uses the map view's own size.
				if (width > 0 && height > 0) {
					cu = CameraUpdateFactory.newLatLngBounds(bounds, width,
							height, padding);
				} else {
					cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
				}
				mMap.animateCamera(cu);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * The colour is gray when the device is not OK, green when on a trip, and red otherwise. For
	 * class 3 on a trip the name is "ic_marker_vehicle_type3_green". Hyphens become underscores to
	 * match resource naming. If no such drawable exists, getIdentifier returns 0 and the generic
	 * "ic_marker_vehicle_type_green" is tried; the result is 0 if that is missing too.
	 */
	protected int getDrawableId(Vehicle vehicle) {

		String color = "_red";

		if (!vehicle.getIsDeviceOk()) {
			color = "_gray";
		} else if (vehicle.isOnTrip()) {
			color = "_green";
		}

		String id = ("ic_marker_vehicle_type" + vehicle.getIdVehicleClass() + color)
				.replace("-", "_");

		int drawableId = getResources().getIdentifier(id, "drawable",
				context.getPackageName());

		if (drawableId == 0) {
			id = ("ic_marker_vehicle_type" + color).replace("-", "_");

			drawableId = getResources().getIdentifier(id, "drawable",
					context.getPackageName());
		}

		return drawableId;
	}

	@Override
	protected void setUpMap() {
		super.setUpMap();

		mMap.setOnMarkerClickListener(this);
		mMap.setOnInfoWindowClickListener(this);
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning true consumes the click, so cluster markers, which get a title but no snippet,
		// open no info window; vehicle markers return false and keep the default behaviour.
		if (marker.getSnippet() == null || marker.getSnippet().length() == 0) {
			return true;
		}
		return false;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// The action string joins the package string with the screen name. The first list entry is
		// passed, which is the owning vehicle even when the tapped marker is its asset.
		Intent intent = new Intent(getString(R.string.app_package)
				+ getString(R.string.ecra_fleet_details));
		Bundle extras = new Bundle();
		ArrayList<Vehicle> couplingVehicles = getCouplingVehicles(marker
				.getSnippet());
		extras.putParcelable("vehicle", couplingVehicles.get(0));

		intent.putExtra(Intent.EXTRA_INTENT, extras);
		startActivity(intent);
	}

	@Override
	protected void render(Marker marker, View view) {

		ArrayList<Vehicle> couplingVehicles = getCouplingVehicles(marker
				.getSnippet());

		// Plates of coupled vehicles are joined as "P1 | P2", while the other fields show the
		// first vehicle only.
		if (couplingVehicles.size() > 0) {
			Translations.setTextViewLabel((TextView) view.findViewById(R.id.info_window_label_date_stop), context.getString(R.string.key_stop));
			Translations.setTextViewLabel((TextView) view.findViewById(R.id.info_window_label_speed), context.getString(R.string.key_speed));
			Translations.setTextViewLabel((TextView) view.findViewById(R.id.info_window_label_date_time), context.getString(R.string.key_date_time));
			
			String licensePlates = "";
			for (int i = 0; i < couplingVehicles.size(); i++) {
				licensePlates += (licensePlates.length() > 0 ? " | " : "")
						+ couplingVehicles.get(i).getLicensePlate();
			}

			view.findViewById(R.id.info_window_arrow).setVisibility(
					View.VISIBLE);

			((TextView) view.findViewById(R.id.info_window_field_plate))
					.setText(licensePlates);

			((TextView) view.findViewById(R.id.info_window_field_driver))
					.setText(couplingVehicles.get(0).getDriverName());

			((TextView) view.findViewById(R.id.info_window_field_date_time))
					.setText(sdf.format(couplingVehicles.get(0)
							.getDtLastValidGPS().getTime()));

			// A positive speed shows the speed row; otherwise the stop-duration row is shown. Both
			// use the "mileage-speed-units" preference, which defaults to "M".
			if (couplingVehicles.get(0).getSpeed() > 0.0) {
				view.findViewById(R.id.info_window_layout_speed).setVisibility(
						View.VISIBLE);
				view.findViewById(R.id.info_window_layout_stop).setVisibility(
						View.GONE);

				((TextView) view.findViewById(R.id.info_window_field_speed))
						.setText(Utils.convertSpeedUnits(couplingVehicles
								.get(0).getSpeed(), sharedPreferences.getString(
								"mileage-speed-units", "M")));
			} else {

				view.findViewById(R.id.info_window_layout_speed).setVisibility(
						View.GONE);
				view.findViewById(R.id.info_window_layout_stop).setVisibility(
						View.VISIBLE);

				((TextView) view.findViewById(R.id.info_window_field_stop))
						.setText(Utils.calculateTime(couplingVehicles.get(0)
								.getStopDuration()));
			}

			((TextView) view.findViewById(R.id.info_window_field_odometer))
					.setText(Utils.convertMileageUnits(couplingVehicles.get(0)
							.getOdometer(), sharedPreferences.getString(
							"mileage-speed-units", "M")));

			// An odometer of 0 or less hides its row.
			view.findViewById(R.id.info_window_layout_odometer).setVisibility(
					couplingVehicles.get(0).getOdometer() > 0 ? View.VISIBLE
							: View.GONE);
		}

	}

	/**
	 * Parses the snippet as an int and stops at the first vehicle that either has that id or has
	 * it as its asset. With A (id 5, asset 9) before B (id 9, asset -1), tapping B hits A first
	 * through its asset id, giving [A, B]. Tapping A gives [A, B] too, so the owner always comes
	 * first. No match returns an empty list.
	 */
	private ArrayList<Vehicle> getCouplingVehicles(String id) {

		int vehicleId = Integer.valueOf(id);

		ArrayList<Vehicle> couplingVehicles = new ArrayList<Vehicle>();

		for (Vehicle v : vehicles) {
			// vehicle found: add it, followed by its coupled asset if any
			if (v.getId() == vehicleId) {
				couplingVehicles.add(v);
				if (v.getIdAsset() >= 0) {
					Vehicle asset = getAsset(v.getIdAsset());
					if (asset != null) {
						couplingVehicles.add(asset);
					}
				}
				break;
			} else if (v.getIdAsset() == vehicleId) {
				couplingVehicles.add(v);
				Vehicle vehicle = getAsset(vehicleId);
				if (vehicle != null) {
					couplingVehicles.add(vehicle);
				}
				break;
			}
		}

		return couplingVehicles;
	}

	private Vehicle getVehicle(int id) {
		for (Vehicle v : vehicles) {
			if (v.getIdAsset() == id) {
				return v;
			}
		}
		return null;
	}

	/**
	 * Finds a vehicle by its own id; the name reflects its use for resolving asset ids.
	 */
	private Vehicle getAsset(int id) {
		for (Vehicle v : vehicles) {
			if (v.getId() == id) {
				return v;
			}
		}
		return null;
	}
}
