/*
 * Robolectric tests of the launcher's login form: with no stored token it stays on the form, a
 * correct log-in opens Home with the user's name and company, and a wrong password shows the
 * login-failed alert and leaves the form as it was. launch() starts Splash by the MAIN action and
 * lets it settle before any check, and typeAndLogIn() fills both fields and presses the button.
 */
package com.rendavan.smartphone.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.rendavan.smartphone.AppTest;
import com.rendavan.smartphone.R;
import com.rendavan.smartphone.app.home.Home;
import com.rendavan.smartphone.app.login.Splash;
import com.rendavan.smartphone.common.utils.Translations;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginTest extends AppTest {

    private Splash launch() {
        Splash splash = start(Splash.class, new Intent(Intent.ACTION_MAIN));
        // settle(2500) lets Splash finish its startup before the form is checked or used.
        settle(2500);
        return splash;
    }

    private void typeAndLogIn(Activity login, String username, String password) {
        ((TextView) login.findViewById(R.id.login_field_username)).setText(username);
        ((TextView) login.findViewById(R.id.login_field_password)).setText(password);
        login.findViewById(R.id.login_btn_login).performClick();
    }

    @Test
    public void withoutTokenTheLauncherShowsTheLoginForm() {
        Splash splash = launch();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.login_field_username).getVisibility());
        assertEquals(splash.getString(R.string.login), ((TextView) splash.findViewById(R.id.login_btn_login)).getText().toString());
        // With no token, Splash starts no other screen.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void theDataUserLogsInAndHomeShowsNameAndCompany() throws Exception {
        Splash splash = launch();
        typeAndLogIn(splash, "manager", "fleet123");
        // peek rather than get, so the intent is left for next() to open.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Activity home = next(splash);
        assertTrue(home instanceof Home);
        assertEquals("manager", ((TextView) home.findViewById(R.id.home_field_name)).getText().toString());
        assertEquals("Transportes Lusos", ((TextView) home.findViewById(R.id.home_field_company)).getText().toString());
    }

    @Test
    public void aWrongPasswordShowsTheLoginFailedAlertAndTheFormStays() {
        Splash splash = launch();
        typeAndLogIn(splash, "manager", "wrong");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // The expected text comes from Translations.getText with the same string and key, so the
        // check holds whichever translations are active.
        assertEquals(Translations.getText(splash, R.string.login_failed, R.string.key_login_failed), shadowOf(alert).getMessage().toString());
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        // The typed username is kept after the failure.
        assertEquals("manager", ((TextView) splash.findViewById(R.id.login_field_username)).getText().toString());
    }
}
