/*
 * Shows the app's about screen. It inflates the layout and sets up the toolbar with up navigation.
 * It then fills the version field from the package manager and applies the screen's labels through
 * updateLabels.
 */
package com.rendavan.smartphone.app.settings;

import android.os.Bundle;
import android.widget.TextView;

import com.rendavan.smartphone.R;
import com.rendavan.smartphone.common.activities.MainActivity;

public class About extends MainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_about);
        this.setToolBar();
        this.displayHomeAsUpEnabled();

        final TextView tv = (TextView) findViewById(R.id.settings_about_field_version);
        tv.setText(this.getVersion());

        updateLabels();
    }

    @Override
    protected void updateLabels() {
        super.updateLabels();
        setTextViewLabel(R.id.settings_about_header, R.string.key_about_app);
        setTextViewLabel(R.id.settings_about_label_version, R.string.key_version);
    }

    /**
     * Reads versionName from this app's own PackageInfo. If the lookup throws, it returns an empty
     * string and the version field is left blank.
     */
    public String getVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
