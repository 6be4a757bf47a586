/*
 * Adapts a list of Setting entries to ListView rows, each with an icon and a name over alternating
 * even and odd backgrounds. The list comes in through setItems. getView reuses recycled rows by
 * keeping their child views in a ViewHolder stored as the row's tag, so findViewById runs only
 * when a row is first inflated.
 */
package com.rendavan.smartphone.app.settings;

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
import com.rendavan.smartphone.data.Setting;

import java.util.ArrayList;

public class AdapterSettings extends BaseAdapter
{
    private LayoutInflater mInflater;
    private ArrayList<Setting> items;

    AdapterSettings(Context c)
    {
        this.mInflater = LayoutInflater.from(c);

        items = new ArrayList<>();
    }

    /**
     * Keeps the caller's list by reference. Changes made to that list later appear only once the
     * list view is notified of them.
     */
    public void setItems(ArrayList<Setting> items)
    {
        this.items = items;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Setting getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        final ViewHolder holder;
        if(convertView == null)
        {
            convertView = mInflater.inflate(R.layout.settings_row_setting, parent, false);

            holder = new ViewHolder();
            holder.layoutMain = ((LinearLayout) convertView.findViewById(R.id.row_setting_main_layout));
            holder.imgIcon = ((ImageView) convertView.findViewById(R.id.row_setting_icon));
            holder.fieldName = ((TextView) convertView.findViewById(R.id.row_setting_field_name));

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        try
        {
            Setting item = getItem(position);

            // Even positions get cell_even and odd ones get cell_odd, so rows 0, 1 and 2 show
            // even, odd, even.
            Utils.setViewBackgroundWithoutResettingPadding(holder.layoutMain, (position % 2 == 0) ? R.drawable.cell_even : R.drawable.cell_odd);
            holder.imgIcon.setImageResource(item.getIcon());
            holder.fieldName.setText(item.getName());
        }
        catch(Exception e)
        {
            // A failure while binding one row is only printed, and the view is still returned so
            // the list keeps drawing.
            e.printStackTrace();
        }

        return convertView;
    }

    static class ViewHolder
    {
        LinearLayout layoutMain;
        ImageView imgIcon;
        TextView fieldName;
    }
}
