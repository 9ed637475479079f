// Stand-in for the chart library (not served by any registry here), written for this app.
// Only the members the app and its tests use are here.

package com.github.mikephil.charting.components;

/**
 * How a chart's legend marks each data set before its label.
 */
public class Legend {

    public enum LegendForm {
        SQUARE, CIRCLE, LINE
    }

    private LegendForm mForm = LegendForm.SQUARE;

    public void setForm(LegendForm form) {
        mForm = form;
    }

    public LegendForm getForm() {
        return mForm;
    }
}
