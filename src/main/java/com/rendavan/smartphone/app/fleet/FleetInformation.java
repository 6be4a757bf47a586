/*
 * Information screen for the fleet section. It adds nothing to the base onCreate.
 */
package com.rendavan.smartphone.app.fleet;

import android.os.Bundle;

import com.rendavan.smartphone.app.vehicles.Information;

public class FleetInformation extends Information {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

}
