/*
 * Displays one vehicle's details, taken from a parcelable the launching screen puts in a Bundle
 * under Intent.EXTRA_INTENT. Every field is filled once in onCreate, and then the translated
 * labels are applied. Speed, mileage, odometer and consumption are converted to the units saved in
 * shared preferences. A field with no usable value shows "-".
 */
package com.rendavan.smartphone.app.vehicles;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.rendavan.smartphone.R;
import com.rendavan.smartphone.common.activities.MainActivity;
import com.rendavan.smartphone.common.utils.Utils;
import com.rendavan.smartphone.data.Vehicle;

public class Information extends MainActivity {

    /**
     * Set only from the launching intent. The field assignments in onCreate read it without a null
     * check, so the intent must carry it.
     */
    private Vehicle vehicle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout has to be inflated before the toolbar setup and the findViewById calls that
        // follow.
        setContentView(R.layout.vehicle_information);
        setToolBar();
        displayHomeAsUpEnabled();

        Intent intent = getIntent();
        if (intent != null) {
            // Arguments arrive as a nested Bundle stored under Intent.EXTRA_INTENT, not as
            // top-level extras.
            Bundle bundle = intent.getBundleExtra(Intent.EXTRA_INTENT);
            if (bundle != null) {
                // The key is the same string as SectionDetails.ARG_VEHICLE. In the block below,
                // speed is shown when it is zero or more, so a stopped vehicle shows a converted
                // 0. Day mileage and model year need a value above zero. Average consumption is
                // gated on total mileage, not on the consumption value. The unit preferences fall
                // back to "M" for mileage and speed and "0" for fuel consumption.
                vehicle = bundle.getParcelable("vehicle");
            }
        }
        ((TextView) findViewById(R.id.vehicle_information_field_driver)).setText(vehicle.getDriverName());
        ((TextView) findViewById(R.id.vehicle_information_field_start_address)).setText(vehicle.getTripStartPlace());
        ((TextView) findViewById(R.id.vehicle_information_field_start_time)).setText(Utils.getFormatedDate(this, vehicle.getTripStartTS()));
        ((TextView) findViewById(R.id.vehicle_information_field_end_address)).setText(vehicle.getTripEndPlace());
        ((TextView) findViewById(R.id.vehicle_information_field_end_time)).setText(Utils.getFormatedDate(this, vehicle.getTripEndTS()));
        ((TextView) findViewById(R.id.vehicle_information_field_current_speed)).setText(vehicle.getSpeed() >= 0 ? Utils.convertSpeedUnits(vehicle.getSpeed(), sharedPreferences.getString("mileage-speed-units", "M")):"-");
        ((TextView) findViewById(R.id.vehicle_information_field_mileage_day)).setText(vehicle.getTotalMileage() > 0 ? Utils.convertMileageUnits(vehicle.getTotalMileage(), sharedPreferences.getString("mileage-speed-units", "M")) : "-");
        ((TextView) findViewById(R.id.vehicle_information_field_manufacturer)).setText(vehicle.getManufacturer());
        ((TextView) findViewById(R.id.vehicle_information_field_model)).setText(vehicle.getModel());
        ((TextView) findViewById(R.id.vehicle_information_field_year)).setText(vehicle.getModelYear() > 0 ? String.valueOf(vehicle.getModelYear()) : "-");
        ((TextView) findViewById(R.id.vehicle_information_field_odometer)).setText(Utils.convertOdometerUnits(vehicle.getOdometer(), sharedPreferences.getString("mileage-speed-units", "M")));
        ((TextView) findViewById(R.id.vehicle_information_field_average_consumption)).setText(vehicle.getTotalMileage() > 0 ? Utils.convertFuelConsumptionUnits(vehicle.getAverageConsumption(), sharedPreferences.getString("fuel-consumption-units", "0")) : "-");

        // Runs after the values are set and calls the overridable label method, which also applies
        // the parent's labels.
        updateLabels();
    }

    @Override
    protected void updateLabels() {
        // Keeps the labels the parent sets before this screen adds its own.
        super.updateLabels();
        setTextViewLabel(R.id.vehicle_information_label_driver, R.string.key_driver);
        setTextViewLabel(R.id.vehicle_information_label_current_speed, R.string.key_current_speed);
        setTextViewLabel(R.id.vehicle_information_label_mileage_day, R.string.key_mileage_day);
        setTextViewLabel(R.id.vehicle_information_label_trip_info, R.string.key_trip_info);
        setTextViewLabel(R.id.vehicle_information_label_start_address, R.string.key_last_trip_start_address);
        setTextViewLabel(R.id.vehicle_information_label_start_time, R.string.key_last_trip_start_time);
        setTextViewLabel(R.id.vehicle_information_label_end_address, R.string.key_last_trip_end_address);
        setTextViewLabel(R.id.vehicle_information_label_end_time, R.string.key_last_trip_end_time);
        setTextViewLabel(R.id.vehicle_information_label_additional_info, R.string.key_vehicle_additional_info);
        setTextViewLabel(R.id.vehicle_information_label_manufacturer, R.string.key_manufacturer);
        setTextViewLabel(R.id.vehicle_information_label_model, R.string.key_model);
        setTextViewLabel(R.id.vehicle_information_label_year, R.string.key_year);
        setTextViewLabel(R.id.vehicle_information_label_odometer, R.string.key_odometer);
        setTextViewLabel(R.id.vehicle_information_label_average_consumption, R.string.key_average_consumption);


    }

}
