/* Stand-in for the upload screen's video preview view (the app names only its setSource(Uri); a
   BetterVideoPlayer by its field name `bvp`; not served here): a plain View showing the chosen
   file's name, no playback. */
package com.halilibo.bettervideoplayer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

public class BetterVideoPlayer extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Uri mSource;

    public BetterVideoPlayer(Context context) { this(context, null); }
    public BetterVideoPlayer(Context context, AttributeSet attrs) { this(context, attrs, 0); }
    public BetterVideoPlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundColor(Color.BLACK);
        mPaint.setColor(Color.WHITE);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(14 * context.getResources().getDisplayMetrics().density);
    }

    public void setSource(Uri source) {
        mSource = source;
        invalidate();
    }

    public Uri getSource() { return mSource; }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mSource == null) return;
        String name = mSource.getLastPathSegment();
        canvas.drawText(name == null ? mSource.toString() : name, getWidth() / 2f, getHeight() / 2f, mPaint);
    }
}
