/*
 * Builds the settings menu: two Setting entries shown through AdapterSettings. Tapping an entry
 * starts another screen through an Intent whose action is built from that entry. Labels are set
 * last via updateLabels.
 */
package com.rendavan.smartphone.app.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.rendavan.smartphone.R;
import com.rendavan.smartphone.common.activities.MainActivity;
import com.rendavan.smartphone.data.Setting;

import java.util.ArrayList;

public class Settings extends MainActivity {
    private ArrayList<Setting> settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        this.setToolBar();
        this.displayHomeAsUpEnabled();

        settings = new ArrayList<>();

        // List order fixes the positions, position 0 for the map entry and 1 for the about entry,
        // because the click handler indexes this same list.
        settings.add(new Setting(R.drawable.ic_map_layer, R.string.ecra_settings_map, getText(R.string.map_view, R.string.key_map_view)));
        settings.add(new Setting(R.drawable.ic_about, R.string.ecra_about, getText(R.string.about_app, R.string.key_about_app)));

        ListView lv = (ListView) findViewById(R.id.settings_list);
        AdapterSettings adapter = new AdapterSettings(this);
        adapter.setItems(settings);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {
                // The action string is app_package followed by the text of the entry's getScreen()
                // resource. The inherited intent field is reassigned on each click.
                intent = new Intent(getString(R.string.app_package) + getString(settings.get(position).getScreen()));
                startActivity(intent);
            }
        });

        updateLabels();
    }

    @Override
    protected void updateLabels() {
        super.updateLabels();
        setTextViewLabel(R.id.settings_header, R.string.key_settings);
    }
}
