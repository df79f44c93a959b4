/*
 * Loads one attempt's analysis through AnalysisViewModel and builds two views from it. A question
 * list per section feeds the bar chart pager, and a PieSectionModel per section supplies the pie's
 * counts. bindAnalysis fills both lists once. The pie is recomputed from the selected flags when
 * btnShowPie is pressed, and each bar chart page pulls its questions back through getBarChartData
 * by position.
 */
package study.pedagogy.partner.coursedetails.tests

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import kotlinx.android.synthetic.main.activity_analysis.*
import study.pedagogy.partner.BaseActivity
import study.pedagogy.partner.R
import study.pedagogy.partner.api.ApiResponse
import study.pedagogy.partner.api.ErrorHandler
import study.pedagogy.partner.coursedetails.tests.adapter.BarChartSectionAdapter
import study.pedagogy.partner.coursedetails.tests.adapter.PieChartSectionAdapter
import study.pedagogy.partner.coursedetails.tests.viewmodel.AnalysisViewModel
import study.pedagogy.partner.response.AnalysisDataRes
import study.pedagogy.partner.response.AnalysisObject
import study.pedagogy.partner.response.PieSectionModel
import study.pedagogy.partner.response.Question
import study.pedagogy.partner.response.QuestionInfo
import study.pedagogy.partner.util.Utils
import study.pedagogy.partner.util.nullSafe
import study.pedagogy.partner.util.showToast
import study.pedagogy.partner.util.visible

/**
 * Result analysis of one attempt: a pie of right / wrong / partial / not answered over the
 * sections chosen in the list (item 0 is all of them), and one time-per-question bar chart page
 * per section. testType 2 is a self-created (custom) test, shown as one section.
 */
class AnalysisActivity : BaseActivity() {

    private val testId: String by lazy { nullSafe(intent.getStringExtra("testId")) }
    /**
     * Any testType other than 2, including a missing extra (read as 0), is treated as a sectioned
     * test.
     */
    private val isCustomTest: Boolean by lazy { intent.getIntExtra("testType", 0) == 2 }

    private val analysisViewModel: AnalysisViewModel by viewModels()
    // The questions of each bar chart page, in tab order.
    private val sectionQuestions: ArrayList<ArrayList<Question>> = ArrayList()
    /**
     * Index 0 is the "all sections" row; index i + 1 matches sectionQuestions[i] and bar chart tab
     * i.
     */
    private val pieSections: ArrayList<PieSectionModel> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_analysis)
        init()
    }

    private fun init() {
        txtMainHeader.text = intent.getStringExtra("title")
        txtSubTopHeader.text = intent.getStringExtra("date")
        txtSubTopHeader.visible()
        contentLoadingView.setContentView(linAnalysisContent)
        imgLeft.setOnClickListener(this)
        btnShowPie.setOnClickListener(this)
        btnReviewTest.setOnClickListener(this)
        getAnalysis()
    }

    override fun onClick(view: View?) {
        super.onClick(view)
        when (view?.id) {
            R.id.imgLeft -> onBackPressed()
            // The section list has no change callback, so the pie is redrawn from its flags here.
            R.id.btnShowPie -> setPieChart()
            R.id.btnReviewTest -> ReviewTestActivity.start(this, testId, isCustomTest)
        }
    }

    /** Used by each BarChartFragment page; empty until the analysis has loaded. */
    fun getBarChartData(position: Int): ArrayList<Question> {
        // This returns the stored list itself, so a page that changes it changes the data here. A
        // position past the last section gets a new empty list.
        return sectionQuestions.getOrNull(position) ?: ArrayList()
    }

    private fun getAnalysis() {
        // When offline, no request is made and nothing here retries.
        if (!Utils.isOnLine(this)) {
            contentLoadingView.showOfflineError()
            return
        }
        // The observer is tied to this activity's lifecycle; it is registered once, from init.
        analysisViewModel.getAnalysisByTestId(testId).observe(this) {
            when (it) {
                is ApiResponse.Loading -> contentLoadingView.showProgress(true)
                is ApiResponse.Success -> {
                    contentLoadingView.hideProgress()
                    val analysisDataRes = it.data as AnalysisDataRes
                    // A non-success answer only hides the progress, leaving the content unfilled.
                    if (analysisDataRes.isSuccess()) {
                        bindAnalysis(analysisDataRes.analysisObject)
                    }
                }
                is ApiResponse.Error -> {
                    contentLoadingView.hideProgress()
                    showToast(ErrorHandler.getErrorMessage(this, it.exception))
                }
            }
        }
    }

    private fun bindAnalysis(testDetail: AnalysisObject?) {
        testDetail ?: return
        txtTestName.text = testDetail.testName
        txtFigures.text = getString(R.string.analysis_figures, testDetail.historyData?.totalMark.nullSafe().toString(),
            Utils.getFormattedTime(testDetail.timeTaken.nullSafe().toLong()), testDetail.totalQuestion.nullSafe())
        // Cleared so that a repeated delivery rebuilds the pages instead of appending to them.
        sectionQuestions.clear()
        val titles = ArrayList<String>()
        if (isCustomTest) {
            titles.add(getString(R.string.txtCustomTest))
            sectionQuestions.add(setAnsStatus(testDetail.getMergedQuestion()))
        } else {
            // Questions go to the section of their first course; answers are matched by question id.
            val questionInfoMap = HashMap<String?, QuestionInfo>()
            // If two entries share a questionId, the later one wins.
            testDetail.questionInfo?.forEach { questionInfoMap[it.questionId] = it }
            testDetail.sections?.forEach { section ->
                val list = ArrayList<Question>()
                testDetail.questions?.forEach { question ->
                    if (section.id == question.courses?.getOrNull(0)?.sectionId) {
                        // A question missing from questionInfo gets a null time and status, so
                        // setAnsStatus marks it as a skip.
                        question.timeTaken = questionInfoMap[question.id]?.timeTaken
                        question.status = questionInfoMap[question.id]?.status
                        list.add(question)
                    }
                }
                // Titles and lists are appended together, so title i always belongs to
                // sectionQuestions[i].
                titles.add(nullSafe(section.name))
                sectionQuestions.add(setAnsStatus(list))
            }
        }

        pieSections.clear()
        pieSections.add(PieSectionModel(getString(R.string.analysis_all_sections), true))
        // sectionQuestions[index] is safe because both lists were filled in step above.
        titles.forEachIndexed { index, title -> pieSections.add(getPieSection(title, sectionQuestions[index])) }
        // The adapter holds this same list object, so setPieChart reads whatever selected flags
        // are currently on it.
        rvPieSections.adapter = PieChartSectionAdapter(this, pieSections)
        setPieChart()

        // One bar chart page per title, so the page count equals the section count.
        vpBarChart.adapter = BarChartSectionAdapter(this, supportFragmentManager, titles.toTypedArray(), testId, isCustomTest)
        tabBarChart.setupWithViewPager(vpBarChart)
    }

    /** The bar chart colours by ansStatus; anything not right, wrong or partial is a skip. */
    private fun setAnsStatus(list: ArrayList<Question>): ArrayList<Question> {
        list.forEach {
            // Matching is exact: "Right" or a null status becomes "skip".
            it.ansStatus = when (it.status) {
                "right", "wrong", "partial" -> it.status
                else -> "skip"
            }
        }
        return list
    }

    private fun getPieSection(name: String, list: List<Question>): PieSectionModel {
        // Each section starts selected, so the first pie covers every section.
        val section = PieSectionModel(name, true)
        list.forEach {
            when (it.ansStatus) {
                "right" -> section.right++
                "wrong" -> section.wrong++
                "partial" -> section.partial++
                else -> section.notAnswered++
            }
        }
        return section
    }

    private fun setPieChart() {
        // Item 0 only stands for "all"; selecting it selects every section, so the sums run over the rest.
        val selected = pieSections.drop(1).filter { it.selected }
        val counts = listOf(
            R.string.analysis_right to selected.sumOf { it.right },
            R.string.analysis_wrong to selected.sumOf { it.wrong },
            R.string.analysis_partial to selected.sumOf { it.partial },
            R.string.analysis_not_answered to selected.sumOf { it.notAnswered }
        )
        // Each slice is labelled with its string and its count in parentheses.
        val entries = counts.map { PieEntry(it.second.toFloat(), getString(it.first) + " (" + it.second + ")") }
        val dataSet = PieDataSet(entries, "")
        // The colours follow the order of counts: right, wrong, partial, not answered.
        dataSet.colors = listOf(R.color.correct, R.color.incorrect_pill, R.color.graph_blue_color, R.color.N10)
            .map { ContextCompat.getColor(this, it) }
        // Counts show only in the labels, not on the slices.
        dataSet.setDrawValues(false)
        pieChart.description.isEnabled = false
        pieChart.data = PieData(dataSet)
        pieChart.invalidate()
    }

    companion object {
        /**
         * The title and date fill the header; testType 2 opens the single-section custom view.
         */
        fun start(context: Context, testId: String?, date: String, title: String, testType: Int) {
            val intent = Intent(context, AnalysisActivity::class.java)
            intent.putExtra("testId", testId)
            intent.putExtra("date", date)
            intent.putExtra("title", title)
            intent.putExtra("testType", testType)
            context.startActivity(intent)
        }
    }
}
