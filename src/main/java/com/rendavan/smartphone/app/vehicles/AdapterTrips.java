/*
 * Adapts a list of Trip records to rows showing the start place and time and the end place and
 * time. Times use the format_date_hour pattern in the time zone stored under "timezone" in the
 * "rendavan" preferences. Those preferences are also kept to read the speed unit. A trip whose end
 * time is 0 or less is shown as still running: the end address slot holds the traveling_at text
 * and the mean speed, and the end time shows "-".
 */
package com.rendavan.smartphone.app.vehicles;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rendavan.smartphone.R;
import com.rendavan.smartphone.common.utils.Utils;
import com.rendavan.smartphone.data.Trip;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

public class AdapterTrips extends BaseAdapter {
    private LayoutInflater mInflater;
    private ArrayList<Trip> trips;
    /**
     * Kept so the speed unit can be read on every bind, while the time zone is read only once,
     * here.
     */
    private SharedPreferences sharedPreferences;
    private SimpleDateFormat sdf;
    /**
     * Used only to resolve the traveling_at string while binding rows.
     */
    private Context context;

    AdapterTrips(Context c) {
        this.context = c;
        this.mInflater = LayoutInflater.from(c);
        this.trips = new ArrayList<>();
        this.sdf = new SimpleDateFormat(c.getString(R.string.format_date_hour), Locale.getDefault());

        this.sharedPreferences = c.getSharedPreferences("rendavan", Context.MODE_PRIVATE);
        final TimeZone timeZone = TimeZone.getTimeZone(this.sharedPreferences.getString("timezone", "Europe/Lisbon"));
        this.sdf.setTimeZone(timeZone);
    }

    /**
     * Stores the caller's list itself, so the list view must be refreshed after this call.
     */
    public void setTrips(ArrayList<Trip> trips) {
        this.trips = trips;
    }

    @Override
    public int getCount() {
        return this.trips.size();
    }

    @Override
    public Trip getItem(int position) {
        return this.trips.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.vehicle_row_trip, parent, false);

            holder = new ViewHolder();
            holder.fieldStartAddress = ((TextView) convertView.findViewById(R.id.row_trip_field_start_address));
            holder.fieldStart = ((TextView) convertView.findViewById(R.id.row_trip_field_start));
            holder.fieldEnd = ((TextView) convertView.findViewById(R.id.row_trip_field_end));
            holder.fieldEndAddress = ((TextView) convertView.findViewById(R.id.row_trip_field_end_address));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {
            final Trip item = this.getItem(position);

            // An empty start place shows "-", and so does a start time of 0 ms or less.
            holder.fieldStartAddress.setText(item.getStartPlace().length() > 0 ? item.getStartPlace() : "-");
            holder.fieldStart.setText(item.getStartTS().getTimeInMillis() > 0 ? sdf.format(item.getStartTS().getTime()) : "-");
            // The end time picks the mode. For example, an end time of 0 with mean speed 50 shows
            // traveling_at, a space, then 50 converted by Utils.convertSpeedUnits under the
            // "mileage-speed-units" preference, which defaults to "M".
            if (item.getEndTS().getTimeInMillis() > 0) {
                holder.fieldEndAddress.setText(item.getEndPlace().length() > 0 ? item.getEndPlace() : "-");
            } else {
                holder.fieldEndAddress.setText(this.context.getString(R.string.traveling_at) + " " + Utils.convertSpeedUnits(item.getMeanSpeed(), sharedPreferences.getString("mileage-speed-units", "M")));
            }
            holder.fieldEnd.setText(item.getEndTS().getTimeInMillis() > 0 ? sdf.format(item.getEndTS().getTime()) : "-");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    static class ViewHolder {
        TextView fieldStartAddress;
        TextView fieldStart;
        TextView fieldEnd;
        TextView fieldEndAddress;
    }
}
