/*
 * Robolectric tests of the notification list and the send form, run against the server that
 * ApiClient calls, checking both the screens and what the server stored. Each test signs in first.
 * openForm waits for the list's two starting rows and opens AddNotificationActivity, type fills
 * the title and message, and courses and groups are chosen through pickInLatestDialog. send
 * submits the form and then hands its result to the list by hand. After that, serverNotifications
 * shows what was stored, and the tests read it newest first.
 */
package study.pedagogy.partner.notification

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import study.pedagogy.partner.AppTest
import study.pedagogy.partner.R
import study.pedagogy.partner.api.ApiClient
import study.pedagogy.partner.api.model.ContentDetail
import study.pedagogy.partner.api.model.Notification
import study.pedagogy.partner.liveclassroom.openFromDrawer
import study.pedagogy.partner.liveclassroom.openNext
import study.pedagogy.partner.liveclassroom.pickInLatestDialog
import study.pedagogy.partner.liveclassroom.rows
import study.pedagogy.partner.liveclassroom.idleFor
import study.pedagogy.partner.liveclassroom.texts
import study.pedagogy.partner.util.Utils

class NotificationTest : AppTest() {

    /**
     * Blocks until the list call returns; a null list becomes empty.
     */
    private fun serverNotifications(): List<Notification> =
        runBlocking { ApiClient.apiInterface.getNotificationList().notificationList.orEmpty() }

    private fun NotificationListActivity.shown(count: Int): List<List<String>> {
        val list = findViewById<RecyclerView>(R.id.rvNotificationList)
        // Rows are bound after the list loads, so the wait needs both the exact row count and no
        // row without text. childCount counts only the rows the RecyclerView has laid out, so
        // count rows must fit on the screen.
        waitUntil { list.childCount == count && rows(list).none { it.isEmpty() } }
        return rows(list)
    }

    /** Opens the send form from a loaded list. */
    private fun NotificationListActivity.openForm(): AddNotificationActivity {
        // The list must have loaded its two starting rows before the header button is clicked.
        shown(2)
        findViewById<View>(R.id.btnNotificationHeaderView).performClick()
        return openNext(this, AddNotificationActivity::class.java)
    }

    private fun AddNotificationActivity.type(title: String, message: String) {
        findViewById<EditText>(R.id.edtTitleName).setText(title)
        findViewById<EditText>(R.id.edtMessage).setText(message)
    }

    private fun AddNotificationActivity.send(list: Activity) {
        findViewById<View>(R.id.btnPrimary).performClick()
        // Either outcome ends the wait: the form finishing after a successful send, or a toast
        // reporting a refusal. The assertion below then requires the first.
        waitUntil { isFinishing || ShadowToast.getTextOfLatestToast() != null }
        assertNull(ShadowToast.getTextOfLatestToast())
        // Robolectric does not deliver an activity result by itself, so the form's result code and
        // data go to the list here as the reply to the form's start intent. The reload in the
        // one-group test waits on this.
        shadowOf(list).receiveResult(intent, shadowOf(this).resultCode, shadowOf(this).resultIntent)
    }

    private fun listScreen() = Robolectric.buildActivity(NotificationListActivity::class.java).setup().get()

    @Test
    fun `the drawer opens the sent notifications with courses, groups, recipients and dates`() {
        signIn()
        val rows = openFromDrawer(R.id.navNotification, NotificationListActivity::class.java).shown(2)

        val holiday = serverNotifications()[0]
        // The expected date is formatted from the server's own createdDate with Utils.getDate,
        // rather than written out.
        val date = Utils.getDate(holiday.createdDate!!, "dd-MMM-yyyy 'at' hh:mm aa")
        assertTrue("${rows[0]}", rows[0].containsAll(listOf("Holiday notice", "Success", "The institute is closed on Monday.", "Anita Sharma", date,
            "${holiday.recipientCount}", "Physics - Class 11", "- All", "Chemistry - Class 12")))
        assertTrue("${rows[1]}", rows[1].containsAll(listOf("Unit test on Friday", "3", "Physics - Class 11", "- Morning Batch")))
    }

    @Test
    @Config(qualifiers = "h1600dp")
    fun `a notification to one group is sent, stored and listed first`() {
        signIn()
        val list = listScreen()
        val form = list.openForm()
        form.type("Extra class", "Evening Batch meets at 6 pm today.")
        form.findViewById<View>(R.id.txtSelectCourse).performClick()
        pickInLatestDialog("Physics - Class 11")
        // cbAllGroup starts on all groups, as the other tests confirm; this click switches to
        // picking groups by hand through txtSelectGroup.
        form.findViewById<CheckBox>(R.id.cbAllGroup).performClick()
        form.findViewById<View>(R.id.txtSelectGroup).performClick()
        pickInLatestDialog("Evening Batch")
        form.send(list)

        val sent = serverNotifications().first()
        assertEquals(listOf(ContentDetail("crs-physics-11", "Physics - Class 11", listOf(2), "Evening Batch")), sent.contentDetail)
        assertEquals(1, sent.recipientCount)
        // The list reloads once send hands it the form's result; the new notification must be
        // first of three rows, with recipient count 1.
        waitUntil { list.shown(3)[0].containsAll(listOf("Extra class", "1", "- Evening Batch")) }
    }

    @Test
    fun `nothing is sent without a title, a message and an audience`() {
        signIn()
        val form = listScreen().openForm()
        val send = form.findViewById<View>(R.id.btnPrimary)
        // Each pair fills more of the form than the last. send stays disabled, but performClick
        // runs the click listener even on a disabled view, so each click yields the toast for the
        // first missing item.
        val refusals = listOf("" to "", "Exam" to "", "Exam" to "Bring your ID.").map { (title, message) ->
            form.type(title, message)
            assertFalse(send.isEnabled)
            send.performClick()
            ShadowToast.getTextOfLatestToast()
        }
        assertEquals(listOf(R.string.error_msg_ad_title, R.string.error_msg_ad_message, R.string.error_msg_select_course)
            .map { form.getString(it) }, refusals)

        form.findViewById<View>(R.id.txtSelectCourse).performClick()
        pickInLatestDialog("Physics - Class 11")
        form.findViewById<CheckBox>(R.id.cbAllGroup).performClick()
        assertFalse("specific groups but none picked", send.isEnabled)
        form.findViewById<View>(R.id.txtSelectGroup).performClick()
        pickInLatestDialog("Evening Batch")
        // Another course picked in place of the first drops the first one's groups.
        form.findViewById<View>(R.id.txtSelectCourse).performClick()
        pickInLatestDialog("Physics - Class 11", "Chemistry - Class 12")
        // Evening Batch went with the dropped Physics course, and no Chemistry group is picked
        // yet, so no group chips remain.
        assertEquals(emptyList<String>(), texts(form.findViewById(R.id.chipGroup)))
        assertFalse("the new course's groups not picked", send.isEnabled)
        idleFor(1000)
        // A second of idle time lets any send that started finish; the server must still hold only
        // its two starting notifications.
        assertEquals(2, serverNotifications().size)
    }

    @Test
    fun `closing a course drops its groups, and all groups sends -1 for each course`() {
        signIn()
        val list = listScreen()
        val form = list.openForm()
        form.type("Lab safety", "Read the lab rules before Monday.")
        form.findViewById<View>(R.id.txtSelectCourse).performClick()
        pickInLatestDialog("Physics - Class 11", "Chemistry - Class 12")
        val all = form.findViewById<CheckBox>(R.id.cbAllGroup)
        all.performClick()
        form.findViewById<View>(R.id.txtSelectGroup).performClick()
        pickInLatestDialog("Evening Batch", "Chemistry Batch A")
        val courses = form.findViewById<ChipGroup>(R.id.chipCourse)
        (0 until courses.childCount).map { courses.getChildAt(it) as Chip }.first { it.text == "Physics - Class 11" }.performCloseIconClick()
        assertEquals(listOf("Chemistry Batch A"), texts(form.findViewById(R.id.chipGroup)))

        form.findViewById<View>(R.id.txtSelectCourse).performClick()
        pickInLatestDialog("Physics - Class 11")
        all.performClick()
        assertEquals(emptyList<String>(), texts(form.findViewById(R.id.chipGroup)))
        form.send(list)

        // A course sent to all its groups is stored with group list [-1]. The set makes the order
        // of the stored courses irrelevant.
        assertEquals(setOf("crs-physics-11" to listOf(-1), "crs-chem-12" to listOf(-1)),
            serverNotifications().first().contentDetail!!.map { it.courseId to it.groupId }.toSet())
    }
}
