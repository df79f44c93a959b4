/*
 * Exercises the test screens end to end against the test server. It covers the course's Tests tab
 * with its three schedule pages and row menu, a test's list of student results, an attempt's
 * analysis with its pie and time bars, the question review, and the full question-paper dialog.
 * Each test uses the shared TestScreens helpers to open a screen for a course or attempt id. It
 * then clicks through the views and checks what the next screen received in its intent extras.
 * Changes such as a deletion or a report are also read back from the API, so both the screen and
 * the stored data are checked.
 */
package study.pedagogy.partner.coursedetails.tests

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Filterable
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.PieChart
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import study.pedagogy.partner.R
import study.pedagogy.partner.api.ApiClient
import study.pedagogy.partner.clickPopupItem
import study.pedagogy.partner.coursedetails.CourseDetailsActivity
import study.pedagogy.partner.coursedetails.students.texts
import study.pedagogy.partner.coursedetails.tests.adapter.UpcomingCompAdapter
import study.pedagogy.partner.coursedetails.tests.fragment.BarChartFragment
import study.pedagogy.partner.createtest.CreateTestActivity
import study.pedagogy.partner.request.MapingID
import study.pedagogy.partner.request.TestRequest
import study.pedagogy.partner.util.FullQuesPaperDialog

/** A course's tests, a test's results, an attempt's analysis, its review and its full paper, through the screens. */
class TestJobsTest : TestScreens() {

    @Test
    fun testsTabListsTestsByScheduleAndEditsDeletesAndOpensThem() {
        // The Tests tab opens for the physics course and hands back its pager.
        val pager = openTestsTab("crs-physics-11")
        val adapter = pager.adapter as UpcomingCompAdapter
        assertEquals(listOf("Upcoming", "Completed", "Always On"), (0..2).map { adapter.getPageTitle(it).toString() })
        // The same Mechanics test is listed under both Upcoming and Completed.
        assertEquals(listOf("Mechanics Unit Test"), titles(page(pager, 0)))
        assertEquals(listOf("Mechanics Unit Test"), titles(page(pager, 1)))
        assertEquals(listOf("Heat Quick Quiz"), titles(page(pager, 2)))
        val mechanics = page(pager, 0).getChildAt(0)
        // The first upcoming row shows duration, student count, question count and publish state.
        assertEquals(listOf("30 mins", "2 Students", "6 Questions", "Published"),
            listOf(R.id.tv_min, R.id.tv_student, R.id.tv_que, R.id.tv_test_published).map { mechanics.text(it) })

        val activity = pager.context as CourseDetailsActivity
        // The overflow icon opens a popup menu, and clickPopupItem picks an entry from it by
        // title.
        mechanics.findViewById<View>(R.id.iv_more).performClick()
        clickPopupItem("Edit")
        val edit = shadowOf(activity).nextStartedActivity
        assertEquals(CreateTestActivity::class.java.name, edit.component!!.className)
        // Editing passes the course id, the test id and isEdit true to CreateTestActivity.
        assertEquals(listOf("crs-physics-11", "test-phy-unit1", true),
            listOf(edit.getStringExtra("courseId"), edit.getStringExtra("testId"), edit.getBooleanExtra("isEdit", false)))

        // A tap on the row itself, rather than its menu, opens the test's detail with the test id
        // under partnerTestId.
        mechanics.performClick()
        val detail = shadowOf(activity).nextStartedActivity
        assertEquals(TestDetailActivity::class.java.name, detail.component!!.className)
        assertEquals("test-phy-unit1", detail.getStringExtra("partnerTestId"))

        val always = page(pager, 2)
        always.getChildAt(0).findViewById<View>(R.id.iv_more).performClick()
        clickPopupItem("Remove")
        val ask = ShadowDialog.getLatestDialog() as AlertDialog
        // The confirmation names the test about to be removed.
        assertTrue(ask.findViewById<TextView>(android.R.id.message)!!.text.contains("Heat Quick Quiz"))
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitForToast("Test deleted")
        // Heat Quick Quiz leaves the Always On page entirely, whereas TestRulesTest expects the
        // published Mechanics test to stay listed as Deleted.
        waitUntil { titles(always).isEmpty() }
        // The course's list is fetched again straight from the API to show the delete was stored,
        // not just hidden on screen.
        assertTrue(runBlocking { ApiClient.apiInterface.getTestsList(TestRequest(arrayListOf(MapingID("crs-physics-11")))) }
            .testData!!.content!!.none { it.testName == "Heat Quick Quiz" })
    }

    @Test
    fun testDetailListsStudentsWithScoresAndOpensAnAttempt() {
        signInWithRole()
        // The test object comes from the API first because the detail screen is given it in its
        // intent as testObj.
        val test = runBlocking { ApiClient.apiInterface.getTestsList(TestRequest(arrayListOf(MapingID("crs-physics-11")))) }
            .testData!!.content!!.first { it.id == "test-phy-unit1" }
        val activity = Robolectric.buildActivity(TestDetailActivity::class.java, Intent(context, TestDetailActivity::class.java)
            .putExtra("testObj", test).putExtra("partnerTestId", test.id)).setup().get()
        assertEquals("Mechanics Unit Test", activity.findViewById<TextView>(R.id.txtMainHeader).text.toString())
        val list = activity.findViewById<RecyclerView>(R.id.rvStudent)
        // Three results are expected, but only the first two rows are read, so two bound children
        // are enough.
        waitUntil { list.adapter?.itemCount == 3 && list.childCount >= 2 }
        val ids = listOf(R.id.tv_name, R.id.txtCorrect, R.id.txtinCorrect, R.id.txtPartial, R.id.txtnotanswered, R.id.txtscore)
        // Rahul's row reads 4 correct, 1 incorrect, 1 partial, 0 not answered and a score of 18.0;
        // these counts reappear in the analysis pie.
        assertEquals(listOf("Rahul Verma", "4", "1", "1", "0", "Score: 18.0"), ids.map { list.getChildAt(0).text(it) })
        assertEquals(listOf("Priya Nair", "3", "2", "0", "1", "Score: 11.0"), ids.map { list.getChildAt(1).text(it) })
        (list.adapter as Filterable).filter.filter("nair") // by name
        // The filter runs asynchronously, hence the wait; clearing it next brings all three back.
        waitUntil { list.texts(R.id.tv_name) == listOf("Priya Nair") }
        (list.adapter as Filterable).filter.filter("")
        waitUntil { list.texts(R.id.tv_name).size == 3 }

        list.getChildAt(0).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(AnalysisActivity::class.java.name, next.component!!.className)
        // The attempt id, not the test id, travels as testId; testType is 0 here, and the -1
        // default would expose a missing extra.
        assertEquals(listOf("att-phy-u1-2001", "Rahul Verma", 0),
            listOf(next.getStringExtra("testId"), next.getStringExtra("title"), next.getIntExtra("testType", -1)))
    }

    @Test
    fun analysisShowsFiguresPieOfPickedSectionsTimeBarsAndOpensReview() {
        val activity = openAnalysis("att-phy-u1-2001")
        // A single summary line joins the score, the time taken and the question count.
        assertEquals("Score 18.0 · Time 03:55 · 6 questions", activity.findViewById<TextView>(R.id.txtFigures).text.toString())
        val pie = activity.findViewById<PieChart>(R.id.pieChart)
        // With every section counted, the pie matches Rahul's row: 4, 1, 1, 0.
        assertEquals(listOf(4f, 1f, 1f, 0f), pieValues(pie))

        val sections = activity.findViewById<RecyclerView>(R.id.rvPieSections)
        assertEquals(listOf("All", "Section A - Concepts", "Section B - Numericals"), (0 until sections.childCount).map { sections.getChildAt(it).text(R.id.tvSectionName) })
        sections.getChildAt(0).performClick() // clears every section
        idle()
        // Only Section B is picked again, and the pie updates only when btnShowPie is pressed.
        sections.getChildAt(2).findViewById<View>(R.id.tvSectionName).performClick()
        activity.findViewById<View>(R.id.btnShowPie).performClick()
        // Section B alone gives 2, 1, 0, 0.
        assertEquals(listOf(2f, 1f, 0f, 0f), pieValues(pie))

        val bars = barsOf(activity, 0)
        // The bars are section A's per-question times converted from seconds to minutes, so 40 s
        // becomes about 0.667.
        assertEquals(listOf(40f / 60, 55f / 60, 20f / 60), bars.values.map { it.y })
        // Bar colours follow each answer's status; the blue middle bar is the second question,
        // which was only partly right.
        assertEquals(listOf(R.color.correct, R.color.graph_blue_color, R.color.correct).map { ContextCompat.getColor(context, it) }, bars.colors)
        val chart = activity.supportFragmentManager.fragments.filterIsInstance<BarChartFragment>().first().requireView().findViewById<BarChart>(R.id.barChart)
        // The limit line is the mean of those bars: (40 + 55 + 20) / 3 = 38.33 s, or about 0.639
        // min.
        assertEquals(115f / 3 / 60, chart.axisLeft.limitLines.single().limit, 0.001f)

        activity.findViewById<View>(R.id.btnReviewTest).performClick()
        val review = shadowOf(activity).nextStartedActivity
        assertEquals(ReviewTestActivity::class.java.name, review.component!!.className)
        // A regular attempt goes to review with isCustomTest false; the default of true would
        // expose a missing extra.
        assertEquals("att-phy-u1-2001" to false, review.getStringExtra("testId") to review.getBooleanExtra("isCustomTest", true))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text sizes: the header's title wraps as on a device
    fun reviewShowsAnswersMarkedBySectionAndReportsAQuestion() {
        val activity = openReview("att-phy-u1-2001", false)
        // The test name sits in the sub-header and the current section in the main header.
        assertEquals("Mechanics Unit Test", activity.findViewById<TextView>(R.id.txtSubTopHeader).text.toString())
        assertEquals("Section A - Concepts", activity.findViewById<TextView>(R.id.txtMainHeader).text.toString())
        var question = questionView(activity, 0)
        // On the default screen the header leaves the question its room (a WebView has no height here: its number shows).
        assertTrue(Rect().let { question.findViewById<View>(R.id.tvQuestionNumber).getGlobalVisibleRect(it) && it.height() > 0 })
        assertTrue(loaded(question.findViewById(R.id.tvQuestion)).contains("A car covers 100 m in 20 s"))
        val picked = question.findViewById<ViewGroup>(R.id.lytAnswers).getChildAt(1)
        // Drawables are compared by constantState, which instances loaded from the same resource
        // share; the second choice was both picked and right.
        assertEquals(drawable(R.drawable.correct_with_border), picked.findViewById<View>(R.id.cl_choice_container).background.constantState)
        assertTrue(loaded(picked.findViewById(R.id.tvExplanationText)).contains("Speed = distance / time"))
        assertEquals(listOf("4", "75%"), listOf(picked.text(R.id.txtAttempts), picked.text(R.id.txtRight)))

        activity.findViewById<View>(R.id.btnPrimary).performClick()
        idle()
        // btnPrimary moves the pager on to the section's second question.
        assertEquals(1, activity.findViewById<ViewPager2>(R.id.viewPagerQues).currentItem)
        // Picked 1 of the right 1 and 3.
        val rows = questionView(activity, 1).findViewById<ViewGroup>(R.id.lytAnswers)
        // Choice 1 is picked and right, while choice 3 is right but not picked.
        assertEquals(listOf(R.drawable.correct_with_border, R.drawable.correct_not_selected).map { drawable(it) },
            listOf(0, 2).map { rows.getChildAt(it).findViewById<View>(R.id.cl_choice_container).background.constantState })

        // openSection switches the review to the section at that index.
        openSection(activity, 1)
        assertEquals("Section B - Numericals", activity.findViewById<TextView>(R.id.txtMainHeader).text.toString())
        question = questionView(activity, 0)
        // The student's typed answer is shown in the edit field.
        assertEquals("30", question.findViewById<EditText>(R.id.editAnswer).text.toString())
        // An encrypted question's typed answer, right: marked right, no correct answer shown.
        assertEquals(drawable(R.drawable.correct_with_border), question.findViewById<View>(R.id.editAnswer).background.constantState)
        // Because the typed answer is right, the correct-answer row stays hidden.
        assertEquals(View.GONE, question.findViewById<View>(R.id.lytCorrectAnswer).visibility)

        // Opens the report dialog for the current question, sets the reason unless it is null,
        // then presses the positive button; an empty string blanks the reason.
        fun report(reason: String?) {
            question.findViewById<View>(R.id.tvReport).performClick()
            idle()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            reason?.let { dialog.findViewById<TextView>(R.id.acReportQuesReason)!!.text = it }
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // Reads the question's reported flag back from the API.
        fun reported() = runBlocking { ApiClient.apiInterface.getTestById("att-phy-u1-2001") }.analysisObject!!.questions!!.first { it.id == "q-phy-003" }.reported
        report("") // refused: no success message, nothing recorded
        // A refusal leaves nothing to wait for, so about a second of idling gives any request that
        // was sent time to land before the check.
        repeat(50) { idle(); Thread.sleep(20) }
        // There is no toast at all, and the flag is still false.
        assertEquals(null to false, ShadowToast.getTextOfLatestToast() to reported())
        report(null) // the first reason, preselected
        waitForToast("Thank you, the question has been reported.")
        assertEquals(true, reported())
    }

    @Test
    fun fullPaperShowsEveryQuestionWithTheStudentsAndTheRightAnswers() {
        val activity = openReview("att-phy-u1-2001", false)
        activity.findViewById<View>(R.id.imgViewFullQuesPaper).performClick()
        // The wait holds until the latest dialog is the paper dialog, rather than assuming it
        // shows at once.
        waitUntil { ShadowDialog.getLatestDialog() is FullQuesPaperDialog }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Mechanics Unit Test", dialog.findViewById<TextView>(R.id.txtFullQuesPaperTitle).text.toString())
        val html = loaded(dialog.findViewById(R.id.webviewFullQuesPaper))
        // These fragments of the paper's HTML are listed in the order they must appear.
        val expected = listOf("<u>Section A - Concepts</u>", "1. </b>A car covers 100 m", "(2) </b>5 m/s", "Your Answer: (2)</b>",
            "Correct Answer: (2)</b>", "Explanation: </b>Speed = distance", "2. </b>Which of these are vector", "Your Answer: (1)</b>",
            "Correct Answer: (1) (3)</b>", "<u>Section B - Numericals</u>", "1. </b>A ball is dropped", "Your Answer: 30</b>",
            "Correct Answer: 30</b>", "Your Answer: Newton</b>", "Correct Answer: newton</b>")
        var from = 0
        // Each search starts where the previous fragment was found, so repeated labels such as
        // "Your Answer" match successive questions and any fragment out of order fails.
        expected.forEach { from = html.indexOf(it, from).also { at -> assertTrue("$it in order", at >= 0) } }
    }
}
