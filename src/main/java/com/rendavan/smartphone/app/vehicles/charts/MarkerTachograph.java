/*
 * Reuses the digital marker's rows to show tachograph activity. The entry's Data value, truncated
 * to an int, selects the label text, the label colour and the icon from three parallel arrays
 * given to the constructor. Time, start, end and duration come from the same payload through the
 * inherited formatter, and placement is inherited unchanged.
 */
package com.rendavan.smartphone.app.vehicles.charts;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import com.rendavan.smartphone.R;
import com.github.mikephil.charting.data.Entry;

public class MarkerTachograph extends MarkerDigital {

    private String[] labels;

    private int[] colors;

    private int[] icons;

    private ImageView iconValue;

    public MarkerTachograph(Context context, int layoutResource, String[] labels, int[] colors, int[] icons) {
        // An empty label is passed because refreshContent overwrites the label row on every
        // refresh.
        super(context, layoutResource, "");

        this.labels = labels;
        this.colors = colors;
        this.icons = icons;

        iconValue = (ImageView) findViewById(R.id.marker_icon_value);
    }

    @Override
    public void refreshContent(Entry e, int dataSetIndex) {

        // Any failure, such as a value outside the arrays or a non-Data payload, is printed and
        // swallowed. The rows set before the failure keep their new text and the rest keep their
        // old text.
        try {
            Data data = (Data) e.getData();
            Log.i("WOW", "refreshContent " + data.getValue());
            // A value of 2.7 truncates to index 2, so labels, colors and icons must each be longer
            // than the largest value shown.
            int value = (int) data.getValue();
            labelValue.setText(labels[value]);
            labelValue.setTextColor(colors[value]);
            iconValue.setImageResource(icons[value]);
            fieldTime.setText(sdf.format(data.getTimestamp().getTime()));
            fieldStart.setText(sdf.format(data.getStart().getTime()));
            fieldEnd.setText(sdf.format(data.getEnd().getTime()));
            fieldDuration.setText(data.getDuration());
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
