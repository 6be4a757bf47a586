/*
 * Robolectric tests of the home screen against StubServer: the unread badges and photo after a
 * form log-in, request threads after repeated open and close, the permission that hides the alarms
 * button, the screen each button opens, logout, and the forgot-password link. The server data is
 * reset before each test. ping() asks the server whether a token is still accepted, and
 * SessionTest uses it as well.
 */
package com.rendavan.smartphone.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendavan.smartphone.AppTest;
import com.rendavan.smartphone.R;
import com.rendavan.smartphone.app.home.Home;
import com.rendavan.smartphone.app.login.ForgotPassword;
import com.rendavan.smartphone.app.login.Login;
import com.rendavan.smartphone.app.login.Splash;
import com.rendavan.smartphone.app.notifications.NotificationSettings;
import com.rendavan.smartphone.push.PushTest;
import com.microsoft.windowsazure.messaging.NotificationHub;
import com.rendavan.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.HttpURLConnection;
import java.net.URL;

public class HomeTest extends AppTest {

    @Before
    public void freshData() {
        // Tests change server state, for instance logout removes the push handle, so each test
        // starts from the server's initial data.
        StubServer.reset();
    }

    private static SharedPreferences prefs() {
        // This preferences file holds what the tests read and write: token, password, photoURL,
        // UserPermissions and FCMtoken.
        return context().getSharedPreferences("rendavan", 0);
    }


    @Test
    public void homeShowsThePhotoAndTheUnreadBadgesCountedByTheServer() throws Exception {
        Splash splash = start(Splash.class, new Intent(Intent.ACTION_MAIN));    // logs in through the form
        ((TextView) splash.findViewById(R.id.login_field_username)).setText("manager");
        ((TextView) splash.findViewById(R.id.login_field_password)).setText("fleet123");
        splash.findViewById(R.id.login_btn_login).performClick();
        // peek rather than get, so the started intent is left for next() to open Home.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Home home = (Home) next(splash);
        // The two badges and the photo load independently and asynchronously, so the wait lasts
        // until all three have appeared.
        waitFor(() -> home.findViewById(R.id.home_alerts_notification).getVisibility() == View.VISIBLE
                && home.findViewById(R.id.home_inbox_notification).getVisibility() == View.VISIBLE
                && ((ImageView) home.findViewById(R.id.user_pic)).getDrawable() != null);
        assertEquals("3", text(home, R.id.home_alerts_notification));   // alarms 9001-9003 unprocessed
        assertEquals("2", text(home, R.id.home_inbox_notification));    // messages 8003, 8004 unread
        assertEquals(View.VISIBLE, home.findViewById(R.id.btn_alarms).getVisibility());
    }

    /** Home with the user's photo, opened and closed again and again, leaves no request threads behind. */
    @Test
    public void homeOpenedAndClosedLeavesNoRequestThreadsBehind() {
        logIn();
        // The photo URL is set before Home starts, so every instance in the loop requests the
        // photo.
        prefs().edit().putString("photoURL", "http://localhost:8089/photos/user-manager.png").commit();
        // The baseline is taken before the loop. The test passes only once the count falls back to
        // exactly this number.
        long threads = requestThreads();
        for (int i = 0; i < 3; i++)
            Robolectric.buildActivity(Home.class).setup().pause().stop().destroy();
        waitFor(() -> requestThreads() == threads);
    }

    @Test
    public void withoutTheAlarmsPermissionTheAlarmsButtonStaysHidden() {
        logIn();
        // The permissions are a JSON array string that lacks the alarms permission.
        prefs().edit().putString("UserPermissions", "[\"VEHICLES_VIEW_PAGE\"]").commit();
        Home home = start(Home.class, new Intent());
        assertEquals(View.GONE, home.findViewById(R.id.btn_alarms).getVisibility());
    }

    @Test
    public void homeButtonsOpenTheirScreens() {
        logIn();
        Home home = start(Home.class, new Intent());
        // buttons and screens are parallel arrays: the button at index i must open the screen at
        // index i.
        int[] buttons = {R.id.home_label_vehicles, R.id.home_label_fleet, R.id.home_label_find_nearest_car,
                R.id.home_label_statistics, R.id.btn_inbox, R.id.btn_alarms, R.id.home_btn_settings};
        String[] screens = {"vehicles.Vehicles", "fleet.Fleet", "nearest.Nearest", "distribution.Statistics",
                "messages.Conversations", "alarms.Alarms", "settings.Settings"};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            Intent started = shadowOf(home).getNextStartedActivity();
            // resolveActivity maps the started intent to its activity class, so the target is
            // checked without starting it.
            assertEquals("com.rendavan.smartphone.app." + screens[i],
                    context().getPackageManager().resolveActivity(started, 0).activityInfo.name);
        }
    }

    @Test
    public void logoutUnregistersThePhoneEndsTheSessionAndShowsTheLoginForm() throws Exception {
        Home home = PushTest.registered();
        // The token and push handle are read before logout, because the test afterwards checks
        // that the token was cleared.
        String token = prefs().getString("token", ""), handle = prefs().getString("FCMtoken", "");
        home.findViewById(R.id.home_btn_logout).performClick();
        Activity login = next(home);
        assertEquals(Login.class, login.getClass());
        assertEquals("", text(login, R.id.login_field_username));
        // The default "x" is returned only if the key is missing, so this passes only if logout
        // stores an empty token rather than removing the key.
        assertEquals("", prefs().getString("token", "x"));
        // Finishing and unregistering from the notification hub happen asynchronously, so the test
        // waits for both.
        waitFor(() -> home.isFinishing() && NotificationHub.getRegistration(NotificationSettings.HubName) == null);
        assertFalse(StubServer.pushHandles().contains(handle));
        // The token from before logout must now be refused with 401.
        assertEquals(401, ping(token));
    }

    @Test
    public void forgotPasswordOpensWithTheTypedUsername() throws Exception {
        Splash splash = start(Splash.class, new Intent(Intent.ACTION_MAIN));
        ((TextView) splash.findViewById(R.id.login_field_username)).setText("manager");
        splash.findViewById(R.id.login_btn_forgot_password).performClick();
        Activity forgot = next(splash);
        assertEquals(ForgotPassword.class, forgot.getClass());
        // The typed username travels in a bundle stored under EXTRA_INTENT.
        Bundle extras = forgot.getIntent().getBundleExtra(Intent.EXTRA_INTENT);
        assertEquals("manager", extras.getString(ForgotPassword.ARG_USERNAME));
        assertTrue(texts(forgot.getWindow().getDecorView()).contains("Forgot password"));
    }

    /** The HTTP status the server gives a token check with this token. */
    static int ping(String token) throws Exception {
        // NO_PROXY sends the request straight to the local stub server, whatever proxy the machine
        // has set.
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8089/api/authorize").openConnection(java.net.Proxy.NO_PROXY);
        c.setRequestMethod("PUT");
        c.setRequestProperty("Auth-Token", token);
        // setDoOutput with an immediately closed stream sends the PUT with an empty body.
        c.setDoOutput(true);
        c.getOutputStream().close();
        // Only the status is returned and the body is never read. SessionTest expects 200 for a
        // token the server accepts.
        return c.getResponseCode();
    }
}
