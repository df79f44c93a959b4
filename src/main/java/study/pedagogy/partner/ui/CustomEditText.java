/*
 * A text input that shows one font while empty and another once it has text, both named by layout
 * attributes and loaded through FontManager. init reads the two names, applies the empty-state
 * font, and installs a watcher that swaps fonts on each text change. The one-argument constructor
 * skips init, so such fields get neither font nor watcher.
 */
package study.pedagogy.partner.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputEditText;

import study.pedagogy.partner.R;

public class CustomEditText extends TextInputEditText {

    /**
     * Font names read once in init; typefaceStyle stays null when the layout gives no customFont.
     */
    private String typefaceHintStyle, typefaceStyle;

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CustomEditText(Context context) {
        super(context);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);
        typefaceStyle = a.getString(R.styleable.CustomTextView_customFont);
        typefaceHintStyle = a.getString(R.styleable.CustomTextView_customHintFont);
        // A missing hint font falls back to a string resource, so the empty state always has a
        // name to load.
        if (TextUtils.isEmpty(typefaceHintStyle))
            typefaceHintStyle = context.getString(R.string.sans_regular);
        a.recycle();
        setTypeface(typefaceHintStyle);
        // Use the hint font while empty and the text font once something is typed
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When typefaceStyle is null the call below is ignored, so the field keeps the
                // hint font after typing begins.
                if (s.length() == 0)
                    setTypeface(typefaceHintStyle);
                else
                    setTypeface(typefaceStyle);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Sets a custom {@link android.graphics.Typeface} for this field.
     *
     * @param fontName name of the font to load through {@link FontManager}; ignored when empty
     */
    public void setTypeface(String fontName) {
        if (!TextUtils.isEmpty(fontName)) {
            try {
                setTypeface(FontManager.getInstance().getFont(fontName));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
