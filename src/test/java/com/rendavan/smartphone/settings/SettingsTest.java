/*
 * Robolectric tests for the settings screens, reached the way a user would reach them.
 * settingsFromHome logs in, starts Home and taps its settings button; openRow then taps a row of
 * the Settings list and returns the activity that the tap opens. Row 0 opens the map-type screen,
 * whose saved choice must be checked again on reopening and must be stored in shared preferences.
 * Row 1 opens About, which must show the version.
 */
package com.rendavan.smartphone.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rendavan.smartphone.AppTest;
import com.rendavan.smartphone.R;
import com.rendavan.smartphone.app.home.Home;
import com.rendavan.smartphone.app.settings.About;
import com.rendavan.smartphone.app.settings.Settings;
import com.rendavan.smartphone.app.settings.SettingsMap;
import com.rendavan.smartphone.common.utils.MyConstants;
import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;

public class SettingsTest extends AppTest {

    /**
     * Returns the Settings activity that the home button opens, with logIn run first so that Home
     * opens for a logged-in user.
     */
    private static Settings settingsFromHome() throws Exception {
        logIn();
        Home home = start(Home.class, new Intent());
        home.findViewById(R.id.home_btn_settings).performClick();
        return (Settings) next(home);
    }

    /**
     * Can be called again on the same Settings after the opened screen finishes, as the map test
     * does.
     */
    private static Activity openRow(Settings settings, int position) throws Exception {
        ListView list = settings.findViewById(R.id.settings_list);
        shadowOf(list).performItemClick(position);
        return next(settings);
    }

    @Test
    public void theMapTypeChosenIsKeptForTheMaps() throws Exception {
        Settings settings = settingsFromHome();
        SettingsMap map = (SettingsMap) openRow(settings, 0);
        RadioGroup radios = map.findViewById(R.id.settings_map_radio_group);
        assertEquals(R.id.settings_map_radio0, radios.getCheckedRadioButtonId());   // normal at first
        radios.check(R.id.settings_map_radio1);                                      // hybrid
        map.findViewById(R.id.settings_map_btn_save).performClick();
        assertTrue(map.isFinishing());

        SettingsMap again = (SettingsMap) openRow(settings, 0);
        // A fresh SettingsMap showing radio1 proves that the choice was read back from storage.
        // Below, the -1 default makes a missing key fail the check, since -1 matches no map-type
        // constant.
        assertEquals(R.id.settings_map_radio1,
                ((RadioGroup) again.findViewById(R.id.settings_map_radio_group)).getCheckedRadioButtonId());
        // What the maps read (FleetTest checks that they apply it).
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, context().getSharedPreferences(MyConstants.SHARED_PREFERENCES, 0).getInt(MyConstants.MAP_TYPE, -1));
    }

    @Test
    public void aboutShowsTheInstalledVersion() throws Exception {
        About about = (About) openRow(settingsFromHome(), 1);
        // The expected version is a literal and has to change whenever the app's version does.
        assertEquals("2.1.1", ((TextView) about.findViewById(R.id.settings_about_field_version)).getText().toString());
    }
}
