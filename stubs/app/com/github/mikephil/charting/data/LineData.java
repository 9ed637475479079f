// Stand-in for the chart library (not served by any registry here), written for this app.
// Only the members the app and its tests use are here.

package com.github.mikephil.charting.data;

import java.util.List;

/**
 * The x labels of a line chart and the data sets drawn over them.
 */
public class LineData {

    private final List<String> mXVals;
    private final List<LineDataSet> mDataSets;

    public LineData(List<String> xVals, List<LineDataSet> dataSets) {
        mXVals = xVals;
        mDataSets = dataSets;
    }

    public List<String> getXVals() {
        return mXVals;
    }

    public List<LineDataSet> getDataSets() {
        return mDataSets;
    }
}
