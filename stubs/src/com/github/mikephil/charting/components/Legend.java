package com.github.mikephil.charting.components;

// Stand-in for MPAndroidChart Legend (not served here). This stand-in draws no legend.
public class Legend extends ComponentBase {
}
