/*
 * Drives the Student Groups tab of the course page, and the screens it opens, against the stub
 * server: CreateGroupActivity creates and edits a group, and SearchStudentActivity picks students
 * for it. The openCourse, page, rows and settle helpers open the course on a tab and let the app's
 * calls land. Screens started for a result are built by hand from the recorded intent, and their
 * result is fed back with receiveResult. Assertions check both what the views show and the groups
 * the server holds, read through groupsOnServer.
 */
package study.pedagogy.partner.coursedetails.students

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import study.pedagogy.partner.AppTest
import study.pedagogy.partner.clickPopupItem
import study.pedagogy.partner.R
import study.pedagogy.partner.api.ApiClient
import study.pedagogy.partner.api.model.Group
import study.pedagogy.partner.api.model.request.GroupUpdateReq
import study.pedagogy.partner.coursedetails.studentgroups.CreateGroupActivity
import study.pedagogy.partner.coursedetails.studentgroups.SearchStudentActivity

class StudentGroupsTest : AppTest() {
    /**
     * The group screens, the student picker and the tab all use the rvStudentGroup id for their
     * list.
     */
    private fun Activity.list() = findViewById<RecyclerView>(R.id.rvStudentGroup)
    private fun StudentGroupListFragment.list() = requireView().findViewById<RecyclerView>(R.id.rvStudentGroup)
    /**
     * setQuery with submit false filters as if typed, without submitting the query.
     */
    private fun Activity.search(text: String) = findViewById<SearchView>(R.id.searchView).setQuery(text, false)
    private fun StudentGroupListFragment.search(text: String) =
        requireView().findViewById<SearchView>(R.id.searchView).setQuery(text, false)

    /** The course's groups on the server: name -> member account ids. */
    private fun groupsOnServer() = runBlocking {
        // Maps each group name to its sorted member ids; a group without a mapping gives an empty
        // list.
        ApiClient.apiInterface.getGroupList(COURSE_ID).listGroup!!.associate { g ->
            g.groupName to g.studentMappingTbl.orEmpty().map { it.accountid }.sortedBy { it }
        }
    }

    /** Picks [names] in the student picker [create] opens, hands the pick back to it and returns the names offered. */
    private fun pickStudents(create: Activity, vararg names: String): List<String> {
        // txtAddStudent opens the picker for a result.
        create.findViewById<View>(R.id.txtAddStudent).performClick()
        val open = shadowOf(create).nextStartedActivityForResult
        assertEquals(SearchStudentActivity::class.java.name, open.intent.component!!.className)
        val picker = Robolectric.buildActivity(SearchStudentActivity::class.java, open.intent).setup().get()
        // The picker loads its students from the server, so it waits for the first names.
        waitUntil { picker.list().texts(R.id.tv_name).isNotEmpty() }
        val offered = picker.list().texts(R.id.tv_name)
        // Tapping a row selects that student; several taps select several.
        names.forEach { picker.list().row(R.id.tv_name, it).performClick() }
        picker.findViewById<View>(R.id.btnPrimary).performClick()
        // Confirming is expected to finish the picker at once.
        assertTrue(picker.isFinishing)
        // Hands the picker's result code and intent back to the create screen, as the system
        // would.
        shadowOf(create).receiveResult(open.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        return offered
    }

    /** Opens the edit screen of "Morning Batch" from its menu on the groups tab, its three members listed. */
    private fun editMorningBatch(): CreateGroupActivity {
        val course = openCourse(R.string.str_student_groups)
        val tab = course.get().page<StudentGroupListFragment>()
        // The course starts with two groups on the stub server.
        waitUntil { tab.list().texts(R.id.tv_group_name).size == 2 }
        tab.list().row(R.id.tv_group_name, "Morning Batch").findViewById<View>(R.id.iv_more).performClick()
        // Edit is one of the row's popup items.
        clickPopupItem(tab.getString(R.string.lbl_edit))
        val edit = Robolectric.buildActivity(CreateGroupActivity::class.java, shadowOf(course.get()).nextStartedActivity).setup().get()
        // Morning Batch has three members on the server.
        waitUntil { edit.list().texts(R.id.tv_name).size == 3 }
        return edit
    }

    private fun save(create: Activity) {
        // Save has to be enabled before the tap means anything.
        assertTrue(create.findViewById<View>(R.id.btnPrimary).isEnabled)
        create.findViewById<View>(R.id.btnPrimary).performClick()
    }

    @Test
    fun groupsTabListsSearchesAndDeletesAGroup() {
        val tab = openCourse(R.string.str_student_groups) {
            // Adds "Lab Batch" with one student on the server before the tab loads; the tab later
            // shows three groups.
            runBlocking { ApiClient.apiInterface.updateGroup(GroupUpdateReq(listOf("2004"), "Lab Batch", 0, COURSE_ID)) }
        }.get().page<StudentGroupListFragment>()
        waitUntil { tab.list().texts(R.id.tv_group_name).size == 3 }
        // Each row counts its group's members.
        assertEquals(listOf("3 Students", "1 Students", "1 Students"), tab.list().texts(R.id.tv_count))
        tab.search("lab")
        // The search "lab" matches "Lab Batch" whatever the case.
        waitUntil { tab.list().texts(R.id.tv_group_name) == listOf("Lab Batch") }

        tab.list().rows().single().findViewById<View>(R.id.iv_more).performClick()
        clickPopupItem(tab.getString(R.string.lbl_remove))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(tab.getString(R.string.msg_are_sure_want_to_group), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The deleted group leaves the list and the server alike.
        waitUntil { tab.list().texts(R.id.tv_group_name) == listOf("Morning Batch", "Evening Batch") }
        assertEquals(setOf("Morning Batch", "Evening Batch"), groupsOnServer().keys)
    }

    @Test
    fun aGroupATestUsesStaysListedAsDeletedWithoutItsMenu() {
        val tab = openCourse(R.string.str_student_groups).get().page<StudentGroupListFragment>()
        // Evening Batch is used by a test, so removing it keeps the row and marks it as deleted.
        waitUntil { tab.list().texts(R.id.tv_group_name).size == 2 }
        tab.list().row(R.id.tv_group_name, "Evening Batch").findViewById<View>(R.id.iv_more).performClick()
        clickPopupItem(tab.getString(R.string.lbl_remove))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { tab.list().row(R.id.tv_group_name, "Evening Batch").findViewById<View>(R.id.tv_deleted).visibility == View.VISIBLE }
        // The deleted row loses its menu, so it cannot be edited or removed again.
        assertEquals(View.GONE, tab.list().row(R.id.tv_group_name, "Evening Batch").findViewById<View>(R.id.iv_more).visibility)
    }

    @Test
    fun createAGroupFromPickedStudentsThenTheTabListsIt() {
        val course = openCourse(R.string.str_student_groups)
        val tab = course.get().page<StudentGroupListFragment>()
        waitUntil { tab.list().texts(R.id.tv_group_name).size == 2 }
        tab.requireView().findViewById<View>(R.id.btnCreateGroup).performClick()
        val create = Robolectric.buildActivity(CreateGroupActivity::class.java, shadowOf(course.get()).nextStartedActivity).setup().get()
        assertEquals(create.getString(R.string.str_create_group), create.findViewById<TextView>(R.id.txtMainHeader).text.toString())

        // Picks two students in the picker and hands them back to the create screen.
        pickStudents(create, "Arjun Mehta", "Sneha Kulkarni")
        assertEquals(listOf("Arjun Mehta", "Sneha Kulkarni"), create.list().texts(R.id.tv_name).sorted())
        save(create) // no name yet
        // Saving without a name only shows a toast.
        waitUntil { ShadowToast.getTextOfLatestToast() == "Group name is required" }
        assertFalse(create.isFinishing)
        create.findViewById<EditText>(R.id.edtGroupName).setText("Lab Batch")
        save(create)
        waitUntil { create.isFinishing }
        // Arjun Mehta and Sneha Kulkarni are stored by their ids, sorted by groupsOnServer.
        assertEquals(listOf("2003", "2004"), groupsOnServer()["Lab Batch"])

        // Pausing and resuming the course page makes the tab load its groups again.
        course.pause().resume()
        waitUntil { tab.list().texts(R.id.tv_group_name).contains("Lab Batch") }
        assertEquals("2 Students", tab.list().row(R.id.tv_group_name, "Lab Batch").findViewById<TextView>(R.id.tv_count).text.toString())
    }

    @Test
    fun editingKeepsMembersASearchHidesAndThePickerOffersOnlyOthers() {
        val edit = editMorningBatch()
        assertEquals("Morning Batch", edit.findViewById<EditText>(R.id.edtGroupName).text.toString())

        // Members already in the group are left out of the picker, so only Sneha Kulkarni is
        // offered.
        assertEquals(listOf("Sneha Kulkarni"), pickStudents(edit, "Sneha Kulkarni"))
        edit.search("priya")
        waitUntil { edit.list().texts(R.id.tv_name) == listOf("Priya Nair") }
        edit.list().rows().single().performClick() // select, then remove her
        // With a member selected, the add button becomes Delete, which removes the selection.
        assertEquals("Delete", edit.findViewById<TextView>(R.id.txtAddStudent).text.toString())
        edit.findViewById<View>(R.id.txtAddStudent).performClick()
        edit.search("zz") // Save while the search hides every member
        waitUntil { edit.list().texts(R.id.tv_name).isEmpty() }
        save(edit)
        waitUntil { edit.isFinishing }
        // The save sends every member, even those the search hides: Priya Nair is removed and
        // Sneha Kulkarni added.
        assertEquals(listOf("2001", "2003", "2004"), groupsOnServer()["Morning Batch"])
    }

    @Test
    fun editingAGroupWithNoMembersUpdatesThatGroup() {
        val course = openCourse(R.string.str_student_groups).get()
        // Opens the edit screen with a Group that carries no members of its own, built here rather
        // than read from the server.
        CreateGroupActivity.start(course, COURSE_NAME, COURSE_ID, Group(groupName = "Evening Batch", groupid = 2, mappingid = COURSE_ID))
        val edit = Robolectric.buildActivity(CreateGroupActivity::class.java, shadowOf(course).nextStartedActivity).setup().get()
        // The header counts zero students for this group.
        waitUntil { edit.findViewById<TextView>(R.id.lytHeader).text.toString() == "Students (0)" }
        pickStudents(edit, "Rahul Verma")
        save(edit)
        waitUntil { edit.isFinishing }
        // Only Evening Batch changes, to Rahul Verma alone; Morning Batch keeps its members.
        assertEquals(mapOf("Morning Batch" to listOf("2001", "2002", "2003"), "Evening Batch" to listOf("2001")), groupsOnServer())
    }

    @Test
    fun retypingTheSavedNameKeepsSaveForTheAddedStudents() {
        val edit = editMorningBatch()
        pickStudents(edit, "Sneha Kulkarni")
        // Retyping the saved name must leave Save enabled, because a student was added.
        edit.findViewById<EditText>(R.id.edtGroupName).setText("Morning")
        edit.findViewById<EditText>(R.id.edtGroupName).setText("Morning Batch")
        save(edit)
        waitUntil { edit.isFinishing }
        // Sneha Kulkarni's id joins the three members.
        assertEquals(listOf("2001", "2002", "2003", "2004"), groupsOnServer()["Morning Batch"])
    }

    @Test
    fun resetWhileTheStudentListsFailRestoresTheNameAndKeepsThePickerOpen() {
        val course = openCourse(R.string.str_student_groups).get()
        // Fetches the full group record while the server still runs.
        val group = runBlocking { ApiClient.apiInterface.getGroupList(COURSE_ID).listGroup!!.first { it.groupName == "Morning Batch" } }
        CreateGroupActivity.start(course, COURSE_NAME, COURSE_ID, group)
        server.stop() // the student list requests fail
        val edit = Robolectric.buildActivity(CreateGroupActivity::class.java, shadowOf(course).nextStartedActivity).setup().get()
        // Lets the failed student-list calls finish before the screen is used.
        settle()
        // Taps Reset and confirms its dialog, then lets the screen react.
        fun reset(screen: Activity) {
            screen.findViewById<View>(R.id.btnSecondary).performClick()
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            settle(100)
        }
        edit.findViewById<EditText>(R.id.edtGroupName).setText("Renamed")
        reset(edit)
        // Reset restores the saved name; the member list stays empty, as its load failed.
        assertEquals("Morning Batch", edit.findViewById<EditText>(R.id.edtGroupName).text.toString())
        assertEquals("Students (0)", edit.findViewById<TextView>(R.id.lytHeader).text.toString())

        edit.findViewById<View>(R.id.txtAddStudent).performClick()
        val picker = Robolectric.buildActivity(SearchStudentActivity::class.java, shadowOf(edit).nextStartedActivityForResult.intent).setup().get()
        settle()
        reset(picker)
        // Reset in the picker keeps it open instead of finishing it.
        assertFalse(picker.isFinishing)
    }
}
