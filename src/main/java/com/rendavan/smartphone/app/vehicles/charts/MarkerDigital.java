/*
 * Shows a chart marker for an on/off signal. The constructor wires the value, start, end, duration
 * and time rows, sets their translated labels and the caller's label, and caches upper-case on and
 * off words. refreshContent shows the off word for a value of exactly zero and the on word
 * otherwise. It then formats the payload's timestamp, start and end with one shared formatter. The
 * rows and formatter are protected so a subclass can fill the same rows differently, while draw
 * and getXOffset share the placement flag.
 */
package com.rendavan.smartphone.app.vehicles.charts;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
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

public class MarkerDigital extends MarkerView {

    protected FrameLayout main;

    protected TextView labelValue;

    protected TextView fieldValue;

    protected TextView fieldStart;

    protected TextView fieldEnd;

    protected TextView fieldDuration;

    protected TextView fieldTime;

    /**
     * Computed once in the constructor; refreshContent only picks between this and off.
     */
    private String on;

    private String off;

    protected boolean right;

    protected SimpleDateFormat sdf;

    public MarkerDigital(Context context, int layoutResource, String label) {
        super(context, layoutResource);

        main = (FrameLayout) findViewById(R.id.marker_layout_main);
        labelValue = (TextView) findViewById(R.id.marker_label_value);
        fieldValue = (TextView) findViewById(R.id.marker_field_value);
        fieldStart = (TextView) findViewById(R.id.marker_field_start);
        fieldEnd = (TextView) findViewById(R.id.marker_field_end);
        fieldDuration = (TextView) findViewById(R.id.marker_field_duration);
        fieldTime = (TextView) findViewById(R.id.marker_field_time);

        SharedPreferences sharedPreferences = context.getSharedPreferences("rendavan", Context.MODE_PRIVATE);
        sdf = new SimpleDateFormat(context.getString(R.string.format_day_month_hour), Locale.getDefault());
        // The zone comes from the "timezone" preference, falling back to the fixed zone id when
        // the key is absent.
        sdf.setTimeZone(TimeZone.getTimeZone(sharedPreferences.getString("timezone", "Europe/Lisbon")));

        TextView labelTime = (TextView) findViewById(R.id.marker_label_time);
        Translations.setTextViewLabel(labelTime, context.getString(R.string.key_time));

        TextView labelDuration = (TextView) findViewById(R.id.marker_label_duration);
        Translations.setTextViewLabel(labelDuration, context.getString(R.string.key_duration));

        TextView labelStart = (TextView) findViewById(R.id.marker_label_start);
        Translations.setTextViewLabel(labelStart, context.getString(R.string.key_start));

        TextView labelEnd = (TextView) findViewById(R.id.marker_label_end);
        Translations.setTextViewLabel(labelEnd, context.getString(R.string.key_end));

        // The caller's label names the signal row; a subclass can pass an empty string and set the
        // label itself.
        labelValue.setText(label);

        right = true;

        on = Translations.getText(context, R.string.on, R.string.key_on).toUpperCase();
        // toUpperCase without a locale uses the device's default locale rules.
        off = Translations.getText(context, R.string.off, R.string.key_off).toUpperCase();
    }

    @Override
    public void refreshContent(Entry e, int dataSetIndex) {

        // The comparison is exact: 0.0 gives off, while any other value, including 0.5 or a
        // negative number, gives on.
        fieldValue.setText(String.valueOf(e.getVal() == 0 ? off : on));

        Data data = (Data)e.getData();

        fieldTime.setText(sdf.format(data.getTimestamp().getTime()));
        fieldStart.setText(sdf.format(data.getStart().getTime()));
        fieldEnd.setText(sdf.format(data.getEnd().getTime()));
        // The duration text is shown exactly as the payload supplies it, with no formatting here.
        fieldDuration.setText(data.getDuration());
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

        // Opens to the right only when the bubble's width does not fit to the left of posX. The
        // background arrow is swapped before super.draw, so it matches the offset used in that
        // paint.
        right = (posX - getWidth()) < 0;
        Utils.setViewBackgroundWithoutResettingPadding(main, right ? R.drawable.custom_info_bubble_right : R.drawable.custom_info_bubble_left);

        super.draw(canvas, posX, posY);
    }
}
