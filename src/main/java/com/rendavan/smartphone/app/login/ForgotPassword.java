/*
 * Shows the password-recovery screen with a toolbar and up navigation, and reads the username that
 * the login screen passed in.
 */
package com.rendavan.smartphone.app.login;

import android.content.Intent;
import android.os.Bundle;

import com.rendavan.smartphone.R;
import com.rendavan.smartphone.common.activities.MainActivity;

public class ForgotPassword extends MainActivity {

    public static final String ARG_USERNAME = "username";
    private String username;

    // -----------------------------------------------------------------------------------------------------------------
    // Main Activity
    // -----------------------------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_password);

        setToolBar();
        displayHomeAsUpEnabled();

        // parse extras
        Intent intent = getIntent();
        if (intent != null) {
            // The username sits inside a Bundle stored under Intent.EXTRA_INTENT rather than as a
            // top-level extra, matching how Login.onClickForgotPassword builds the intent; if the
            // intent or that bundle is missing, username stays null.
            Bundle extras = intent.getBundleExtra(Intent.EXTRA_INTENT);
            if (extras != null) {
                username = extras.getString(ARG_USERNAME);
            }
        }

    }

}
