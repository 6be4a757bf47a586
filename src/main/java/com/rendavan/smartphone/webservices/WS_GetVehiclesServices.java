/*
 * Base for vehicle services that POST a JSON body with an optional date range. The constructor
 * sets POSTARRAY and defaults the start to today. setDateFrom and setDateTo snap a timestamp to
 * the start or end of its day in the user's timezone and store it as UTC text. setJBody builds the
 * body from the non-empty bounds, and setBody encodes it as UTF-8 for the base request. Subclasses
 * change the url and can extend setJBody.
 */
package com.rendavan.smartphone.webservices;

import android.content.Context;
import android.util.Log;

import com.rendavan.smartphone.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class WS_GetVehiclesServices extends Webservice{
    /**
     * Formats in UTC with minute precision, so a local midnight at UTC+1 is sent as 23:00 of the
     * previous day.
     */
    protected SimpleDateFormat sdf;

    /**
     * An empty string means the bound is left out of the body.
     */
    String dateFrom;
    String dateTo;

    WS_GetVehiclesServices(Context context) {
        super(context);

        this.method = POSTARRAY;
        dateTo = "";
        dateFrom = "";

        sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", new Locale(context.getString(R.string.locale)));
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        // Runs after sdf is built, because setDateFrom formats with it.
        setDateFrom(new GregorianCalendar().getTimeInMillis());
    }

    public void setDateFrom(long date) {
        // Zero or a negative value clears the bound instead of formatting it.
        if(date>0) {
            // The day boundary uses the "timezone" preference, with Europe/Lisbon when none is
            // stored.
            Calendar c = new GregorianCalendar(TimeZone.getTimeZone(sharedPreferences.getString("timezone", "Europe/Lisbon")));
            c.setTimeInMillis(date);
            c.set(Calendar.HOUR_OF_DAY,0);
            c.set(Calendar.MINUTE,0);
            // Milliseconds are not cleared, but the format stops at minutes, so they never reach
            // the body.
            c.set(Calendar.SECOND,0);

            this.dateFrom = sdf.format(c.getTime());
        }
        else
            this.dateFrom = "";
    }

    public void setDateTo(long date) {
        if(date>0) {
            Calendar c = new GregorianCalendar(TimeZone.getTimeZone(sharedPreferences.getString("timezone", "Europe/Lisbon")));
            c.setTimeInMillis(date);
            // The end of the day is 23:59:59 local time, which is sent as 23:59 after conversion
            // to UTC.
            c.set(Calendar.HOUR_OF_DAY,23);
            c.set(Calendar.MINUTE,59);
            c.set(Calendar.SECOND,59);

            this.dateTo = sdf.format(c.getTime());
        }
        else
            this.dateTo = "";
    }

    protected JSONObject setJBody() {
        JSONObject json = new JSONObject();
        try {
            // Keys are added only for non-empty bounds, so clearing both dates sends "{}".
            if (dateFrom.length() > 0)
                json.put("from", dateFrom);
            if (dateTo.length() > 0)
                json.put("to", dateTo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    protected byte[] setBody() {
        byte[] result = null;
        try {
            JSONObject json = setJBody();

            Log.w("WOW", "Body(" + url + ")-> " + json.toString());

            // Left as null when building or encoding the body throws.
            result = json.toString().getBytes("utf-8");
        } catch (Exception e) {

        }
        return result;
    }

}
