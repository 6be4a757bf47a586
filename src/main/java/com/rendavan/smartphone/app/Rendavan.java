/*
 * Keeps the application-wide vehicle data and runs two timed loops on the main-thread handlers.
 * The refresh loop goes runnableRefresh, then refreshVehiclesSummary, then the classes request
 * (only while no classes are known), then the summary request, then onVehiclesResponse, which
 * broadcasts the result and schedules the next refresh a minute later. The ping loop validates the
 * stored token and, if that fails, logs in again with the stored credentials, rescheduling itself
 * after each success. All state is static, so init must run before any static method that touches
 * the handlers or runnables.
 */
package com.rendavan.smartphone.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDexApplication;

import com.rendavan.smartphone.common.utils.Utils;
import com.rendavan.smartphone.data.Item;
import com.rendavan.smartphone.data.Vehicle;
import com.rendavan.smartphone.data.VehicleClass;
import com.rendavan.smartphone.webservices.WS_Authorize;
import com.rendavan.smartphone.webservices.WS_GetVehiclesClasses;
import com.rendavan.smartphone.webservices.WS_GetVehiclesSummary;
import com.rendavan.smartphone.webservices.WS_ValidateAuthToken;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.net.ssl.SSLContext;

public class Rendavan extends MultiDexApplication implements LifecycleObserver {

	/**
	 * 60 * 1000 = 60000 ms, so a new refresh starts one minute after each response.
	 */
	private final int REFRESH_TIME = 60 * 1000; //milliseconds
	/**
	 * 150 * 1000 = 150000 ms, so a token check runs two and a half minutes after each successful
	 * ping or login.
	 */
	private static int pingInterval = 150 * 1000; //milliseconds
	/**
	 * A value of -1 means the summary is requested for all vehicles rather than one.
	 */
	private static int singleVehicleId;

	private static boolean wifiConnected, mobileConnected;
	private static boolean refreshing, hasStartRefreshing;
	private static ArrayList<Vehicle> vehicles;
	private static ArrayList<VehicleClass> vehicleClasses;
	private static ArrayList<Item> types;
	private static ArrayList<VehicleClass> allClasses;

	public static final String TAG = "Rendavan";
	public static final String RECEIVER_VEHICLE_SUMMARY = "com.rendavan.smartphone.VEHICLE_SUMMARY";
	public static final String RECEIVER_LOGOUT = "com.rendavan.smartphone.LOGOUT";
	private static SharedPreferences sharedPreferences;

	private static Handler handlerRefresh, handlerPing;
	private static Runnable runnableRefresh, runnablePing, runnableGet;
	public static Context appContext;


	@Override
	public void onCreate() {
		super.onCreate();

		// init runs before the lifecycle observer is added, so the handlers and runnables already
		// exist when ON_START first calls onAppForegrounded.
		init(getApplicationContext());

		//	watch lifecycle event to know when the app in the background
		ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

		// update the security provider and set up a TLSv1.2 context
		try {
				ProviderInstaller.installIfNeeded(getApplicationContext());
				SSLContext sslContext;
				sslContext = SSLContext.getInstance("TLSv1.2");
				sslContext.init(null, null, null);
				sslContext.createSSLEngine();
		} catch (GooglePlayServicesRepairableException
				| GooglePlayServicesNotAvailableException
				| NoSuchAlgorithmException
				| KeyManagementException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		handlerPing.removeCallbacks(runnablePing);
		handlerRefresh.removeCallbacks(runnableRefresh);
		if (ws_authentication != null)
			ws_authentication.cancelRequest(appContext);
		if (ws_validateAuthToken != null)
			ws_validateAuthToken.cancelRequest(appContext);
		if (ws_getVehiclesClasses != null)
			ws_getVehiclesClasses.cancelRequest(appContext);
		if (ws_getVehiclesSummary != null)
			ws_getVehiclesSummary.cancelRequest(appContext);
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_STOP)
	public void onAppBackgrounded() {
		//App in background
		Log.e(TAG, "App in background");
		removeRefreshCallbacks();
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_START)
	public void onAppForegrounded() {
		//App in foreground
		Log.e(TAG, "App in foreground");
		handlerPing.removeCallbacks(runnablePing);
		// Pings at once on return to the foreground instead of waiting for the delay.
		// startRefreshing then posts another delayed ping; whichever copy fires first removes the
		// other at its start.
		runnablePing.run();
		startRefreshing();
	}


	public void init(Context appContext) {
		Log.i(TAG, "******************** INIT ********************");
		Rendavan.appContext = appContext;
		Rendavan.reset();
		// The token, credentials and separators read elsewhere in this class all come from this
		// "rendavan" preferences file.
		sharedPreferences = this.getSharedPreferences("rendavan", Context.MODE_PRIVATE);

		//	register listeners
		IntentFilter filterConnectivity = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(new NetworkReceiver(), filterConnectivity);

		runnableRefresh = new Runnable() {
			@Override
			public void run() {
				refreshVehiclesSummary();
			}
		};
		handlerRefresh = new Handler();

		runnableGet = new Runnable() {
			@Override
			public void run() {
				// Sends only the cached summary again; nothing is fetched.
				sendBroadcast(new Intent().setAction(RECEIVER_VEHICLE_SUMMARY));
			}
		};

		ws_getVehiclesSummary = new WS_GetVehiclesSummary(appContext) {
			@Override
			public void onSuccess() {
				vehicles = getVehicles();
				vehicleClasses = getVehicleClasses();
				types = getTypes();
				onVehiclesResponse(0);
			}

			@Override
			public void onError(int returnCode, HashMap response) {
				// A failed request keeps any vehicles already loaded, but it always clears the
				// class list and leaves types unchanged.
				if (Rendavan.vehicles == null)
					Rendavan.vehicles = new ArrayList<>();
				vehicleClasses = new ArrayList<>();
				onVehiclesResponse(returnCode);
			}
		};
		ws_getVehiclesSummary.setShowLoading(false);

		ws_getVehiclesClasses = new WS_GetVehiclesClasses(appContext) {
			@Override
			public void onSuccess() {
				// The classes are cached. Later refreshes skip this request and call the summary
				// request directly.
				allClasses = getVehicleClasses();
				// With an empty class list the summary is not requested; the refresh ends here and
				// the next one is scheduled.
				if (allClasses.size() > 0) {
					ws_getVehiclesSummary.setVehicleClasses(allClasses);
					ws_getVehiclesSummary.execute();
				} else
					onVehiclesResponse(0);
			}

			@Override
			public void onError(int returnCode, HashMap response) {
				onVehiclesResponse(returnCode);
			}
		};
		ws_getVehiclesClasses.setShowLoading(false);

		ws_authentication = new WS_Authorize(appContext) {
			@Override
			public void onSuccess() {
				handlerPing.postDelayed(runnablePing, pingInterval);
			}

			@Override
			public void onError(int returnCode, HashMap response) {
				// The logout broadcast is sent only in the foreground. In the background a failed
				// login ends the ping loop, because nothing reschedules it.
				if (Utils.isAppOnForeground(context))
					sendBroadcast(new Intent().setAction(RECEIVER_LOGOUT));
			}
		};
		ws_authentication.setShowLoading(false);

		ws_validateAuthToken = new WS_ValidateAuthToken(appContext) {
			@Override
			public void onSuccess() {
				handlerPing.postDelayed(runnablePing, pingInterval);
			}

			@Override
			public void onError(int returnCode, HashMap response) {
				// Falls back to a fresh login with the stored username and password, using empty
				// strings when none are stored.
				ws_authentication.setUsername(sharedPreferences.getString("username", ""));
				ws_authentication.setPassword(sharedPreferences.getString("password", ""));
				ws_authentication.execute();
			}
		};

		runnablePing = new Runnable() {
			@Override
			public void run() {
				// Clears any duplicate pending ping so that only one chain stays alive. With no
				// stored token nothing runs and the ping loop stops.
				handlerPing.removeCallbacks(runnablePing);
				if (sharedPreferences.getString("token", "").length() > 0) {
					Log.v(TAG, "Ping");
					ws_validateAuthToken.execute();
				}
			}
		};
		handlerPing = new Handler();
	}

	private WS_Authorize ws_authentication;
	private WS_ValidateAuthToken ws_validateAuthToken;
	private WS_GetVehiclesClasses ws_getVehiclesClasses;
	private WS_GetVehiclesSummary ws_getVehiclesSummary;

	private static void reset() {
		allClasses = new ArrayList<>();
		// null, unlike an empty list, marks that no summary response has arrived yet, so
		// getVehicles can return null before the first load.
		vehicles = null;
		vehicleClasses = new ArrayList<>();
		types = new ArrayList<>();
		singleVehicleId = -1;
	}

	/**
	 * This matches the LifeCycle Event of the App -> ON_START
	 * Start the refresh
	 */
	public static void startRefreshing() {
		Log.i(TAG, "startRefreshing");
		hasStartRefreshing = true;
		// force first refresh
		if (wifiConnected)
			forceRefresh();
		// ping
		handlerPing.postDelayed(runnablePing, pingInterval);
	}

	/**
	 * Force the refresh by bypassing the Handler and clearing it
	 */
	public static void forceRefresh() {
		Log.i(TAG, "forceRefresh");
		removeRefreshCallbacks();
		// Runs synchronously on the caller's thread, not through the handler.
		runnableRefresh.run();
	}

	public static void forceRefresh(int singleVehicleId) {
		// Used only when the class list is already cached; on the path that loads classes first,
		// the id is not sent and stays set.
		Rendavan.singleVehicleId = singleVehicleId;
		forceRefresh();
	}


	public static void stopRefreshingOnLogout() {
		removeRefreshCallbacks();
		hasStartRefreshing = false;
		// The reset happens only after at least one summary response, while vehicles is not null.
		if (vehicles != null)
			reset();
	}

	/**
	 * Calls the WebService to get all the Vehicles
	 * If no vehicle classes are known yet, WS_GetVehiclesClasses is called first
	 * to get them, and its response then calls WS_GetVehiclesSummary.
	 * Otherwise WS_GetVehiclesSummary is called directly with the known classes.
	 */
	private void refreshVehiclesSummary() {
		Log.i(TAG, "REFRESHING VEHICLES SUMMARY");
		// Cancels any pending refresh so that two request chains don't overlap.
		removeRefreshCallbacks();
		ws_authentication.setContext(appContext);
		ws_getVehiclesClasses.setContext(appContext);
		ws_getVehiclesSummary.setContext(appContext);
		ws_validateAuthToken.setContext(appContext);
		// Without a stored token no request is made and no next refresh is scheduled, so the loop
		// stays stopped until something calls this method again.
		if (sharedPreferences.getString("token", "").length() > 0
				&& appContext != null) {
			refreshing = true;
			if (allClasses.size() == 0) {
				ws_getVehiclesClasses.execute();
			} else {
				ws_getVehiclesSummary.setVehicleClasses(allClasses);
				ws_getVehiclesSummary.setSingleVehicleId(singleVehicleId);
				// The single-vehicle filter applies to one request only; the next periodic refresh
				// fetches all vehicles again.
				singleVehicleId = -1;
				ws_getVehiclesSummary.execute();
			}
		}
	}

	/**
	 * The errorCode is 0 on success or when the class list is empty, and the web service return
	 * code otherwise. Listeners read it from the "error" extra.
	 */
	private void onVehiclesResponse(int errorCode) {
		Log.d(TAG, "REFRESH COMPLETE!!!");
		refreshing = false;
		removeRefreshCallbacks();

		Intent i = new Intent().setAction(RECEIVER_VEHICLE_SUMMARY);
		i.putExtra("error", errorCode);
		sendBroadcast(i);
		// Schedules the next refresh even after an error, so failures are retried every minute.
		handlerRefresh.postDelayed(runnableRefresh, REFRESH_TIME);
	}

	private static void removeRefreshCallbacks() {
		if (handlerRefresh != null)
			handlerRefresh.removeCallbacks(runnableRefresh);
	}

	public static void fetchVehicles() {
		singleVehicleId = -1;
		refreshManuallyVehicles();
	}

	public static void fetchVehicle(int vehicleId) {
		// On wifi the id is ignored, because the periodic loop already keeps the data current and
		// only the cached summary is broadcast again.
		if (mobileConnected)
			singleVehicleId = vehicleId;
		refreshManuallyVehicles();
	}

	private static void refreshManuallyVehicles() {
		// With neither network flag set, neither branch runs.
		if (wifiConnected)
			runnableGet.run();
		else if (mobileConnected)
			runnableRefresh.run();
	}


	private class NetworkReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.w(TAG, "NETWORK CONNECTION CHANGED");
			// Any change cancels the pending refresh. Only a wifi connection restarts it below, so
			// on mobile data the periodic refresh stays stopped.
			removeRefreshCallbacks();

			ConnectivityManager cm =
					(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

			// If the service is unavailable, the flags keep their previous values.
			if (cm != null) {
				NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
				if (activeNetwork != null && activeNetwork.isConnected()) {
					wifiConnected = (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI);
					mobileConnected = (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE);
				} else { // not connected to the internet
					wifiConnected = false;
					mobileConnected = false;
				}
			}

			// force a refresh
			if (wifiConnected && hasStartRefreshing) {
				Log.v(TAG, "WIFI RECONNECTED");
				refreshVehiclesSummary();
			}
		}
	}

	public static boolean isRefreshing() {
		return refreshing;
	}

	public static ArrayList<Vehicle> getVehicles() {
		return vehicles;
	}

	public static ArrayList<VehicleClass> getVehicleClasses() {
		return vehicleClasses;
	}

	public static ArrayList<Item> getTypes() {
		return types;
	}

	public static Vehicle getSingleVehicle(int vehicleId) {
		Vehicle v = null;
		if (vehicles != null) {
			for (Vehicle vehicle : vehicles) {
				if (vehicle.getId() == vehicleId) {
					v = vehicle;
					break;
				}
			}
		}
		// Never returns null. An unknown id, or a list that was never loaded, yields a new empty
		// Vehicle.
		if (v == null)
			v = new Vehicle();
		return v;
	}

	public static char getDecimalSeparator() {
		if (sharedPreferences != null)
			return sharedPreferences.getString("decimal-separator", ".").charAt(0);
		else
			return '.';
	}
	
	public static char getGroupingSeparator() {
		if (sharedPreferences != null)
			return sharedPreferences.getString("group-separator", ",").charAt(0);
		else
			return ',';
	}
}
