/*
 * Lets the user choose the map type. onCreate reads the stored "MapType" value from the inherited
 * sharedPreferences and checks the matching radio button. The save button writes the checked
 * choice back and closes the screen. Radio ids map to map types in both directions, through the
 * switch in onCreate and through getSelected, so the two must be kept in step.
 */
package com.rendavan.smartphone.app.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.rendavan.smartphone.R;
import com.rendavan.smartphone.common.activities.MainActivity;
import com.rendavan.smartphone.common.utils.Translations;
import com.google.android.gms.maps.GoogleMap;

public class SettingsMap extends MainActivity {
    private RadioGroup radioGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_map);
        this.setToolBar();
        this.displayHomeAsUpEnabled();

        // Map types: 1 normal, 2 satellite, 3 terrain, 4 hybrid
        final int mapType = this.sharedPreferences.getInt("MapType", GoogleMap.MAP_TYPE_NORMAL);

        this.radioGroup = (RadioGroup) findViewById(R.id.settings_map_radio_group);

        // A stored value outside these four cases, such as 0, leaves no button checked. Saving
        // from that state stores MAP_TYPE_NORMAL through getSelected's default.
        switch (mapType) {
            case GoogleMap.MAP_TYPE_NORMAL:
                this.radioGroup.check(R.id.settings_map_radio0);
                break;
            case GoogleMap.MAP_TYPE_SATELLITE:
                this.radioGroup.check(R.id.settings_map_radio2);
                break;
            case GoogleMap.MAP_TYPE_TERRAIN:
                this.radioGroup.check(R.id.settings_map_radio3);
                break;
            case GoogleMap.MAP_TYPE_HYBRID:
                this.radioGroup.check(R.id.settings_map_radio1);
                break;
        }

        updateLabels();
    }

    @Override
    protected void updateLabels() {
        super.updateLabels();

        setTextViewLabel(R.id.settings_map_header, R.string.key_map_view);
        setRadioLabel(R.id.settings_map_radio0, R.string.key_map_normal);
        setRadioLabel(R.id.settings_map_radio1, R.string.key_map_hybrid);
        setRadioLabel(R.id.settings_map_radio2, R.string.key_map_satellite);
        setRadioLabel(R.id.settings_map_radio3, R.string.key_map_terrain);
        setButtonLabel(R.id.settings_map_btn_save, R.string.key_save_settings);
    }

    /**
     * Looks up a label for the key's string and overwrites the radio text only when the result
     * differs from the key string itself. When the lookup returns the key unchanged, the text from
     * the layout stays.
     */
    protected void setRadioLabel(int id, int key) {
        final String label = Translations.getTextString(this.getString(key));
        if (!label.equals(this.getString(key))) {
            ((RadioButton) findViewById(id)).setText(label);
        }
    }

    /**
     * apply writes the preference asynchronously, so finish runs at once without waiting for
     * storage.
     */
    public void onClickSaveSettings(View view) {
        final SharedPreferences.Editor editor = this.sharedPreferences.edit();
        editor.putInt("MapType", this.getSelected());
        editor.apply();

        finish();
    }

    /**
     * When no button is checked the group reports -1, which falls to the default case and returns
     * MAP_TYPE_NORMAL.
     */
    private int getSelected() {
        switch (this.radioGroup.getCheckedRadioButtonId()) {
            case R.id.settings_map_radio1:
                return GoogleMap.MAP_TYPE_HYBRID;
            case R.id.settings_map_radio2:
                return GoogleMap.MAP_TYPE_SATELLITE;
            case R.id.settings_map_radio3:
                return GoogleMap.MAP_TYPE_TERRAIN;
            case R.id.settings_map_radio0:
            default:
                return GoogleMap.MAP_TYPE_NORMAL;
        }
    }
}
