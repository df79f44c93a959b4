/*
 * Checks the rules the test screens apply rather than the flows through them. These are which
 * schedule page a test falls on, how a deleted published test is shown, which colour each answer
 * status gets in the time bars and review tabs, how the full paper pairs answers with questions,
 * and how a custom test is analysed and reviewed. It shares the TestScreens helpers with
 * TestJobsTest. It reads its results from the views, from the HTML that FullQuesPaper builds, and
 * from the API.
 */
package study.pedagogy.partner.coursedetails.tests

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.core.view.GravityCompat
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import study.pedagogy.partner.R
import study.pedagogy.partner.api.ApiClient
import study.pedagogy.partner.clickPopupItem
import study.pedagogy.partner.response.AnalysisObject
import study.pedagogy.partner.util.FullQuesPaper

/** The rules beneath the test jobs: the tab split, the answer-status colours, and answers matched to their questions. */
class TestRulesTest : TestScreens() {

    @Test
    fun testsAreSplitByScheduleAndDeletingKeepsAPublishedTestMarked() {
        // Chemistry's test is published for a schedule that has not ended: upcoming only.
        val chemistry = openTestsTab("crs-chem-12")
        // The pages run in order Upcoming, Completed, Always On.
        assertEquals(listOf(listOf("Solutions Practice Test"), emptyList(), emptyList()), (0..2).map { titles(page(chemistry, it)) })

        // A published test that is deleted stays listed, marked deleted and without its menu.
        val physics = openTestsTab("crs-physics-11")
        val row = page(physics, 0).getChildAt(0)
        row.findViewById<View>(R.id.iv_more).performClick()
        clickPopupItem("Remove")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val list = page(physics, 0)
        // The wait holds until the row's state label reads Deleted.
        waitUntil { list.getChildAt(0).text(R.id.tv_test_published) == "Deleted" }
        assertEquals(View.GONE, list.getChildAt(0).findViewById<View>(R.id.iv_more).visibility)
        // The row stays, and it is still the only one on the page.
        assertEquals("Mechanics Unit Test", titles(list).single())
    }

    @Test
    fun answerStatusColoursTheTimeBarsAndTheReviewTabs() {
        // Priya's section A: wrong, right, not answered.
        val bars = barsOf(openAnalysis("att-phy-u1-2002"), 0)
        // Wrong, right and not answered map to incorrect_pill, correct and N10, one bar per
        // question.
        assertEquals(listOf(R.color.incorrect_pill, R.color.correct, R.color.N10).map { ContextCompat.getColor(context, it) }, bars.colors)
        assertEquals(3, bars.values.size)

        val review = openReview("att-phy-u1-2002", false)
        val tabs = review.findViewById<TabLayout>(R.id.tabLayout)
        // The review's question tabs use matching backgrounds in the same order.
        assertEquals(listOf(R.drawable.bg_ques_wrong_tab, R.drawable.bg_ques_correct_tab, R.drawable.bg_ques_not_answered_tab).map { drawable(it) },
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.customView!!.findViewById<View>(R.id.imgQuesBackground).background.constantState })

        // Her typed 20 to the encrypted "30" question of section B is wrong, with the plain correct answer shown.
        openSection(review, 1)
        val typed = questionView(review, 0)
        // A wrong typed answer gets the incorrect border instead of the correct one seen for
        // Rahul.
        assertEquals(drawable(R.drawable.incorrect_selected), typed.findViewById<View>(R.id.editAnswer).background.constantState)
        assertEquals("30", typed.text(R.id.txtCorrectAnswer))
    }

    @Test
    fun answersAreMatchedToTheirQuestionsById() {
        signIn()
        // Answers come in another order than the questions, and one question has none.
        val attempt = Gson().fromJson("""{"id": "x", "questions": [
            {"id": "a", "question": "Qa", "type": "SINGLE", "choices": [{"id": 1, "text": "A1"}], "rightAnswers": [1]},
            {"id": "b", "question": "Qb", "type": "FILL-BLANK-TEXT", "answer": "B"},
            {"id": "c", "question": "Qc", "type": "SINGLE", "choices": [{"id": 3, "text": "C3"}], "rightAnswers": [3]}],
            "questionInfo": [{"questionId": "c", "userAnswers": [3]}, {"questionId": "a", "userAnswers": [1]}]}""", AnalysisObject::class.java)
        // The paper is built straight from the parsed attempt, with no screen involved.
        val html = FullQuesPaper.buildFullQuesPaperHtml(attempt, true, true)
        // Captures each "Your Answer" value in paper order, including empty ones.
        val yours = Regex("Your Answer: ([^<]*)</b>").findAll(html).map { it.groupValues[1] }.toList()
        // Question b has no entry in questionInfo, so its answer is empty; a and c get theirs by
        // id even though c's entry comes first.
        assertEquals(listOf("(1)", "", "(3)"), yours)
        // The paper follows the questions' order, not the order of the answers.
        assertTrue(html.indexOf("Qa") < html.indexOf("Qb") && html.indexOf("Qb") < html.indexOf("Qc"))
    }

    @Test
    fun aCustomTestIsAnalysedAndReviewedAsOneLockedSectionAndItsQuestionsReported() {
        val analysis = openAnalysis("att-cus-2001-kin", 2)
        // The custom attempt's analysis has a single bar page titled Custom Test.
        assertEquals("Custom Test", analysis.findViewById<ViewPager>(R.id.vpBarChart).adapter!!.getPageTitle(0))
        // Times of 25, 40 and 33 s are shown in minutes.
        assertEquals(listOf(25f, 40f, 33f).map { it / 60 }, barsOf(analysis, 0).values.map { it.y })
        // Its pie reads 2, 1, 0, 0.
        assertEquals(listOf(2f, 1f, 0f, 0f), pieValues(analysis.findViewById(R.id.pieChart)))

        val review = openReview("att-cus-2001-kin", true)
        assertEquals("Custom Test", review.findViewById<android.widget.TextView>(R.id.txtMainHeader).text.toString())
        // With a single section, the section menu is hidden and the end drawer cannot be opened.
        assertEquals(View.GONE, review.findViewById<View>(R.id.imgMenu).visibility)
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, review.findViewById<DrawerLayout>(R.id.drawerLayout).getDrawerLockMode(GravityCompat.END))
        // The report is sent with the reason the dialog preselects.
        questionView(review, 0).findViewById<View>(R.id.tvReport).performClick()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitForToast("Thank you, the question has been reported.")
        // The report is stored on q-phy-001 of the custom attempt.
        assertTrue(runBlocking { ApiClient.apiInterface.getTestById("att-cus-2001-kin") }.analysisObject!!.questions!!.first { it.id == "q-phy-001" }.reported == true)
    }
}
