/*
 * Logs each refreshed Firebase messaging token and passes it to MyRegistrationIntentService under
 * the "FCMtoken" extra, which skips the Firebase lookup there.
 */
package com.rendavan.smartphone.app.notifications;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.i("WOW", "ON NEW TOKEN-> " + token);
        Intent intent = new Intent(this, MyRegistrationIntentService.class);
        intent.putExtra("FCMtoken", token);
        startService(intent);
    }
}
