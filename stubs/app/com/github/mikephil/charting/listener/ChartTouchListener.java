// Stand-in for the chart library (not served by any registry here), written for this app.
// Only the members the app and its tests use are here.

package com.github.mikephil.charting.listener;

/**
 * Holds the kinds of touch gesture a chart reports to its {@link OnChartGestureListener}.
 */
public final class ChartTouchListener {

    public enum ChartGesture {
        NONE, DRAG, X_ZOOM, Y_ZOOM, PINCH_ZOOM, ROTATE, SINGLE_TAP, DOUBLE_TAP, LONG_PRESS, FLING
    }

    private ChartTouchListener() {
    }
}
