package study.pedagogy.partner.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.drawable.Drawable
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.core.view.GravityCompat
import androidx.core.widget.doAfterTextChanged
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.appbar.AppBarLayout
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import study.pedagogy.partner.BuildConfig
import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.contract

// Extension forms of the app's helpers. The call forms without a receiver (nullSafe(x),
// visible(view), showToast(context, msg), ...) live in TopLevelFunctions.kt, because an extension
// and a plain function with the same parameter types cannot share one file on the JVM.

fun String?.nullSafe(defaultValue: String = ""): String = this ?: defaultValue

fun Boolean?.nullSafe(defaultValue: Boolean = false): Boolean = this ?: defaultValue

fun Int?.nullSafe(defaultValue: Int = 0): Int = this ?: defaultValue

fun Long?.nullSafe(defaultValue: Long = 0L): Long = this ?: defaultValue

fun Float?.nullSafe(defaultValue: Float = 0f): Float = this ?: defaultValue

fun Double?.nullSafe(defaultValue: Double = 0.0): Double = this ?: defaultValue

fun <T> List<T>?.nullSafe(): List<T> = this ?: emptyList()

fun <T> ArrayList<T>?.nullSafe(): ArrayList<T> = this ?: ArrayList()

@OptIn(ExperimentalContracts::class)
fun IntArray?.isNullOrEmpty(): Boolean {
    contract { returns(false) implies (this@isNullOrEmpty != null) }
    return this == null || isEmpty()
}

@OptIn(ExperimentalContracts::class)
fun FloatArray?.isNullOrEmpty(): Boolean {
    contract { returns(false) implies (this@isNullOrEmpty != null) }
    return this == null || isEmpty()
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

/** true shows the view, false hides it (GONE). */
fun View.setVisibility(isVisible: Boolean) {
    visibility = if (isVisible) View.VISIBLE else View.GONE
}

/** Enables or disables the view; a disabled view is drawn at half opacity. */
fun View.setEnabledWithAlpha(enabled: Boolean) {
    isEnabled = enabled
    alpha = if (enabled) 1.0f else 0.5f
}

fun Context.showToast(message: String?, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(this, message.nullSafe(), duration).show()
}

fun Fragment.showToast(message: String?, duration: Int = Toast.LENGTH_SHORT) {
    context?.showToast(message, duration)
}

inline fun <reified T : Activity> Context.launchActivity() {
    startActivity(Intent(this, T::class.java))
}

inline fun <reified T : Activity> Fragment.launchActivity() {
    requireContext().launchActivity<T>()
}

/** Simple class name of the receiver, used as a log tag. */
fun Any.getClassName(): String = this.javaClass.simpleName

fun EditText.getTrimText(): String = text.toString().trim()

/** true when the field holds nothing but blanks. */
fun EditText.isEmpty(): Boolean = getTrimText().isEmpty()

fun EditText.isNotEmpty(): Boolean = !isEmpty()

operator fun SharedPreferences.set(key: String, value: Any?) {
    edit().apply {
        when (value) {
            is Int -> putInt(key, value)
            is Long -> putLong(key, value)
            is Float -> putFloat(key, value)
            is Boolean -> putBoolean(key, value)
            else -> putString(key, value?.toString())
        }
    }.apply()
}

operator fun SharedPreferences.get(key: String, defaultValue: String? = null): String? =
    getString(key, defaultValue)

/** Opens the drawer on the given side when it is closed, closes it when it is open. */
fun DrawerLayout.toggleMenu(gravity: Int = GravityCompat.START) {
    if (isDrawerOpen(gravity)) {
        closeDrawer(gravity)
    } else {
        openDrawer(gravity)
    }
}

fun Activity.hideKeyboard() {
    val view = currentFocus ?: window?.decorView ?: return
    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow(view.windowToken, 0)
}

fun Fragment.hideKeyboard() {
    activity?.hideKeyboard()
}

fun String.containWithCase(other: String, ignoreCase: Boolean): Boolean =
    contains(other, ignoreCase)

fun String?.equalsIgnoreCase(other: String?): Boolean = equals(other, true)

/** With false, a long press neither selects text nor shows the selection menu. */
fun WebView.enableTextSelection(enable: Boolean) {
    isLongClickable = enable
    isHapticFeedbackEnabled = enable
    setOnLongClickListener { !enable }
}

fun String?.fromHtml(): CharSequence =
    HtmlCompat.fromHtml(this.nullSafe(), HtmlCompat.FROM_HTML_MODE_LEGACY)

/** "2.0" -> "2", "2.50" -> "2.5"; text that is not a number comes back unchanged. */
fun String.trailZeros(): String {
    val number = toBigDecimalOrNull() ?: return this
    return if (number.signum() == 0) "0" else number.stripTrailingZeros().toPlainString()
}

fun String.toIntOrDefaultValue(defaultValue: Int = 0): Int = toIntOrNull() ?: defaultValue

/** Sets the start compound drawable, keeping the others. */
fun TextView.startDrawable(@DrawableRes id: Int) {
    val drawables = compoundDrawablesRelative
    val start: Drawable? = ContextCompat.getDrawable(context, id)
    setCompoundDrawablesRelativeWithIntrinsicBounds(start, drawables[1], drawables[2], drawables[3])
}

/** Sets the scroll flags of a direct child of an AppBarLayout. */
fun View.setScrollFlag(flags: Int) {
    val params = layoutParams as AppBarLayout.LayoutParams
    params.scrollFlags = flags
    layoutParams = params
}

/** The current text of the field as a flow, starting with the text it holds now. */
fun EditText.getQueryTextChangeStateFlow(): StateFlow<String> {
    val query = MutableStateFlow(text?.toString().nullSafe())
    doAfterTextChanged { query.value = it?.toString().nullSafe() }
    return query
}

/** The fragment a FragmentStateAdapter shows at the position (tag "f" + item id). */
fun ViewPager2.findFragmentAtPosition(fragmentManager: FragmentManager, position: Int): Fragment? =
    fragmentManager.findFragmentByTag("f${adapter?.getItemId(position) ?: position}")

fun Context.getAppVersionName(): String = BuildConfig.VERSION_NAME
