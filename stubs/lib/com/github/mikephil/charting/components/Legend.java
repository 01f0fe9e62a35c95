// Stand-in for the chart library MPAndroidChart (not served, 2.x API): the legend, which this replacement never draws.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
