/*
 * Checks the push path end to end. Home starts the registration service, and the token reaches the
 * notification hub and the stub server. An incoming message shows a dialog while the app is in the
 * foreground, or posts a notification that opens Splash while it is in the background. Robolectric
 * only records started services, so runRegistration runs each recorded intent by hand. registered
 * combines logging in, opening Home and waiting for a "reg-" id. The state the tests check lives
 * in the "rendavan" preferences (token, FCMtoken, registrationId) and in StubServer's push
 * handles.
 */
package com.rendavan.smartphone.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.rendavan.smartphone.AppTest;
import com.rendavan.smartphone.R;
import com.rendavan.smartphone.app.home.Home;
import com.rendavan.smartphone.app.login.Splash;
import com.rendavan.smartphone.app.notifications.MyFirebaseMessagingService;
import com.rendavan.smartphone.app.notifications.MyRegistrationIntentService;
import com.rendavan.smartphone.app.notifications.NotificationSettings;
import com.google.firebase.iid.FirebaseInstanceId;
import com.microsoft.windowsazure.messaging.NotificationHub;
import com.rendavan.stubserver.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;

public class PushTest extends AppTest {

    private static SharedPreferences prefs() {
        return context().getSharedPreferences("rendavan", 0);
    }

    /** Runs the registration service as the system would for the intent that was started. */
    private static void runRegistration(Intent started) {
        // The check fails if the recorded intent was meant for any other service.
        assertEquals(MyRegistrationIntentService.class.getName(), started.getComponent().getClassName());
        // startCommand(0, 1) calls onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(MyRegistrationIntentService.class, started).create().startCommand(0, 1);
    }

    /** Logs in and opens Home, which starts the registration; waits for the server's id. */
    public static Home registered() {
        logIn();
        Home home = start(Home.class, new Intent());
        runRegistration(shadowOf(home).getNextStartedService());
        // The "reg-" prefix marks an id returned by the server. The empty default keeps the check
        // false until such an id is saved.
        waitFor(() -> prefs().getString("registrationId", "").startsWith("reg-"));
        return home;
    }

    private static String fcmToken() {
        return FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
    }

    private static void push(String message) {
        // The message is sent as a broadcast with the FCM receive action and a "message" extra,
        // the form an incoming push takes here.
        context().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message));
    }

    @Test
    public void homeRegistersThePushTokenWithTheHubAndTheServer() {
        registered();
        assertEquals(fcmToken(), prefs().getString("FCMtoken", ""));
        assertTrue(StubServer.pushHandles().contains(fcmToken()));
        assertEquals(fcmToken(), NotificationHub.getRegistration(NotificationSettings.HubName).getPNSHandle());
    }

    @Test
    public void onlyANewTokenIsRegisteredAgain() {
        registered();
        String id = prefs().getString("registrationId", "");
        MyFirebaseMessagingService messaging = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // The token offered here is the one already registered. The service still runs, but the
        // stored id must stay the same.
        messaging.onNewToken(fcmToken());
        runRegistration(shadowOf(messaging).getNextStartedService());
        // The test settles for a fixed time instead of waiting for a condition, because the
        // expectation is that nothing changes.
        settle(500);
        assertEquals(id, prefs().getString("registrationId", ""));

        // A different token leads to a new registration under a new "reg-" id.
        messaging.onNewToken("renewed-token");
        runRegistration(shadowOf(messaging).getNextStartedService());
        // Passing the old id as the default keeps the first check false while no id is stored.
        waitFor(() -> !prefs().getString("registrationId", id).equals(id) && prefs().getString("registrationId", "").startsWith("reg-"));
        assertEquals("renewed-token", prefs().getString("FCMtoken", ""));
        assertTrue(StubServer.pushHandles().contains("renewed-token"));
    }

    /** The server refuses the registration, its session having ended: the next run, logged in again, registers. */
    @Test
    public void aRegistrationTheServerRefusedIsMadeOnTheNextRun() {
        logIn();
        // The live session is kept so it can be restored for the second run.
        String session = prefs().getString("token", "");
        prefs().edit().putString("token", "ended-session").commit();
        MyFirebaseMessagingService messaging = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        messaging.onNewToken("refused-token");
        runRegistration(shadowOf(messaging).getNextStartedService());
        // The token is stored locally even though the server refused it.
        waitFor(() -> prefs().getString("FCMtoken", "").equals("refused-token"));
        settle(500);
        assertFalse(StubServer.pushHandles().contains("refused-token"));

        prefs().edit().putString("token", session).commit();
        // The same token is offered again, now with the valid session. Its registration shows that
        // a refused token is not treated as already registered.
        messaging.onNewToken("refused-token");
        runRegistration(shadowOf(messaging).getNextStartedService());
        waitFor(() -> StubServer.pushHandles().contains("refused-token"));
    }

    @Test
    public void aPushInTheForegroundShowsTheMessageDialog() {
        Home home = registered();
        push("Vehicle AA-12-BC is speeding");
        waitFor(() -> home.pushDialog.isShowing());
        assertEquals("Vehicle AA-12-BC is speeding", shadowOf(home.pushDialog).getMessage().toString());
    }

    @Test
    public void aPushInTheBackgroundPostsANotificationThatOpensSplash() {
        registered();
        ActivityManager am = (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
        // With no running processes reported, the app counts as being in the background, so a
        // notification is posted instead of the dialog.
        shadowOf(am).setProcesses(Collections.emptyList());
        push("Panic button on 1234-BCD");
        NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification has to be posted.
        waitFor(() -> shadowOf(nm).size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Panic button on 1234-BCD", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(context().getString(R.string.app_name), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The notification's content intent resolves to Splash.
        assertEquals(Splash.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
