// Stand-in for MPAndroidChart v2.1.1 (not served here): a y axis.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.ValueFormatter;

public class YAxis extends AxisBase {
    private ValueFormatter valueFormatter;

    public void setLabelCount(int count) {
    }

    /**
     * Ignored in this stub; the library caps the axis there.
     */
    public void setAxisMaxValue(float max) {
    }

    public void setStartAtZero(boolean startAtZero) {
    }

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }
}
