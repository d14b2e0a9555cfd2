/*
 * Draws a pie from four integer values in fixed colors (green, blue, red, gray in index order),
 * starting at the top and running clockwise. Each setter stores its four arguments and
 * invalidates, and onDraw recomputes the slice angles from the current values on every pass.
 */
package com.pa.calllog.tracker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A pie of up to four values (incoming, outgoing, missed, other): one slice per non-zero value, each slice
 * labelled with its secondary label.
 */
public class SectionPieChartView extends View {

    private static final int[] COLORS = {Color.rgb(76, 175, 80), Color.rgb(33, 150, 243),
            Color.rgb(244, 67, 54), Color.GRAY};

    private final int[] values = new int[4];
    private final String[] labels = new String[4];
    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public SectionPieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setValues(int first, int second, int third, int fourth) {
        values[0] = first;
        values[1] = second;
        values[2] = third;
        values[3] = fourth;
        invalidate();
    }

    public void setSecondaryLabels(String first, String second, String third, String fourth) {
        labels[0] = first;
        labels[1] = second;
        labels[2] = third;
        labels[3] = fourth;
        invalidate();
    }

    // the sweep angle of each value's slice, 0 for a value that gets no slice
    private float[] getSliceAngles() {
        int total = 0;
        for (int value : values) {
            total += value;
        }
        float[] angles = new float[values.length];
        // With a total of zero or less no angle is set, so nothing is drawn and there is no
        // division by zero. Example: values 3, 1, 0, 0 give 270, 90, 0 and 0 degrees.
        for (int i = 0; i < values.length && total > 0; i++) {
            angles[i] = 360f * values[i] / total;
        }
        return angles;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The pie is a square the size of the smaller padded dimension, anchored at the top-left
        // padding corner, so a wide view leaves space on the right.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        bounds.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + size, getPaddingTop() + size);
        float radius = size / 2;
        // In drawArc, -90 degrees is the top and angles grow clockwise.
        float start = -90;
        float[] angles = getSliceAngles();
        for (int i = 0; i < angles.length; i++) {
            if (angles[i] == 0) {
                continue;
            }
            slicePaint.setColor(COLORS[i]);
            canvas.drawArc(bounds, start, angles[i], true, slicePaint);
            if (labels[i] != null) {
                // The label sits at the slice's middle angle, 60% of the radius out from the
                // center. With size 200 and a 270-degree slice from -90, the middle is 45 degrees
                // and the text baseline is about 42 px right of and 42 px below the center.
                double middle = Math.toRadians(start + angles[i] / 2);
                canvas.drawText(labels[i], (float) (bounds.centerX() + radius * 0.6 * Math.cos(middle)),
                        (float) (bounds.centerY() + radius * 0.6 * Math.sin(middle)), labelPaint);
            }
            start += angles[i];
        }
    }
}
