// Stand-in for MPAndroidChart (not served by any registry here): the axis of entry positions (x). In a
// horizontal bar chart it runs down the side, one label per bar.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public enum XAxisPosition {
        TOP
    }

    private XAxisPosition position = XAxisPosition.TOP;

    public XAxisPosition getPosition() {
        return position;
    }

    public void setPosition(XAxisPosition value) {
        position = value;
    }
}
