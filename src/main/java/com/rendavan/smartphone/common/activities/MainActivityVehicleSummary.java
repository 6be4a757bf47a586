/*
 * Extends the base activity to listen for VEHICLE_SUMMARY broadcasts while the screen is in front.
 * The receiver is registered in onCreate, dropped in onPause and registered again in onResume.
 * Each summary broadcast becomes either an error dialog or a call to the onResponseGetVehicles
 * hook.
 */
package com.rendavan.smartphone.common.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;

/**
 * Activity that extends MainActivity to receive Vehicle Summary Brodcast
 */

public class MainActivityVehicleSummary extends MainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        registerReceiver("com.rendavan.smartphone.VEHICLE_SUMMARY");
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (broadcastReceiver != null)
                unregisterReceiver(broadcastReceiver);
            // Clearing the field after unregistering lets onResume tell that a new receiver is
            // needed.
            broadcastReceiver = null;
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After onCreate the field is already set, so the first onResume does not register a
        // second receiver.
        if (this.broadcastReceiver == null)
            registerReceiver("com.rendavan.smartphone.VEHICLE_SUMMARY");
    }

    @Override
    protected void doSomethingOnSendBrodcast (String action, Intent intent){
        // Do Something on Broadcast received
        if(action.equals("com.rendavan.smartphone.VEHICLE_SUMMARY")){
            Log.i("WOW", "On Broadcast Vehicle Summary Received");

            // A non-zero "error" extra, for example 3, leads to the generic error dialog. A
            // missing extra reads as 0 and leads to onResponseGetVehicles.
            if (intent.getIntExtra("error",0)!=0)
                showAlertDialog(intent.getIntExtra("error",0), new HashMap<String, String>());
            else
                onResponseGetVehicles();

        } else
            super.doSomethingOnSendBrodcast(action, intent);
    }

    protected void onResponseGetVehicles() {
        // Implemented in Child Activity
    }
}
