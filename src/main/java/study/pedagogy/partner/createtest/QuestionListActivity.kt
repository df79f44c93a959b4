/*
 * Shows a searchable, paged list of questions for one index, lets the user pick questions, and
 * returns that index with its picked questions to the caller. The launcher puts the course name,
 * request, index and earlier picked ids into the intent, which is read lazily. A successful fetch
 * fills listQuestion once and then starts the search flow. Each settled query filters that list
 * and rebuilds tabs of ten questions per page. The selectedQuestions map starts from the index's
 * existing questions, and Done writes it back into the index.
 */
package study.pedagogy.partner.createtest

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayoutMediator
import kotlinx.android.synthetic.main.activity_question_list.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import study.pedagogy.partner.BaseActivity
import study.pedagogy.partner.R
import study.pedagogy.partner.api.ApiResponse
import study.pedagogy.partner.api.ErrorHandler
import study.pedagogy.partner.api.model.Indexes
import study.pedagogy.partner.api.model.Question
import study.pedagogy.partner.api.model.QuestionListRes
import study.pedagogy.partner.api.model.request.QuestionListReq
import study.pedagogy.partner.createtest.adapter.QuestionListFragStateAdapter
import study.pedagogy.partner.createtest.viewmodel.QuestionListViewModel
import study.pedagogy.partner.util.Logger
import study.pedagogy.partner.util.Utils
import study.pedagogy.partner.util.containWithCase
import study.pedagogy.partner.util.gone
import study.pedagogy.partner.util.getQueryTextChangeStateFlow
import study.pedagogy.partner.util.nullSafe
import study.pedagogy.partner.util.setEnabledWithAlpha
import study.pedagogy.partner.util.setScrollFlag
import study.pedagogy.partner.util.showToast
import study.pedagogy.partner.util.visible

class QuestionListActivity : BaseActivity() {
    private val questionListViewModel: QuestionListViewModel by viewModels()
    /**
     * Read on first use; getQuestionList passes it to the view model even when the extra is
     * missing.
     */
    private val questionListReq by lazy { intent.getParcelableExtra<QuestionListReq>("questionListReq") }
    private val index by lazy { intent.getParcelableExtra<Indexes>("index") }
    private val courseName by lazy { intent.getStringExtra("courseName").nullSafe() }
    val listPreviouslySelectedQuesId by lazy { intent.getStringArrayListExtra("selectedQuestionId").nullSafe() }
    val listQuestion = arrayListOf<Question>()
    /**
     * Page size for the tabs, e.g. 23 matches split into pages of 10, 10 and 3, shown as tabs 1, 2
     * and 3.
     */
    val chunk = 10
    /**
     * Keyed by question id, so picking a question whose id is already present replaces the entry
     * rather than adding a second one.
     */
    val selectedQuestions = hashMapOf<String, Question>()

    companion object {
        // Uses request code 102; the caller gets back the index under the "index" extra with
        // RESULT_OK when Done is pressed.
        fun startActivityForResult(
            activity: Activity, courseName: String, index: Indexes, questionListReq: QuestionListReq,
            listSelectedQuesId: ArrayList<String>) {

            (Intent(activity, QuestionListActivity::class.java)).apply {
                putExtra("courseName", courseName)
                putExtra("questionListReq", questionListReq)
                putExtra("index", index)
                putExtra("selectedQuestionId", listSelectedQuesId)
            }.run { activity.startActivityForResult(this, 102) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_question_list)
        init()
    }

    private fun init() {
        setupToolbar()
        // Seeding the picks before the fetch lets the count shown after loading include questions
        // already on the index.
        setSelectedQuestions()
        getQuestionList()
        setBottomBar()
    }

    private fun setupToolbar() {
        txtMainHeader.text = index?.indexName
        txtSubTopHeader.text = courseName
        txtSubTopHeader.visible()
        imgLeft.setOnClickListener(this)
    }

    private fun setSelectedQuestions() {
        // If two questions share an id, the later one wins.
        index?.questionList?.let {
            for (data in it)
                selectedQuestions[data.id.nullSafe()] = data
        }
    }

    private fun setBottomBar() {
        btnPrimary.text = getString(R.string.btn_done)
        btnPrimary.setOnClickListener(this)
    }

    /**
     * The tabs are first built by this flow's output, since nothing else calls setupTabLayout; it
     * is launched only after a successful load, so it filters a filled list.
     */
    private fun setSearchEvent() {
        lifecycleScope.launch (Dispatchers.Main) {
            edtSearch.getQueryTextChangeStateFlow()
                    .debounce(500)
                    .distinctUntilChanged()
                    .flatMapLatest {
                        Logger.v("QuestionList", "flatMapLatest: $it")
                        // Keeps the questions whose text matches the query under containWithCase;
                        // a question with null text goes through nullSafe instead of the match.
                        return@flatMapLatest flowOf(listQuestion.filter { ques -> ques.question?.containWithCase(it, true).nullSafe() })
                    }.flowOn(Dispatchers.IO)
                    .collect {
                        withContext(Dispatchers.Main.immediate) {
                            // Runs on the main thread because it replaces views and the pager
                            // adapter.
                            setupTabLayout(it.chunked(chunk))
                        }
                    }
        }
    }

    override fun onClick(view: View?) {
        super.onClick(view)
        when (view?.id) {
            R.id.imgLeft -> onBackPressed()

            R.id.btnPrimary -> {
                // Replaces the index's list with every selected question; HashMap values have no
                // set order, so the returned order can differ from the order of picking.
                index?.questionList = ArrayList(selectedQuestions.values)
                val intent = Intent()
                intent.putExtra("index", index)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    private fun getQuestionList() {
        // When offline, only a toast is shown: the list stays empty, the search never starts and
        // Done stays in its initial state.
        if (!Utils.isOnLine(this)) {
            showToast(getString(R.string.error_msg_no_internet_connection))
            return
        }

        questionListViewModel.getQuestionList(questionListReq)
                .observe(this, {
                    when (it) {
                        is ApiResponse.Loading -> {
                            showProgress()
                        }
                        is ApiResponse.Success -> {
                            hideProgress()

                            val data = it.data as QuestionListRes
                            // A response that fails isSuccess fills nothing and starts no search,
                            // so the screen shows no tabs.
                            if (isSuccess(data)) {
                                listQuestion.addAll(data.questionList.nullSafe())

                                setSearchEvent()
                                onQuestionSelected()
                            }
                        }
                        is ApiResponse.Error -> {
                            hideProgress()
                            showToast(ErrorHandler.getErrorMessage(this, it.exception))
                        }
                    }
                })
    }

    fun setupTabLayout(listQuestionChunk: List<List<Question>>) {
        if (listQuestionChunk.isEmpty()) {
            emptyView.visible()
            tabLayout.gone()
            viewPagerQues.gone()
            txtEmptyMessage.text = "Sorry didn’t find the question\nyou are searching for."

            // With only the snap flag, the collapsing header stops scrolling away while the empty
            // message is shown.
            collapsingToolbar.setScrollFlag(AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP)
        } else {
            tabLayout.visible()
            emptyView.gone()
            viewPagerQues.visible()
            collapsingToolbar.setScrollFlag(
                AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS or
                        AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP
            )
            // A new adapter and mediator are made for every result, so each query resets the pager
            // to page 1.
            viewPagerQues.adapter = QuestionListFragStateAdapter(this, listQuestionChunk)
            TabLayoutMediator(tabLayout, viewPagerQues) { tab, position ->
                tab.text = "${(position + 1)}"
            }.attach()

        }
    }

    /**
     * Refreshes the count text and enables Done only while at least one question is selected;
     * public, so it can be called from outside this class.
     */
    fun onQuestionSelected() {
        val count = selectedQuestions.size
        txtBottomMessage.visible()
        txtBottomMessage.text = resources.getQuantityString(R.plurals.questionsCount, count, count)
        btnPrimary.setEnabledWithAlpha(!selectedQuestions.isEmpty())
    }
}
