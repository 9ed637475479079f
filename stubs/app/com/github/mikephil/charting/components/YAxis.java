// Stand-in for the chart library (not served by any registry here), written for this app.
// Only the members the app and its tests use are here.

package com.github.mikephil.charting.components;

/**
 * A chart's y axis. This stand-in draws no axis labels; the setting is only kept.
 */
public class YAxis {

    private boolean mDrawLabels = true;

    public void setDrawLabels(boolean enabled) {
        mDrawLabels = enabled;
    }
}
