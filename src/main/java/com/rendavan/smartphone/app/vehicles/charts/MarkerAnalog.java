/*
 * Shows a chart marker bubble for one analog reading. refreshContent writes the entry's value with
 * two decimals plus the unit, and the timestamp of the Data object attached to the entry,
 * formatted as day-month-hour. draw runs before each paint and decides which side of the touched
 * point the bubble sits on. It stores that choice in a flag that getXOffset reads, so the bubble's
 * background and its horizontal offset stay in step.
 */
package com.rendavan.smartphone.app.vehicles.charts;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rendavan.smartphone.R;
import com.rendavan.smartphone.common.utils.Utils;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class MarkerAnalog extends MarkerView {

    private String units;

    private FrameLayout main;

    private TextView fieldValue;

    private TextView fieldTime;

    private SimpleDateFormat sdf;

    /**
     * True puts the bubble to the right of the touched point. It stays true until the first draw
     * call sets it from the real position.
     */
    private boolean right;

    public MarkerAnalog(Context context, int layoutResource, String units) {
        super(context, layoutResource);

        this.units = units;

        main = (FrameLayout) findViewById(R.id.marker_layout_main);
        fieldValue = (TextView) findViewById(R.id.marker_field_value);
        fieldTime = (TextView) findViewById(R.id.marker_field_time);

        SharedPreferences sharedPreferences = context.getSharedPreferences("rendavan", Context.MODE_PRIVATE);
        sdf = new SimpleDateFormat(context.getString(R.string.format_day_month_hour), Locale.getDefault());
        // Times use the zone stored under "timezone" in the "rendavan" preferences, not the device
        // zone.
        sdf.setTimeZone(TimeZone.getTimeZone(sharedPreferences.getString("timezone", "Europe/Lisbon")));

        right = true;
    }

    @Override
    public void refreshContent(Entry e, int dataSetIndex) {
        fieldValue.setText(Utils.formatValue(e.getVal(), 2) + " " + units);
        // The entry must carry a Data payload; any other payload type throws ClassCastException
        // here.
        Data data = (Data)e.getData();
        fieldTime.setText(sdf.format(data.getTimestamp().getTime()));
    }

    @Override
    public int getXOffset() {
        // Example: a 200 px wide marker touched at posX 150 gives right, so the offset is 0. At
        // posX 500 the offset is -200, which puts the bubble's right edge on the point.
        return right ? 0 : (0 - getWidth());
    }

    @Override
    public int getYOffset() {
        // Half the height upwards centres the bubble vertically on the touched point.
        return (-getHeight()/2);
    }

    @Override
    public void draw(Canvas canvas, float posX, float posY) {

        // The bubble moves to the left only when its full width fits between the chart's left edge
        // and posX. When it does not fit it opens to the right, and the matching arrow drawable is
        // chosen.
        right = (posX - getWidth()) < 0;
        Utils.setViewBackgroundWithoutResettingPadding(main, right ? R.drawable.custom_info_bubble_right : R.drawable.custom_info_bubble_left);

        super.draw(canvas, posX, posY);
    }
}
