// Stand-in for MPAndroidChart v2.1.1 (not served here): the chart's own legend.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
