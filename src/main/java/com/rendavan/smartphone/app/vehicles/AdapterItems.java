package com.rendavan.smartphone.app.vehicles;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.rendavan.smartphone.R;
import com.rendavan.smartphone.data.Item;

import java.util.ArrayList;

/**
 * Rows of checkable items (the vehicle types of the filters): a name and a check box showing the
 * item's checked state. The list is shared with the caller, which toggles the items.
 */
public class AdapterItems extends BaseAdapter {
    private LayoutInflater mInflater;
    private ArrayList<Item> items = new ArrayList<>();

    AdapterItems(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setItems(ArrayList<Item> items) {
        this.items = (items != null) ? items : new ArrayList<Item>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Item getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = mInflater.inflate(R.layout.vehicles_row_filter, parent, false);
        Item item = getItem(position);
        ((TextView) convertView.findViewById(R.id.row_filter_field_name)).setText(item.getName());
        ((CheckBox) convertView.findViewById(R.id.row_filter_check)).setChecked(item.isChecked());
        return convertView;
    }
}
