// Stand-in for MPAndroidChart v2.1.1 (not served here): a view that draws nothing but keeps the data, axes, legend and marker view it is given.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

public class CombinedChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(), axisRight = new YAxis();
    private final Legend legend = new Legend();
    private CombinedData data;
    private MarkerView markerView;
    private String description = "Description";

    public CombinedChart(Context context) {
        super(context);
    }

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CombinedChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(CombinedData data) {
        this.data = data;
    }

    public CombinedData getData() {
        return data;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setMarkerView(MarkerView v) {
        markerView = v;
    }

    public MarkerView getMarkerView() {
        return markerView;
    }

    public void setDescription(String desc) {
        description = desc;
    }

    public String getDescription() {
        return description;
    }

    // Rendering and gesture switches: nothing is drawn or touched here.
    public void setDrawGridBackground(boolean enabled) {
    }

    public void setHighlightEnabled(boolean enabled) {
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setScaleYEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setExtraTopOffset(float offset) {
    }

    public void setExtraBottomOffset(float offset) {
    }

    /**
     * Does nothing in this stub, whereas the library recalculates the data's ranges, the axes and
     * the offsets before the next draw.
     */
    public void notifyDataSetChanged() {
    }

    /**
     * Empty in this stub, whereas the library animates the chart along x over the given duration
     * and redraws it.
     */
    public void animateX(int durationMillis) {
    }

    /** Refreshes the marker view with the entry at xIndex of data set dataSetIndex and draws it over a blank bitmap of the chart's size, x at the entry's share of the width. */
    public void highlightValue(int xIndex, int dataSetIndex) {
        if (data == null || markerView == null || xIndex < 0 || xIndex >= data.getXValCount())
            return;
        DataSet<? extends Entry> set = data.getDataSetByIndex(dataSetIndex);
        Entry e = set == null ? null : set.getEntryForXIndex(xIndex);
        if (e == null || e.getXIndex() != xIndex)
            return;
        markerView.refreshContent(e, dataSetIndex);
        markerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        markerView.layout(0, 0, markerView.getMeasuredWidth(), markerView.getMeasuredHeight());
        int w = Math.max(1, getWidth()), h = Math.max(1, getHeight());
        // The bitmap is thrown away after the call, so the marker never shows on screen in this
        // stub, unlike the library, which draws it over the chart itself.
        markerView.draw(new Canvas(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)), w * (xIndex + 0.5f) / data.getXValCount(), h / 2f);
    }
}
