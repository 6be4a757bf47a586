/*
 * Registers this device's Firebase token off the main thread. onHandleIntent takes the token from
 * the "FCMtoken" extra or, when there is none, asks Firebase for the current one. onNewToken then
 * starts AuthenticationRegisterPushTask only if no registrationId is stored or the stored FCMtoken
 * differs. The task registers with the hub in the background, then on the main thread saves the
 * ids, calls the backend through WS_AuthenticationRegisterPush and enables notification handling
 * with MyHandler.
 */
package com.rendavan.smartphone.app.notifications;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.rendavan.smartphone.webservices.WS_AuthenticationRegisterPush;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.microsoft.windowsazure.messaging.NotificationHub;
import com.microsoft.windowsazure.notifications.NotificationsManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Registers the Firebase token with the notification hub and then with the backend, storing both
 * ids in the "rendavan" preferences.
 */
public class MyRegistrationIntentService extends IntentService {

    /**
     * Set in onStartCommand, which runs before onHandleIntent for the same start, so onNewToken
     * always sees it.
     */
    private Context mContext;
    private SharedPreferences sharedPreferences;

    public MyRegistrationIntentService() {
        super("WOW");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mContext = getApplicationContext();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i("WOW", "onHandleIntent MyRegistrationIntentService");
        sharedPreferences = getSharedPreferences("rendavan", Context.MODE_PRIVATE);

        if (intent.hasExtra("FCMtoken"))
            onNewToken(intent.getStringExtra("FCMtoken"));
        else {
            // The listener runs asynchronously once Firebase answers, after onHandleIntent has
            // returned, and it uses the fields set above.
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {
                    onNewToken(instanceIdResult.getToken());
                }
            });
        }
    }

    /**
     * Example: no stored registrationId means a new registration; a stored registrationId with
     * stored token "t1" and a new token "t2" means a refresh; the same token only logs the
     * existing id.
     */
    private void onNewToken(String token) {
        String regId = sharedPreferences.getString("registrationId", null);
        if (regId == null) {
            Log.d("WOW", "Attempting a new registration with NH using FCM token : " + token);
            new AuthenticationRegisterPushTask(mContext, token, sharedPreferences).execute();
        } else {
            String FCMtoken = sharedPreferences.getString("FCMtoken", "");
            if (!FCMtoken.equals(token)) {
                Log.d("WOW", "NH Registration refreshing with token : " + token);
                new AuthenticationRegisterPushTask(mContext, token, sharedPreferences).execute();
            } else {
                Log.d("WOW", "Previously Registered Successfully - RegId : " + regId);
            }
        }
    }

    private static class AuthenticationRegisterPushTask extends AsyncTask<Object, Object, Object> {

        private WeakReference<Context> activityReference;
        private WS_AuthenticationRegisterPush ws_authenticationRegisterPush;
        protected SharedPreferences sharedPreferences;
        private String FCM_token = "";
        private String regID = "";
        private String token = "";

        AuthenticationRegisterPushTask(Context context, String FCM_token, SharedPreferences sharedPreferences) {
            activityReference = new WeakReference<>(context);
            this.sharedPreferences = sharedPreferences;
            // Reads the stored "token" preference; when it is empty the hub step is skipped, so
            // regID stays empty and nothing is saved.
            this.token = sharedPreferences.getString("token", "");
            this.FCM_token = FCM_token;
        }

        @Override
        protected String doInBackground(Object... params) {

            // Update registration with Azure NH
            if (token.length() > 0) {
                try {
                    NotificationHub hub = new NotificationHub(NotificationSettings.HubName, NotificationSettings.HubListenConnectionString, activityReference.get());
                    regID = hub.register(FCM_token).getRegistrationId();
                    Log.i("WOW", "New NH Registration Successfully - RegId : " + regID);
                } catch (Exception e) {
                    Log.e("WOW", "Failed to complete registration", e);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Ids are saved and the backend is called only when the hub returned a registration
            // id.
            if (regID.length() > 0) {
                // Save the registration ID and FCM Token
                sharedPreferences.edit().putString("registrationId", regID).apply();
                sharedPreferences.edit().putString("FCMtoken", FCM_token).apply();

                // Register the push token with the backend
                ws_authenticationRegisterPush = new WS_AuthenticationRegisterPush(activityReference.get(), FCM_token) {
                    @Override
                    public void onSuccess() {
                        SharedPreferences.Editor edit = sharedPreferences.edit();
                        // Replaces the hub id stored above with the id the backend reports.
                        edit.putString("registrationId", ws_authenticationRegisterPush.getRegistrationId());
                        edit.apply();
                        Log.i("WOW", "Logged in and registered " + ws_authenticationRegisterPush.getRegistrationId());
                    }

                    @Override
                    public void onError(int errorCode, HashMap errorMssg) {
                        // Forget the hub's id, so the next run registers again.
                        sharedPreferences.edit().remove("registrationId").apply();
                    }
                };
                ws_authenticationRegisterPush.execute();
            }

            // Handle notifications
            NotificationsManager.handleNotifications(activityReference.get(), NotificationSettings.SenderId, MyHandler.class);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

            // Cancels the backend request only if one was created.
            if (ws_authenticationRegisterPush != null)
                ws_authenticationRegisterPush.cancelRequest(activityReference.get());
        }

    }

}
