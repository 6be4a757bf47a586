/*
 * Logs in by POSTing the username and password as UTF-8 JSON to the authorize path, without the
 * loading indicator. Callers set both credentials before running it; they default to empty
 * strings. parseJson writes the returned token and company id, together with the credentials that
 * were sent, into shared preferences.
 */
package com.rendavan.smartphone.webservices;

import android.content.Context;
import android.content.SharedPreferences;

import com.rendavan.smartphone.R;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class WS_Authorize extends Webservice {

    private String username;
    private String password;

    protected WS_Authorize(Context c) {
        super(c);
        this.url = context.getString(R.string.ws_path) + context.getString(R.string.ws_authorize);
        this.method = POST;
        this.username = "";
        this.password = "";
        this.show_loading = false;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Only empties the inherited token instead of refreshing it; the new token arrives through
     * parseJson.
     */
    @Override
    void refreshToken() {
        token = "";
    }

    @Override
    protected byte[] setBody() {

        byte[] body;
        JSONObject params = null;

        try {

            params = new JSONObject();
            params.put("username", username);
            params.put("password", password);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            body = params.toString().getBytes("utf-8");
        } catch (Exception e) {
            return null;
        }

        return body;
    }

    @Override
    protected void parseJson(JSONObject json) {

        if (json != null) {
            try {

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("token", getJString(json, "token"));
                editor.putInt("companyId", getJInt(json, "companyId"));
                editor.putString("username", username);
                editor.putString("password", password);
                // apply() writes the edits asynchronously. An exception on any line before it
                // leaves preferences untouched and sets success to false.
                editor.apply();

            } catch (Exception e) {
                this.success = false;
                e.printStackTrace();
            }
        } else {
            this.success = false;
        }
    }

}
