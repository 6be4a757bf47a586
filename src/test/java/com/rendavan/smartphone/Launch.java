/*
 * Drives the app from its launcher activity through a scripted list of steps against the stub
 * server and prints what each screen shows. Before launch it primes connectivity, a last known GPS
 * fix and the location permissions. It then walks the -Dsteps property. After each click, menu or
 * item step it lets the looper run, follows any activity that step started, and prints that
 * screen. Typing steps neither wait nor print.
 */
package com.rendavan.smartphone;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start: launches the manifest's launcher activity against the stand-in server and
 * prints what each screen shows. -Dsteps="id=text;click:id;menu:id;item:listId=position;..."
 * types into views, clicks views, menu items and list rows by their id names, following the
 * screens that they open; -Dlocation="lat,lng" is the device's position.
 */
public class Launch extends AppTest {

    @Test
    public void run() throws Exception {
        // Carries no component, so the package manager resolves the launcher activity in next0.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context().getPackageName());
        // Android hands the app's network receiver the current connectivity when it registers.
        context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The device's position (-Dlocation=lat,lng), its use allowed as a user would.
        String[] at = System.getProperty("location", "38.7223,-9.1393").split(",");
        // The fix comes from the -Dlocation property, or from the default coordinates when the
        // property is absent.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(Double.parseDouble(at[0]));
        here.setLongitude(Double.parseDouble(at[1]));
        // Gives the fix a current timestamp instead of zero.
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // Granted before the first activity starts, so the app's permission checks already pass
        // when it asks for location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity activity = next0(main);
        String steps = System.getProperty("steps", "");
        for (String step : steps.split(";")) {
            if (step.isEmpty()) continue;
            // Splits only at the first ':' or '='. For example, "item:alarms_list=3" gives
            // ["item", "alarms_list=3"] and "field=a:b" gives ["field", "a:b"].
            String[] kv = step.split("[:=]", 2);
            if (step.startsWith("click:")) {
                activity.findViewById(id(kv[1])).performClick();
            } else if (step.startsWith("menu:")) {
                shadowOf(activity).clickMenuItem(id(kv[1]));
            } else if (step.startsWith("item:")) {
                // Splits the rest of an item step. For example, "alarms_list=3" gives the list's
                // id name and position 3.
                String[] row = kv[1].split("=");
                AdapterView<?> list = activity.findViewById(id(row[0]));
                int position = Integer.parseInt(row[1]);
                // Passes no row view and uses the adapter's own id for that position, as a tap on
                // a list row would.
                list.performItemClick(null, position, list.getItemIdAtPosition(position));
            } else {
                ((TextView) activity.findViewById(id(kv[0]))).setText(kv[1]);
                // Typing changes no screen, so several fields can be filled before the click that
                // submits them.
                continue;
            }
            // Two and a half seconds of real time let Volley answer and timers fire before the
            // result is read.
            settle(2500);
            // The peek leaves the intent in place, so next() can still take it and start that
            // activity.
            activity = shadowOf(activity).peekNextStartedActivity() != null ? show(next(activity)) : show(activity);
        }
    }

    /**
     * Resolves the launcher activity by its intent filter, then waits longer than a normal step so
     * the first screen's requests and timers finish.
     */
    private Activity next0(Intent main) throws Exception {
        String cls = context().getPackageManager().resolveActivity(main, 0).activityInfo.name;
        @SuppressWarnings("unchecked")
        Activity activity = start((Class<Activity>) Class.forName(cls), main);
        settle(3500);
        return show(activity);
    }

    /**
     * getIdentifier returns 0 for an unknown name, so a misspelt id name in a step finds no view.
     */
    private int id(String name) {
        return context().getResources().getIdentifier(name, "id", context().getPackageName());
    }

    /**
     * Waits another 1.5 s, then prints the visible texts in layout order, with hints in brackets
     * where a field is empty.
     */
    private Activity show(Activity activity) {
        settle(1500);
        System.out.println("== " + activity.getClass().getSimpleName());
        for (String text : texts(activity.getWindow().getDecorView())) System.out.println("  " + text);
        return activity;
    }
}
