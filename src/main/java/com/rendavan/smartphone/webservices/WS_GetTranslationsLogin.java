/*
 * Variant of the translation download used at login: it uses its own endpoint, always takes the
 * device locale and sets an empty token instead of refreshing one.
 */
package com.rendavan.smartphone.webservices;

import android.content.Context;

import com.rendavan.smartphone.R;

import java.util.Locale;

public abstract class WS_GetTranslationsLogin extends WS_GetTranslations {

    protected WS_GetTranslationsLogin(Context context) {
        super(context);

        // Overwrites the url set by the parent constructor and ignores the "language" preference.
        url = context.getString(R.string.ws_path) + String.format(context.getString(R.string.ws_translations_login), Locale.getDefault().toString().replace("_", "-"));
    }

    @Override
    void refreshToken() {
        token = "";
    }
}
