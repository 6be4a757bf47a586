// Stand-in for MPAndroidChart v2.1.1 (not served here): a labelled series of entries with its colours.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> {
    protected List<Integer> mColors = new ArrayList<>();
    protected List<T> mYVals;
    protected String mLabel;

    public DataSet(List<T> yVals, String label) {
        mYVals = yVals != null ? yVals : new ArrayList<T>();
        mLabel = label;
        mColors.add(Color.rgb(140, 234, 255));
    }

    public List<T> getYVals() {
        return mYVals;
    }

    public int getEntryCount() {
        return mYVals.size();
    }

    public String getLabel() {
        return mLabel;
    }

    /** The entry at x index x, else the one searched last (the closest), or null when empty. */
    public T getEntryForXIndex(int x) {
        int low = 0, high = mYVals.size() - 1, closest = -1;
        while (low <= high) {
            int m = (low + high) / 2;
            int mx = mYVals.get(m).getXIndex();
            if (mx == x) {
                while (m > 0 && mYVals.get(m - 1).getXIndex() == x)
                    m--;
                return mYVals.get(m);
            }
            if (x > mx)
                low = m + 1;
            else
                high = m - 1;
            closest = m;
        }
        return closest < 0 ? null : mYVals.get(closest);
    }

    public void setColor(int color) {
        mColors = new ArrayList<>();
        mColors.add(color);
    }

    public void setColors(int[] colors) {
        mColors = new ArrayList<>();
        for (int color : colors)
            mColors.add(color);
    }

    public int getColor() {
        return mColors.get(0);
    }

    public int getColor(int index) {
        return mColors.get(index % mColors.size());
    }

    /**
     * Ignored in this stub, whereas the library keeps the flag and draws value labels only when it
     * is set.
     */
    public void setDrawValues(boolean enabled) {
    }

    /**
     * Ignored in this stub, unlike the library, which keeps the highlight colour.
     */
    public void setHighLightColor(int color) {
    }
}
