/*
 * Shows a finished test for review, one section at a time, with each question on its own page and
 * its numbered tab coloured by the user's result. Once the view model returns the test analysis,
 * setHashMap groups the questions by section into questionMap and listSection; bindQuestions and
 * setViewPager then build the pager and tabs for one section. Choosing a row in the section drawer
 * rebinds the pager through the adapter callback, and the Previous and Next buttons move between
 * pages and then across sections by clicking the next drawer row. A custom test is reviewed as a
 * single section, with the drawer locked closed.
 */
package study.pedagogy.partner.coursedetails.tests

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.activity.viewModels
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import kotlinx.android.synthetic.main.activity_review_test.*
import kotlinx.android.synthetic.main.tab_custom.view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import study.pedagogy.partner.BaseActivity
import study.pedagogy.partner.R
import study.pedagogy.partner.api.ApiResponse
import study.pedagogy.partner.api.ErrorHandler
import study.pedagogy.partner.api.model.CommonResponse
import study.pedagogy.partner.coursedetails.tests.adapter.QuestionFragStateAdapter
import study.pedagogy.partner.coursedetails.tests.adapter.ReviewTestSectionAdapter
import study.pedagogy.partner.coursedetails.tests.fragment.QuestionAnswerFragment
import study.pedagogy.partner.coursedetails.tests.viewmodel.ReviewTestViewModel
import study.pedagogy.partner.response.AnalysisDataRes
import study.pedagogy.partner.response.AnalysisObject
import study.pedagogy.partner.response.CourseModel
import study.pedagogy.partner.response.Question
import study.pedagogy.partner.response.QuestionInfo
import study.pedagogy.partner.response.Section
import study.pedagogy.partner.util.EncryptionUtil
import study.pedagogy.partner.util.FullQuesPaper
import study.pedagogy.partner.util.FullQuesPaperDialog
import study.pedagogy.partner.util.SharedPreferenceUtil
import study.pedagogy.partner.util.Utils
import study.pedagogy.partner.util.gone
import study.pedagogy.partner.util.nullSafe
import study.pedagogy.partner.util.setEnabledWithAlpha
import study.pedagogy.partner.util.showToast
import study.pedagogy.partner.util.toggleMenu
import study.pedagogy.partner.util.visible
import study.pedagogy.partner.widget.ContentLoadingView

class ReviewTestActivity : BaseActivity() {

    /**
     * Stays null until a successful response arrives; setHashMap returns early while it is null,
     * but showFullQuestionPaper and reportQuestion still read it.
     */
    var testDetail: AnalysisObject? = null
    /**
     * Read once from the launch extras that start puts on the intent.
     */
    private val testId: String by lazy { nullSafe(intent.getStringExtra("testId")) }
    private val isCustomTest: Boolean by lazy { intent.getBooleanExtra("isCustomTest", false) }

    private val reviewTestViewModel: ReviewTestViewModel by viewModels()
    /**
     * Maps a section id to that section's questions; setHashMap fills it and every section change
     * reads from it.
     */
    private val questionMap: HashMap<String?, ArrayList<Question>?> = HashMap()
    /**
     * Its order matches the drawer rows, so the adapter's selectedPosition is used as an index
     * into it in onClick, onPageSelected and reportQuestion.
     */
    private val listSection: ArrayList<Section> = ArrayList()
    /**
     * Built lazily over listSection, so that list must be changed in place, never replaced, or the
     * drawer would show a stale list.
     */
    private val reviewTestSectionAdapter: ReviewTestSectionAdapter by lazy { getSectionListAdapter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_review_test)
        init()
    }

    private fun init() {
        contentLoadingView.setContentView(linMainReviewTest)
        setBottomBar()
        if (isCustomTest) {
            imgMenu.gone()
            // A custom test has only one section, so the menu button is hidden and the END drawer
            // cannot be opened.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END)
        } else {
            imgMenu.visible()
        }
        getTestDetail()
        imgLeft.setOnClickListener(this)
        imgMenu.setOnClickListener(this)
        imgViewFullQuesPaper.setOnClickListener(this)
        imgNavClose.setOnClickListener(this)
        // Called on every creation of this screen, before any question fragment is shown.
        QuestionAnswerFragment.resetQuesZoomLevel()
    }

    private fun setHeader(testName: String, sectionName: String) {
        txtSubTopHeader.text = testName
        txtMainHeader.text = sectionName
    }

    private fun setBottomBar() {
        btnSecondary.visibility = View.VISIBLE
        btnSecondary.text = getString(R.string.btnPrevious)
        btnPrimary.setOnClickListener(this)
        btnSecondary.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        super.onClick(view)
        when (view?.id) {
            R.id.imgLeft -> {
                onBackPressed()
            }
            R.id.imgMenu -> {
                drawerLayout.toggleMenu(GravityCompat.END)
            }
            R.id.imgNavClose -> {
                drawerLayout.toggleMenu(GravityCompat.END)
            }
            R.id.imgViewFullQuesPaper -> {
                showFullQuestionPaper()
            }
            R.id.btnPrimary -> {
                // Next moves to the following page inside the section. On the last page it clicks
                // the next drawer row, which updates the selection and rebinds through the adapter
                // callback. With sections of 5 questions and the pager on item 4, 4 < 4 fails, so
                // row selectedPosition + 1 is clicked. If that row is not laid out,
                // findViewHolderForAdapterPosition returns null and nothing happens.
                if (viewPagerQues.currentItem < nullSafe(viewPagerQues.adapter?.itemCount?.minus(1))) {
                    viewPagerQues.currentItem = viewPagerQues.currentItem + 1
                } else if (reviewTestSectionAdapter.selectedPosition < (listSection.size - 1)) {
                    (rvSection.findViewHolderForAdapterPosition(reviewTestSectionAdapter.selectedPosition + 1))?.itemView?.performClick()
                }
            }
            R.id.btnSecondary -> {
                // Previous works the same way backwards: it goes to the previous page, or from the
                // first page it clicks the previous section's drawer row.
                if (viewPagerQues.currentItem > 0) {
                    viewPagerQues.currentItem = viewPagerQues.currentItem - 1
                } else if (reviewTestSectionAdapter.selectedPosition > 0) {
                    (rvSection.findViewHolderForAdapterPosition(reviewTestSectionAdapter.selectedPosition - 1))?.itemView?.performClick()
                }
            }
        }
    }

    private fun setHashMap() {
        testDetail ?: return
        if (isCustomTest) {
            // A custom test is shown as one section holding all merged questions
            val section = Section()
            section.id = "1"
            section.name = getString(R.string.txtCustomTest)
            testDetail?.sections = arrayListOf(section)
            listSection.add(section)
            // Every merged question is stored under the synthetic section id "1", which the
            // initial bind below looks up.
            questionMap[testDetail?.sections?.get(0)?.id] = nullSafe(testDetail?.getMergedQuestion())
        } else {
            // The map is cleared before regrouping, so a repeated response does not keep questions
            // from earlier sections.
            questionMap.clear()
            val questionStatusMap = HashMap<String, QuestionInfo>()
            // Indexing the answer info by question id turns each lookup below into one map access
            // instead of a scan of the list.
            testDetail?.questionInfo?.apply { forEach { questionStatusMap[nullSafe(it.questionId)] = it } }
            testDetail?.sections?.apply {
                forEach { section ->
                    val list: ArrayList<Question> = ArrayList()
                    testDetail?.questions?.apply {
                        forEach { question ->
                            if (section.id == question.courses?.get(0)?.sectionId) {
                                // The user's answer, time and status are copied onto the question.
                                // With no matching info these become null, and the tab then shows
                                // as not answered.
                                question.userAnswers = questionStatusMap[question.id]?.userAnswers
                                question.userAnswerString = questionStatusMap[question.id]?.userAnswerString
                                question.timeTaken = questionStatusMap[question.id]?.timeTaken
                                question.status = questionStatusMap[question.id]?.status
                                list.add(question)
                            }
                        }
                    }
                    questionMap[section.id] = list
                }
            }
            listSection.addAll(nullSafe(testDetail?.sections))
            // The drawer adapter is attached only for regular tests.
            bindSectionList()
        }
        txtTestName.text = testDetail?.testName
        // The first section is shown first; with no sections, no pager is built.
        if (nullSafe( testDetail?.sections?.isNotEmpty())) {
            bindQuestions(testDetail?.sections?.get(0), nullSafe(questionMap[testDetail?.sections?.get(0)?.id]))
        }
    }

    private fun bindQuestions(section: Section?, listQuestion: MutableList<Question>) {
        setHeader(nullSafe(testDetail?.testName), nullSafe(section?.name))
        setViewPager(listQuestion)
    }

    private fun bindSectionList() {
        rvSection.adapter = reviewTestSectionAdapter
    }

    private fun getSectionListAdapter(): ReviewTestSectionAdapter {
        return ReviewTestSectionAdapter(listSection) { section ->
            var delayTime: Long = 0
            if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
                delayTime = 300
                drawerLayout.toggleMenu(GravityCompat.END)
            }
            drawerLayout.postDelayed({
                if (questionMap.isNotEmpty()) {
                    bindQuestions(section, nullSafe(questionMap[section.id]))
                }
            }, delayTime)
        }
    }

    private fun setViewPager(listQuestion: MutableList<Question>) {
        // An empty section leaves the previous section's pager and tabs on screen.
        if (listQuestion.isEmpty()) {
            return
        }
        tabLayout.removeAllTabs()
        val fragmentAdapter = QuestionFragStateAdapter(this, testId, listQuestion)
        viewPagerQues.adapter = fragmentAdapter
        // The mediator creates one tab per page, labelled from 1. The loop below then replaces
        // each tab's view with a status-coloured one.
        val tabLayoutMediator = TabLayoutMediator(tabLayout, viewPagerQues) { tab: TabLayout.Tab, position: Int -> tab.text = (position + 1).toString() }
        tabLayoutMediator.attach()
        viewPagerQues.registerOnPageChangeCallback(onPageChangeListener)
        for (i in listQuestion.indices) {
            tabLayout.getTabAt(i)?.customView = getTabView(i, nullSafe(listQuestion[i].status))
        }
        // This sets only the starting state. onPageSelected then sets both buttons from the
        // section and the page.
        btnSecondary.isEnabled = reviewTestSectionAdapter.selectedPosition != 0
    }

    private fun getTabView(position: Int, status: String): View {
        val tabView: View = layoutInflater.inflate(R.layout.tab_custom, null)
        tabView.txtQuesTitle.text = (position + 1).toString()
        // right, wrong and partial each have their own background. An empty status, unattended,
        // skip and any other value all use the not-answered background.
        if (TextUtils.isEmpty(status)) {
            tabView.imgQuesBackground.setBackgroundResource(R.drawable.bg_ques_not_answered_tab)
        } else if (status == "right") {
            tabView.imgQuesBackground.setBackgroundResource(R.drawable.bg_ques_correct_tab)
        } else if (status == "wrong") {
            tabView.imgQuesBackground.setBackgroundResource(R.drawable.bg_ques_wrong_tab)
        } else if (status == "unattended") {
            tabView.imgQuesBackground.setBackgroundResource(R.drawable.bg_ques_not_answered_tab)
        } else if (status == "partial") {
            tabView.imgQuesBackground.setBackgroundResource(R.drawable.bg_ques_partially_correct_tab)
        } else if (status == "skip") {
            tabView.imgQuesBackground.setBackgroundResource(R.drawable.bg_ques_not_answered_tab)
        } else {
            tabView.imgQuesBackground.setBackgroundResource(R.drawable.bg_ques_not_answered_tab)
        }
        return tabView
    }

    private fun getTestDetail() {
        // When offline, only an error state is shown and no request is made.
        if (!Utils.isOnLine(this@ReviewTestActivity)) {
            contentLoadingView.showOfflineError()
        } else {
            reviewTestViewModel.getTestDetail(testId).observe(this@ReviewTestActivity) {
                when (it) {
                    is ApiResponse.Loading -> {
                        contentLoadingView.showProgress(true)
                    }
                    is ApiResponse.Success -> {
                        contentLoadingView.hideProgress()
                        // A response whose isSuccess is false hides the progress and shows nothing
                        // else.
                        val analysisDataRes: AnalysisDataRes = it.data as AnalysisDataRes
                        if (analysisDataRes.isSuccess()) {
                            testDetail = analysisDataRes.analysisObject
                            setHashMap()
                        }
                    }
                    is ApiResponse.Error -> {
                        contentLoadingView.hideProgress()
                        showToast(ErrorHandler.getErrorMessage(this@ReviewTestActivity, it.exception))
                    }
                }
            }
        }
    }

    private fun showFullQuestionPaper() {
        showProgress()
        // The whole paper's HTML is built on the IO dispatcher, and the dialog is shown back on
        // the main thread. lifecycleScope cancels this work if the activity is destroyed.
        lifecycleScope.launch(Dispatchers.IO) {
            val html: String = FullQuesPaper.buildFullQuesPaperHtml(testDetail, isCustomTest, true)
            withContext(Dispatchers.Main.immediate) {
                hideProgress()
                FullQuesPaperDialog.showDialog(this@ReviewTestActivity, nullSafe(testDetail?.testName), html)
            }
        }
    }

    fun reportQuestion(description: String, reason: String, question: Question?) {
        if (!Utils.isOnLine(this)) {
            showToast(getString(R.string.error_msg_no_internet_connection))
            return
        } else {
            // The question's first course supplies the mapping, index and subject ids sent with
            // the report.
            val courseModel: CourseModel? = question?.courses?.get(0)
            // The section comes from the drawer selection. The question's own course subjectid is
            // sent alongside it.
            val section = listSection[reviewTestSectionAdapter.selectedPosition]
            reviewTestViewModel.reportQuestion(
                    description,
                    reason,
                    SharedPreferenceUtil.getLoginData().accountInformation?.email,
                    courseModel?.mappingId,
                    courseModel?.indexid,
                    section.id,
                    section.name,
                    courseModel?.subjectid,
                    testDetail?.id,
                    testDetail?.testName,
                    question?.id,
                    getDecryptedText(question)
            ).observe(this) {
                when (it) {
                    is ApiResponse.Loading -> {
                        showProgress()
                    }
                    is ApiResponse.Success -> {
                        hideProgress()
                        val res: CommonResponse = it.data as CommonResponse
                        if (res.isSuccess()) {
                            showToast(getString(R.string.success_question_report))
                        }
                    }
                    is ApiResponse.Error -> {
                        hideProgress()
                        showToast(ErrorHandler.getErrorMessage(this@ReviewTestActivity, it.exception))
                    }
                }
            }
        }
    }

    private fun getDecryptedText(question: Question?): String {
        question ?: return ""
        // When enct is set, the question text is decrypted with a secret derived from the test id
        // before it is sent in the report.
        if (nullSafe(question.enct)) {
            val secretKey = EncryptionUtil.getSecret(nullSafe(testDetail?.id), 0)
            return EncryptionUtil.decrypt(nullSafe(question.question), secretKey)
        } else {
            return nullSafe(question.question)
        }
    }

    private val onPageChangeListener: ViewPager2.OnPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            // Previous is disabled only on the first page of the first section, and Next only on
            // the last page of the last section. For example, with 2 sections, selected section 1
            // and page 2 of a 3-question pager, Next is disabled.
            if (reviewTestSectionAdapter.selectedPosition == 0 && position == 0) {
                btnPrimary.setEnabledWithAlpha(true)
                btnSecondary.setEnabledWithAlpha(false)
            } else if (reviewTestSectionAdapter.selectedPosition == (listSection.size - 1) && position == (nullSafe(viewPagerQues.adapter?.itemCount) - 1)) {
                btnPrimary.setEnabledWithAlpha(false)
                btnSecondary.setEnabledWithAlpha(true)
            } else {
                btnPrimary.setEnabledWithAlpha(true)
                btnSecondary.setEnabledWithAlpha(true)
            }
        }
    }

    companion object {
        /**
         * Puts the testId and isCustomTest extras that the lazy fields read when the activity is
         * created.
         */
        fun start(context: Context, testId: String, isCustomTest: Boolean) {
            val intent = Intent(context, ReviewTestActivity::class.java)
            intent.putExtra("testId", testId)
            intent.putExtra("isCustomTest", isCustomTest)
            context.startActivity(intent)
        }
    }

}
