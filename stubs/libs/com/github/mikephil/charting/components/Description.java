// Stand-in for MPAndroidChart (not served by any registry here): the chart's description label (it has no
// text here, so only its on/off state is kept).
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
