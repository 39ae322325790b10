package com.github.mikephil.charting.components;

// Stand-in for MPAndroidChart YAxis (not served here); the left axis sets the value range.
public class YAxis extends AxisBase {
}
