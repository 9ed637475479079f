// Stand-in for the chart library (not served by any registry here), written for this app.
// Only the members the app and its tests use are here.

package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

/**
 * One labelled line of a chart. The stand-in draws a plain line in the set's colour and width;
 * the other look setters (circles, fill, value text, cubic curves) are accepted and ignored.
 */
public class LineDataSet {

    private final List<Entry> mYVals;
    private final String mLabel;
    private int mColor = Color.DKGRAY;
    private float mLineWidth = 1f;

    public LineDataSet(List<Entry> yVals, String label) {
        mYVals = yVals;
        mLabel = label;
    }

    public List<Entry> getYVals() {
        return mYVals;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public int getColor() {
        return mColor;
    }

    /** Width in dp. */
    public void setLineWidth(float width) {
        mLineWidth = width;
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    public void setCircleColor(int color) {
    }

    public void setCircleSize(float size) {
    }

    public void setDrawCubic(boolean enabled) {
    }

    public void setDrawCircleHole(boolean enabled) {
    }

    public void setValueTextSize(float size) {
    }

    public void setFillAlpha(int alpha) {
    }

    public void setFillColor(int color) {
    }

    public void setValueTextColor(int color) {
    }

    public void setDrawValues(boolean enabled) {
    }
}
