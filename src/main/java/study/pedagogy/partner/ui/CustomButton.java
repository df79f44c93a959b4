package study.pedagogy.partner.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.google.android.material.button.MaterialButton;

import study.pedagogy.partner.R;

/**
 * MaterialButton whose font name comes from the CustomTextView styleable attributes.
 */
public class CustomButton extends MaterialButton {

    /**
     * This constructor skips init, so no custom font is applied.
     */
    public CustomButton(Context context) {
        super(context);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);
        // An unset attribute gives null, which setTypeface ignores.
        setTypeface(a.getString(R.styleable.CustomTextView_customFont));
        a.recycle();
    }

    /**
     * Sets a custom {@link android.graphics.Typeface} for this button.
     *
     * @param fontName name of the font to load through {@link FontManager}; ignored when empty
     */
    public void setTypeface(String fontName) {
        if (!TextUtils.isEmpty(fontName)) {
            try {
                setTypeface(FontManager.getInstance().getFont(fontName));
            } catch (Exception e) {
                // A font that fails to load is only logged; the button keeps its current typeface.
                e.printStackTrace();
            }
        }
    }
}
