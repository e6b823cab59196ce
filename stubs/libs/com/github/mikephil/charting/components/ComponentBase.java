// Stand-in for MPAndroidChart (not served by any registry here): what every chart component has: on/off,
// offsets, text size (dp) and text colour.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public abstract class ComponentBase {
    private boolean enabled = true;
    private float xOffset = 5f;
    private float yOffset = 5f;
    private float textSize = 10f;
    private int textColor = Color.BLACK;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean value) {
        enabled = value;
    }

    public float getXOffset() {
        return xOffset;
    }

    public void setXOffset(float value) {
        xOffset = value;
    }

    public float getYOffset() {
        return yOffset;
    }

    public void setYOffset(float value) {
        yOffset = value;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float value) {
        textSize = value;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int value) {
        textColor = value;
    }
}
