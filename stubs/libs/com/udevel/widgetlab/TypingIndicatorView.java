// Stand-in for the typing indicator view of the widgetlab library (not served by any registry
// here): a view that draws three dots, shown while the other member is typing.
package com.udevel.widgetlab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class TypingIndicatorView extends View {
    private static final int DOTS = 3;
    private static final float DOT_RADIUS_DP = 4f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TypingIndicatorView(Context context) {
        this(context, null);
    }

    public TypingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float radius = DOT_RADIUS_DP * getResources().getDisplayMetrics().density;
        int width = (int) (radius * 2 * (DOTS * 2 - 1)) + getPaddingLeft() + getPaddingRight();
        int height = (int) (radius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    /**
     * The dots are drawn still, in gray, always three of the same size; the library's typing
     * indicator animates its dots.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = DOT_RADIUS_DP * getResources().getDisplayMetrics().density;
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float step = width / DOTS;
        for (int i = 0; i < DOTS; i++) {
            canvas.drawCircle(getPaddingLeft() + step * (i + 0.5f), centerY, radius, paint);
        }
    }
}
