/*
 * A WebView whose three constructors all route the incoming context through getFixedContext before
 * it reaches the WebView superclass, so the same substitution applies whether the view is built in
 * code or inflated from a layout.
 */
package study.pedagogy.partner.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

public class MyWebView extends WebView{
    public MyWebView(Context context) {
        super(getFixedContext(context));
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(getFixedContext(context), attrs);
    }

    public MyWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(getFixedContext(context), attrs, defStyleAttr);
    }

    // On API 21 and 22 the WebView gets a context with a fresh default configuration
    private static Context getFixedContext(Context context) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP ||
                Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
            // A new Configuration holds default values, so the returned context drops the caller's
            // configuration; every other API level gets the caller's context unchanged.
            return context.createConfigurationContext(new Configuration());
        }

        return context;
    }
}
