/*
 * Resolves attributes of a Context's theme into colors and drawables. The Kotlin extension returns
 * the raw data of a TypedValue. The other two functions go through obtainStyledAttributes, read
 * index 0 and recycle the TypedArray before returning.
 */
package study.pedagogy.partner.util

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat

class ThemeUtil {
    companion object {
        @ColorInt
        fun Context.getColorFromAttr(
            @AttrRes attrColor: Int,
            typedValue: TypedValue = TypedValue(),
            resolveRefs: Boolean = true
        ): Int {
            theme.resolveAttribute(attrColor, typedValue, resolveRefs)
            // With resolveRefs true, reference attributes are followed to their final value before
            // data is read.
            return typedValue.data
        }


        fun getColorFromAttrForJava(context: Context, attrColor: Int): Int {
            val attrs = intArrayOf(attrColor)
            val ta = context.theme.obtainStyledAttributes(attrs)
            // Falls back to -1 when the attribute has no color in the theme.
            val color = ta.getColor(0, -1)
            ta.recycle()

            return color
        }

        fun getDrawableFromAttr(context: Context, @AttrRes attr: Int): Drawable? {
            val attrs = intArrayOf(attr)
            val ta = context.theme.obtainStyledAttributes(attrs)
            // The resource id is read before recycle, since the TypedArray must not be used
            // afterwards.
            val resourceId = ta.getResourceId(0, -1)
            ta.recycle()
            return ContextCompat.getDrawable(context, resourceId)
        }
    }
}
