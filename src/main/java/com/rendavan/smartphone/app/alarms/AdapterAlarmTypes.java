/*
 * Backs a check list of alarm types, where each row is a check box that takes its text and checked
 * state from the AlarmType at that position. The class has no setter, so code in the same package
 * fills items directly.
 */
package com.rendavan.smartphone.app.alarms;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.rendavan.smartphone.R;
import com.rendavan.smartphone.data.AlarmType;

import java.util.ArrayList;

/**
 * Check list of alarm types or states for DialogMultiSelection, which sets items.
 */
public class AdapterAlarmTypes extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Package-visible and empty after construction. getCount and getView read it live, so whoever
     * changes it must then call notifyDataSetChanged.
     */
    ArrayList<AlarmType> items;

    AdapterAlarmTypes(Context c) {
        this.mInflater = LayoutInflater.from(c);
        this.items = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public AlarmType getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old check box, and the lines below overwrite its text and state
        // with this item's.
        if (convertView == null)
            convertView = mInflater.inflate(R.layout.dialog_multiple_choise_row, parent, false);
        // The check box only shows the state; the list's item click toggles it.
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.dialog_multiple_choise_row_check);
        checkBox.setText(getItem(position).getValue());
        checkBox.setChecked(getItem(position).isChecked());
        return convertView;
    }
}
