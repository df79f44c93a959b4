/*
 * Shows the questions of one test section in a WebView and lets the user remove, shuffle, add and
 * save them. The section comes in through the intent. The whole test is fetched through the view
 * model, and its questions are decrypted into listAllQuestion. Only the questions of this section
 * with status "PUBLISH" are turned into generated HTML. listAllQuestion is the shared state: the
 * page's remove callback marks entries "DELETE", EventBus events merge in newly picked questions,
 * and shuffle reorders them. Each of these then reloads or recounts. Saving sends the list to the
 * server and returns the updated section to the caller through setResult.
 */
package study.pedagogy.partner.createtest

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.Toast

import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.button.MaterialButton
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.android.material.textview.MaterialTextView

import java.util.concurrent.TimeUnit

import kotlin.random.Random

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import study.pedagogy.partner.BaseActivity
import study.pedagogy.partner.R
import study.pedagogy.partner.api.ApiResponse
import study.pedagogy.partner.api.ErrorHandler
import study.pedagogy.partner.api.model.AddQuesToSectionRes
import study.pedagogy.partner.api.model.CreateTestRes
import study.pedagogy.partner.api.model.Question
import study.pedagogy.partner.api.model.SelectedQuestionInfo
import study.pedagogy.partner.api.model.TestSection
import study.pedagogy.partner.createtest.viewmodel.TestSectionDetailViewModel
import study.pedagogy.partner.eventbus.SelectedQuestionListEvent
import study.pedagogy.partner.util.CommonDialogs
import study.pedagogy.partner.util.EncryptionUtil
import study.pedagogy.partner.util.Logger
import study.pedagogy.partner.util.QuesHtmlGenerator
import study.pedagogy.partner.util.Utils
import study.pedagogy.partner.util.gone
import study.pedagogy.partner.util.nullSafe
import study.pedagogy.partner.util.setVisibility
import study.pedagogy.partner.util.showToast
import study.pedagogy.partner.util.trailZeros
import study.pedagogy.partner.util.visible
import study.pedagogy.partner.widget.ContentLoadingView

/**
 * Click routing goes through the onClick override, which passing this to setOnClickListener
 * requires, while the two checkboxes report through onCheckedChanged.
 */
class TestSectionDetailActivity : BaseActivity(), CompoundButton.OnCheckedChangeListener {
    /**
     * Set from the intent in init and replaced after a successful section edit; its id selects
     * which questions belong on screen and its testId keys decryption and HTML generation.
     */
    private var testSection: TestSection? = null
    /**
     * Read lazily from the launching intent on first use; nullSafe turns a missing extra into a
     * non-null String.
     */
    private val courseId: String by lazy {
        intent.getStringExtra("courseId").nullSafe()
    }
    private val courseName: String by lazy {
        intent.getStringExtra("courseName").nullSafe()
    }
    private val testSectionDetailViewModel: TestSectionDetailViewModel by viewModels()

    /**
     * this list hold all question list including of different section
     */
    private val listAllQuestion = ArrayList<Question>()
    /**
     * Stays empty until getTestDetail succeeds, then holds the test status that is passed to
     * AddSectionActivity.
     */
    private var testStatus: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test_section_detail)
        init()
    }

    private fun init() {
        // The guard avoids registering twice, which EventBus rejects; the matching unregister is
        // in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // The main layout is handed to ContentLoadingView so that its showProgress and
        // hideProgress can cover the whole screen content.
        findViewById<ContentLoadingView>(R.id.contentLoadingView).setContentView(findViewById<LinearLayout>(R.id.linMainSecDetail))
        // This must run before setupToolbar and getTestDetail, since both read testSection.
        testSection = intent?.getParcelableExtra("sectionObj")
        setupToolbar()
        setBottomBar()
        findViewById<MaterialCheckBox>(R.id.cbShowExplanation).setOnCheckedChangeListener(this)
        findViewById<MaterialCheckBox>(R.id.cbShowAnsOption).setOnCheckedChangeListener(this)
        findViewById<MaterialButton>(R.id.btnSelectQuesFromLib).setOnClickListener(this)
        findViewById<MaterialButton>(R.id.btnSelectQuesFromLibEmptyView).setOnClickListener(this)
        findViewById<MaterialTextView>(R.id.imgShuffle).setOnClickListener(this)
        // The network fetch comes last, after every listener is wired, because its result drives
        // loadQues.
        getTestDetail()
    }

    /**
     * Also called again after a section edit, so the header and the four mark values show the
     * returned section; with no section these texts are set to null.
     */
    private fun setupToolbar() {
        findViewById<AppCompatTextView>(R.id.txtMainHeader).text = testSection?.name
        findViewById<AppCompatTextView>(R.id.txtSubTopHeader).text = getString(R.string.createTestStep2)
        findViewById<MaterialTextView>(R.id.txtCorrectMarks).text = testSection?.right?.trailZeros()
        findViewById<MaterialTextView>(R.id.txtInCorrectMarks).text = testSection?.wrong?.trailZeros()
        findViewById<MaterialTextView>(R.id.txtPartiallyCorrectMarks).text =
            testSection?.partial?.trailZeros()
        findViewById<MaterialTextView>(R.id.txtOtherMarks).text = testSection?.unAnswered?.trailZeros()
        findViewById<AppCompatImageView>(R.id.imgRight).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.imgLeft).setOnClickListener(this)
    }

    private fun setBottomBar() {
        findViewById<MaterialButton>(R.id.btnPrimary).text = getString(R.string.btnSaveNNext)
        findViewById<MaterialButton>(R.id.btnPrimary).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        super.onClick(view)
        when (view?.id) {
            R.id.imgLeft -> onBackPressed()
            // The section editor is opened only when a section is present.
            R.id.imgRight -> testSection?.let {
                AddSectionActivity.startActivityForResult(
                    this,
                    it,
                    testStatus
                )
            }
            R.id.btnSelectQuesFromLib, R.id.btnSelectQuesFromLibEmptyView -> openCourseListForSelectQuesScreen()
            R.id.btnPrimary -> addQuestionIntoSection()
            R.id.imgShuffle -> showShuffleQuesConfirmationDialog()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK for request code 101 is handled; any other result is ignored.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                101 -> {
                    if (data != null) {
                        val isDelete = data.getBooleanExtra("isDelete", false)
                        // A deleted section closes this screen without setting a result, so
                        // nothing else on it is shown again.
                        if (isDelete) {
                            finish()
                        } else {
                            testSection = data.getParcelableExtra("sectionObj")
                            setupToolbar()
                        }
                    }
                }
            }
        }
    }

    override fun onCheckedChanged(checkBox: CompoundButton?, isChecked: Boolean) {
        when (checkBox?.id) {
            // Runs a function that the loaded page must define, for example
            // javascript:hideShowElements('answer',true), so the toggle has no effect before a
            // page has loaded.
            R.id.cbShowExplanation -> findViewById<WebView>(R.id.webViewQues).loadUrl("javascript:hideShowElements('explanation',$isChecked)")
            R.id.cbShowAnsOption -> findViewById<WebView>(R.id.webViewQues).loadUrl("javascript:hideShowElements('answer',$isChecked)")
        }
    }

    private fun showShuffleQuesConfirmationDialog() {
        // Only the positive button acts: it shuffles and rebuilds the page. The button labels are
        // passed as null.
        CommonDialogs.showTwoButtonAlertDialog(
            this@TestSectionDetailActivity, getString(R.string.msgShuffleQuesConfirmation),
            null, null,
            { _, _ ->
                loadQues(true)
            }
        )
    }

    private fun openCourseListForSelectQuesScreen() {
        showProgress()
        // Works on the IO dispatcher to build the course ids to exclude and the already selected
        // questions, then switches back to the main thread to open the picker.
        lifecycleScope.launch(Dispatchers.IO) {
            val listCourseIdExceptExistingCourse = ArrayList<String>()
            val listSelectedQuesList = ArrayList<SelectedQuestionInfo>()
            val listCurrSectionQuestions = getCurrentSectionQuestions()

            if (listCurrSectionQuestions.isNotEmpty()) {
                val listCourseId = ArrayList<String>()
                listCurrSectionQuestions.forEach { question ->
                    listCourseId.add(question.courses?.get(0)?.mappingId.nullSafe())
                }
                // Takes the distinct mapping ids from the first course of each current question.
                listCourseIdExceptExistingCourse.addAll(listCourseId.distinct())
                // One distinct id, or two ids that include courseId, empties the list. Otherwise
                // courseId is added if absent. Example: ids [A,B] with courseId C become [A,B,C];
                // [C,A] becomes []; [A,B,C] stays as it is.
                if (listCourseIdExceptExistingCourse.size == 1) {
                    listCourseIdExceptExistingCourse.clear()
                } else if (listCourseIdExceptExistingCourse.size == 2 && listCourseIdExceptExistingCourse.contains(
                        courseId
                    )
                ) {
                    listCourseIdExceptExistingCourse.clear()
                } else if (!listCourseIdExceptExistingCourse.contains(courseId)) {
                    listCourseIdExceptExistingCourse.add(courseId)
                }
                // Each entry records the question id and the mappingId and indexid of its first
                // course.
                val listOfSelectedQuestions = listCurrSectionQuestions.map {
                    SelectedQuestionInfo(
                        it.id, it.courses?.get(0)?.mappingId, it.courses?.get(0)?.indexid
                    )
                }
                listSelectedQuesList.addAll(listOfSelectedQuestions)
            }

            withContext(Dispatchers.Main.immediate) {
                hideProgress()
                CourseListForSelectQuesActivity.start(
                    this@TestSectionDetailActivity,
                    courseId,
                    courseName,
                    testSection,
                    listCourseIdExceptExistingCourse,
                    listSelectedQuesList
                )
            }
        }
    }

    /**
     * @param isShuffle is used at time of shuffle question order
     * */
    private fun loadQues(isShuffle: Boolean = false) {
        // The shuffle changes listAllQuestion before the section questions are read, so the new
        // order reaches the HTML.
        if (isShuffle) {
            shuffleQuestions()
        }
        val listQuestionData = getCurrentSectionQuestions()
        // With nothing to show, the empty view appears and the WebView is left untouched.
        if (listQuestionData.isEmpty()) {
            showQuestionView(false)
            return
        }
        showQuestionView(true)
        // JavaScript must be on for the bridge objects below and for hideShowElements.
        findViewById<WebView>(R.id.webViewQues).settings.javaScriptEnabled = true

        // Registered again on every load under the name "removeButton". Bridge methods are invoked
        // off the main thread, so UI updates are posted to Dispatchers.Main. Removing marks the
        // first question with a matching id as "DELETE". If no current question remains, loadQues
        // switches to the empty view; otherwise only the count is refreshed and the page is not
        // rebuilt. listQuestionData is the snapshot taken when this load began, so its logged size
        // does not shrink.
        findViewById<WebView>(R.id.webViewQues).addJavascriptInterface(object {
            @JavascriptInterface
            fun performClick(quesId: String) {
                Logger.v("MainActivity", "QuestionId: $quesId, listSize: ${listQuestionData.size}")
                lifecycleScope.launch(Dispatchers.IO) {
                    listAllQuestion.find { question -> question.id == quesId }?.status = "DELETE"
                    if (getCurrentSectionQuestionCount() == 0) {
                        withContext(Dispatchers.Main.immediate) {
                            loadQues()
                        }
                    } else {
                        withContext(Dispatchers.Main.immediate) {
                            displayQuesCountAtBottomBar()
                        }
                    }
                }
            }
        }, "removeButton")


        // Exposed to the page as "quesSpinner"; it only reports the chosen number and question id
        // in a toast and the log.
        findViewById<WebView>(R.id.webViewQues).addJavascriptInterface(object : Any() {

            @JavascriptInterface
            fun onItemSelected(number: String, quesId: String) {
                Toast.makeText(
                    this@TestSectionDetailActivity,
                    "$number - $quesId",
                    Toast.LENGTH_SHORT
                ).show()
                Logger.v("MainActivity", "quesNo: $number, quesId: $quesId")
            }
        }, "quesSpinner")

        // Captured by the WebViewClient below; onPageStarted resets it, so each load measures its
        // own duration.
        var pageLoadStartTime: Long = 0
        findViewById<WebView>(R.id.webViewQues).webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                findViewById<LinearProgressIndicator>(R.id.progressBar).visible()
                pageLoadStartTime = System.currentTimeMillis()
                Logger.v("TestSectionDetailActivity", "onPageStarted(): $pageLoadStartTime")
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                findViewById<LinearProgressIndicator>(R.id.progressBar).gone()
                val pageLoadDuration = System.currentTimeMillis() - pageLoadStartTime
                // toSeconds truncates, so a load of 1999 ms is logged as 1 second.
                val seconds = TimeUnit.MILLISECONDS.toSeconds(pageLoadDuration)
                Logger.v(
                    "TestSectionDetailActivity",
                    "onPageFinished() take $seconds sec to load page"
                )
            }

            // The full-screen loading view hides as soon as the page can be drawn, which can come
            // before onPageFinished, while the thin progress bar keeps tracking the load.
            override fun onPageCommitVisible(view: WebView?, url: String?) {
                super.onPageCommitVisible(view, url)
                findViewById<ContentLoadingView>(R.id.contentLoadingView).hideProgress()
            }
        }
        findViewById<WebView>(R.id.webViewQues).webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                findViewById<LinearProgressIndicator>(R.id.progressBar).setProgressCompat(
                    newProgress,
                    true
                )
            }
        }
        // This loading view stays up until onPageCommitVisible fires for the new page.
        findViewById<ContentLoadingView>(R.id.contentLoadingView).showProgress(true)
        lifecycleScope.launch(Dispatchers.IO) {
            // The HTML is generated on IO with the test id as its secret key, then loaded on the
            // main thread with no base URL.
            val htmlData = QuesHtmlGenerator.generateQuesHtmlFromListOfQues(
                context = this@TestSectionDetailActivity,
                secretKey = testSection?.testId.nullSafe(),
                listQuesData = listQuestionData
            )
            withContext(Dispatchers.Main.immediate) {
                findViewById<WebView>(R.id.webViewQues).loadDataWithBaseURL(
                    null, htmlData, "text/html; charset=utf-8", "UTF-8", null
                )
            }
        }
    }

    /**
     * Internal because the page's remove callback also calls it. The text is hidden at zero, and
     * the plural resource picks its wording by the count, which is also the format argument.
     */
    internal fun displayQuesCountAtBottomBar() {
        val quesCount = getCurrentSectionQuestionCount()
        findViewById<MaterialTextView>(R.id.txtBottomMessage).setVisibility(quesCount > 0)
        findViewById<MaterialTextView>(R.id.txtBottomMessage).text =
            resources.getQuantityString(R.plurals.questionsCount, quesCount, quesCount)
    }

    /**
     * to show or hide question view mainly used at time when section doesn't contain any valid ques
     * then we show message to selected question
     * */
    private fun showQuestionView(isShow: Boolean) {
        // The full scroll, enter-always and snap flags let the toolbar collapse over the question
        // list.
        if (isShow) {
            findViewById<View>(R.id.emptyView).gone()
            findViewById<LinearLayout>(R.id.linSelectedQues).visible()
            findViewById<WebView>(R.id.webViewQues).visible()
            findViewById<View>(R.id.bottomBar).visible()
            val params = findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar).layoutParams as AppBarLayout.LayoutParams
            params.scrollFlags =
                (AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS or AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP)
            findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar).layoutParams = params
        } else {
            findViewById<View>(R.id.emptyView).visible()
            findViewById<LinearLayout>(R.id.linSelectedQues).gone()
            findViewById<WebView>(R.id.webViewQues).gone()
            findViewById<View>(R.id.bottomBar).gone()
            val params = findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar).layoutParams as AppBarLayout.LayoutParams
            // SNAP without SCROLL keeps the toolbar fixed, so it does not scroll away above the
            // empty view.
            params.scrollFlags =
                AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP
            findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar).layoutParams = params
        }
        // Runs in both branches; in the empty branch the count is 0, so the bottom message is
        // hidden.
        displayQuesCountAtBottomBar()
    }

    /**
     * Receives questions picked on another screen on the main thread, then merges them on IO.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onQuestionsSelected(selectedQuestionListEvent: SelectedQuestionListEvent) {
        showProgress()
        lifecycleScope.launch(Dispatchers.IO) {
            if (selectedQuestionListEvent.questionList.isNotEmpty()) {
                // Each incoming question is stamped with this test id and this section id on its
                // first course, so the section filter counts it.
                selectedQuestionListEvent.questionList.forEach { question ->
                    question.testId = testSection?.testId
                    question.courses?.get(0)?.sectionId = testSection?.id
                }

                // New questions go first, so distinctBy, which keeps the first occurrence,
                // replaces an existing question that has the same id. Example: incoming [q1,q2]
                // and existing [q2,q3] give a list of 4 that collapses to 3, so the dialog reports
                // 1.
                val list = ArrayList<Question>(selectedQuestionListEvent.questionList)
                list.addAll(listAllQuestion)
                listAllQuestion.clear()
                listAllQuestion.addAll(list.distinctBy { it.id })
                //check duplicate question are filtered or not
                val diffSize = list.size - listAllQuestion.size
                withContext(Dispatchers.Main.immediate) {
                    if (diffSize > 0) {
                        CommonDialogs.showOneButtonAlertDialog(
                            this@TestSectionDetailActivity,
                            getString(R.string.msg_duplicate_ques_removed, diffSize)
                        )
                    }
                }
            }
            // Progress is always hidden and the page rebuilt, even when the event carried no
            // questions.
            withContext(Dispatchers.Main.immediate) {
                hideProgress()
                loadQues()
            }
        }
    }

    private fun getTestDetail() {
        // When offline, only a toast is shown and no question is ever loaded.
        if (!Utils.isOnLine(this)) {
            showToast(getString(R.string.error_msg_no_internet_connection))
            return
        }
        testSectionDetailViewModel.getTestDetail(testSection?.testId.nullSafe())
            .observe(this) { response ->
                when (response) {
                    is ApiResponse.Loading -> {
                        findViewById<ContentLoadingView>(R.id.contentLoadingView).showProgress(
                            true
                        )
                    }
                    is ApiResponse.Success -> {
                        findViewById<ContentLoadingView>(R.id.contentLoadingView).hideProgress()
                        val res = response.data as CreateTestRes
                        // The list is filled and shown only when isSuccess accepts the response;
                        // otherwise just the loading view is hidden.
                        if (isSuccess(res)) {
                            testStatus = res.createTestModel?.status.nullSafe()
                            // The list is replaced with the questions of the whole test, every
                            // section included.
                            listAllQuestion.clear()
                            res.createTestModel?.let {
                                listAllQuestion.addAll(it.questions.nullSafe())
                            }
                            // Decryption must run before loadQues, because the HTML is built from
                            // the question fields.
                            setTestIdNDecryptQuestion()
                            loadQues()
                        }
                    }
                    is ApiResponse.Error -> {
                        findViewById<ContentLoadingView>(R.id.contentLoadingView).hideProgress()
                        showToast(ErrorHandler.getErrorMessage(this, response.exception))
                    }
                }
            }
    }

    /**
     * set testId and decrypt the question
     * */
    private fun setTestIdNDecryptQuestion() {
        // The secret is derived once from the test id and reused for every field of every
        // question.
        val secret = EncryptionUtil.getSecret(testSection?.testId.nullSafe(), 0)
        listAllQuestion.forEach { question ->
            question.testId = testSection?.testId
            //if question decrypted than not do anything
            if (question.enct.nullSafe()) {
                // The two fill-blank types keep their answer in answer; every other type keeps it
                // in its choice texts, so only those are decrypted.
                if (question.type == "FILL-BLANK-TEXT" || question.type == "FILL-BLANK-NUMBER") {
                    question.answer = EncryptionUtil.decrypt(question.answer.nullSafe(), secret)
                } else {
                    question.choices?.forEach { choice ->
                        choice.text = EncryptionUtil.decrypt(choice.text.nullSafe(), secret)
                    }
                }

                // The explanation is decrypted only when present, while the question text always
                // is.
                if (question.explanation.nullSafe().isNotEmpty()) {
                    question.explanation = EncryptionUtil.decrypt(question.explanation.nullSafe(), secret)
                }
                question.question = EncryptionUtil.decrypt(question.question.nullSafe(), secret)
                // Clearing the flag makes later calls skip this question, so the list can be
                // processed more than once.
                question.enct = false
            }
        }
    }

    private fun addQuestionIntoSection() {
        if (!Utils.isOnLine(this)) {
            showToast(getString(R.string.error_msg_no_internet_connection))
            return
        }
        // With an empty list, nothing is sent and the screen stays open.
        if (listAllQuestion.isEmpty()) {
            return
        }
        // The count is taken before the request, so the returned section's totalQues matches the
        // "PUBLISH" questions at the moment of tapping.
        val totalQues = getCurrentSectionQuestionCount()
        // The whole listAllQuestion is sent, including questions marked "DELETE" and questions of
        // other sections.
        testSectionDetailViewModel.addQuestionToSection(listAllQuestion)
            .observe(this) { response ->
                when (response) {
                    is ApiResponse.Loading -> {
                        showProgress()
                    }
                    is ApiResponse.Success -> {
                        hideProgress()
                        val res = response.data as AddQuesToSectionRes
                        if (isSuccess(res)) {
                            testSection?.totalQues = totalQues
                            val intent = Intent()
                            // The updated section is returned under the same "sectionObj" key the
                            // launcher used.
                            intent.putExtra("sectionObj", testSection)
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        }
                    }
                    is ApiResponse.Error -> {
                        hideProgress()
                        showToast(ErrorHandler.getErrorMessage(this, response.exception))
                    }
                }
            }
    }

    /**
     * Count only active question count
     * @return the active status for question is "PUBLISH" and delete is "DELETE"
     * */
    internal fun getCurrentSectionQuestionCount() =
        listAllQuestion.count {
            // Counts questions whose first course is in this section and that are not removed.
            // Example: 5 questions, 3 in this section and 1 of those marked "DELETE", give 2.
            it.courses?.get(0)?.sectionId == testSection?.id && it.status == "PUBLISH"
        }

    /**
     * @return the active status for question is "PUBLISH" and delete is "DELETE"
     * */
    private fun getCurrentSectionQuestions() =
        listAllQuestion.filter { it.courses?.get(0)?.sectionId == testSection?.id && it.status == "PUBLISH" }

    /**
     * Both the system back action and imgLeft end here. Confirming finishes without a result, so
     * unsaved changes are dropped.
     */
    override fun onBackPressed() {
        CommonDialogs.showTwoButtonAlertDialog(
            this, getString(R.string.msg_warning_on_back_from_section_detail),
            getString(R.string.btnYes), getString(R.string.btnNo), { _, _ ->
                finish()
            }
        )
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Shuffle the questions of this section which are not deleted, among their own positions
     * */
    private fun shuffleQuestions() {
        // Collects the list positions of this section's "PUBLISH" questions.
        val positions = listAllQuestion.indices.filter { i ->
            listAllQuestion[i].courses?.get(0)?.sectionId == testSection?.id && listAllQuestion[i].status == "PUBLISH"
        }
        val shuffled = positions.map { listAllQuestion[it] }.shuffled(Random)
        // The shuffled questions are written back only into those positions. Example: positions
        // [0,2,5] may receive q5, q0, q2, while positions 1, 3 and 4 keep their questions.
        positions.forEachIndexed { k, i -> listAllQuestion[i] = shuffled[k] }
    }

    companion object {
        fun start(
            fragment: Fragment,
            courseId: String,
            courseName: String,
            testSection: TestSection
        ) {
            // The intent carries the extras that this activity reads under the same keys. It is
            // started from the fragment with request code 103, so the result is delivered to that
            // fragment.
            val intent = Intent(fragment.requireContext(), TestSectionDetailActivity::class.java)
            intent.putExtra("sectionObj", testSection)
            intent.putExtra("courseId", courseId)
            intent.putExtra("courseName", courseName)
            fragment.startActivityForResult(intent, 103)
        }
    }
}
