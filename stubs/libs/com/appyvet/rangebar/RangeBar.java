// Stand-in for the material range bar library (not served by any registry here): a bar of ticks
// from tickStart to tickEnd, tickInterval apart, with a left and a right pin on tick indices. It
// holds its range, moves the nearer pin when dragged, and reports every change of the pins (from
// a drag or from setRangePinsByIndices) to its listener with both indices and their tick values.
// A start at or above the end, or an end at or below the start, is refused; a tick change puts the
// pins back on the first and last ticks.
package com.appyvet.rangebar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class RangeBar extends View {
    private static final String TAG = "RangeBar";

    public interface OnRangeBarChangeListener {
        void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex,
                                   String leftPinValue, String rightPinValue);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int accentColor;
    private float tickStart = 1f;
    private float tickEnd = 5f;
    private float tickInterval = 1f;
    private int leftIndex;
    private int rightIndex = getTickCount() - 1;
    private OnRangeBarChangeListener listener;
    // the pin being dragged: 0 none, 1 left, 2 right
    private int dragging;

    public RangeBar(Context context) {
        this(context, null);
    }

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray theme = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        accentColor = theme.getColor(0, Color.rgb(0, 150, 136));
        theme.recycle();
    }

    public float getTickStart() {
        return tickStart;
    }

    public void setTickStart(float value) {
        // Here an invalid start is only logged. The material range bar library throws
        // IllegalArgumentException when the tick count would drop below 2.
        if (value >= tickEnd) {
            Log.e(TAG, "tickStart " + value + " is not below tickEnd " + tickEnd);
            return;
        }
        tickStart = value;
        resetPins();
    }

    public float getTickEnd() {
        return tickEnd;
    }

    public void setTickEnd(float value) {
        if (value <= tickStart) {
            Log.e(TAG, "tickEnd " + value + " is not above tickStart " + tickStart);
            return;
        }
        tickEnd = value;
        resetPins();
    }

    public float getTickInterval() {
        return tickInterval;
    }

    public void setTickInterval(float value) {
        if (value <= 0f) {
            Log.e(TAG, "tickInterval " + value + " is not above 0");
            return;
        }
        tickInterval = value;
        resetPins();
    }

    public int getTickCount() {
        return (int) ((tickEnd - tickStart) / tickInterval) + 1;
    }

    public int getRightIndex() {
        return rightIndex;
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener value) {
        listener = value;
    }

    /** Puts the pins on these tick indices, each kept within the bar and the left one not past the right one. */
    public void setRangePinsByIndices(int leftPinIndex, int rightPinIndex) {
        // Here out-of-range indices are clamped. The library logs an error and throws
        // IllegalArgumentException instead.
        int last = getTickCount() - 1;
        rightIndex = Math.max(0, Math.min(rightPinIndex, last));
        leftIndex = Math.max(0, Math.min(leftPinIndex, rightIndex));
        invalidate();
        notifyListener();
    }

    private void resetPins() {
        leftIndex = 0;
        rightIndex = getTickCount() - 1;
        invalidate();
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onRangeChangeListener(this, leftIndex, rightIndex, tickValue(leftIndex), tickValue(rightIndex));
        }
    }

    private String tickValue(int index) {
        float value = tickStart + index * tickInterval;
        return value == (int) value ? String.valueOf((int) value) : String.valueOf(value);
    }

    private float pinRadius() {
        return 10f * getResources().getDisplayMetrics().density;
    }

    private float xForIndex(int index) {
        float left = getPaddingLeft() + pinRadius();
        float right = getWidth() - getPaddingRight() - pinRadius();
        int last = getTickCount() - 1;
        return last <= 0 ? left : left + (right - left) * index / last;
    }

    private int indexForX(float x) {
        float left = getPaddingLeft() + pinRadius();
        float right = getWidth() - getPaddingRight() - pinRadius();
        int last = getTickCount() - 1;
        if (right <= left || last <= 0) {
            return 0;
        }
        int index = Math.round((x - left) / (right - left) * last);
        return Math.max(0, Math.min(index, last));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (48 * getResources().getDisplayMetrics().density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float density = getResources().getDisplayMetrics().density;
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(2f * density);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(xForIndex(0), y, xForIndex(getTickCount() - 1), y, paint);
        paint.setStrokeWidth(4f * density);
        paint.setColor(accentColor);
        canvas.drawLine(xForIndex(leftIndex), y, xForIndex(rightIndex), y, paint);
        canvas.drawCircle(xForIndex(leftIndex), y, pinRadius(), paint);
        canvas.drawCircle(xForIndex(rightIndex), y, pinRadius(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int index = indexForX(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float toLeft = Math.abs(event.getX() - xForIndex(leftIndex));
                float toRight = Math.abs(event.getX() - xForIndex(rightIndex));
                // on a tie (both pins on one tick) the pin that can move that way is taken
                dragging = toLeft < toRight || (toLeft == toRight && index < leftIndex) ? 1 : 2;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (dragging == 1 && index != leftIndex && index <= rightIndex) {
                    setRangePinsByIndices(index, rightIndex);
                } else if (dragging == 2 && index != rightIndex && index >= leftIndex) {
                    setRangePinsByIndices(leftIndex, index);
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    dragging = 0;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = 0;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
