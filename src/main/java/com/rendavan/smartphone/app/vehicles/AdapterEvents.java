/*
 * Adapts a list of Event records to list rows on alternating backgrounds, each with an icon, the
 * event type's name, a formatted time and a place name. The date format comes from the
 * format_date_hour resource in the device locale. Its time zone is read from preferences only
 * once, in the constructor, so a later change to that preference takes effect only in a new
 * adapter. Rows are recycled through a ViewHolder kept in each view's tag.
 */
package com.rendavan.smartphone.app.vehicles;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendavan.smartphone.R;
import com.rendavan.smartphone.common.utils.Utils;
import com.rendavan.smartphone.data.Event;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

public class AdapterEvents extends BaseAdapter {
    private LayoutInflater mInflater;
    private ArrayList<Event> events;
    /**
     * One formatter is shared by every row, and SimpleDateFormat is not thread-safe; here it is
     * used only from getView.
     */
    private SimpleDateFormat sdf;

    AdapterEvents(Context c) {
        this.mInflater = LayoutInflater.from(c);
        this.events = new ArrayList<>();
        this.sdf = new SimpleDateFormat(c.getString(R.string.format_date_hour), Locale.getDefault());

        // Reads "timezone" from the "rendavan" preferences (mode 0, private) and defaults to
        // Europe/Lisbon. An unknown id makes TimeZone.getTimeZone fall back to GMT.
        final TimeZone timeZone = TimeZone.getTimeZone(c.getSharedPreferences("rendavan", Context.MODE_PRIVATE).getString("timezone", "Europe/Lisbon"));
        this.sdf.setTimeZone(timeZone);
    }

    /**
     * Replaces the list by reference. The caller has to notify the list view before new rows
     * appear.
     */
    public void setEvents(ArrayList<Event> events) {
        this.events = events;
    }

    @Override
    public int getCount() {
        return this.events.size();
    }

    @Override
    public Event getItem(int position) {
        return this.events.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the position itself, so an id follows the slot, not the event, when the list
        // changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.vehicle_row_event, parent, false);

            holder = new ViewHolder();
            holder.layoutMain = ((LinearLayout) convertView.findViewById(R.id.row_event_main_layout));
            holder.imgIcon = ((ImageView) convertView.findViewById(R.id.row_event_icon));
            holder.fieldDesc = ((TextView) convertView.findViewById(R.id.row_event_field_desc));
            holder.fieldTime = ((TextView) convertView.findViewById(R.id.row_event_field_time));
            holder.fieldAddress = ((TextView) convertView.findViewById(R.id.row_event_field_address));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {
            final Event item = this.getItem(position);

            Utils.setViewBackgroundWithoutResettingPadding(holder.layoutMain, (position % 2 == 0) ? R.drawable.cell_even : R.drawable.cell_odd);
            holder.imgIcon.setImageResource(item.getIcon());
            holder.fieldDesc.setText(item.getEventType().getName());
            // A timestamp of 0 ms or less shows "-", so -1 gives "-". Any later instant is
            // formatted in the configured zone.
            holder.fieldTime.setText(item.getTimestamp().getTimeInMillis() > 0 ? sdf.format(item.getTimestamp().getTime()) : "-");
            holder.fieldAddress.setText(item.getPlaceName());
        } catch (Exception e) {
            // Any failure while binding, such as a null event type, is printed, and the recycled
            // row is returned as it stands.
            e.printStackTrace();
        }

        return convertView;
    }

    static class ViewHolder {
        LinearLayout layoutMain;
        ImageView imgIcon;
        TextView fieldDesc;
        TextView fieldTime;
        TextView fieldAddress;
    }
}
