package com.rendavan.smartphone.app.nearest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rendavan.smartphone.R;
import com.rendavan.smartphone.data.Address;

import java.util.ArrayList;

/**
 * The search results of Nearest: one row per matching vehicle plate, place or geocoded address.
 */
public class AdapterAddresses extends BaseAdapter {

    private LayoutInflater mInflater;
    private ArrayList<Address> addresses;

    AdapterAddresses(Context context) {
        mInflater = LayoutInflater.from(context);
        addresses = new ArrayList<>();
    }

    /**
     * Keeps the caller's list itself; callers must call notifyDataSetChanged after changing it.
     */
    void setAddresses(ArrayList<Address> addresses) {
        this.addresses = addresses;
    }

    public int getCount() {
        return addresses.size();
    }

    public Address getItem(int position) {
        return addresses.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = mInflater.inflate(R.layout.nearest_row_address, parent, false);

        ((TextView) convertView).setText(getItem(position).getName());

        return convertView;
    }
}
