package com.github.mikephil.charting.components;

// Stand-in for MPAndroidChart Description (not served here). This stand-in draws no description text.
public class Description extends ComponentBase {
}
