/*
 * Robolectric tests that step through the create-test jobs: choosing a course from the dashboard,
 * the wizard's details, sections, questions and schedules steps, the review and publish screen,
 * and some adapters and counting models. Each test checks what the screens saved by reading the
 * test back through ApiClient. Robolectric records the activities a screen starts but does not
 * launch them. For that reason next builds each started activity from its recorded intent and
 * notes who started it in started, and after the child finishes, returnResult delivers its result
 * code and intent to that starter. For every child screen, next must come before returnResult. The
 * test drives the screens by advancing the main looper's clock, and rv forces a measure and layout
 * so that view holders exist before any row is read.
 */
package study.pedagogy.partner.createtest

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.timepicker.MaterialTimePicker
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.TimeZone
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import study.pedagogy.partner.AppTest
import study.pedagogy.partner.R
import study.pedagogy.partner.api.ApiClient
import study.pedagogy.partner.api.model.CreateTestModel
import study.pedagogy.partner.api.model.Indexes
import study.pedagogy.partner.coursedetails.CourseDetailsActivity
import study.pedagogy.partner.createtest.adapter.QuestionListAdapter
import study.pedagogy.partner.createtest.adapter.QuestionNumberListAdapter
import study.pedagogy.partner.createtest.adapter.SectionListAdapter
import study.pedagogy.partner.createtest.fragment.CreateTestQuestionFragment
import study.pedagogy.partner.dashboard.DashboardActivity
import study.pedagogy.partner.request.MapingID
import study.pedagogy.partner.request.TestRequest
import study.pedagogy.partner.util.ItemTouchHelperCallback
import study.pedagogy.partner.util.SharedPreferenceUtil

/** The jobs of creating a test, each through its screens against the stub server. */
class CreateTestJobsTest : AppTest() {

    private fun signInWithRole() {
        signIn()
        // The role is saved before any screen is built, because the course list and the wizard
        // read it.
        SharedPreferenceUtil.saveMyRoleData(runBlocking { ApiClient.apiInterface.getMyRoleData() }.myRole)
    }

    /**
     * Reads a test back from the server so the assertions check what the screens actually saved,
     * and fails if the response has no createTestModel.
     */
    private fun test(id: String): CreateTestModel = runBlocking { ApiClient.apiInterface.getTestDetail(testId = id) }.createTestModel!!

    /**
     * Advances the main looper's clock by ms and runs every task that becomes due in that time,
     * including delayed posts.
     */
    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * A measure spec of 0 is UNSPECIFIED with size 0, and laying out into a 1080 by 5000 pixel
     * area binds every row that fits, so a row starting below 5000 px has no holder.
     */
    private fun Activity.rv(id: Int): RecyclerView = findViewById<RecyclerView>(id).also { it.measure(0, 0); it.layout(0, 0, 1080, 5000) }

    /**
     * Fails if the position has no bound holder, for example when the row lies outside the
     * laid-out area.
     */
    private fun RecyclerView.row(pos: Int): View = findViewHolderForAdapterPosition(pos)!!.itemView

    private fun RecyclerView.texts(id: Int): List<String> =
        (0 until adapter!!.itemCount).mapNotNull { findViewHolderForAdapterPosition(it)?.itemView?.findViewById<TextView>(id)?.text?.toString() }

    private fun View.click(id: Int) = findViewById<View>(id).performClick()

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /**
     * Maps each child activity built by next to the activity that started it and the intent used.
     * getValue in returnResult throws for any activity that was not opened through next.
     */
    private val started = mutableMapOf<Activity, Pair<Activity, Intent>>()

    /** Starts the activity the given one started last, as the system would. */
    private fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        // nextStartedActivity removes the intent from Robolectric's queue, so each started
        // activity can be taken only once, and the assertion fails if a different screen was
        // started.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get().also { started[it] = from to intent }
    }

    /** Hands the finished activity's result to the one that started it. */
    private fun returnResult(finished: Activity) {
        // A result is handed back only after the child has called finish, which is when its result
        // code and intent are final.
        assertTrue(finished.isFinishing)
        val (from, intent) = started.getValue(finished)
        // Robolectric finds the request code recorded for this intent and calls the starter's
        // onActivityResult with it; the idle lets the starter react.
        shadowOf(from).receiveResult(intent, shadowOf(finished).resultCode, shadowOf(finished).resultIntent)
        idleFor(100)
    }

    private fun yes() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleFor(100)
    }

    private fun createTestActivity(courseId: String, testId: String = ""): CreateTestActivity {
        val intent = Intent(context, CreateTestActivity::class.java).putExtra("courseId", courseId)
        // An empty testId opens the wizard for a new test; any other value opens that test for
        // editing.
        if (testId.isNotEmpty()) intent.putExtra("testId", testId).putExtra("isEdit", true)
        val activity = Robolectric.buildActivity(CreateTestActivity::class.java, intent).setup().get()
        // The wizard's pager gets its adapter only after setup has finished, which also covers
        // loading an existing test.
        waitUntil { activity.findViewById<ViewPager2>(R.id.viewPager).adapter != null }
        idleFor(100)
        return activity
    }

    @Test
    fun pickCourseFromDashboardDrawer() {
        signInWithRole()
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        dashboard.click(R.id.navCreateTest)
        // The 500 ms lets the tap's delayed work run all the way to starting the next screen.
        idleFor(500)
        val select = next(dashboard, SelectCourseActivity::class.java)
        val list = select.findViewById<RecyclerView>(R.id.rvCourseList)
        waitUntil { list.adapter != null }
        // Only the course whose role lists "createTest" is offered.
        assertEquals(listOf("Physics - Class 11"), select.rv(R.id.rvCourseList).texts(R.id.txtCourseName))
        // Tapping a course starts the wizard with that course's id and finishes the course picker,
        // as the two assertions below check.
        list.row(0).performClick()
        val create = next(select, CreateTestActivity::class.java)
        assertEquals("crs-physics-11", create.intent.getStringExtra("courseId"))
        assertTrue(select.isFinishing)
    }

    @Test
    fun detailsCreateThenUpdateTest() {
        signInWithRole()
        val activity = createTestActivity("crs-physics-11")
        val pager = activity.findViewById<ViewPager2>(R.id.viewPager)
        // The fields are checked one at a time: a tap with nothing entered flags only the name,
        // and the duration is flagged only once a name exists.
        activity.click(R.id.btnPrimary)
        assertEquals(activity.getString(R.string.msg_enter_test_name), activity.findViewById<TextInputLayout>(R.id.tiTestName).error)
        activity.type(R.id.edtTestName, "Optics Quiz")
        activity.click(R.id.btnPrimary)
        assertEquals(activity.getString(R.string.msg_enter_duration), activity.findViewById<TextInputLayout>(R.id.tiDuration).error)
        activity.type(R.id.edtDuration, "30")
        activity.click(R.id.btnPrimary)
        // The network is gone when the created test comes back, so its update is not sent; the next tap updates that test.
        val network = shadowOf(context.getSystemService(ConnectivityManager::class.java))
        network.setDefaultNetworkActive(false)
        waitUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.error_msg_no_internet_connection) }
        network.setDefaultNetworkActive(true)
        activity.click(R.id.btnPrimary)
        waitUntil { pager.currentItem == 1 }
        // The view model keeps the model of the saved test; its id is used to read the test back
        // and to check that the later save updates the same test.
        val id = activity.createTestViewModel.createTestModel!!.id!!
        assertEquals("Optics Quiz" to 30, test(id).let { it.testName to it.duration })
        // Exactly one test with this name must be in the course list; a second create would make
        // the count 2.
        assertEquals(1, runBlocking { ApiClient.apiInterface.getTestsList(TestRequest(arrayListOf(MapingID("crs-physics-11")))) }
            .testData!!.content!!.count { it.testName == "Optics Quiz" })

        // The first secondary button moves the wizard back to the details step.
        activity.click(R.id.btnSecondary1)
        waitUntil { pager.currentItem == 0 }
        activity.type(R.id.edtTestName, "Optics Quiz 2")
        // Hiding results together with a custom message saves that message as
        // messageForResultDisplay, as checked below.
        activity.click(R.id.rbHide)
        activity.type(R.id.edtCustomMessage, "Results come later")
        activity.click(R.id.btnPrimary)
        waitUntil { pager.currentItem == 1 }
        // The second save updates the same test.
        assertEquals(id, activity.createTestViewModel.createTestModel!!.id)
        assertEquals(listOf("Optics Quiz 2", "Results come later"), test(id).let { listOf(it.testName, it.messageForResultDisplay) })
    }

    @Test
    fun sectionsOfARecreatedViewShowOnceAndTakeEdits() {
        signInWithRole()
        val create = sectionsStep("test-phy-heat")
        // The step's view is made anew (as on a return from the back stack) while the fragment stays.
        val fragment = create.supportFragmentManager.fragments.filterIsInstance<CreateTestQuestionFragment>().single()
        // Detaching and then attaching with commitNow destroys and rebuilds the fragment's view at
        // once, while the fragment instance and its state stay the same.
        create.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        create.supportFragmentManager.beginTransaction().attach(fragment).commitNow()
        // The lambda looks the list up again and lays it out on every call, because the fragment's
        // view can be replaced between calls.
        val sections = { fragment.requireView().findViewById<RecyclerView>(R.id.rvSections).also { it.measure(0, 0); it.layout(0, 0, 1080, 5000) } }
        assertEquals(listOf("Quiz"), sections().texts(R.id.txtSectionName))
        // Row 0 is the list's header, so row 1 is the first section.
        sections().row(1).performClick()
        val detail = next(create, TestSectionDetailActivity::class.java)
        waitUntil { detail.html().isNotEmpty() }
        detail.click(R.id.imgRight)
        // The edit screen is reached from the detail screen's right-hand icon; once its result
        // comes back, the rebuilt view must show the renamed section in place of the old one.
        next(detail, AddSectionActivity::class.java).also { it.fill("Waves", "4"); returnResult(it) }
        assertEquals(listOf("Waves"), sections().texts(R.id.txtSectionName))
    }

    /** Opens step 2 of the wizard for an existing test. */
    private fun sectionsStep(testId: String): CreateTestActivity {
        val activity = createTestActivity("crs-physics-11", testId)
        // For an existing test the details are already valid, so one tap of the primary button
        // moves the wizard to step 1.
        activity.click(R.id.btnPrimary)
        waitUntil { activity.findViewById<ViewPager2>(R.id.viewPager).currentItem == 1 }
        idleFor(100)
        return activity
    }

    private fun AddSectionActivity.fill(name: String, right: String) {
        type(R.id.edtSectionName, name)
        // Only the marks for a correct answer vary; incorrect, partially correct and other are
        // always -1, 1 and 0.
        listOf(R.id.edtCorrectMarks to right, R.id.edtIncorrectMarks to "-1", R.id.edtPartiallyCorrect to "1", R.id.edtOther to "0")
            .forEach { (id, v) -> type(id, v) }
        click(R.id.btnPrimary)
        // The screen finishes itself once the section is saved, and the wait holds until then so
        // returnResult's finishing check passes.
        waitUntil { isFinishing }
    }

    @Test
    fun sectionsAddEditDeleteAndReorder() {
        signInWithRole()
        val create = sectionsStep("test-phy-heat")
        // The add button sits on the header row, which is position 0.
        create.rv(R.id.rvSections).row(0).click(R.id.btnAddSectionHeaderView)
        next(create, AddSectionActivity::class.java).also { it.fill("Part B", "2"); returnResult(it) }
        assertEquals(listOf("Quiz", "Part B"), create.rv(R.id.rvSections).texts(R.id.txtSectionName))
        create.rv(R.id.rvSections).run {
            val drag = ItemTouchHelperCallback(adapter as SectionListAdapter)
            val header = findViewHolderForAdapterPosition(0)!!
            // The header returns no movement flags, so it cannot be dragged, and a section dragged
            // onto it cannot be dropped there.
            assertEquals(0, drag.getMovementFlags(this, header))
            assertEquals(false, drag.canDropOver(this, findViewHolderForAdapterPosition(2)!!, header))
        }

        // Row 2 is the new "Part B" section, which has no questions yet, so its detail screen
        // shows the empty view.
        create.rv(R.id.rvSections).row(2).performClick()
        val detail = next(create, TestSectionDetailActivity::class.java)
        waitUntil { detail.findViewById<View>(R.id.emptyView).visibility == View.VISIBLE }
        detail.click(R.id.imgRight)
        next(detail, AddSectionActivity::class.java).also { it.fill("Waves", "4"); returnResult(it) }
        assertEquals("Waves", detail.findViewById<TextView>(R.id.txtMainHeader).text.toString())
        assertEquals(listOf("Quiz", "Waves"), create.rv(R.id.rvSections).texts(R.id.txtSectionName))
        // The saved marks for a correct answer are "1" for the existing section and "4" for the
        // renamed one, as entered through fill.
        assertEquals(listOf("Quiz" to "1", "Waves" to "4"), test("test-phy-heat").sections!!.map { it.name to it.right })
        // Every section needs a question before the next step.
        create.click(R.id.btnPrimary)
        // The toast names the first section that has no questions, here "Waves".
        assertEquals(create.getString(R.string.error_msg_add_question, "Waves"), ShadowToast.getTextOfLatestToast())

        detail.click(R.id.imgRight)
        val delete = next(detail, AddSectionActivity::class.java)
        // On the edit screen the right-hand icon deletes the section once the dialog is confirmed.
        // The screen then finishes, and the detail screen of that section finishes as well.
        delete.click(R.id.imgRight)
        yes()
        waitUntil { delete.isFinishing }
        returnResult(delete)
        assertTrue(detail.isFinishing)
        assertEquals(listOf("Quiz"), create.rv(R.id.rvSections).texts(R.id.txtSectionName))
        assertEquals(listOf("Quiz"), test("test-phy-heat").sections!!.map { it.name })

        // Dragging the second section above the first is saved with the next step.
        val published = sectionsStep("test-phy-unit1")
        val rv = published.rv(R.id.rvSections)
        // Calls onMove directly, as a drag gesture would, to move the holder at position 1 onto
        // position 0.
        ItemTouchHelperCallback(rv.adapter as SectionListAdapter)
            .onMove(rv, rv.findViewHolderForAdapterPosition(1)!!, rv.findViewHolderForAdapterPosition(0)!!)
        // After a reorder the primary button reads save-and-next, and the new order is saved when
        // that button is tapped.
        assertEquals(published.getString(R.string.btnSaveNNext), published.findViewById<TextView>(R.id.btnPrimary).text.toString())
        published.click(R.id.btnPrimary)
        waitUntil { published.findViewById<ViewPager2>(R.id.viewPager).currentItem == 2 }
        assertEquals(listOf("sec-phy-u1-b", "sec-phy-u1-a"), test("test-phy-unit1").sections!!.map { it.id })
    }

    private fun TestSectionDetailActivity.html(): String =
        shadowOf(findViewById<WebView>(R.id.webViewQues)).lastLoadDataWithBaseURL?.data.orEmpty()

    /**
     * Builds the plural question-count text for n, passing n as the format argument, the same way
     * the screens do.
     */
    private fun Activity.count(n: Int) = resources.getQuantityString(R.plurals.questionsCount, n, n)

    @Test
    fun sectionQuestionsPickShuffleRemoveAndSave() {
        signInWithRole()
        val create = sectionsStep("test-phy-heat")
        create.rv(R.id.rvSections).row(1).performClick()
        val detail = next(create, TestSectionDetailActivity::class.java)
        waitUntil { detail.html().isNotEmpty() }
        // The test's questions come encrypted and show in plain text.
        assertTrue(detail.html().contains("0 &deg;C is ___ K"))

        detail.click(R.id.btnSelectQuesFromLib)
        // The library screen is started asynchronously, so the test waits for the started intent
        // before calling next.
        waitUntil { shadowOf(detail).peekNextStartedActivity() != null }
        val courses = next(detail, CourseListForSelectQuesActivity::class.java)
        waitUntil { courses.findViewById<RecyclerView>(R.id.rvCourseList).adapter != null }
        assertEquals(listOf("Physics - Class 11", "Physics Question Bank"), courses.rv(R.id.rvCourseList).texts(R.id.txtCourseName))
        courses.click(R.id.imgFilter)
        val tagDialog = ShadowDialog.getLatestDialog()
        // Choosing the "Mechanics" tag in the filter dialog and applying it leaves only the course
        // that has that tag, as the assertion after the pause shows.
        tagDialog.findViewById<ChipGroup>(R.id.chipGroupTags).children.first { (it as Chip).text == "Mechanics" }.performClick()
        tagDialog.findViewById<View>(R.id.btnApply).performClick()
        idleFor(200)
        assertEquals(listOf("Physics Question Bank"), courses.rv(R.id.rvCourseList).texts(R.id.txtCourseName))

        courses.rv(R.id.rvCourseList).row(0).performClick()
        val indexes = next(courses, CourseIndexListActivity::class.java)
        waitUntil { indexes.findViewById<RecyclerView>(R.id.rvIndexList).adapter != null }
        assertEquals(listOf("Motion in a Plane", "Work, Energy and Power"), indexes.rv(R.id.rvIndexList).texts(R.id.txtChapterName))
        // One chapter is added through its plus icon, and the other chapter opens the question
        // list for picking by hand.
        indexes.rv(R.id.rvIndexList).row(0).click(R.id.imgPlus)
        indexes.rv(R.id.rvIndexList).row(1).click(R.id.imgAddQuesManual)

        val questions = next(indexes, QuestionListActivity::class.java)
        questions.type(R.id.edtSearch, "unit of work")
        lateinit var page: RecyclerView
        waitUntil {
            // Each poll moves the clock forward 600 ms, so the delayed search runs, and the poll
            // returns false until the list view exists.
            idleFor(600)
            page = questions.findViewById(R.id.rvQuestionList) ?: return@waitUntil false
            page.adapter?.itemCount == 1
        }
        questions.rv(R.id.rvQuestionList).row(0).performClick()
        // Tapping the one matching question selects it, and the bottom message counts one
        // question.
        assertEquals(questions.count(1), questions.findViewById<TextView>(R.id.txtBottomMessage).text.toString())
        questions.click(R.id.btnPrimary)
        returnResult(questions)
        assertEquals(indexes.count(2), indexes.findViewById<TextView>(R.id.txtBottomMessage).text.toString())

        // Confirming on the index screen finishes it. Once its result comes back, the course list
        // finishes as well.
        indexes.click(R.id.btnPrimary)
        waitUntil { indexes.isFinishing }
        returnResult(indexes)
        assertTrue(courses.isFinishing)
        // The test already has two questions, and with the two just picked the section shows 4.
        waitUntil { detail.findViewById<TextView>(R.id.txtBottomMessage).text.toString() == detail.count(4) }

        detail.click(R.id.imgShuffle)
        yes()
        // Shuffling starts only after the dialog is confirmed. The wait holds until the reloaded
        // page contains each of these question ids.
        waitUntil { listOf("q-phy-008", "q-phy-009", "q-qb-003").all { detail.html().contains(it) } }
        val remove = shadowOf(detail.findViewById<WebView>(R.id.webViewQues)).getJavascriptInterface("removeButton")
        // The removal is invoked by reflection on the JavaScript interface registered as
        // "removeButton", as the page's remove button would call it with a question id; this takes
        // the count from 4 to 3.
        remove.javaClass.getMethod("performClick", String::class.java).invoke(remove, "q-phy-008")
        waitUntil { detail.findViewById<TextView>(R.id.txtBottomMessage).text.toString() == detail.count(3) }

        detail.click(R.id.btnPrimary)
        waitUntil { detail.isFinishing }
        returnResult(detail)
        // After the save the section's row shows the new count of 3, and the server holds the same
        // three questions.
        assertEquals(listOf(create.getString(R.string.txtQuesCount, 3)), create.rv(R.id.rvSections).texts(R.id.txtQuestionCount))
        val saved = test("test-phy-heat").questions!!
        assertEquals(3, saved.size)
        assertTrue(saved.map { it.id }.containsAll(listOf("q-phy-009", "q-qb-003")))
        // Each saved question is tied to the section it was added to through its first course
        // entry.
        assertTrue(saved.all { it.courses!![0].sectionId == "sec-phy-hq-a" })
    }

    /**
     * Clicks the row for each name in the order given and then presses Done. A name with no
     * matching row makes first throw.
     */
    private fun AddScheduleActivity.pickGroups(vararg names: String) {
        click(R.id.txtSelectGroup)
        val dialog = ShadowDialog.getLatestDialog()
        val rv = dialog.findViewById<RecyclerView>(R.id.rvSearch).also { it.measure(0, 0); it.layout(0, 0, 1080, 5000) }
        names.forEach { name ->
            (0 until rv.adapter!!.itemCount).map { rv.row(it) }.first { it.findViewById<TextView>(R.id.txtGroupName).text == name }.performClick()
        }
        dialog.findViewById<View>(R.id.btnDone).performClick()
    }

    private fun AddScheduleActivity.pickDate(id: Int, daysAhead: Int) {
        click(id)
        // The date is the local calendar's today moved forward by daysAhead days; the dialog is
        // set to it and then confirmed.
        val day = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, daysAhead) }
        (ShadowDialog.getLatestDialog() as DatePickerDialog).run {
            updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH))
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        idleFor(100)
    }

    private fun AddScheduleActivity.pickTime(id: Int) {
        click(id)
        idleFor(100)
        // The time picker is a dialog fragment, so the looper is idled first to let it be added;
        // the last one is the newest, and OK accepts the time it shows by default.
        supportFragmentManager.fragments.filterIsInstance<MaterialTimePicker>().last()
            .dialog!!.findViewById<View>(R.id.material_timepicker_ok_button).performClick()
        idleFor(100)
    }

    /** Opens the schedule screen and waits until its group list has loaded (its progress dialog came and went). */
    private fun scheduleActivity(from: Activity): AddScheduleActivity {
        val before = ShadowDialog.getLatestDialog()
        return next(from, AddScheduleActivity::class.java).also {
            // The previous newest dialog is compared by identity, so the wait ends only after a
            // new dialog was shown and then dismissed.
            waitUntil { ShadowDialog.getLatestDialog().let { d -> d !== before && !d.isShowing } }
        }
    }

    @Test
    fun schedulesAddAndEdit() {
        signInWithRole()
        val create = sectionsStep("test-phy-heat")
        // For this test a primary tap on step 1 moves the wizard to step 2, where the first row's
        // empty view holds the add button.
        create.click(R.id.btnPrimary)
        waitUntil { create.findViewById<ViewPager2>(R.id.viewPager).currentItem == 2 }
        idleFor(100)
        create.rv(R.id.rvScheduleList).row(0).click(R.id.btnAddSectionEmptyView)
        scheduleActivity(create).run {
            pickGroups("Morning Batch")
            // The start is one day ahead and the end two days ahead, so the end comes after the
            // start.
            pickDate(R.id.txtStartDate, 1)
            pickTime(R.id.txtStartTime)
            pickDate(R.id.txtEndDate, 2)
            pickTime(R.id.txtEndTime)
            click(R.id.btnPrimary)
            returnResult(this)
        }
        assertEquals(listOf("Morning Batch"), create.rv(R.id.rvScheduleList).texts(R.id.txtGroupName))

        // Editing with two more groups moves the first group's end and adds each new group once.
        create.rv(R.id.rvScheduleList).row(1).click(R.id.imgEdit)
        scheduleActivity(create).run {
            val chips = findViewById<ChipGroup>(R.id.chipGroup)
            assertEquals(listOf("Morning Batch"), chips.children.filter { chips.isShown }.map { (it as Chip).text.toString() }.toList())
            pickGroups("All", "Evening Batch")
            pickDate(R.id.txtEndDate, 3)
            click(R.id.btnPrimary)
            returnResult(this)
        }
        // The rows are sorted before comparing, so only the set of groups is checked and not their
        // order.
        assertEquals(listOf("All", "Evening Batch", "Morning Batch"), create.rv(R.id.rvScheduleList).texts(R.id.txtGroupName).sorted())

        create.click(R.id.btnSecondary2)
        // The second secondary button saves the schedules, and it is disabled once saving is done.
        waitUntil { !create.findViewById<View>(R.id.btnSecondary2).isEnabled }
        val saved = test("test-phy-heat").studentGroupPublishList!!
        assertEquals(listOf(-1, 1, 2), saved.map { it.groupid }.sortedBy { it })
        // The expected end is three days from now, formatted in UTC, and only the first ten
        // characters of each saved end time, its yyyy-MM-dd part, are compared with it.
        val end = SimpleDateFormat("yyyy-MM-dd").apply { timeZone = TimeZone.getTimeZone("UTC") }
            .format(System.currentTimeMillis() + 3 * 86400000L)
        assertEquals(listOf(end, end, end), saved.map { it.endTime!!.take(10) })
    }

    @Test
    fun reviewAndPublishListsTestInCourse() {
        signInWithRole()
        val intent = Intent(context, TestReviewBeforePublishActivity::class.java).putExtra("courseId", "crs-physics-11")
            .putExtra("testId", "test-phy-heat").putExtra("courseName", "Physics - Class 11")
        val review = Robolectric.buildActivity(TestReviewBeforePublishActivity::class.java, intent).setup().get()
        waitUntil { review.findViewById<TextView>(R.id.txtTestName).text.isNotEmpty() }
        // The review shows the test's name, its duration and its question count, and the count of
        // 2 matches the two questions this test holds on the server.
        assertEquals(listOf("Heat Quick Quiz", "10", "2"), listOf(R.id.txtTestName, R.id.txtTestDuration, R.id.txtQuesCount)
            .map { review.findViewById<TextView>(it).text.toString() })
        review.click(R.id.btnPrimary)
        waitUntil { shadowOf(review).peekNextStartedActivity() != null }
        // Publishing sets the server status to "PARTNER_PUBLISH" before the next screen starts.
        assertEquals("PARTNER_PUBLISH", test("test-phy-heat").status)
        // A new test's publish opens the course (over the dashboard).
        val course = next(review, CourseDetailsActivity::class.java)
        waitUntil { course.findViewById<ViewPager>(R.id.vpTestDetails)?.adapter != null }
        course.findViewById<ViewPager>(R.id.vpTestDetails).currentItem = 2
        val decor = course.window.decorView
        waitUntil {
            idleFor(100)
            // Each poll measures and lays out the whole window at exactly 1080 by 1920 pixels, so
            // the pager's third page and its list take part in the text search.
            decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            decor.layout(0, 0, 1080, 1920)
            decor.texts().contains("Heat Quick Quiz")
        }
    }

    @Test
    fun reviewOpenedForResultHandsBackThePublish() {
        signInWithRole()
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = Fragment().also { host.supportFragmentManager.beginTransaction().add(it, null).commitNow() }
        // The review is opened from a fragment for a result, so after publishing it finishes
        // rather than opening the course, and it returns isFinishActivity set to true.
        TestReviewBeforePublishActivity.startActivityForResult(fragment, "crs-physics-11", "Physics - Class 11", "test-phy-heat")
        val review = next(host, TestReviewBeforePublishActivity::class.java)
        waitUntil { review.findViewById<TextView>(R.id.txtTestName).text.isNotEmpty() }
        review.click(R.id.btnPrimary)
        waitUntil { ShadowToast.getTextOfLatestToast() == "Test published" }
        assertTrue(review.isFinishing)
        assertTrue(shadowOf(review).resultIntent.getBooleanExtra("isFinishActivity", false))
    }

    @Test
    fun courseIndexOfACourseWithoutSubjectsIsEmpty() {
        signInWithRole()
        val intent = Intent(context, CourseIndexListActivity::class.java).putExtra("courseId", "prg-jee-2025").putExtra("testId", "test-phy-heat")
        val indexes = Robolectric.buildActivity(CourseIndexListActivity::class.java, intent).setup().get()
        waitUntil { indexes.findViewById<RecyclerView>(R.id.rvIndexList).adapter != null }
        // A course that has no subjects lists no chapters, and the list is empty rather than
        // missing.
        assertEquals(emptyList<String>(), indexes.rv(R.id.rvIndexList).texts(R.id.txtChapterName))
    }

    @Test
    fun questionAdaptersShowTheirListsAndReportTaps() {
        signInWithRole()
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        var taps = 0
        // The adapter calls the lambda on each tap, so one click on row 2 raises taps to 1.
        val numbers = QuestionNumberListAdapter(arrayListOf("1", "2", "3")) { taps++ }
        val rv = RecyclerView(host).apply { layoutManager = LinearLayoutManager(host); adapter = numbers; measure(0, 0); layout(0, 0, 1080, 5000) }
        assertEquals(3, numbers.itemCount)
        rv.row(2).performClick()
        assertEquals(1, taps)
        val questions = QuestionListAdapter(arrayListOf(), hashMapOf(), arrayListOf()) {}
        // The adapter starts with empty lists, and setListItems fills it with the test's two
        // questions.
        questions.setListItems(test("test-phy-heat").questions!!)
        assertEquals(2, questions.itemCount)
    }

    /**
     * Collects the text of every TextView depth-first, in child order, including buttons, while
     * other kinds of leaf view add nothing.
     */
    private fun View.texts(): List<String> = when (this) {
        is ViewGroup -> children.flatMap { it.texts() }.toList()
        is TextView -> listOf(text.toString())
        else -> emptyList()
    }

    @Test
    fun questionCountsPerTypeAndDifficulty() {
        val index = Indexes(qCount = 20, singleQueCount = 9, singleEasy = 4, multiHard = 3, typeInMedium = 2,
            easyQueCount = 7, hardQueCount = 5, previouslySelectedQuesCount = 2)
        // Filter positions: type 0 all, 1 single, 2 multiple, 3 type-in; level 0 all, 1 easy, 2 medium, 3 hard.
        val pairs = listOf(0 to 0, 1 to 0, 1 to 1, 2 to 3, 3 to 2, 0 to 1, 0 to 3, 4 to 0)
        // Type position 4 lies past the listed positions, yet it gives 20, the same as the total
        // for type 0 and level 0.
        assertEquals(listOf(20, 9, 4, 3, 2, 7, 5, 20), pairs.map { (type, level) -> index.getQuesCount(type, level) })
        // Questions already in the section are not offered again.
        assertEquals(listOf(18, 2, 0), listOf(0 to 0, 1 to 1, 3 to 2).map { (type, level) -> index.getMaxQuesCanAdd(type, level) })
    }

    @Test
    fun scheduleChecks() {
        signInWithRole()
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The screen is started from a plain activity so that next and scheduleActivity can pick
        // up its intent.
        from.startActivity(Intent(context, AddScheduleActivity::class.java).putExtra("courseId", "crs-physics-11"))
        val add = scheduleActivity(from)
        // Taps the add button and checks that the newest toast is the given message.
        fun addShows(message: Int) {
            add.click(R.id.btnPrimary)
            assertEquals(add.getString(message), ShadowToast.getTextOfLatestToast())
        }
        addShows(R.string.error_msg_select_group)
        add.pickGroups("Morning Batch")
        // The checks run in order: group, then start date, then start time. Setting the end before
        // the start still hits the start checks first.
        addShows(R.string.error_msg_select_start_date)
        add.pickDate(R.id.txtEndDate, 1)
        add.pickTime(R.id.txtEndTime)
        // The start is three days ahead but the end only one day ahead, and both times are the
        // picker's default, so only the dates decide the order.
        add.pickDate(R.id.txtStartDate, 3)
        addShows(R.string.error_msg_select_start_time)
        add.pickTime(R.id.txtStartTime)
        // The end may not come before the start.
        addShows(R.string.error_msg_start_end_date_validation)
        // Moving the end to four days ahead puts it after the start, and the schedule is accepted.
        add.pickDate(R.id.txtEndDate, 4)
        add.click(R.id.btnPrimary)
        assertTrue(add.isFinishing)
    }

    @Test
    fun shuffleKeepsOtherSectionsInOrder() {
        signInWithRole()
        val section = test("test-phy-unit1").sections!!.first { it.id == "sec-phy-u1-a" }
        val intent = Intent(context, TestSectionDetailActivity::class.java).putExtra("sectionObj", section)
            .putExtra("courseId", "crs-physics-11").putExtra("courseName", "Physics - Class 11")
        val detail = Robolectric.buildActivity(TestSectionDetailActivity::class.java, intent).setup().get()
        waitUntil { detail.html().isNotEmpty() }
        detail.click(R.id.imgShuffle)
        // The shuffle is confirmed through the dialog, and the primary button then saves the
        // section.
        yes()
        detail.click(R.id.btnPrimary)
        waitUntil { detail.isFinishing }
        val saved = test("test-phy-unit1").questions!!.groupBy({ it.courses!![0].sectionId }, { it.id })
        // The shuffled section keeps the same questions in any order, and the other section keeps
        // its exact order.
        assertEquals(setOf("q-phy-001", "q-phy-002", "q-phy-005"), saved["sec-phy-u1-a"]!!.toSet())
        assertEquals(listOf("q-phy-003", "q-phy-006", "q-phy-004"), saved["sec-phy-u1-b"])
    }
}
