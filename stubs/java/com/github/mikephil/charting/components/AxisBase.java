// Stand-in for MPAndroidChart v2.1.1 (not served here): what both axes have.
package com.github.mikephil.charting.components;

public abstract class AxisBase extends ComponentBase {

    public void setGridColor(int color) {
    }

    public void setAxisLineColor(int color) {
    }

    public void setDrawGridLines(boolean enabled) {
    }

    public void setDrawAxisLine(boolean enabled) {
    }

    public void setDrawLabels(boolean enabled) {
    }
}
