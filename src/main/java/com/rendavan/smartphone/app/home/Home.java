/*
 * The home screen shows the user's name, company and photo from shared preferences, and shows the
 * alarms button when the stored permissions allow it. It also keeps unread-alarm and
 * unread-message badges current. Two counter requests are built once in onCreate; updateCounters
 * runs both and re-posts itself through a Handler every 60 seconds, and onResume and onPause start
 * and stop that loop. Logout unregisters push on the server, deletes the auth token, blanks the
 * stored session values, unregisters the notification hub and Firebase instance in the background,
 * and opens the login screen. A LOGOUT broadcast takes the same path, and onDestroy cancels
 * pending requests and stops the image queue.
 */
package com.rendavan.smartphone.app.home;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.collection.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.rendavan.smartphone.R;
import com.rendavan.smartphone.app.Rendavan;
import com.rendavan.smartphone.app.notifications.MyRegistrationIntentService;
import com.rendavan.smartphone.app.notifications.NotificationSettings;
import com.rendavan.smartphone.common.activities.MainActivity;
import com.rendavan.smartphone.components.views.NetworkCircleImageView;
import com.rendavan.smartphone.webservices.WS_AuthenticationUnregisterPush;
import com.rendavan.smartphone.webservices.WS_DeleteAuthToken;
import com.rendavan.smartphone.webservices.WS_GetCounterAlarms;
import com.rendavan.smartphone.webservices.WS_GetCounterMessages;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;
import com.microsoft.windowsazure.messaging.NotificationHub;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * The sharedPreferences, intent and broadcastReceiver fields used here are inherited from
 * MainActivity.
 */
public class Home extends MainActivity {

    // ****************************
    // LOCAL CLASS MEMBERS / CONSTANTS
    // ****************************
    private WS_AuthenticationUnregisterPush ws_authenticationUnregisterPush;
    /**
     * Both requests are created only in onClickLogout, so they stay null until then, which is why
     * onDestroy checks them.
     */
    private WS_DeleteAuthToken ws_deleteAuthToken;

    // counts of notifications
    private WS_GetCounterAlarms ws_getCounterAlarms;
    /**
     * Created once in onCreate and reused by every updateCounters call rather than rebuilt each
     * minute.
     */
    private WS_GetCounterMessages ws_getCounterMessages;

    // counter of notifications (if needed)
    private TextView fieldAlertNotification;
    private TextView fieldInboxNotification;
    private Handler handlerCounters;
    /**
     * removeCallbacks only matches the same Runnable instance, so this one object must be used for
     * every post and removal.
     */
    private Runnable runnableCounters;
    /**
     * Stays null when no photo URL is stored, so onDestroy checks it before stopping.
     */
    private RequestQueue mRequestQueue;


    // **************
    // VIEW METHODS
    // **************
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);

        setToolBar();
        Rendavan.appContext = this;

        // An empty default means no photo, so no request queue or image loader is made.
        String url = sharedPreferences.getString("photoURL", "");
        if (url.length() > 0) {
            mRequestQueue = Volley.newRequestQueue(this);
            ImageLoader mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
                // Without a sizeOf override, androidx LruCache counts entries, so at most 10
                // bitmaps are kept. The queue and cache are rebuilt on every onCreate, and the
                // queue is stopped at onDestroy.
                private final LruCache<String, Bitmap> mCache = new LruCache<>(10);

                public void putBitmap(String url, Bitmap bitmap) {
                    mCache.put(url, bitmap);
                }

                public Bitmap getBitmap(String url) {
                    return mCache.get(url);
                }
            });
            // Set imageView bitmap to network image
            NetworkCircleImageView civ = findViewById(R.id.user_pic);
            civ.setImageUrl(url, mImageLoader);
        }


        TextView fieldUsername = findViewById(R.id.home_field_name);
        TextView fieldCompanyName = findViewById(R.id.home_field_company);

        // "-" is shown when no name is stored; after logout the stored value is an empty string,
        // so a blank name appears instead.
        String username = sharedPreferences.getString("username", "-");
        fieldUsername.setText(username);
        fieldCompanyName.setText(sharedPreferences.getString("companyName", "-"));

        // verificar permissões do user para saber se tem acesso à página de alarmes
        String permissions = sharedPreferences.getString("UserPermissions", "");

        // verificar se o user pode ver os alarmes de modo a tornar visivel o botao do acesso
        if (permissions.contains("ALARMS_VIEW_PAGE")) {
            // The check is a plain substring match on the stored permission string, so an empty
            // string never shows the button.
            findViewById(R.id.btn_alarms).setVisibility(View.VISIBLE);
        }

        // get notification fields
        fieldAlertNotification = findViewById(R.id.home_alerts_notification);
        fieldInboxNotification = findViewById(R.id.home_inbox_notification);

        // get count alerts and show at top
        ws_getCounterAlarms = (new WS_GetCounterAlarms(this) {
            @Override
            public void onSuccess() {
                // getCounter is read after the response arrives and drives the alarm badge.
                updateAlarmCount(getCounter());
            }

            // Errors are ignored, so the badge keeps whatever count it last showed.
            @Override
            public void onError(int responseCode, HashMap error) {
            }
        });
        // Only the alarm request turns off its loading indicator; the message request keeps its
        // default.
        ws_getCounterAlarms.setShowLoading(false);

        // get count messages and show at top
        ws_getCounterMessages = (new WS_GetCounterMessages(this) {
            @Override
            public void onSuccess() {
                updateMessageCount(getCounter());
            }

            @Override
            public void onError(int responseCode, HashMap error) {
            }
        });

        // The no-argument Handler binds to the looper of the calling thread, here the main thread,
        // so the runnable can touch views.
        handlerCounters = new Handler();
        runnableCounters = new Runnable() {
            @Override
            public void run() {
                updateCounters();
            }
        };

        updateLabels();
        Rendavan.startRefreshing();
        registerWithNotificationHubs();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clearing after super discards everything the superclass saved, including view state, so
        // a recreated screen is rebuilt from shared preferences.
        outState.clear();
    }


    @Override
    public void updateLabels() {
        setTextViewLabel(R.id.home_label_vehicles, R.string.key_vehicles);
        setTextViewLabel(R.id.home_label_fleet, R.string.key_fleet);
        setTextViewLabel(R.id.home_label_find_nearest_car, R.string.key_nearest_vehicles);
        setTextViewLabel(R.id.home_label_statistics, R.string.key_statistics);
        setTextViewLabel(R.id.home_label_contact_rendavan, R.string.key_contact_rendavan);
        setButtonLabel(R.id.home_btn_settings, R.string.key_settings);
        setButtonLabel(R.id.home_btn_logout, R.string.key_logout);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the badges right away and restarts the 60-second loop that onPause stopped.
        updateCounters();
    }


    @Override
    protected void onPause() {
        super.onPause();

        // remove automatic update
        handlerCounters.removeCallbacks(runnableCounters);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // unregisterReceiver throws if the receiver was never registered; that exception is
        // swallowed, and the field is nulled only on success.
        try {
            if (broadcastReceiver != null) {
                unregisterReceiver(broadcastReceiver);
                broadcastReceiver = null;
            }
        } catch (Exception e) {
            // do nothing
        }

        if (ws_getCounterAlarms != null)
            ws_getCounterAlarms.cancelRequest(Home.this);

        if (ws_getCounterMessages != null)
            ws_getCounterMessages.cancelRequest(Home.this);

        if (ws_authenticationUnregisterPush != null)
            ws_authenticationUnregisterPush.cancelRequest(Home.this);

        if (ws_deleteAuthToken != null)
            ws_deleteAuthToken.cancelRequest(Home.this);

        // Stops the photo queue made in onCreate so it does not keep dispatching after the
        // activity is gone.
        if (mRequestQueue != null)
            mRequestQueue.stop();
    }


    private void updateCounters() {
        // Removing any pending post first keeps a single loop, e.g. when onResume calls this while
        // a callback is still queued.
        handlerCounters.removeCallbacks(runnableCounters);
        ws_getCounterAlarms.execute();
        ws_getCounterMessages.execute();
        // 60 * 1000 = 60000 ms; the runnable calls this method again, so it reposts itself until
        // onPause removes it.
        handlerCounters.postDelayed(runnableCounters, 60 * 1000);
    }


    private void updateAlarmCount(int count) {
        // INVISIBLE keeps the badge's layout space. Example: 0 or less hides it, 99 shows "99",
        // and 100 shows "99+".
        fieldAlertNotification.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
        fieldAlertNotification.setText(count <= 99 ? String.valueOf(count) : "99+");
    }


    private void updateMessageCount(int count) {
        // Same rule as the alarm badge: hidden at zero or below, capped at "99+".
        fieldInboxNotification.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
        fieldInboxNotification.setText(count <= 99 ? String.valueOf(count) : "99+");
    }


    public void onClickVehicles(View view) {
        // The action is the package string concatenated with the screen string, so the target
        // activity is resolved by that implicit action.
        intent = new Intent(getString(R.string.app_package) + getString(R.string.ecra_vehicles));
        startActivity(intent);
    }


    public void onClickFleet(View view) {
        intent = new Intent(getString(R.string.app_package) + getString(R.string.ecra_fleet));
        startActivity(intent);
    }


    public void onClickNearest(View view) {
        intent = new Intent(getString(R.string.app_package) + getString(R.string.ecra_nearest));
        startActivity(intent);
    }


    public void onClickStatistics(View view) {
        intent = new Intent(getString(R.string.app_package) + getString(R.string.ecra_statistics));
        startActivity(intent);
    }


    public void onClickContact(View view) {
        // The order of these two entries sets the index passed to the click listener below.
        final CharSequence[] items = {
                getText(R.string.send_feedback, R.string.key_send_feedback),
                getText(R.string.request_support, R.string.key_request_support)
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.contact_rendavan))
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index in items: 0 is feedback, 1 is support.
                        switch (which) {
                            case 0: // feedback
                                intent = new Intent(getString(R.string.app_package) + getString(R.string.ecra_feedback));
                                startActivity(intent);
                                break;

                            case 1: // request supports
                                intent = new Intent(getString(R.string.app_package) + getString(R.string.ecra_request_support));
                                startActivity(intent);
                                break;

                            default:
                                break;
                        }
                    }
                });
        builder.create().show();
    }


    public void onClickInbox(View view) {
        intent = new Intent(getString(R.string.app_package) + getString(R.string.ecra_conversations));
        startActivity(intent);
    }


    public void onClickAlerts(View view) {
        intent = new Intent(getString(R.string.app_package) + getString(R.string.ecra_alarms));
        startActivity(intent);
    }


    public void onClickSettings(View view) {
        intent = new Intent(getString(R.string.app_package) + getString(R.string.ecra_settings));
        startActivity(intent);
    }


    public void onClickLogout(@SuppressWarnings("unused") View view) {
        // Stops the app's refresh before the session values are blanked below.
        Rendavan.stopRefreshingOnLogout();

        // Both callbacks finish the activity, so this screen closes only once the server answers,
        // whatever the result.
        ws_authenticationUnregisterPush = new WS_AuthenticationUnregisterPush(Home.this) {
            @Override
            public void onSuccess() {
                Home.this.finish();
            }

            @Override
            public void onError(int responseCode, HashMap error) {
                Home.this.finish();
            }
        };

        ws_authenticationUnregisterPush.execute();

        // delete Auth Token from web server
        ws_deleteAuthToken = new WS_DeleteAuthToken(Home.this) {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int responseCode, HashMap error) {
            }
        };
        // The result is ignored; the request is fired and the logout continues without waiting.
        ws_deleteAuthToken.execute();

        // Apagar token, companyId, etc
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Values are overwritten with empty strings (companyId with -1) rather than removed, so
        // later reads get these values, not the getString defaults. apply updates memory at once
        // and writes to disk asynchronously.
        editor.putString("token", "");
        editor.putInt("companyId", -1);
        editor.putString("Source", "");
        editor.putString("username", "");
        editor.putString("password", "");
        editor.putString("token", "");
        editor.putString("registrationId", "");
        editor.putString("FCMtoken", "");
        editor.putString("companyName", "");
        editor.putString("mileage-speed-units", "");
        editor.putString("fuel-consumption-units", "");
        editor.putString("fuel-units", "");
        editor.putString("timezone", "");
        editor.putString("UserPermissions", "");
        editor.putString("photoURL", "");
        editor.apply();

        // Network and Firebase calls must not run on the main thread, so they go to this
        // background task.
        UnregisterPushTask unregisterPushTask = new UnregisterPushTask(this);
        unregisterPushTask.execute();

        // The login screen starts at once, without waiting for the unregister request that
        // finishes this activity.
        intent = new Intent(getString(R.string.app_package) + getString(R.string.ecra_login));
        startActivity(intent);
    }

    //Azure Push Notifications
    public void registerWithNotificationHubs() {
        // Registration starts only when Play Services reports success; otherwise checkPlayServices
        // has already shown a dialog or closed the screen.
        if (checkPlayServices()) {
            // Start IntentService to register this application with FCM.
            Intent intent = new Intent(this, MyRegistrationIntentService.class);
            startService(intent);
        }
    }

    /**
     * The request code passed to the Play Services error dialog.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Returns true only on SUCCESS. A user-resolvable error shows the dialog, and any other error
     * shows a toast and finishes the activity; both return false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                ToastNotify("This device is not supported by Google Play Services.");
                finish();
            }
            return false;
        }
        return true;
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    protected void doSomethingOnSendBrodcast(String action, Intent intent) {
        if(action.equals("com.rendavan.smartphone.LOGOUT")) {
            Log.i("WOW", "On Broadcast LOGOUT");
            // The view argument is unused in onClickLogout, so null is passed to reuse the full
            // logout path.
            onClickLogout(null);
        } else {
            super.doSomethingOnSendBrodcast(action, intent);
        }
    }


    /**
     * Being static, the task holds no implicit reference to the enclosing Home.
     */
    private static class UnregisterPushTask extends AsyncTask<Object, Object, Object> {
        // holds only a weak reference to the context so the activity is not leaked
        private WeakReference<Context> contextWeakReference;

        UnregisterPushTask(Context context) {
            contextWeakReference = new WeakReference<>(context);
        }

        @Override
        protected String doInBackground(Object... params) {
            try {
                // If the activity has been collected, the weak reference gives null; any failure
                // building the hub falls to the outer catch and the task just returns.
                final NotificationHub hub = new NotificationHub(NotificationSettings.HubName,
                        NotificationSettings.HubListenConnectionString, contextWeakReference.get());

                // Separate try blocks make sure a hub unregister failure does not skip deleting
                // the Firebase instance ID.
                try {
                    hub.unregister();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // deleteInstanceId blocks on network I/O, which is why it runs in
                    // doInBackground.
                    FirebaseInstanceId.getInstance().deleteInstanceId();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                // do nothing
            }

            // The task returns no result and has no onPostExecute, so nothing runs on completion.
            return null;
        }
    }
}
