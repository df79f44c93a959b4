/* Stand-in for MPAndroidChart (not served here): only the members this app calls; draws plain bars/slices. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

/**
 * A plain View (the library's charts are ViewGroups). A tap selects the value under it and calls
 * onValueSelected; a tap on no value, or on the value already selected, calls onNothingSelected.
 */
public abstract class Chart<T extends ChartData<?>> extends View {
    protected T mData;
    private final Description mDescription = new Description();
    protected final Legend mLegend = new Legend();
    private OnChartValueSelectedListener mSelectionListener;
    private Highlight mLastHighlight;
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final float mDensity;

    public Chart(Context context) { this(context, null); }
    public Chart(Context context, AttributeSet attrs) { this(context, attrs, 0); }
    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mDensity = context.getResources().getDisplayMetrics().density;
        setClickable(true);
    }

    public T getData() { return mData; }

    public void setData(T data) {
        mData = data;
        mLastHighlight = null;
        invalidate();
    }

    /**
     * The description can be configured, but this stub never draws it, whereas MPAndroidChart
     * writes an enabled description's text in a corner of the chart.
     */
    public Description getDescription() { return mDescription; }
    public Legend getLegend() { return mLegend; }
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { mSelectionListener = l; }
    public void notifyDataSetChanged() { invalidate(); }
    /**
     * The count is ignored here; in MPAndroidChart, value labels stop being drawn once more
     * entries than this are visible.
     */
    public void setMaxVisibleValueCount(int count) { }

    /** The entry under a touch point with its highlight, or null. */
    protected abstract Object[] getEntryAt(float x, float y);

    /** Colour and label of each legend row. */
    protected abstract void collectLegend(List<Integer> colors, List<String> labels);

    /**
     * Only a finished tap is handled; unlike in MPAndroidChart, drags and pinches neither scroll
     * nor zoom the chart.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mData != null && event.getAction() == MotionEvent.ACTION_UP) {
            Object[] hit = getEntryAt(event.getX(), event.getY());
            Highlight h = hit == null ? null : (Highlight) hit[1];
            boolean same = h != null && mLastHighlight != null && mLastHighlight.getX() == h.getX()
                    && mLastHighlight.getDataSetIndex() == h.getDataSetIndex();
            if (h == null || same) {
                mLastHighlight = null;
                if (mSelectionListener != null) mSelectionListener.onNothingSelected();
            } else {
                mLastHighlight = h;
                if (mSelectionListener != null) mSelectionListener.onValueSelected((Entry) hit[0], h);
            }
            performClick();
            invalidate();
        }
        return true;
    }

    @Override
    public boolean performClick() { return super.performClick(); }

    /** Height the legend takes at the bottom, 0 when it is off. */
    protected float legendHeight() {
        return (mLegend.isEnabled() && mData != null) ? (mLegend.getTextSize() + 10f) * mDensity : 0f;
    }

    protected void drawLegend(Canvas canvas) {
        if (legendHeight() == 0f) return;
        List<Integer> colors = new java.util.ArrayList<>();
        List<String> labels = new java.util.ArrayList<>();
        collectLegend(colors, labels);
        float size = mLegend.getFormSize() * mDensity;
        float x = getPaddingLeft() + 4 * mDensity;
        float y = getHeight() - getPaddingBottom() - 5 * mDensity;
        mPaint.setTextSize(mLegend.getTextSize() * mDensity);
        for (int i = 0; i < labels.size(); i++) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(colors.get(i));
            canvas.drawRect(x, y - size, x + size, y, mPaint);
            x += size + 3 * mDensity;
            mPaint.setColor(Color.DKGRAY);
            String label = labels.get(i) == null ? "" : labels.get(i);
            canvas.drawText(label, x, y, mPaint);
            x += mPaint.measureText(label) + mLegend.getXEntrySpace() * mDensity + 4 * mDensity;
        }
    }

    protected boolean isHighlighted(float x, int dataSetIndex) {
        return mLastHighlight != null && mLastHighlight.getX() == x && mLastHighlight.getDataSetIndex() == dataSetIndex;
    }
}
