package com.elnerel.weather.radar.widget_guide;

/**
 * A widget preview: image, caption and background. The constructor takes the caption second.
 */
public class GuideStepInfo {
    public int previewRes;
    public int backgroundRes;
    public String text;

    public GuideStepInfo(int previewRes, String text, int backgroundRes) {
        this.previewRes = previewRes;
        this.backgroundRes = backgroundRes;
        this.text = text;
    }
}
