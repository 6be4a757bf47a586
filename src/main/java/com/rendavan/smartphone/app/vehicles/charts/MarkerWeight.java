/*
 * Shows a multi-row chart marker for vehicle weights. The constructor hides the weight, first
 * axle, second axle and trailer weight rows whose flags are false, labels each from the labels
 * array, and builds a timestamp formatter in the zone stored in preferences. refreshContent fills
 * every row from the Data payload of the touched entry with two decimals and one shared unit. draw
 * picks left or right placement each paint, and getXOffset and the bubble background follow that
 * choice, while the bubble sits above the point.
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

public class MarkerWeight extends MarkerView {

    private String units;

    private FrameLayout main;

    protected TextView fieldTime;

    private TextView fieldWeight;

    private TextView fieldFirstAxle;

    private TextView fieldSecondAxle;

    private TextView fieldTrailerWeight;

    protected SimpleDateFormat sdf;

    /**
     * Set by draw and read by getXOffset; it starts true before the first draw.
     */
    private boolean right;

    public MarkerWeight(
            Context context,
            int layoutResource,
            boolean weight,
            boolean firstAxle,
            boolean secondAxle,
            boolean trailerWeight,
            String[] labels,
            String units) {

        super(context, layoutResource);

        this.units = units;

        main = (FrameLayout) findViewById(R.id.marker_layout_main);

        // GONE rows take no space, so the bubble's height depends only on the enabled rows.
        findViewById(R.id.marker_layout_weight).setVisibility(weight ? View.VISIBLE : View.GONE);
        findViewById(R.id.marker_layout_first_axle).setVisibility(firstAxle ? View.VISIBLE : View.GONE);
        findViewById(R.id.marker_layout_second_axle).setVisibility(secondAxle ? View.VISIBLE : View.GONE);
        findViewById(R.id.marker_layout_trailer_weight).setVisibility(trailerWeight ? View.VISIBLE : View.GONE);

        fieldTime = (TextView) findViewById(R.id.marker_field_time);
        fieldWeight = (TextView) findViewById(R.id.marker_field_weight);
        fieldFirstAxle = (TextView) findViewById(R.id.marker_field_first_axle);
        fieldSecondAxle = (TextView) findViewById(R.id.marker_field_second_axle);
        fieldTrailerWeight = (TextView) findViewById(R.id.marker_field_trailer_weight);

        TextView labelTime = (TextView) findViewById(R.id.marker_label_time);
        Translations.setTextViewLabel(labelTime, context.getString(R.string.key_time));

        TextView labelWeight = (TextView) findViewById(R.id.marker_label_weight);
        // labels needs at least four entries, in the order weight, first axle, second axle,
        // trailer weight, even when rows are hidden. A shorter array throws
        // ArrayIndexOutOfBoundsException in the constructor.
        labelWeight.setText(labels[0]);

        TextView labelFirstAxle = (TextView) findViewById(R.id.marker_label_first_axle);
        labelFirstAxle.setText(labels[1]);

        TextView labelSecondAxle = (TextView) findViewById(R.id.marker_label_second_axle);
        labelSecondAxle.setText(labels[2]);

        TextView labelTrailerWeight = (TextView) findViewById(R.id.marker_label_trailer_weight);
        labelTrailerWeight.setText(labels[3]);

        sdf = new SimpleDateFormat(context.getString(R.string.format_day_month_hour), Locale.getDefault());
        SharedPreferences sharedPreferences = context.getSharedPreferences("rendavan", Context.MODE_PRIVATE);
        // Uses the same preference key and fallback zone as the other markers.
        sdf.setTimeZone(TimeZone.getTimeZone(sharedPreferences.getString("timezone", "Europe/Lisbon")));

        right = true;
    }

    @Override
    public void refreshContent(Entry e, int dataSetIndex) {

        Data data = (Data)e.getData();

        fieldTime.setText(sdf.format(data.getTimestamp().getTime()));
        // The main weight row reads the payload's plain value, while the axle and trailer rows use
        // their own getters. All rows share one unit string.
        fieldWeight.setText(Utils.formatValue(data.getValue(), 2) + " " + units);
        fieldFirstAxle.setText(Utils.formatValue(data.getFirstAxle(), 2) + " " + units);
        fieldSecondAxle.setText(Utils.formatValue(data.getSecondAxle(), 2) + " " + units);
        fieldTrailerWeight.setText(Utils.formatValue(data.getTrailerWeight(), 2) + " " + units);
    }

    @Override
    public int getXOffset() {
        return right ? 0 : (0 - getWidth());
    }

    @Override
    public int getYOffset() {
        // Places the bubble's bottom edge on the touched point.
        return (-getHeight());
    }

    @Override
    public void draw(Canvas canvas, float posX, float posY) {

        // Example: a 250 px bubble at posX 100 gives 100 - 250 < 0, so it opens right with offset
        // 0. At posX 600 it opens left with offset -250.
        right = (posX - getWidth()) < 0;
        Utils.setViewBackgroundWithoutResettingPadding(main, right ? R.drawable.custom_info_bubble_right : R.drawable.custom_info_bubble_left);

        super.draw(canvas, posX, posY);
    }
}
