// Stand-in for the WaveformSeekBar library (not served by any registry here): a seek bar drawn as
// the waveform of the sample it is given (one bar per slot across the width, scaled to the largest
// amplitude), filled in the accent colour up to its progress (0-100). A touch or drag moves the
// progress and is reported to onProgressChanged as coming from the user; a progress set in code is
// reported as not.
package com.masoudss.lib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WaveformSeekBar extends View {
    private static final float BAR_WIDTH_DP = 2f;
    private static final float BAR_GAP_DP = 2f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int progressColor;
    private List<Integer> sample;
    private float progress;
    private SeekBarOnProgressChanged onProgressChanged;

    public WaveformSeekBar(Context context) {
        this(context, null);
    }

    public WaveformSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray theme = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        progressColor = theme.getColor(0, Color.rgb(0, 150, 136));
        theme.recycle();
    }

    public List<Integer> getSample() {
        return sample;
    }

    public void setSample(List<Integer> value) {
        sample = value;
        invalidate();
    }

    public void setSampleFrom(int[] samples) {
        List<Integer> values = new ArrayList<>();
        for (int value : samples) {
            values.add(value);
        }
        setSample(values);
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float value) {
        setProgress(value, false);
    }

    private void setProgress(float value, boolean fromUser) {
        progress = Float.isNaN(value) ? 0f : Math.max(0f, Math.min(value, 100f));
        invalidate();
        if (onProgressChanged != null) {
            onProgressChanged.onProgressChanged(this, progress, fromUser);
        }
    }

    public SeekBarOnProgressChanged getOnProgressChanged() {
        return onProgressChanged;
    }

    public void setOnProgressChanged(SeekBarOnProgressChanged value) {
        onProgressChanged = value;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sample == null || sample.isEmpty()) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float barWidth = BAR_WIDTH_DP * density;
        float step = barWidth + BAR_GAP_DP * density;
        float left = getPaddingLeft();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float centerY = getPaddingTop() + height / 2f;
        int bars = Math.max(1, (int) (width / step));
        int max = 1;
        for (int value : sample) {
            max = Math.max(max, Math.abs(value));
        }
        int length = sample.size();
        float progressX = left + width * progress / 100f;
        for (int i = 0; i < bars; i++) {
            // the largest amplitude of the part of the sample this bar stands for
            int from = (int) ((long) i * length / bars);
            int to = Math.max(from + 1, (int) ((long) (i + 1) * length / bars));
            int amplitude = 0;
            for (int j = from; j < to && j < length; j++) {
                amplitude = Math.max(amplitude, Math.abs(sample.get(j)));
            }
            float barHeight = Math.max(barWidth, height * amplitude / max);
            float x = left + i * step;
            paint.setColor(x < progressX ? progressColor : Color.LTGRAY);
            canvas.drawRect(x, centerY - barHeight / 2f, x + barWidth, centerY + barHeight / 2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // fall through: a touch moves the progress at once
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (width > 0f) {
                    setProgress((event.getX() - getPaddingLeft()) / width * 100f, true);
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    performClick();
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
