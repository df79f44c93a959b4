package study.pedagogy.partner.util

import android.annotation.SuppressLint
import android.content.Context
import android.text.Spanned
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StyleRes
import androidx.core.text.HtmlCompat
import androidx.core.widget.TextViewCompat
import com.google.android.material.tabs.TabLayout

// Call forms without a receiver; the extension forms with the same parameter types are in
// Extensions.kt (one file cannot hold both on the JVM).

fun nullSafe(value: String?, defaultValue: String = ""): String = value ?: defaultValue

fun nullSafe(value: Boolean?, defaultValue: Boolean = false): Boolean = value ?: defaultValue

fun nullSafe(value: Int?, defaultValue: Int = 0): Int = value ?: defaultValue

fun nullSafe(value: Long?, defaultValue: Long = 0L): Long = value ?: defaultValue

fun nullSafe(value: Float?, defaultValue: Float = 0f): Float = value ?: defaultValue

fun nullSafe(value: Double?, defaultValue: Double = 0.0): Double = value ?: defaultValue

fun <T> nullSafe(value: List<T>?): List<T> = value ?: emptyList()

fun <T> nullSafe(value: ArrayList<T>?): ArrayList<T> = value ?: ArrayList()

fun visible(view: View) {
    view.visibility = View.VISIBLE
}

fun gone(view: View) {
    view.visibility = View.GONE
}

fun setVisibility(view: View, isVisible: Boolean) {
    view.visibility = if (isVisible) View.VISIBLE else View.GONE
}

fun showToast(context: Context, message: String?, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(context, message ?: "", duration).show()
}

fun getClassName(obj: Any): String = obj.javaClass.simpleName

fun containWithCase(text: String, query: String, ignoreCase: Boolean): Boolean =
    text.contains(query, ignoreCase)

fun equalsIgnoreCase(first: String?, second: String?): Boolean = first.equals(second, true)

fun fromHtml(html: String): Spanned = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)

/** "2.0" -> "2", "2.50" -> "2.5"; text that is not a number comes back unchanged. */
fun trailZeros(value: String): String {
    val number = value.toBigDecimalOrNull() ?: return value
    return if (number.signum() == 0) "0" else number.stripTrailingZeros().toPlainString()
}

/** Whole text of a file in the app's assets (UTF-8). */
fun readFileFromAssets(context: Context, fileName: String): String =
    context.assets.open(fileName).bufferedReader().use { it.readText() }

/** Applies the text appearance to the tab's label. */
fun setStyleInTab(tab: TabLayout.Tab, @StyleRes style: Int) {
    val tabView = tab.view
    for (i in 0 until tabView.childCount) {
        val child = tabView.getChildAt(i)
        if (child is TextView) {
            TextViewCompat.setTextAppearance(child, style)
        }
    }
}

/** Lets a multi-line field scroll its own text inside a ScrollView. */
@SuppressLint("ClickableViewAccessibility")
fun makeScrollableInScrollView(editText: EditText) {
    editText.setOnTouchListener { view, event ->
        if (view.hasFocus()) {
            view.parent.requestDisallowInterceptTouchEvent(true)
            if (event.action and MotionEvent.ACTION_MASK == MotionEvent.ACTION_UP) {
                view.parent.requestDisallowInterceptTouchEvent(false)
            }
        }
        false
    }
}

/** Reads the base URL the app talks to from the "baseUrl" setting (default LIVE_URL). */
fun initBaseUrl() {
    BASE_URL = SharedPreferenceUtil.myPref.getString("baseUrl", LIVE_URL).nullSafe(LIVE_URL)
}
