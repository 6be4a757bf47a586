// Stand-in for MPAndroidChart v2.1.1 (not served here): turns an axis value into its label.
package com.github.mikephil.charting.utils;

public interface ValueFormatter {
    String getFormattedValue(float value);
}
