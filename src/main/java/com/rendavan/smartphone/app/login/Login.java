/*
 * Runs the sign-in flow: the entered credentials go to an authorize request, and on success the
 * activity fetches user details, then two translation sets side by side, and opens the home screen
 * once both translation requests have answered. Each request is an anonymous subclass whose
 * success and error callbacks call back into this activity, so the chain goes on even when the
 * user details or a translation request fail. Subclasses can swap the layout through setView and
 * add their own views in myOnCreateView. That hook runs after the username and password fields are
 * looked up but before ws_authorize is created, so it must not use ws_authorize directly. Requests
 * that exist are cancelled in onDestroy.
 */
package com.rendavan.smartphone.app.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rendavan.smartphone.R;
import com.rendavan.smartphone.common.activities.MainActivity;
import com.rendavan.smartphone.common.utils.AlarmTranslations;
import com.rendavan.smartphone.common.utils.Translations;
import com.rendavan.smartphone.webservices.WS_Authorize;
import com.rendavan.smartphone.webservices.WS_GetAlarmsTranslations;
import com.rendavan.smartphone.webservices.WS_GetTranslations;
import com.rendavan.smartphone.webservices.WS_GetUserDetails;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class Login extends MainActivity {

    protected int view = R.layout.login;
    protected EditText field_username, field_password;
    protected WS_Authorize ws_authorize;
    private WS_GetUserDetails ws_userDetails;
    private WS_GetTranslations ws_getTranslations;
    private WS_GetAlarmsTranslations ws_getAlarmsTranslations;

    /**
     * Count of translation requests still waiting for a reply: getTranslations sets it to 2, and
     * each success or error callback lowers it by one.
     */
    private int loadingTranslations;

    // -----------------------------------------------------------------------------------------------------------------
    // Main Activity
    // -----------------------------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView();

        // UI
        field_username = (EditText) findViewById(R.id.login_field_username);
        field_password = (EditText) findViewById(R.id.login_field_password);
        Calendar calendar = new GregorianCalendar();
        TextView textView = (TextView) findViewById(R.id.label_copyright);
        textView.setText(getString(R.string.copyright, String.valueOf((calendar.get(Calendar.YEAR)))));
        // layoutLoading is inherited from MainActivity and is assigned before the subclass hook,
        // so it is set before any request can start.
        layoutLoading = (FrameLayout) findViewById(R.id.layout_loading);

        // hook for subclasses to set up their views
        myOnCreateView();

        // define request authorize
        this.ws_authorize = new WS_Authorize(this) {

            @Override
            public void onSuccess() {
                // A successful authorization starts the chain of user details, then translations,
                // then home.
                Login.this.onAuthenticationSuccess();
            }

            @Override
            public void onError(int code, HashMap<String, String> errors) {
                // A 503 status skips the failure handling (the dialog here, or the session reset
                // in Splash) but still hides loading; every other error code counts as a failed
                // login.
                if (code != 503) {
                    Login.this.onAuthenticationFailed();
                }
                Login.this.hideLoading();
            }
        };
    }

    /**
     * Overridable so a subclass can inflate a different layout, which must still contain the ids
     * that onCreate looks up.
     */
    protected void setView() {
        setContentView(R.layout.login);
    }

    protected void setLoginButton() {
        String translation = Translations.getTextString(getString(R.string.key_login));
        // If the lookup returns the key string unchanged, it counts as untranslated and the
        // bundled login label is used instead.
        if (translation.equals(getString(R.string.key_login))) {
            translation = getString(R.string.login);
        }
        Button button = (Button) findViewById(R.id.login_btn_login);
        button.setText(translation);
    }

    @Override
    protected void onDestroy() {
        // The user-details and translation requests exist only after a successful login, hence a
        // null check on each before cancelling.
        if (ws_authorize != null) ws_authorize.cancelRequest(this);
        if (ws_userDetails != null) ws_userDetails.cancelRequest(this);
        if (ws_getTranslations != null) ws_getTranslations.cancelRequest(this);
        if (ws_getAlarmsTranslations != null) ws_getAlarmsTranslations.cancelRequest(this);
        super.onDestroy();
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Click Events
    // -----------------------------------------------------------------------------------------------------------------

    public void onClickLogin(View view) {
        // Loading is hidden again by the authorize error callback or, after success, by
        // onTranslationsResponse.
        showLoading();

        // run request authorize
        ws_authorize.setUsername(field_username.getText().toString());
        ws_authorize.setPassword(field_password.getText().toString());
        // The request object created in onCreate is reused for every click, with the current field
        // values set just before execute.
        ws_authorize.execute();

        // hide keyboard
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService can return null, so the keyboard is hidden only when the service is
        // available.
        if (imm != null) imm.hideSoftInputFromWindow(field_username.getWindowToken(), 0);
    }

    public void onClickForgotPassword(View view) {
        // The target screen is reached through an implicit action string built from two string
        // resources.
        intent = new Intent(getString(R.string.app_package) + getString(R.string.ecra_forgot_password));
        Bundle extras = new Bundle();
        // Sends the current username text, possibly empty, in a nested Bundle that ForgotPassword
        // reads back from EXTRA_INTENT.
        extras.putString(ForgotPassword.ARG_USERNAME, field_username.getText().toString());
        intent.putExtra(Intent.EXTRA_INTENT, extras);
        startActivity(intent);
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Response
    // -----------------------------------------------------------------------------------------------------------------

    protected void myOnCreateView() {
    }

    protected void goHome() {
        intent = new Intent(getString(R.string.app_package) + getString(R.string.ecra_home));
        startActivity(intent);
        // Finishing removes this screen, so going back from home does not return to it.
        finish();
    }

    protected void onAuthenticationSuccess() {
        // Both outcomes lead to getTranslations, so a failed user-details request does not block
        // entry to the app.
        ws_userDetails = new WS_GetUserDetails(this) {
            @Override
            public void onSuccess() {
                Login.this.getTranslations();
            }

            @Override
            public void onError(int statusCode, HashMap<String, String> errors) {
                Login.this.getTranslations();
            }
        };
        ws_userDetails.execute();
    }

    protected void onAuthenticationFailed() {
        alertDialog.setMessage(getText(R.string.login_failed, R.string.key_login_failed));
        alertDialog.show();
    }

    protected void getTranslations() {
        // Worked example: the first reply lowers the counter from 2 to 1 and nothing happens; the
        // second lowers it to 0 and home opens.
        loadingTranslations = 2;

        // get translations
        ws_getTranslations = new WS_GetTranslations(this) {

            @Override
            public void onSuccess() {
                // Only a success replaces the global translation map; on error the previous map
                // stays in place.
                Translations.translations = getTranslations();
                Login.this.onTranslationsResponse();
            }

            @Override
            public void onError(int statusCode, HashMap<String, String> errors) {
                Login.this.onTranslationsResponse();
            }
        };
        ws_getTranslations.execute();

        // get alarms translations
        ws_getAlarmsTranslations = new WS_GetAlarmsTranslations(this) {

            @Override
            public void onSuccess() {
                // Same pattern for the alarm translation map, which is kept as it was on error.
                AlarmTranslations.alarmTranslations = getTranslations();
                Login.this.onTranslationsResponse();
            }

            @Override
            public void onError(int statusCode, HashMap<String, String> errors) {
                Login.this.onTranslationsResponse();
            }
        };
        ws_getAlarmsTranslations.execute();
    }

    private void onTranslationsResponse() {
        loadingTranslations--;
        // Uses <= 0, so a reply arriving after the counter has reached zero would also call
        // goHome.
        if (loadingTranslations <= 0) {
            goHome();
            hideLoading();
        }
    }

}
