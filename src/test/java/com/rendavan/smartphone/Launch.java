package com.rendavan.smartphone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import org.junit.Test;

/**
 * The README's start: launches the manifest's launcher activity against the stand-in server and
 * prints what each screen shows. -Dsteps="id=text;click:id;..." types into and clicks views by
 * their id names, following the screens that they open.
 */
public class Launch extends AppTest {

    @Test
    public void run() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context().getPackageName());
        // Android hands the app's network receiver the current connectivity when it registers.
        context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Activity activity = next0(main);
        String steps = System.getProperty("steps", "");
        for (String step : steps.split(";")) {
            if (step.isEmpty()) continue;
            if (step.startsWith("click:")) {
                activity.findViewById(id(step.substring(6))).performClick();
                settle(2500);
                Intent started = shadowOf(activity).peekNextStartedActivity();
                if (started != null) activity = show(next(activity));
                else show(activity);
            } else {
                String[] kv = step.split("=", 2);
                ((TextView) activity.findViewById(id(kv[0]))).setText(kv[1]);
            }
        }
    }

    private Activity next0(Intent main) throws Exception {
        String cls = context().getPackageManager().resolveActivity(main, 0).activityInfo.name;
        @SuppressWarnings("unchecked")
        Activity activity = start((Class<Activity>) Class.forName(cls), main);
        settle(3500);
        return show(activity);
    }

    private int id(String name) {
        return context().getResources().getIdentifier(name, "id", context().getPackageName());
    }

    private Activity show(Activity activity) {
        settle(1500);
        System.out.println("== " + activity.getClass().getSimpleName());
        for (String text : texts(activity.getWindow().getDecorView())) System.out.println("  " + text);
        return activity;
    }
}
