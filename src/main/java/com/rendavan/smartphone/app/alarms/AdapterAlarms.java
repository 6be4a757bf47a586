/*
 * Turns a list of Alarm objects into rows of alternating background, each showing an icon, the
 * description, the start time, the plate and driver, and a processed or not-processed label. The
 * constructor prepares the date formatter, its time zone and the two translated state words once,
 * and getView reuses them for every row. Rows are recycled through a ViewHolder kept in the view's
 * tag, so each inflated row looks up its child views only once.
 */
package com.rendavan.smartphone.app.alarms;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendavan.smartphone.R;
import com.rendavan.smartphone.common.utils.Translations;
import com.rendavan.smartphone.common.utils.Utils;
import com.rendavan.smartphone.data.Alarm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Adapter for the alarm occurrences: description, start time, vehicle and driver, processed state.
 */
public class AdapterAlarms extends BaseAdapter {
    private LayoutInflater mInflater;
    private ArrayList<Alarm> items;
    /**
     * Built once in the constructor and shared by all rows, formatting in the zone read from the
     * preferences rather than the device default.
     */
    private SimpleDateFormat sdf;
    private String processed, notProcessed;

    AdapterAlarms(Context c) {
        this.mInflater = LayoutInflater.from(c);
        this.items = new ArrayList<>();
        this.sdf = new SimpleDateFormat(c.getString(R.string.format_date_hour), Locale.getDefault());
        // The time zone is read once, so a later change to the preference only shows in a new
        // adapter.
        this.sdf.setTimeZone(TimeZone.getTimeZone(c.getSharedPreferences("rendavan", Context.MODE_PRIVATE).getString("timezone", "Europe/Lisbon")));
        // Both state labels are translated here once rather than for each row.
        this.processed = Translations.getText(c, R.string.processed, R.string.key_processed);
        this.notProcessed = Translations.getText(c, R.string.not_processed, R.string.key_not_processed);
    }

    /**
     * Stores the caller's list by reference; the caller notifies the change.
     */
    public void setItems(ArrayList<Alarm> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Alarm getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // First use of this row view: look up the child views once and keep them in the tag, so
        // recycled rows skip findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.alarms_row_alarm, parent, false);

            holder = new ViewHolder();
            holder.layoutMain = (LinearLayout) convertView.findViewById(R.id.row_alarm_main_layout);
            holder.imgIcon = (ImageView) convertView.findViewById(R.id.row_alarm_icon);
            holder.fieldDesc = (TextView) convertView.findViewById(R.id.row_alarm_field_desc);
            holder.fieldTime = (TextView) convertView.findViewById(R.id.row_alarm_field_time);
            holder.fieldVehicle = (TextView) convertView.findViewById(R.id.row_alarm_field_vehicle);
            holder.fieldState = (TextView) convertView.findViewById(R.id.row_alarm_field_state);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Any exception while filling the row is printed and the row is still returned, so a
        // recycled view may keep values from its previous item.
        try {
            final Alarm item = getItem(position);
            // Processed when the processed time is above 0, as Alarms' state filter reads it.
            final boolean isProcessed = item.getDtProcessed().getTimeInMillis() > 0;

            // Background alternates by position: 0 gets the even cell, 1 the odd cell, 2 the even
            // one again. The helper keeps the layout's padding.
            Utils.setViewBackgroundWithoutResettingPadding(holder.layoutMain, (position % 2 == 0) ? R.drawable.cell_even : R.drawable.cell_odd);
            // Processed and unprocessed alarms get different warning drawables.
            holder.imgIcon.setImageResource(isProcessed ? R.drawable.ic_warning_small : R.drawable.ic_warning);
            holder.fieldDesc.setText(item.getAlarmDescription());
            // A start time of 0 or less counts as unset and shows "-".
            holder.fieldTime.setText(item.getDtIni().getTimeInMillis() > 0 ? sdf.format(item.getDtIni().getTime()) : "-");
            holder.fieldVehicle.setText(item.getLicensePlate() + " - " + item.getDriverName());
            holder.fieldState.setText(isProcessed ? processed : notProcessed);
            // Both colours are opaque ARGB literals with alpha FF, one for each state.
            holder.fieldState.setTextColor(isProcessed ? 0xFF2E7D32 : 0xFFC62828);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Holds a row's child views so getView finds them once per inflated row.
     */
    static class ViewHolder {
        LinearLayout layoutMain;
        ImageView imgIcon;
        TextView fieldDesc;
        TextView fieldTime;
        TextView fieldVehicle;
        TextView fieldState;
    }
}
