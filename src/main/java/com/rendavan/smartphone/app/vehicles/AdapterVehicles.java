/*
 * Renders the vehicle rows of the expandable list held by MainAdapterVehicles. Each child row
 * shows the class icon, license plate, driver, and the latest trip's start and end. The icon is
 * tinted blue_dark_60 when the device is not ok, green when the vehicle is on a trip, and red
 * otherwise. For a vehicle whose device is not ok, a disabled overlay is shown and dashes replace
 * the trip fields. Dates before the current day show the yesterday text. "Now" is a reference time
 * refreshed whenever vehicle classes are set.
 */
package com.rendavan.smartphone.app.vehicles;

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
import com.rendavan.smartphone.data.VehicleClass;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class AdapterVehicles extends MainAdapterVehicles {
    /**
     * Reference instant for getFormatedDate. It is assigned only in setVehicleClasses, so that
     * call must come before rows with dates are bound.
     */
    private Calendar now;
    private String travelling_at;
    private String yesterday;

    protected AdapterVehicles(final Context c) {
        super(c);
        // Both strings come from Translations once per adapter. The trailing space lets a
        // converted speed be appended directly.
        travelling_at = Translations.getText(c, R.string.traveling_at, R.string.key_travelling_at) + " ";
        yesterday = Translations.getText(c, R.string.yesterday, R.string.key_yesterday);
    }

    @Override
    public void setVehicleClasses(final ArrayList<VehicleClass> vehicleClasses) {
        super.setVehicleClasses(vehicleClasses);

        // Taking now after the classes are set makes each reload the new point of comparison for
        // the yesterday check.
        this.now = new GregorianCalendar();
    }

    /**
     * A timestamp of 0 or earlier shows "-". Otherwise a day before now's gives the yesterday text
     * and any other day a formatted time.
     */
    private String getFormatedDate(final Calendar calendar) {
        if (calendar.getTimeInMillis() > 0) {
            // Compares the year first, then the day of year. With now on day 41, a time on day 40
            // or day 10 of the same year, or any day of an earlier year, gives the yesterday text;
            // day 41 gives the formatted time.
            return (calendar.get(Calendar.YEAR) < now.get(Calendar.YEAR) || calendar.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                    && calendar.get(Calendar.DAY_OF_YEAR) < now.get(Calendar.DAY_OF_YEAR)) ? yesterday : sdf.format(calendar.getTime());
        }
        return "-";
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild,
                             View convertView, final ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.vehicles_row_vehicle, parent, false);

            holder = new ViewHolder();
            holder.layoutMain = (FrameLayout) convertView.findViewById(R.id.row_vehicle_main_layout);
            holder.imgIcon = (ImageView) convertView.findViewById(R.id.row_vehicle_icon);
            holder.imgImmobilized = (ImageView) convertView.findViewById(R.id.row_vehicle_immobilized);
            holder.fieldLicensePlate = (TextView) convertView.findViewById(R.id.row_vehicle_field_matricula);
            holder.fieldStartAddress = (TextView) convertView.findViewById(R.id.row_vehicle_field_start_address);
            holder.fieldEndAddress = (TextView) convertView.findViewById(R.id.row_vehicle_field_end_address);
            holder.fieldDriver = (TextView) convertView.findViewById(R.id.row_vehicle_field_driver);
            holder.fieldStart = (TextView) convertView.findViewById(R.id.row_vehicle_field_start);
            holder.fieldEnd = (TextView) convertView.findViewById(R.id.row_vehicle_field_end);
            holder.layoutDisabled = (FrameLayout) convertView.findViewById(R.id.row_vehicle_disabled);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {
            // Skips binding for positions that no longer exist after the data shrinks, and returns
            // such a row as it is.
            if (groupPosition < this.getGroupCount() && childPosition < this.getChildrenCount(groupPosition)) {
                final Vehicle item = this.getChild(groupPosition, childPosition);

                // The background alternates by child position within its group, not by absolute
                // row.
                Utils.setViewBackgroundWithoutResettingPadding(holder.layoutMain, (childPosition % 2 == 0) ? R.drawable.cell_even : R.drawable.cell_odd);
                holder.imgIcon.setImageResource(this.getIcon(item.getIdVehicleClass()));
                holder.imgImmobilized.setVisibility(item.isImmobilized() ? View.VISIBLE : View.INVISIBLE);
                // The tint is set on every bind because a recycled icon keeps the filter from its
                // previous vehicle.
                if (!item.getIsDeviceOk()) {
                    holder.imgIcon.setColorFilter(context.getResources().getColor(R.color.blue_dark_60));
                } else {
                    if (item.isOnTrip()) {
                        holder.imgIcon.setColorFilter(context.getResources().getColor(R.color.green));
                    } else {
                        holder.imgIcon.setColorFilter(context.getResources().getColor(R.color.red));
                    }
                }
                holder.fieldLicensePlate.setText(item.getLicensePlate());
                holder.fieldDriver.setText(item.getDriverName());
                // The overlay's visibility is set in both branches, so a recycled row never keeps
                // the previous vehicle's overlay.
                if (item.getIsDeviceOk()) {
                    holder.layoutDisabled.setVisibility(View.GONE);
                    holder.fieldStartAddress.setText(item.getTripStartPlace().length() > 0 ? item.getTripStartPlace() : "-");
                    holder.fieldStart.setText(getFormatedDate(item.getTripStartTS()));
                    if (item.getTripEndTS().getTimeInMillis() > 0) {
                        holder.fieldEndAddress.setText(item.getTripEndPlace().length() > 0 ? item.getTripEndPlace() : "-");
                    } else {
                        // With no end time, a speed above 0 shows the traveling_at text plus the
                        // speed converted under the "mileage-speed-units" preference, default "M".
                        // A speed of 0 or less shows "-".
                        holder.fieldEndAddress.setText(item.getSpeed() > 0 ? (travelling_at + Utils.convertSpeedUnits(item.getSpeed(), sharedPreferences.getString("mileage-speed-units", "M"))) : "-");
                    }
                    holder.fieldEnd.setText(getFormatedDate(item.getTripEndTS()));
                } else {
                    holder.layoutDisabled.setVisibility(View.VISIBLE);
                    holder.fieldStartAddress.setText("-");
                    holder.fieldStart.setText("-");
                    holder.fieldEndAddress.setText("-");
                    holder.fieldEndAddress.setText("-");
                    holder.fieldEnd.setText("-");
                }
            }
        } catch (Exception e) {
            // Errors are printed and the row is still returned, so one bad vehicle does not break
            // the list.
            e.printStackTrace();
        }

        return convertView;
    }

    static class ViewHolder {
        FrameLayout layoutMain;
        ImageView imgIcon;
        ImageView imgImmobilized;
        TextView fieldLicensePlate;
        TextView fieldStartAddress;
        TextView fieldEndAddress;
        TextView fieldDriver;
        TextView fieldStart;
        TextView fieldEnd;
        FrameLayout layoutDisabled;
    }
}
