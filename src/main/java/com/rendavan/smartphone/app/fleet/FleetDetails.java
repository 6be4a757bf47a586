/*
 * Vehicle details screen for the fleet. After VehicleDetails shows its own fields, it fills in the
 * beginning-of-day time and today's mileage and trip count.
 */
package com.rendavan.smartphone.app.fleet;

import android.os.Bundle;
import android.widget.TextView;

import com.rendavan.smartphone.R;
import com.rendavan.smartphone.app.vehicles.VehicleDetails;
import com.rendavan.smartphone.common.utils.Utils;

public class FleetDetails extends VehicleDetails {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void displayVehicle() {
        super.displayVehicle();

        TextView field;
        String s;

        field = (TextView) findViewById(R.id.vehicle_field_mileage_today);
        // Mileage text, or "-" when the mileage is not above 0. The same field is written again
        // below.
        s = (vehicle.getTotalMileage() > 0 ? Utils.convertMileageUnits(vehicle.getTotalMileage(), sharedPreferences.getString("mileage-speed-units", "M")) : "-");
        field.setText(s);

        field = (TextView) findViewById(R.id.vehicle_field_beginning_day);
        // Formatting of the beginning-of-day time is left to Utils.getFormatedDate.
        s = Utils.getFormatedDate(this, vehicle.getBeginningOfDay());
        field.setText(s);

        field = (TextView) findViewById(R.id.vehicle_field_mileage_today);
        // The field ends up showing "mileage / trips", where each part becomes "-" when it is not
        // above 0, for example "- / 2".
        s = (vehicle.getTotalMileage() > 0 ? Utils.convertMileageUnits(vehicle.getTotalMileage(), sharedPreferences.getString("mileage-speed-units", "M")) : "-") +
                " / " +
                (vehicle.getNumTrips() > 0 ? vehicle.getNumTrips() : "-");
        field.setText(s);


    }


}
