/*
 * Robolectric tests of what Rendavan does on its own while Home is open. A token the server
 * refuses is replaced by logging in again silently, and when that log-in fails, the login form
 * comes back. On Wi-Fi the vehicles are fetched and broadcast every minute until logout. Time is
 * moved forward with idleFor on the main looper rather than by waiting. network() fakes the active
 * connection and announces it, and backOnMobile restores mobile after each test.
 */
package com.rendavan.smartphone.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.rendavan.smartphone.AppTest;
import com.rendavan.smartphone.app.Rendavan;
import com.rendavan.smartphone.app.home.Home;
import com.rendavan.smartphone.app.login.Login;
import com.rendavan.smartphone.data.Vehicle;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The session that app.Rendavan keeps: the token ping, the new log-in, the vehicle refresh. */
public class SessionTest extends AppTest {

    private static SharedPreferences prefs() {
        return context().getSharedPreferences("rendavan", 0);
    }

    /** Home open, then the server no longer knows the stored token; the next ping is 150 s on. */
    private static Home homeWithARefusedToken(String storedPassword) {
        logIn();
        Home home = start(Home.class, new Intent());
        // The stored token is one the server does not know. Whether the new log-in succeeds
        // depends only on the stored password, which succeeds with "fleet123" and fails with
        // "changed".
        prefs().edit().putString("token", "ended-session").putString("password", storedPassword).commit();
        // idleFor runs the main looper's tasks that fall due in that time without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(150));
        return home;
    }

    @Test
    public void aRefusedTokenIsReplacedByANewLogInWithTheStoredCredentials() throws Exception {
        Home home = homeWithARefusedToken("fleet123");
        // The default equals the refused token, so a missing key also counts as not yet replaced.
        waitFor(() -> !prefs().getString("token", "ended-session").equals("ended-session"));
        assertEquals(200, HomeTest.ping(prefs().getString("token", "")));
        assertFalse(home.isFinishing());
        // The new log-in is silent: Home stays open and no screen is started.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void whenTheNewLogInIsRefusedTooTheLogoutBroadcastBringsBackTheLoginForm() throws Exception {
        Home home = homeWithARefusedToken("changed");
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(Login.class, next(home).getClass());
        // The token is cleared to an empty string, not removed, which is why the default "x" is
        // used.
        assertEquals("", prefs().getString("token", "x"));
    }

    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The fake network is connected and available, of the given type, with subtype 0.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
        context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Rendavan keeps the network kind in statics: leave the device's default (mobile) for the next tests. */
    @After
    public void backOnMobile() {
        network(ConnectivityManager.TYPE_MOBILE);
        settle(50);
    }

    @Test
    public void onWifiTheVehiclesAreRefreshedAndBroadcastEveryMinuteUntilLogout() {
        logIn();
        Home home = start(Home.class, new Intent());
        List<Intent> got = new ArrayList<>();
        context().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                got.add(intent);
            }
        }, new IntentFilter(Rendavan.RECEIVER_VEHICLE_SUMMARY));
        // Switching to Wi-Fi produces the first summary broadcast.
        network(ConnectivityManager.TYPE_WIFI);
        waitFor(() -> got.size() == 1);
        // The default -1 makes a missing "error" extra fail the check, so 0 must be sent
        // explicitly.
        assertEquals(0, got.get(0).getIntExtra("error", -1));
        List<String> plates = new ArrayList<>();
        for (Vehicle v : Rendavan.getVehicles()) plates.add(v.getLicensePlate());
        // Six vehicles in server order, with the trailer last.
        assertEquals(Arrays.asList("AA-12-BC", "45-XY-67", "BR-34-ZZ", "1234-BCD", "5678-FGH", "L-123456"), plates);

        // One more minute of looper time brings the second broadcast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        waitFor(() -> got.size() == 2);

        home.onClickLogout(null);
        // After logout, another minute plus settle(500) must bring no third broadcast, and the
        // vehicle list is cleared to null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        settle(500);
        assertEquals(2, got.size());
        assertNull(Rendavan.getVehicles());
    }
}
