/*
 * Bar data set whose colour for each bar is chosen by the bar's own value: the value is truncated
 * to an int and reduced by 2 to index the colour list.
 */
package com.rendavan.smartphone.app.vehicles.charts;

import android.graphics.Color;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public class MyBarDataSet extends BarDataSet {

    MyBarDataSet(List<BarEntry> yVals, String label) {
        super(yVals, label);
    }

    @Override
    public int getColor(int index) {

        try {
            // Example: a value of 3.9 truncates to 3 and picks colour index 1, and a value of 2
            // picks index 0.
            return mColors.get((int) getEntryForXIndex(index).getVal() - 2);
        }
        catch (Exception e) {
            return Color.WHITE;
        }
    }
}
