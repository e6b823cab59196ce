// Stand-in for MPAndroidChart (not served by any registry here): a selected entry: its position x, and which
// value of a stacked bar was touched (-1 when none).
package com.github.mikephil.charting.highlight;

public class Highlight {
    private final float x;
    private final int stackIndex;

    public Highlight(float x, int stackIndex) {
        this.x = x;
        this.stackIndex = stackIndex;
    }

    public float getX() {
        return x;
    }

    public int getStackIndex() {
        return stackIndex;
    }
}
