package study.pedagogy.partner.liveclassroom

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import study.pedagogy.partner.AppTest
import study.pedagogy.partner.R
import study.pedagogy.partner.dashboard.DashboardActivity

/** Test helpers shared by the live-class and notification tests. */

/** Opens the activity [from] started last, checking it is [cls]. */
fun <T : Activity> openNext(from: Activity, cls: Class<T>): T {
    val intent = shadowOf(from).nextStartedActivity
    assertEquals(cls.name, intent.component?.className)
    return Robolectric.buildActivity(cls, intent).setup().get()
}

/** Signs-in state assumed: opens the dashboard, taps the drawer [item] once the role data has set it up, and opens [cls]. */
fun <T : Activity> AppTest.openFromDrawer(item: Int, cls: Class<T>): T {
    val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
    val nav = dashboard.findViewById<View>(item)
    waitUntil { nav.visibility == View.VISIBLE && nav.hasOnClickListeners() }
    nav.performClick()
    waitUntil { idleFor(50); shadowOf(dashboard).peekNextStartedActivity() != null } // after the drawer's 270 ms
    return openNext(dashboard, cls)
}

/** Runs the main looper for [ms] of its clock (delayed posts such as the drawer's). */
fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** The texts shown inside [view], in order. */
fun texts(view: View): List<String> = when {
    view.visibility != View.VISIBLE -> emptyList()
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    view is TextView -> listOf(view.text.toString())
    else -> emptyList()
}

/** The rows of a list, each as the texts it shows. */
fun rows(list: RecyclerView): List<List<String>> = (0 until list.childCount).map { texts(list.getChildAt(it)) }

/** Ticks [names] in the selection dialog shown last (courses or groups) and presses Done. */
fun pickInLatestDialog(vararg names: String) {
    val dialog: Dialog = ShadowDialog.getLatestDialog()
    idleFor(10) // lays the list out
    val list = dialog.findViewById<RecyclerView>(R.id.rvSearch)
    names.forEach { name ->
        (0 until list.childCount).map { list.getChildAt(it) }.first { name in texts(it) }.performClick()
    }
    dialog.findViewById<View>(R.id.btnDone).performClick()
}
