/*
 * Supplies list rows for route steps, each showing HTML-formatted instructions and a distance on
 * an alternating striped background. The owner fills it through setSteps, and the list view then
 * asks for counts, items and row views. Rows are recycled, and a holder caches each row's child
 * views.
 */
package com.rendavan.smartphone.app.nearest;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendavan.smartphone.R;
import com.rendavan.smartphone.common.utils.Utils;
import com.rendavan.smartphone.data.Step;

import java.util.ArrayList;

public class AdapterSteps extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * The list starts empty, so getCount returns zero until steps are set.
     */
    private ArrayList<Step> steps;

    AdapterSteps(Context context) {
        mInflater = LayoutInflater.from(context);
        steps = new ArrayList<>();
    }

    void setSteps(ArrayList<Step> steps) {
        // This stores the caller's list itself, not a copy, so the list view must be notified
        // after it changes.
        this.steps = steps;
    }

    public int getCount() {
        return steps.size();
    }

    public Step getItem(int position) {
        return steps.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes whenever the list is reordered
        // or shrinks.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // define aspect
        ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.nearest_row_step, null);
            holder = new ViewHolder();

            // Main layout
            holder.layoutMain = (LinearLayout) convertView.findViewById(R.id.row_step_main_layout);

            // Fields
            holder.fieldInstructions = (TextView) convertView.findViewById(R.id.row_step_field_instruction);
            holder.fieldDistance = (TextView) convertView.findViewById(R.id.row_step_field_distance);

            // Save data
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {
            // get appropriated item for position
            Step item = getItem(position);

            // Background (odd/even)
            boolean isEven = position % 2 == 0;
            Utils.setViewBackgroundWithoutResettingPadding(holder.layoutMain,
                    (isEven ? R.drawable.cell_even : R.drawable.cell_odd));

            // Instructions
            holder.fieldInstructions.setText(Html.fromHtml(item.getInstructions()));

            // Distance
            holder.fieldDistance.setText(item.getDistance());
        } catch (Exception e) {
            // A failure while binding is only printed, and the row is still returned, possibly
            // showing content left over from a recycled view.
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * This caches a row's child views so binding does not search the layout each time.
     */
    static class ViewHolder {
        LinearLayout layoutMain;
        TextView fieldInstructions;
        TextView fieldDistance;
    }
}
