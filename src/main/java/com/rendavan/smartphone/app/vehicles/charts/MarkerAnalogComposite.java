/*
 * Shows a multi-row chart marker for a composite analog series. The constructor hides the fuel
 * tank, canbus level and three value rows whose flags are false, labels each row from the labels
 * array, and sets up a timestamp formatter in the zone saved in preferences. refreshContent then
 * fills every row from the Data object carried by the touched entry, each with two decimals and
 * the same unit. draw chooses left or right placement before painting, and getXOffset reads that
 * choice.
 */
package com.rendavan.smartphone.app.vehicles.charts;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rendavan.smartphone.R;
import com.rendavan.smartphone.common.utils.Translations;
import com.rendavan.smartphone.common.utils.Utils;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class MarkerAnalogComposite extends MarkerView {

    private String units;

    private FrameLayout main;

    protected TextView fieldTime;

    private TextView fieldFuelTank;

    private TextView fieldCanbusValue;

    private TextView fieldValue1;

    private TextView fieldValue2;

    private TextView fieldValue3;

    protected SimpleDateFormat sdf;

    /**
     * Set by draw and read by getXOffset; it starts true before the first draw.
     */
    private boolean right;

    public MarkerAnalogComposite(
            Context context,
            int layoutResource,
            boolean value1,
            boolean value2,
            boolean value3,
            boolean fuelTank,
            boolean canbusLevel,
            String[] labels,
            String units) {

        super(context, layoutResource);

        this.units = units;

        main = (FrameLayout) findViewById(R.id.marker_layout_main);

        // GONE rows take no layout space, so the bubble shrinks to the enabled rows only.
        findViewById(R.id.marker_layout_fuel_tank).setVisibility(fuelTank ? View.VISIBLE : View.GONE);
        findViewById(R.id.marker_layout_canbus_level).setVisibility(canbusLevel ? View.VISIBLE : View.GONE);
        findViewById(R.id.marker_layout_value1).setVisibility(value1 ? View.VISIBLE : View.GONE);
        findViewById(R.id.marker_layout_value2).setVisibility(value2 ? View.VISIBLE : View.GONE);
        findViewById(R.id.marker_layout_value3).setVisibility(value3 ? View.VISIBLE : View.GONE);

        fieldTime = (TextView) findViewById(R.id.marker_field_time);
        fieldFuelTank = (TextView) findViewById(R.id.marker_field_fuel_tank);
        fieldCanbusValue = (TextView) findViewById(R.id.marker_field_canbus_level);
        fieldValue1 = (TextView) findViewById(R.id.marker_field_value1);
        fieldValue2 = (TextView) findViewById(R.id.marker_field_value2);
        fieldValue3 = (TextView) findViewById(R.id.marker_field_value3);

        TextView labelTime = (TextView) findViewById(R.id.marker_label_time);
        // Only the time label goes through Translations; every other row label is taken as given
        // from the labels array.
        Translations.setTextViewLabel(labelTime, context.getString(R.string.key_time));

        TextView labelFuelTank = (TextView) findViewById(R.id.marker_label_fuel_tank);
        // labels needs at least five entries, in the order fuel tank, canbus level, value 1, value
        // 2, value 3, even for rows that are hidden. A shorter array throws
        // ArrayIndexOutOfBoundsException in the constructor.
        labelFuelTank.setText(labels[0]);

        TextView labelCanbusValue = (TextView) findViewById(R.id.marker_label_canbus_level);
        labelCanbusValue.setText(labels[1]);

        TextView labelValue1 = (TextView) findViewById(R.id.marker_label_value1);
        labelValue1.setText(labels[2]);

        TextView labelValue2 = (TextView) findViewById(R.id.marker_label_value2);
        labelValue2.setText(labels[3]);

        TextView labelValue3 = (TextView) findViewById(R.id.marker_label_value3);
        labelValue3.setText(labels[4]);

        sdf = new SimpleDateFormat(context.getString(R.string.format_day_month_hour), Locale.getDefault());
        SharedPreferences sharedPreferences = context.getSharedPreferences("rendavan", Context.MODE_PRIVATE);
        // Same preference file, key and fallback zone as the other markers, so every bubble shows
        // times in one zone.
        sdf.setTimeZone(TimeZone.getTimeZone(sharedPreferences.getString("timezone", "Europe/Lisbon")));

        right = true;
    }

    @Override
    public void refreshContent(Entry e, int dataSetIndex) {

        Data data = (Data)e.getData();

        fieldTime.setText(sdf.format(data.getTimestamp().getTime()));
        // All five fields are written whatever their visibility; a hidden row keeps its text but
        // is not shown.
        fieldFuelTank.setText(Utils.formatValue(data.getFuelTank(), 2) + " " + units);
        fieldCanbusValue.setText(Utils.formatValue(data.getCanbusLevel(), 2) + " " + units);
        // The first value row reads the payload's plain value, not a numbered getter.
        fieldValue1.setText(Utils.formatValue(data.getValue(), 2) + " " + units);
        fieldValue2.setText(Utils.formatValue(data.getValue2(), 2) + " " + units);
        fieldValue3.setText(Utils.formatValue(data.getValue3(), 2) + " " + units);
    }

    @Override
    public int getXOffset() {
        return right ? 0 : (0 - getWidth());
    }

    @Override
    public int getYOffset() {
        // The full height upwards puts the bubble's bottom edge on the touched point. It therefore
        // sits wholly above the point instead of centred as in the single-value marker.
        return (-getHeight());
    }

    @Override
    public void draw(Canvas canvas, float posX, float posY) {

        // Example: a 300 px wide bubble at posX 120 gives 120 - 300 < 0, so it opens to the right
        // with offset 0. At posX 400 it opens left with offset -300.
        right = (posX - getWidth()) < 0;
        Utils.setViewBackgroundWithoutResettingPadding(main, right ? R.drawable.custom_info_bubble_right : R.drawable.custom_info_bubble_left);

        super.draw(canvas, posX, posY);
    }
}
