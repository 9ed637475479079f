// Stand-in for the chart library (not served by any registry here), written for this app.
// Only the members the app and its tests use are here.

package com.github.mikephil.charting.data;

/**
 * One value of a data set, at the index of its x label.
 */
public class Entry {

    private final float mVal;
    private final int mXIndex;

    public Entry(float val, int xIndex) {
        mVal = val;
        mXIndex = xIndex;
    }

    public float getVal() {
        return mVal;
    }

    public int getXIndex() {
        return mXIndex;
    }
}
