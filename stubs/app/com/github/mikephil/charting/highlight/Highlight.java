// Stand-in for the chart library (not served by any registry here), written for this app.
// Only the members the app and its tests use are here.

package com.github.mikephil.charting.highlight;

/**
 * A selected point on a chart. Only named in a listener signature; this stand-in never selects.
 */
public class Highlight {
}
