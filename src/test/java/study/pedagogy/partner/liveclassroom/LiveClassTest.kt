/*
 * Tests the live class screens end to end against the test server: the list opened from the
 * drawer, joining through Zoom, adding, editing and deleting classes, the form's own checks, times
 * around midnight, and the filter dialog. Each change is made through real views and then
 * confirmed both on screen and on the server, the latter through serverClasses calling ApiClient
 * directly. Rows are compared as lists of shown texts from the shared helpers, after awaitRows has
 * waited for the expected count. The form and the list are built as separate activities, so save
 * hands the form's result to the list by hand.
 */
package study.pedagogy.partner.liveclassroom

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.timepicker.MaterialTimePicker
import java.time.LocalDate
import java.util.TimeZone
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import study.pedagogy.partner.AppTest
import study.pedagogy.partner.R
import study.pedagogy.partner.api.ApiClient
import study.pedagogy.partner.api.model.LiveClassInfo
import study.pedagogy.partner.api.model.request.AddLiveClassRoomReq
import study.pedagogy.partner.api.model.request.CourseStudentGrpRel

class LiveClassTest : AppTest() {

    /**
     * Blocks the test thread on the API call. A missing list counts as empty, so the size checks
     * still work.
     */
    private fun serverClasses(): List<LiveClassInfo> =
        runBlocking { ApiClient.apiInterface.getliveClassRoom().liveclassInfo.orEmpty() }

    /**
     * Opens the list screen directly, without going through the dashboard.
     */
    private fun listScreen(): LiveClassTopicListActivity =
        Robolectric.buildActivity(LiveClassTopicListActivity::class.java).setup().get()

    /**
     * Waits for exactly count children, none of them with no visible text. This stops a row that
     * is attached but not yet bound from being read.
     */
    private fun RecyclerView.awaitRows(count: Int): RecyclerView {
        waitUntil { childCount == count && rows(this).none { it.isEmpty() } }
        return this
    }

    /**
     * Of the shown dialogs, only the filter dialog has an Apply button, which tells it apart from
     * the course and group pickers it opens. last takes the newest one.
     */
    private fun filterDialog() = ShadowDialog.getShownDialogs().last { it.findViewById<View>(R.id.btnApply) != null }

    private fun LiveClassTopicListActivity.classes() = findViewById<RecyclerView>(R.id.rvLiveClassRoom)

    /** Taps the row's header, then one of its actions (tvItem1 join, tvItem2 edit, tvItem3 delete). */
    private fun LiveClassTopicListActivity.rowAction(topic: String, action: Int) {
        // A row matches when one of its shown texts equals the topic as a whole string, not as a
        // substring.
        val row = (0 until classes().childCount).map { classes().getChildAt(it) }.first { topic in texts(it) }
        row.findViewById<View>(R.id.lLHeader).performClick()
        // Ten ms of looper time lets the header click take effect before the action view is
        // clicked.
        idleFor(10)
        row.findViewById<View>(action).performClick()
    }

    /** Picks [hour]:[minute] in the time picker that the form's label [id] opens (the picker has no setter for it). */
    private fun AddClassRoomActivity.pickTime(id: Int, hour: Int, minute: Int) {
        findViewById<View>(id).performClick()
        idleFor(100)
        // The picker's private time object gets its hour and minute set by reflection. Pressing OK
        // then delivers them to the form through its normal confirm path.
        val picker = supportFragmentManager.fragments.filterIsInstance<MaterialTimePicker>().last()
        ReflectionHelpers.getField<Any>(picker, "time").let {
            ReflectionHelpers.setField(it, "hour", hour)
            ReflectionHelpers.setField(it, "minute", minute)
        }
        picker.dialog!!.findViewById<View>(R.id.material_timepicker_ok_button).performClick()
        idleFor(100)
    }

    /** Presses save on the form and, once it has closed, hands its result to the list. */
    private fun save(form: AddClassRoomActivity, list: Activity) {
        form.findViewById<View>(R.id.btnPrimary).performClick()
        // Waits until either the form is finishing or a toast appears. A toast means the form
        // refused, and the next assert turns that into a failure that shows the toast's text.
        waitUntil { form.isFinishing || ShadowToast.getTextOfLatestToast() != null }
        assertNull(ShadowToast.getTextOfLatestToast())
        assertEquals(Activity.RESULT_OK, shadowOf(form).resultCode)
        // receiveResult uses the form's intent, the one the list started, to find the request,
        // then delivers the form's result intent with RESULT_OK.
        shadowOf(list).receiveResult(form.intent, Activity.RESULT_OK, shadowOf(form).resultIntent)
    }

    @Test
    fun `the drawer opens the classes with their courses and groups, and Join hands the meeting to Zoom`() {
        signIn()
        val list = openFromDrawer(R.id.navLiveClassRoom, LiveClassTopicListActivity::class.java)

        // Exactly two classes are expected, in this order, judged by the first text of each row.
        val rows = rows(list.classes().awaitRows(2))
        assertEquals(listOf("Electrochemistry live lecture", "Kinematics doubt session"), rows.map { it[0] })
        // A class for all groups shows its course and no "- " group entry. The kinematics class
        // lists its single group with a "- " prefix.
        assertTrue("${rows[0]}", "Chemistry - Class 12" in rows[0] && "- " !in rows[0]) // all groups: no group names
        assertTrue("${rows[1]}", rows[1].containsAll(listOf("Physics - Class 11", "- Morning Batch")))

        // Registers an activity that accepts VIEW intents with the zoomus scheme, so the package
        // manager can resolve the meeting link.
        val zoom = ComponentName("us.zoom.videomeetings", "us.zoom.videomeetings.JoinByURLActivity")
        shadowOf(list.packageManager).addActivityIfNotPresent(zoom)
        shadowOf(list.packageManager).addIntentFilterForActivity(zoom, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("zoomus")
        })
        list.rowAction("Kinematics doubt session", R.id.tvItem1)
        // The join link carries the meeting id and the password from the server's data for the
        // kinematics class.
        assertEquals("zoomus://zoom.us/join?confno=81234567890&pwd=phy123", shadowOf(list).nextStartedActivity.dataString)
    }

    @Test
    fun `a new class is saved with its course, group and meeting and shows in the list`() {
        signIn()
        val list = listScreen()
        list.classes().awaitRows(2)
        list.findViewById<View>(R.id.btnAddClassHeaderView).performClick()
        val form = openNext(list, AddClassRoomActivity::class.java)

        form.findViewById<EditText>(R.id.edtTopicName).setText("Optics revision")
        form.findViewById<View>(R.id.txtSelectCourse).performClick()
        pickInLatestDialog("Physics - Class 11")
        // The all-groups box starts ticked on a new form (the checks test relies on this too).
        // This click unticks it so that one group can be picked.
        form.findViewById<CheckBox>(R.id.cbAllGroup).performClick()
        form.findViewById<View>(R.id.txtSelectGroup).performClick()
        pickInLatestDialog("Evening Batch")
        // The id is typed with spaces, yet the server is asserted to hold 81234567891, so the
        // spaces are removed before sending.
        form.findViewById<EditText>(R.id.edtmeeting_id).setText("812 3456 7891")
        form.findViewById<EditText>(R.id.edtmeeting_pass).setText("opt1")
        // From 9 PM on, the default end rolls into the next day; an end picked after the start is on its day.
        form.pickTime(R.id.txtStartTime, 21, 15)
        form.pickTime(R.id.txtEndTime, 22, 45)
        // The date is read after both times are picked, so the expected row texts use the day the
        // form ends up with.
        val day = form.findViewById<TextView>(R.id.txtStartDate).text
        save(form, list)

        val saved = serverClasses().single { it.topic == "Optics revision" }
        // Only the picked group goes to the server, as id 2 under the physics course, even though
        // the course has more groups.
        assertEquals("[CourseStudentGrpRel(courseId=crs-physics-11, studentGroupIds=[2])]", "${saved.courseStudentGrpRels}")
        assertEquals(81234567891L to "opt1", saved.zoomMeetingId to saved.zoomMeetingPassword)
        val row = rows(list.classes().awaitRows(3)).single { "Optics revision" in it }
        assertTrue("${row}", row.containsAll(listOf("Physics - Class 11", "- Evening Batch", "$day 09:15 PM", "$day 10:45 PM")))
    }

    @Test
    fun `an edited class opens filled, and saving updates it on the server and in the list`() {
        signIn()
        // The class is read before editing so the saved copy can be compared with it field by
        // field.
        val before = serverClasses().single { it.topic == "Kinematics doubt session" }
        val list = listScreen()
        list.classes().awaitRows(2)
        list.rowAction("Kinematics doubt session", R.id.tvItem2)
        val form = openNext(list, AddClassRoomActivity::class.java)

        val topic = form.findViewById<EditText>(R.id.edtTopicName)
        // The form opens filled: topic, course chip, group chip, meeting id and password, read as
        // their shown texts in that order.
        assertEquals(listOf("Kinematics doubt session", "Physics - Class 11", "Morning Batch", "81234567890", "phy123"),
            listOf(topic, form.findViewById(R.id.chipCourse), form.findViewById(R.id.chipGroup),
                form.findViewById(R.id.edtmeeting_id), form.findViewById<View>(R.id.edtmeeting_pass)).flatMap { texts(it) })
        assertFalse(form.findViewById<CheckBox>(R.id.cbAllGroup).isChecked)
        topic.setText("Kinematics problem session")
        save(form, list)

        val after = serverClasses().single { it.id == before.id }
        // Apart from the new topic every field must be unchanged. currentTime is copied over from
        // the new read, so it is excluded from the comparison.
        assertEquals(before.copy(topic = "Kinematics problem session", currentTime = after.currentTime), after)
        waitUntil { rows(list.classes()).any { "Kinematics problem session" in it } }
    }

    @Test
    fun `a class is deleted after the confirmation, on the server and from the list`() {
        signIn()
        val list = listScreen()
        list.classes().awaitRows(2)
        list.rowAction("Kinematics doubt session", R.id.tvItem3)
        // Delete asks first. Only the positive button of the confirmation removes the class.
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(list.getString(R.string.msg_are_sure_want_to_delete), confirm.findViewById<TextView>(android.R.id.message)!!.text)
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        // The class must be gone both from the list, which shrinks to one row, and from the
        // server.
        assertEquals(listOf("Electrochemistry live lecture"), rows(list.classes().awaitRows(1)).map { it[0] })
        assertEquals(listOf("Electrochemistry live lecture"), serverClasses().map { it.topic })
    }

    @Test
    fun `the form's own checks refuse a class without topic, course, groups or meeting`() {
        signIn()
        val list = listScreen()
        list.classes().awaitRows(2)
        list.findViewById<View>(R.id.btnAddClassHeaderView).performClick()
        val form = openNext(list, AddClassRoomActivity::class.java)
        val add = form.findViewById<View>(R.id.btnPrimary)
        // Each step fills one more field. After each step the button must be disabled, yet a click
        // on it still shows a toast naming the next missing item: topic, then course, then
        // meeting.
        val refusals = listOf({ }, { form.findViewById<EditText>(R.id.edtTopicName).setText("Optics") }, {
            form.findViewById<View>(R.id.txtSelectCourse).performClick()
            pickInLatestDialog("Physics - Class 11")
        }).map { step ->
            step()
            assertFalse(add.isEnabled)
            add.performClick()
            ShadowToast.getTextOfLatestToast()
        }
        assertEquals(listOf(R.string.error_msg_ad_topic, R.string.error_msg_select_course, R.string.str_id_or_invite_text)
            .map { form.getString(it) }, refusals)
        form.findViewById<EditText>(R.id.edtmeeting_id).setText("81234567891")
        // Unticking all groups means at least one group must be picked before the button enables.
        form.findViewById<CheckBox>(R.id.cbAllGroup).performClick()
        assertFalse("specific groups but none picked", add.isEnabled)
        form.findViewById<View>(R.id.txtSelectGroup).performClick()
        pickInLatestDialog("Evening Batch")
        // Another course picked in place of the first drops the first one's groups.
        form.findViewById<View>(R.id.txtSelectCourse).performClick()
        // After the course dialog is given both names, the group picked under physics is dropped
        // and the button stays disabled until a group of the new selection is picked.
        pickInLatestDialog("Physics - Class 11", "Chemistry - Class 12")
        assertEquals(emptyList<String>(), texts(form.findViewById(R.id.chipGroup)))
        assertFalse("the new course's groups not picked", add.isEnabled)
        // A second of looper time passes and the server still holds its two classes, so none of
        // the refused clicks sent anything.
        idleFor(1000)
        assertEquals(2, serverClasses().size)
    }

    @Test
    @Config(qualifiers = "h1600dp")
    fun `classes across midnight are listed in the device's zone, added from the form, and edited ones keep their times`() {
        val zone = TimeZone.getDefault()
        // The default zone is set to Asia/Kolkata for this test and restored in finally, so other
        // tests keep the original zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"))
        try {
            signIn()
            val rel = mutableListOf(CourseStudentGrpRel("crs-physics-11", listOf(-1)))
            runBlocking {
                ApiClient.apiInterface.addLiveClassRoom(AddLiveClassRoomReq(rel, "2030-01-02 02:30:00", true,
                    "2030-01-01 23:30:00", "Late revision", "81111111111", "", "", ""))
                ApiClient.apiInterface.addLiveClassRoom(AddLiveClassRoomReq(rel, "2030-01-02 01:00:00", true,
                    "2030-01-02 00:15:00", "Midnight quiz", "82222222222", "", "", ""))
            }
            val before = serverClasses()
            // The class sent as 23:30 to 02:30 local time is stored as 18:00 to 21:00 on the
            // first, 5 h 30 m earlier, which is Kolkata's offset.
            assertEquals("2030-01-01 18:00:00" to "2030-01-01 21:00:00", before[2].startTime to before[2].endTime)
            val list = listScreen()
            val rows = rows(list.classes().awaitRows(4))
            // The list converts back: a stored 18:00 shows as 11:30 PM on the first, and 21:00 as
            // 02:30 AM on the second.
            assertEquals(listOf("Late revision", "2030-01-01 11:30 PM", "2030-01-02 02:30 AM"), rows[2].take(3))
            listOf("Late revision", "Midnight quiz").forEach { topic ->
                list.rowAction(topic, R.id.tvItem2)
                val form = openNext(list, AddClassRoomActivity::class.java)
                // The password was sent empty, and the edit form must show it empty as well.
                assertEquals("", form.findViewById<EditText>(R.id.edtmeeting_pass).text.toString())
                save(form, list)
            }
            // Saving each midnight-crossing class unchanged must leave every class on the server
            // as it was, currentTime aside.
            assertEquals(before.map { it.copy(currentTime = null) }, serverClasses().map { it.copy(currentTime = null) })

            // A start at 10:30 PM: the default end, three hours on, is on the next day.
            list.findViewById<View>(R.id.btnAddClassHeaderView).performClick()
            val form = openNext(list, AddClassRoomActivity::class.java)
            form.findViewById<EditText>(R.id.edtTopicName).setText("Night lab")
            form.findViewById<View>(R.id.txtSelectCourse).performClick()
            pickInLatestDialog("Physics - Class 11")
            form.findViewById<EditText>(R.id.edtmeeting_id).setText("83333333333")
            // A start at 22:30 plus the default three hours gives 01:30, so the end lands on the
            // following day.
            form.pickTime(R.id.txtStartTime, 22, 30)
            // The start date label is parsed as an ISO date so that plusDays can give the expected
            // end day.
            val day = LocalDate.parse(form.findViewById<TextView>(R.id.txtStartDate).text)
            save(form, list)
            waitUntil { rows(list.classes()).any { "Night lab" in it } }
            assertEquals(listOf("Night lab", "$day 10:30 PM", "${day.plusDays(1)} 01:30 AM"),
                rows(list.classes()).single { "Night lab" in it }.take(3))
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun `the filter keeps the classes of the chosen course and groups, and a new course drops the old groups`() {
        signIn()
        val list = listScreen()
        // imgRight opens the filter dialog. Apply is pressed while the adapter is still null and
        // must not stop the list from loading afterwards.
        list.findViewById<View>(R.id.imgRight).performClick()
        assertNull(list.classes().adapter) // still loading: Apply has nothing to filter
        filterDialog().findViewById<View>(R.id.btnApply).performClick()
        list.classes().awaitRows(2)
        // Each call opens a fresh filter dialog, picks one course and any given groups, applies,
        // and returns the first text of each row.
        fun filter(course: String, vararg groups: String): List<String> {
            list.findViewById<View>(R.id.imgRight).performClick()
            val dialog = filterDialog()
            dialog.findViewById<View>(R.id.txtSelCourse).performClick()
            pickInLatestDialog(course)
            if (groups.isNotEmpty()) {
                dialog.findViewById<View>(R.id.txtSelGroup).performClick()
                pickInLatestDialog(*groups)
            }
            dialog.findViewById<View>(R.id.btnApply).performClick()
            idleFor(10)
            return rows(list.classes()).map { it[0] }
        }
        // When nothing matches, the list shows a single row holding the no-records text.
        val none = list.getString(R.string.src_no_records_available)
        assertEquals(listOf("Kinematics doubt session"), filter("Physics - Class 11"))
        // Physics' Evening Batch has no class. The kinematics class belongs to Morning Batch, so
        // the next filter finds it again.
        assertEquals(listOf(none), filter("Physics - Class 11", "Evening Batch"))
        assertEquals(listOf("Kinematics doubt session"), filter("Physics - Class 11", "Morning Batch"))
        // Choosing chemistry after a physics filter with a group shows the chemistry class, so the
        // old course's groups were not carried over.
        assertEquals(listOf("Electrochemistry live lecture"), filter("Chemistry - Class 12"))
    }
}
