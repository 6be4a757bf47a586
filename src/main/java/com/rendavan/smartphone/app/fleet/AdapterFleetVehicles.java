/*
 * Binds each vehicle row of the fleet's expandable list, building on MainAdapterVehicles for the
 * data, inflater, date format and preferences it uses. The constructor resolves the translated
 * label texts once, and getChildView writes them only into newly inflated rows, while every bind
 * fills in the per-vehicle values. The icon tint and the disabled overlay both depend on the
 * vehicle's device status, and the tint also depends on whether the vehicle is on a trip. Recycled
 * rows find their cached views through a ViewHolder stored in the view's tag.
 */
package com.rendavan.smartphone.app.fleet;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendavan.smartphone.R;
import com.rendavan.smartphone.common.adapters.MainAdapterVehicles;
import com.rendavan.smartphone.common.utils.Translations;
import com.rendavan.smartphone.common.utils.Utils;
import com.rendavan.smartphone.data.Vehicle;

public class AdapterFleetVehicles extends MainAdapterVehicles {

    /**
     * Translated label texts, resolved once per adapter rather than on every row bind.
     */
    private String beginningDay, lastTripAt, mileageToday;

    AdapterFleetVehicles(Context context) {
        super(context);

        beginningDay = Translations.getText(context, R.string.beginning_day, R.string.key_beginning_day);
        lastTripAt = Translations.getText(context, R.string.last_trip_at, R.string.key_last_trip_at);
        // The label reads "<mileage label> / <trips label in lower case>", matching the "mileage /
        // trips" value that getChildView writes into the same row.
        mileageToday = Translations.getText(context, R.string.mileage_day, R.string.key_mileage_day) + " " +
                "/" + " " + Translations.getText(context, R.string.trips, R.string.key_trips).toLowerCase();
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A row is inflated only when no recycled view is offered. The holder caches the view
        // lookups, and setTag stores it so a later reuse can skip findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.fleet_row_vehicle, parent, false);

            holder = new ViewHolder();
            holder.layoutMain = (FrameLayout) convertView.findViewById(R.id.row_vehicle_main_layout);
            holder.imgIcon = (ImageView) convertView.findViewById(R.id.row_vehicle_icon);
            holder.fieldLicensePlate = (TextView) convertView.findViewById(R.id.row_vehicle_field_matricula);
            holder.fieldDriver = (TextView) convertView.findViewById(R.id.row_vehicle_field_driver);
            holder.fieldBeginning = (TextView) convertView.findViewById(R.id.row_vehicle_field_beginning);
            holder.fieldLastTrip = (TextView) convertView.findViewById(R.id.row_vehicle_field_last_trip);
            holder.fieldMileageToday = (TextView) convertView.findViewById(R.id.row_vehicle_field_mileage_today);
            holder.layoutDisabled = (FrameLayout) convertView.findViewById(R.id.row_vehicle_disabled);


            // The static labels are set only here, because a recycled row already carries them.
            TextView labelBeginning = (TextView) convertView.findViewById(R.id.row_vehicle_label_beginning);
            labelBeginning.setText(beginningDay);

            TextView labelLastTrip = (TextView) convertView.findViewById(R.id.row_vehicle_label_last_trip);
            labelLastTrip.setText(lastTripAt);

            TextView labelMileageToday = (TextView) convertView.findViewById(R.id.row_vehicle_label_mileage_today);
            labelMileageToday.setText(mileageToday);

            convertView.setTag(holder);


        } else {
            // The tag holds the ViewHolder that was attached when this row was first inflated.
            holder = (ViewHolder) convertView.getTag();
        }

        // The bounds check skips binding for positions outside the current data. If binding
        // throws, the exception is printed and the row is returned still showing what it last
        // displayed.
        try {
            if (groupPosition < getGroupCount() && childPosition < getChildrenCount(groupPosition)) {
                Vehicle vehicle = getChild(groupPosition, childPosition);
                // The background alternates by child index and restarts in each group: 0 is even,
                // 1 is odd, 2 is even again.
                Utils.setViewBackgroundWithoutResettingPadding(holder.layoutMain, childPosition % 2 == 0 ? R.drawable.cell_even : R.drawable.cell_odd);
                holder.imgIcon.setImageResource(getIcon(vehicle.getIdVehicleClass()));
                // If the device is not OK the icon is dark blue, whatever the trip state. If the
                // device is OK, the icon is green when the vehicle is on a trip and red otherwise.
                if (!vehicle.getIsDeviceOk()) {
                    holder.imgIcon.setColorFilter(context.getResources().getColor(R.color.blue_dark_60));
                } else {
                    if (vehicle.isOnTrip()) {
                        holder.imgIcon.setColorFilter(context.getResources().getColor(R.color.green));
                    } else {
                        holder.imgIcon.setColorFilter(context.getResources().getColor(R.color.red));
                    }
                }
                holder.fieldLicensePlate.setText(vehicle.getLicensePlate());
                holder.fieldDriver.setText(vehicle.getDriverName());
                if (vehicle.getIsDeviceOk()) {
                    holder.layoutDisabled.setVisibility(View.GONE);

                    // A timestamp of 0 or less counts as absent and shows "-".
                    holder.fieldBeginning.setText(vehicle.getBeginningOfDay().getTimeInMillis() > 0 ? sdf.format(vehicle.getBeginningOfDay().getTime()) : "-");
                    holder.fieldLastTrip.setText((vehicle.getTripEndTS().getTimeInMillis() > 0 ? sdf.format(vehicle.getTripEndTS().getTime()) : "-"));

                    // Units come from the "mileage-speed-units" preference, defaulting to "M".
                    // With mileage above 0 and 3 trips the text is "<converted mileage> / 3". With
                    // zero mileage and zero trips it is "- / -".
                    String s = (vehicle.getTotalMileage() > 0 ? Utils.convertMileageUnits(vehicle.getTotalMileage(), sharedPreferences.getString("mileage-speed-units", "M")) : "-")
                            + " / " + (vehicle.getNumTrips() > 0 ? vehicle.getNumTrips() : "-");

                    holder.fieldMileageToday.setText(s);
                } else {
                    // The overlay is shown and each value field is reset to "-", so a recycled row
                    // keeps no values from a previous vehicle.
                    holder.layoutDisabled.setVisibility(View.VISIBLE);
                    holder.fieldBeginning.setText("-");
                    holder.fieldLastTrip.setText("-");
                    holder.fieldMileageToday.setText("-");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return convertView;

    }

    /**
     * Caches the row's views. It is created once per inflated row and travels with the view
     * through its tag.
     */
    static class ViewHolder {
        FrameLayout layoutMain;
        ImageView imgIcon;
        TextView fieldLicensePlate, fieldDriver, fieldBeginning, fieldLastTrip, fieldMileageToday;
        FrameLayout layoutDisabled;
    }
}
