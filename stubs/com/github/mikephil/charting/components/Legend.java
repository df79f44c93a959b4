/* Stand-in for MPAndroidChart (not served here): only the members this app calls; draws plain bars/slices. */
package com.github.mikephil.charting.components;

/**
 * Keeps the legend's layout and form settings as plain fields starting at the library's defaults,
 * and the enums only name the choices.
 */
public class Legend extends ComponentBase {
    public enum LegendVerticalAlignment { TOP, CENTER, BOTTOM }
    public enum LegendHorizontalAlignment { LEFT, CENTER, RIGHT }
    public enum LegendOrientation { HORIZONTAL, VERTICAL }
    public enum LegendForm { NONE, EMPTY, DEFAULT, SQUARE, CIRCLE, LINE }

    private LegendVerticalAlignment mVerticalAlignment = LegendVerticalAlignment.BOTTOM;
    private LegendHorizontalAlignment mHorizontalAlignment = LegendHorizontalAlignment.LEFT;
    private LegendOrientation mOrientation = LegendOrientation.HORIZONTAL;
    private LegendForm mForm = LegendForm.SQUARE;
    private float mFormSize = 8f;
    private float mXEntrySpace = 6f;
    private boolean mDrawInside = false;

    public LegendVerticalAlignment getVerticalAlignment() { return mVerticalAlignment; }
    public void setVerticalAlignment(LegendVerticalAlignment value) { mVerticalAlignment = value; }
    public LegendHorizontalAlignment getHorizontalAlignment() { return mHorizontalAlignment; }
    public void setHorizontalAlignment(LegendHorizontalAlignment value) { mHorizontalAlignment = value; }
    public LegendOrientation getOrientation() { return mOrientation; }
    public void setOrientation(LegendOrientation value) { mOrientation = value; }
    public LegendForm getForm() { return mForm; }
    public void setForm(LegendForm value) { mForm = value; }
    public float getFormSize() { return mFormSize; }
    public void setFormSize(float value) { mFormSize = value; }
    public float getXEntrySpace() { return mXEntrySpace; }
    public void setXEntrySpace(float value) { mXEntrySpace = value; }
    public void setDrawInside(boolean value) { mDrawInside = value; }
}
