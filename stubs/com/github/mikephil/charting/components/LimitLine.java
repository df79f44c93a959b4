/* Stand-in for MPAndroidChart (not served here): only the members this app calls; draws plain bars/slices. */
package com.github.mikephil.charting.components;

/**
 * Holds a fixed limit value and label, plus line styling fields.
 */
public class LimitLine extends ComponentBase {
    public enum LimitLabelPosition { LEFT_TOP, LEFT_BOTTOM, RIGHT_TOP, RIGHT_BOTTOM }

    private final float mLimit;
    private final String mLabel;
    private float mLineWidth = 2f;
    private int mLineColor = 0xFFED5B5B;
    private boolean mDashed = false;
    private LimitLabelPosition mLabelPosition = LimitLabelPosition.RIGHT_TOP;

    public LimitLine(float limit, String label) {
        mLimit = limit;
        mLabel = label;
    }

    public float getLimit() { return mLimit; }
    public String getLabel() { return mLabel; }
    public float getLineWidth() { return mLineWidth; }
    public void setLineWidth(float width) { mLineWidth = width; }
    public int getLineColor() { return mLineColor; }
    public void setLineColor(int color) { mLineColor = color; }
    /**
     * Only sets a flag in this stub and ignores the three lengths, unlike MPAndroidChart, which
     * builds a dash effect from them.
     */
    public void enableDashedLine(float lineLength, float spaceLength, float phase) { mDashed = true; }
    public boolean isDashedLineEnabled() { return mDashed; }
    public LimitLabelPosition getLabelPosition() { return mLabelPosition; }
    public void setLabelPosition(LimitLabelPosition pos) { mLabelPosition = pos; }
}
