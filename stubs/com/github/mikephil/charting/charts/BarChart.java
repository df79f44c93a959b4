/* Stand-in for MPAndroidChart (not served here): only the members this app calls; draws plain bars/slices. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;
import java.util.Locale;

/** One bar per entry at its x with its height y, in the data set's colour for that entry. */
public class BarChart extends Chart<BarData> {
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private boolean mFitBars = false;
    // Visible window as fractions of the full range: left/bottom edge and width/height.
    private float mViewX = 0f, mViewW = 1f, mViewY = 0f, mViewH = 1f;

    public BarChart(Context context) { super(context); }
    public BarChart(Context context, AttributeSet attrs) { super(context, attrs); }
    public BarChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public XAxis getXAxis() { return mXAxis; }
    public YAxis getAxisLeft() { return mAxisLeft; }
    /**
     * The right axis can be configured, but onDraw never draws it, while MPAndroidChart draws a
     * right axis with labels unless it is disabled.
     */
    public YAxis getAxisRight() { return mAxisRight; }
    /**
     * These five setters ignore their argument. In MPAndroidChart they control grey shadows behind
     * bars, value labels above or inside the bars, zooming by touch, pinch zoom and a filled grid
     * background.
     */
    public void setDrawBarShadow(boolean enabled) { }
    public void setDrawValueAboveBar(boolean enabled) { }
    public void setScaleEnabled(boolean enabled) { }
    public void setPinchZoom(boolean enabled) { }
    public void setDrawGridBackground(boolean enabled) { }
    public void setFitBars(boolean enabled) { mFitBars = enabled; }

    /** Scales by scaleX/scaleY keeping the value under pixel (x, y) in place. */
    public void zoom(float scaleX, float scaleY, float x, float y) {
        float[] c = content();
        float fx = (x - c[0]) / (c[2] - c[0]);
        float fy = (c[3] - y) / (c[3] - c[1]);
        float gx = mViewX + fx * mViewW, gy = mViewY + fy * mViewH;
        mViewW = Math.min(1f, mViewW / scaleX);
        mViewH = Math.min(1f, mViewH / scaleY);
        mViewX = Math.max(0f, Math.min(1f - mViewW, gx - fx * mViewW));
        mViewY = Math.max(0f, Math.min(1f - mViewH, gy - fy * mViewH));
        invalidate();
    }

    /** As the library: zooms out by 0.7 around the centre. */
    public void zoomOut() {
        zoom(0.7f, 0.7f, getWidth() / 2f, getHeight() / 2f);
    }

    /** left, top, right, bottom of the plot area */
    private float[] content() {
        float d = mDensity;
        float left = getPaddingLeft() + (mAxisLeft.isDrawLabelsEnabled() ? 32 * d : 8 * d);
        float right = Math.max(left + 1, getWidth() - getPaddingRight() - 8 * d);
        float top = getPaddingTop() + 8 * d;
        float bottom = Math.max(top + 1, getHeight() - getPaddingBottom() - legendHeight()
                - (mXAxis.isDrawLabelsEnabled() ? 16 * d : 4 * d));
        return new float[]{left, top, right, bottom};
    }

    /** full x min, x max, y min, y max */
    private float[] range() {
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = 0f, yMax = 0f;
        for (IBarDataSet set : mData.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
        if (xMin > xMax) { xMin = 0f; xMax = 1f; }
        float half = mFitBars ? mData.getBarWidth() / 2f : 0f;
        xMin = mXAxis.isAxisMinCustom() ? mXAxis.getAxisMinimum() : xMin - half;
        xMax = mXAxis.isAxisMaxCustom() ? mXAxis.getAxisMaximum() : xMax + half;
        if (mAxisLeft.isAxisMinCustom()) yMin = mAxisLeft.getAxisMinimum();
        if (mAxisLeft.isAxisMaxCustom()) yMax = mAxisLeft.getAxisMaximum();
        if (xMax <= xMin) xMax = xMin + 1f;
        if (yMax <= yMin) yMax = yMin + 1f;
        float w = xMax - xMin, h = yMax - yMin;
        return new float[]{xMin + mViewX * w, xMin + (mViewX + mViewW) * w, yMin + mViewY * h, yMin + (mViewY + mViewH) * h};
    }

    /**
     * No grid lines, value labels or description are drawn here, though MPAndroidChart draws all
     * three by default.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) return;
        float[] c = content();
        float[] r = range();
        float sx = (c[2] - c[0]) / (r[1] - r[0]);
        float sy = (c[3] - c[1]) / (r[3] - r[2]);
        float d = mDensity;

        if (mAxisLeft.isDrawLimitLinesBehindDataEnabled()) drawLimitLines(canvas, c, r, sy);
        canvas.save();
        canvas.clipRect(c[0], c[1], c[2], c[3]);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setPathEffect(null);
        float half = mData.getBarWidth() / 2f;
        float base = Math.max(r[2], Math.min(r[3], 0f));
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            IBarDataSet set = mData.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                mPaint.setColor(set.getColor(i));
                if (isHighlighted(e.getX(), s)) mPaint.setAlpha(160);
                float top = c[3] - (Math.max(e.getY(), base) - r[2]) * sy;
                float bottom = c[3] - (Math.min(e.getY(), base) - r[2]) * sy;
                canvas.drawRect(c[0] + (e.getX() - half - r[0]) * sx, top, c[0] + (e.getX() + half - r[0]) * sx, bottom, mPaint);
            }
        }
        canvas.restore();
        if (!mAxisLeft.isDrawLimitLinesBehindDataEnabled()) drawLimitLines(canvas, c, r, sy);

        mPaint.setColor(Color.GRAY);
        mPaint.setStrokeWidth(d);
        if (mXAxis.isDrawAxisLineEnabled()) canvas.drawLine(c[0], c[3], c[2], c[3], mPaint);
        if (mAxisLeft.isDrawAxisLineEnabled()) canvas.drawLine(c[0], c[1], c[0], c[3], mPaint);
        mPaint.setColor(Color.DKGRAY);
        if (mXAxis.isDrawLabelsEnabled()) {
            mPaint.setTextSize(mXAxis.getTextSize() * d);
            mPaint.setTextAlign(Paint.Align.CENTER);
            float g = mXAxis.getGranularity() > 0 ? mXAxis.getGranularity() : 1f;
            for (float v = (float) Math.ceil(r[0] / g) * g; v <= r[1]; v += g) {
                canvas.drawText(format(v), c[0] + (v - r[0]) * sx, c[3] + 13 * d, mPaint);
            }
        }
        if (mAxisLeft.isDrawLabelsEnabled()) {
            mPaint.setTextSize(mAxisLeft.getTextSize() * d);
            mPaint.setTextAlign(Paint.Align.RIGHT);
            for (int k = 0; k <= 4; k++) {
                float v = r[2] + k * (r[3] - r[2]) / 4f;
                canvas.drawText(format(v), c[0] - 4 * d, c[3] - (v - r[2]) * sy + 4 * d, mPaint);
            }
        }
        mPaint.setTextAlign(Paint.Align.LEFT);
        drawLegend(canvas);
    }

    private void drawLimitLines(Canvas canvas, float[] c, float[] r, float sy) {
        List<LimitLine> lines = mAxisLeft.getLimitLines();
        for (LimitLine l : lines) {
            if (l.getLimit() < r[2] || l.getLimit() > r[3]) continue;
            float y = c[3] - (l.getLimit() - r[2]) * sy;
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(l.getLineColor());
            mPaint.setStrokeWidth(l.getLineWidth() * mDensity);
            mPaint.setPathEffect(l.isDashedLineEnabled() ? new DashPathEffect(new float[]{10 * mDensity, 10 * mDensity}, 0) : null);
            canvas.drawLine(c[0], y, c[2], y, mPaint);
            mPaint.setPathEffect(null);
            mPaint.setStyle(Paint.Style.FILL);
            if (l.getLabel() != null) {
                mPaint.setTextSize(l.getTextSize() * mDensity);
                mPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(l.getLabel(), c[2] - 2 * mDensity, y - 3 * mDensity, mPaint);
                mPaint.setTextAlign(Paint.Align.LEFT);
            }
        }
    }

    private static String format(float v) {
        return v == Math.rint(v) ? String.valueOf((int) v) : String.format(Locale.US, "%.1f", v);
    }

    @Override
    protected Object[] getEntryAt(float x, float y) {
        float[] c = content();
        if (x < c[0] || x > c[2] || y < c[1] || y > c[3]) return null;
        float[] r = range();
        float vx = r[0] + (x - c[0]) / (c[2] - c[0]) * (r[1] - r[0]);
        float half = mData.getBarWidth() / 2f;
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            IBarDataSet set = mData.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                if (Math.abs(e.getX() - vx) <= half) return new Object[]{e, new Highlight(e.getX(), e.getY(), s)};
            }
        }
        return null;
    }

    @Override
    protected void collectLegend(List<Integer> colors, List<String> labels) {
        for (IBarDataSet set : mData.getDataSets()) {
            colors.add(set.getColor(0));
            labels.add(set.getLabel());
        }
    }
}
