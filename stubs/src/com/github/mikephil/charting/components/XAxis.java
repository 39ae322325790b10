package com.github.mikephil.charting.components;

// Stand-in for MPAndroidChart XAxis (not served here); drawn along the bottom of the chart.
public class XAxis extends AxisBase {
}
