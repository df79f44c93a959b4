/* Stand-in for MPAndroidChart (not served here): only the members this app calls; draws plain bars/slices. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

import java.util.List;
import java.util.Locale;

/**
 * One slice per entry, clockwise from the top, sized by its share of the total, in the data set's
 * colour for that entry. As in the library, a slice's highlight x is its entry index.
 */
public class PieChart extends Chart<PieData> {
    public PieChart(Context context) { super(context); }
    public PieChart(Context context, AttributeSet attrs) { super(context, attrs); }
    public PieChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    private RectF oval() {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom() - legendHeight();
        float size = Math.max(1f, Math.min(w, h) - 8 * mDensity);
        float cx = getPaddingLeft() + w / 2f, cy = getPaddingTop() + h / 2f;
        return new RectF(cx - size / 2f, cy - size / 2f, cx + size / 2f, cy + size / 2f);
    }

    private float total(IPieDataSet set) {
        float sum = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) sum += Math.abs(set.getEntryForIndex(i).getValue());
        return sum;
    }

    /**
     * Here slices fill a full disc, and a selected slice is only drawn paler. By default the
     * library instead leaves a hole in the centre, pushes a selected slice outward and writes each
     * entry's label on its slice.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) return;
        IPieDataSet set = mData.getDataSet();
        float total = total(set);
        RectF o = oval();
        float angle = -90f;
        mPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < set.getEntryCount() && total > 0f; i++) {
            float sweep = Math.abs(set.getEntryForIndex(i).getValue()) / total * 360f;
            mPaint.setColor(set.getColor(i));
            if (isHighlighted(i, 0)) mPaint.setAlpha(160);
            canvas.drawArc(o, angle, sweep, true, mPaint);
            if (set.isDrawValuesEnabled() && sweep > 0f) {
                double mid = Math.toRadians(angle + sweep / 2f);
                mPaint.setColor(Color.WHITE);
                mPaint.setTextSize(mData.getValueTextSize() * mDensity);
                mPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(String.format(Locale.US, "%.0f", set.getEntryForIndex(i).getValue()),
                        o.centerX() + (float) Math.cos(mid) * o.width() / 3f,
                        o.centerY() + (float) Math.sin(mid) * o.height() / 3f, mPaint);
                mPaint.setTextAlign(Paint.Align.LEFT);
            }
            angle += sweep;
        }
        drawLegend(canvas);
    }

    @Override
    protected Object[] getEntryAt(float x, float y) {
        RectF o = oval();
        float dx = x - o.centerX(), dy = y - o.centerY();
        if (dx * dx + dy * dy > (o.width() / 2f) * (o.width() / 2f)) return null;
        IPieDataSet set = mData.getDataSet();
        float total = total(set);
        if (total <= 0f) return null;
        float a = (float) Math.toDegrees(Math.atan2(dy, dx)) + 90f;
        if (a < 0f) a += 360f;
        float start = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = Math.abs(set.getEntryForIndex(i).getValue()) / total * 360f;
            if (a >= start && a < start + sweep) {
                PieEntry e = set.getEntryForIndex(i);
                return new Object[]{e, new Highlight(i, e.getValue(), 0)};
            }
            start += sweep;
        }
        return null;
    }

    @Override
    protected void collectLegend(List<Integer> colors, List<String> labels) {
        IPieDataSet set = mData.getDataSet();
        for (int i = 0; i < set.getEntryCount(); i++) {
            colors.add(set.getColor(i));
            labels.add(set.getEntryForIndex(i).getLabel());
        }
    }
}
