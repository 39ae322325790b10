package com.elnerel.weather.radar.widget_guide;

/**
 * A step's number, caption and image. The constructor takes text before drawableRes.
 */
public class GuideStepInfo {
    public int stepNumber;
    public int drawableRes;
    public String text;

    public GuideStepInfo(int stepNumber, String text, int drawableRes) {
        this.stepNumber = stepNumber;
        this.drawableRes = drawableRes;
        this.text = text;
    }
}
