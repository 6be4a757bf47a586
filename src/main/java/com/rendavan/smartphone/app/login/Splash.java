/*
 * Turns the login screen into a splash that first loads login-screen translations, then labels the
 * login button, then checks a saved token. With a token and a connection it validates the token;
 * on success it continues Login's translations-then-home chain, and on failure it logs in again
 * with the saved credentials. Without a token or connection it waits one second, then goes home if
 * a token exists or else animates the splash panel shrinking to reveal the login form. The
 * splashVisible flag decides whether a failed login clears the saved session and repeats that
 * wait, or shows Login's error dialog.
 */
package com.rendavan.smartphone.app.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rendavan.smartphone.R;
import com.rendavan.smartphone.common.activities.MainActivity;
import com.rendavan.smartphone.common.utils.Translations;
import com.rendavan.smartphone.common.utils.Utils;
import com.rendavan.smartphone.webservices.WS_GetTranslationsLogin;
import com.rendavan.smartphone.webservices.WS_ValidateAuthToken;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class Splash extends Login {

    /**
     * Stays true until animaSplash runs; while it is true, a failed login clears the stored
     * session instead of showing a dialog.
     */
    private boolean splashVisible = true;
    private SharedPreferences sharedPreferences;
    private String token;
    private Handler handler;
    private Runnable runnable;
    private FrameLayout layoutSplash;
    private WS_ValidateAuthToken ws_validateAuthToken;
    private WS_GetTranslationsLogin ws_getTranslationsLogin;

    // -----------------------------------------------------------------------------------------------------------------
    // Main Activity
    // -----------------------------------------------------------------------------------------------------------------

    @Override
    protected void setView() {
        setContentView(R.layout.splash);
    }

    @Override
    protected void myOnCreateView() {
        // ws_authorize is still null at this point, so this method only prepares state and starts
        // the translations request.
        layoutSplash = (FrameLayout) findViewById(R.id.login_layout_splash);

        // define runnable behaviour
        runnable = new Runnable() {
            @Override
            public void run() {
                // The token is read only when the runnable runs, so once onAuthenticationFailed
                // has emptied it, the same runnable reveals the login form instead of going home.
                if (Splash.this.token.length() > 0) {
                    // go to home
                    Splash.this.goHome();
                } else {
                    // anima splash
                    Splash.this.animaSplash(1000);
                }
            }
        };

        // define handler
        handler = new Handler();

        // UI
        Calendar calendar = new GregorianCalendar();
        TextView textView = (TextView) findViewById(R.id.label_copyright_splash);
        textView.setText(getString(R.string.copyright, String.valueOf((calendar.get(Calendar.YEAR)))));

        // get shared preferences
        sharedPreferences = getSharedPreferences("rendavan", Context.MODE_PRIVATE);
        // An empty default means no saved session; the stored credentials are copied into the
        // fields only when a token exists.
        token = sharedPreferences.getString("token", "");
        if (token.length() > 0) {
            field_username.setText(sharedPreferences.getString("username", ""));
            field_password.setText(sharedPreferences.getString("password", ""));
        }

        // 1. get translations
        getLoginTranslations();
    }

    // get translations
    private void getLoginTranslations() {
        ws_getTranslationsLogin = new WS_GetTranslationsLogin(this) {

            @Override
            public void onSuccess() {
                // apply translations
                Translations.translations = getTranslations();
                // Step 2 runs on success and error alike, so a failed translation fetch does not
                // stall the splash; setLoginButton then falls back to the bundled label.
                Splash.this.onGetTranslationsLogin();
            }

            @Override
            public void onError(int statusCode, HashMap<String, String> errors) {
                Splash.this.onGetTranslationsLogin();
            }

        };
        ws_getTranslationsLogin.execute();
    }

    private void onGetTranslationsLogin() {
        // 2. set login button text
        setLoginButton();

        // 3. check token
        checkToken();
    }

    // 3. check token
    private void checkToken() {
        // Online validation needs both a saved token and a connection; otherwise the runnable
        // decides after one second.
        if (token.length() > 0 && Utils.checkConnection(this)) {
            // Removes any pending runnable so the splash does not animate or go home while
            // validation is running.
            handler.removeCallbacks(runnable);

            ws_validateAuthToken = new WS_ValidateAuthToken(this) {

                @Override
                public void onSuccess() {
                    // A valid token skips authorization and goes straight to Login's translations
                    // chain, which opens home.
                    Splash.this.getTranslations();
                }

                @Override
                public void onError(int statusCode, HashMap<String, String> errors) {
                    // run request authorize
                    Splash.this.ws_authorize.setUsername(sharedPreferences.getString("username", ""));
                    // Any validation error triggers a fresh login with the stored username and
                    // password; its result comes back through Login's authorize callbacks, so a
                    // rejection reaches onAuthenticationFailed below.
                    Splash.this.ws_authorize.setPassword(sharedPreferences.getString("password", ""));
                    Splash.this.ws_authorize.setShowLoading(false);
                    Splash.this.ws_authorize.execute();
                }
            };
            ws_validateAuthToken.execute();
        } else {
            // wait a bit and call runnable
            handler.postDelayed(runnable, 1000);
        }
    }

    @Override
    protected void onDestroy() {
        // super runs first and cancels Login's requests; then the pending runnable and the two
        // splash requests are cleared.
        super.onDestroy();
        // cancel runnable
        if (handler != null) handler.removeCallbacks(runnable);
        if (ws_getTranslationsLogin != null) ws_getTranslationsLogin.cancelRequest(this);
        if (ws_validateAuthToken != null) ws_validateAuthToken.cancelRequest(this);
    }

    @Override
    public void onWindowFocusChanged(boolean focus) {
        // get display size
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Screen size is written to MainActivity's static fields on every window focus change.
        MainActivity.height = displayMetrics.heightPixels;
        MainActivity.width = displayMetrics.widthPixels;
    }

    private void animaSplash(int duration) {
        // height
        HeightAnimation heightAnimation = new HeightAnimation(layoutSplash, layoutSplash.getHeight(), findViewById(R.id.login_main_layout).getHeight() / 4);
        // The panel shrinks from its current height to a quarter of the main layout's height; for
        // example, a 1600-pixel main layout gives a 400-pixel target, reached over duration
        // milliseconds.
        heightAnimation.setDuration(duration);
        layoutSplash.startAnimation(heightAnimation);
        // alpha copyright login (hide)
        Animation alphaAnimationHide = new AlphaAnimation(1f, 0f);
        alphaAnimationHide.setInterpolator(new LinearInterpolator());
        alphaAnimationHide.setDuration(duration / 2);
        alphaAnimationHide.setFillAfter(true);
        findViewById(R.id.login_copyright_splash).startAnimation(alphaAnimationHide);
        // alpha copyright main (visible)
        Animation alphaAnimationVisible = new AlphaAnimation(0f, 1f);
        alphaAnimationVisible.setInterpolator(new LinearInterpolator());
        alphaAnimationVisible.setDuration(duration);
        alphaAnimationVisible.setFillAfter(true);
        findViewById(R.id.label_copyright).startAnimation(alphaAnimationVisible);
        // Cleared at once, before the animations end, so any later login failure shows the dialog.
        splashVisible = false;
    }

    @Override
    protected void onAuthenticationFailed() {
        // While the splash is showing, a failed login wipes the saved session keys and empties
        // token, then posts the runnable again, which now reveals the login form.
        if (splashVisible) {
            // clear shared preferences
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("token", "");
            editor.putInt("companyId", -1);
            editor.putString("Source", "");
            editor.putString("username", "");
            editor.putString("password", "");
            editor.putBoolean("IsReadOnly", false);
            editor.apply();
            token = "";
            // wait a bit and call runnable
            handler.postDelayed(runnable, 1000);
        } else {
            // Once the form is visible, a failed login from the button shows Login's error dialog.
            super.onAuthenticationFailed();
        }
    }

}
