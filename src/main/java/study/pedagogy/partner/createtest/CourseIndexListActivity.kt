/*
 * Lists the indexes of a course's first subject so the user can add questions to a test section,
 * either picked per index in QuestionListActivity or as an automatic count per index. The index
 * list is fetched once through CourseIndexListViewModel and held in listIndexes, which the adapter
 * and every handler share. Each edit to a count ends with setQuestionCount refreshing the bottom
 * total. The filter dialog's question type and difficulty positions bound the counts and go into
 * every question request. The primary button fetches questions for the automatic counts, appends
 * them to the hand-picked ones, posts them on EventBus and finishes with RESULT_OK.
 */
package study.pedagogy.partner.createtest

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.NumberPicker
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textview.MaterialTextView
import kotlinx.android.synthetic.main.activity_course_index_list.*
import kotlinx.android.synthetic.main.dialog_question_number_picker.view.*
import org.greenrobot.eventbus.EventBus
import study.pedagogy.partner.BaseActivity
import study.pedagogy.partner.R
import study.pedagogy.partner.api.ApiResponse
import study.pedagogy.partner.api.ErrorHandler
import study.pedagogy.partner.api.model.CourseIndexListRes
import study.pedagogy.partner.api.model.Indexes
import study.pedagogy.partner.api.model.Question
import study.pedagogy.partner.api.model.QuestionListRes
import study.pedagogy.partner.api.model.SelectedQuestionInfo
import study.pedagogy.partner.api.model.request.Indexe
import study.pedagogy.partner.api.model.request.QuestionListReq
import study.pedagogy.partner.api.model.request.Subject
import study.pedagogy.partner.createtest.adapter.CourseIndexListAdapter
import study.pedagogy.partner.createtest.viewmodel.CourseIndexListViewModel
import study.pedagogy.partner.eventbus.SelectedQuestionListEvent
import study.pedagogy.partner.util.getTrimText
import study.pedagogy.partner.util.isNotEmpty
import study.pedagogy.partner.util.nullSafe
import study.pedagogy.partner.util.showToast
import study.pedagogy.partner.util.toIntOrDefaultValue
import study.pedagogy.partner.util.visible
import study.pedagogy.partner.util.Utils

class CourseIndexListActivity : BaseActivity() {
    /**
     * Lazy, so the adapter is built over listIndexes with its callbacks only on first use, when
     * bindList attaches it or a handler notifies it.
     */
    private val courseIndexListAdapter by lazy {
        getAdapter()
    }
    private val courseIndexListViewModel: CourseIndexListViewModel by viewModels()
    private val courseId by lazy { intent?.getStringExtra("courseId").nullSafe() }
    private val courseName by lazy { intent?.getStringExtra("courseName").nullSafe() }
    private val testId by lazy { intent?.getStringExtra("testId").nullSafe() }
    /**
     * Questions already in the test. They set the previously selected count per index and supply
     * the ids passed to QuestionListActivity for one index.
     */
    private val listSelectedQuesInfo by lazy {
        intent.getParcelableArrayListExtra<SelectedQuestionInfo>(
            "selectedQuestionInfoList"
        ).nullSafe()
    }
    /**
     * Only the first id of this list is read, in passQuestionsToNextScreen.
     */
    private val listCourseInfinityPassId by lazy {
        intent.getStringArrayListExtra("listInfinityPassIds").nullSafe()
    }
    /**
     * The same list instance is handed to the adapter, so items are replaced or edited in place
     * and the adapter is notified rather than given a new list. When indexes have units, it also
     * holds header items.
     */
    private val listIndexes = ArrayList<Indexes>()
    /**
     * Filled from the first subject of the index response; requests built before that carry an
     * empty subject id.
     */
    private var subjectId = ""
    /**
     * Positions in R.array.filter_index_ques_type and R.array.filter_index_diff_level, starting at
     * the first entry (0). They are sent unchanged in QuestionListReq and index those arrays in
     * the filter dialog.
     */
    private var filterQuesType = 0
    private var filterDiffLevel = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_index_list)
        init()
    }

    private fun init() {
        setupToolbar(courseName, "Select Course")
        setBottomBar()

        val dividerItemDecoration = DividerItemDecoration(
            this,
            DividerItemDecoration.VERTICAL
        )
        dividerItemDecoration.setDrawable(
            ContextCompat.getDrawable(
                this,
                R.drawable.divider_grey_1dp
            )!!
        )
        rvIndexList.addItemDecoration(dividerItemDecoration)
        // Runs once per onCreate; the list starts empty until the response arrives.
        getCourseIndexList()
    }

    /**
     * [titleMain]: to set toolbar heading,
     * [subTopHeader]: to set toolbar sub-heading
     */
    private fun setupToolbar(titleMain: String, subTopHeader: String = "") {
        txtMainHeader.text = titleMain
        if (subTopHeader.isNotEmpty()) {
            txtSubTopHeader.text = subTopHeader
            txtSubTopHeader.visible()
        }
        imgRight.visible()
        imgRight.setImageResource(R.drawable.ic_filter)
        // The activity is the click listener for both toolbar images and the primary button, and
        // onClick routes them by view id.
        imgRight.setOnClickListener(this)
        imgLeft.setOnClickListener(this)
    }

    private fun setBottomBar() {
        btnPrimary.text = "Add to Section"
        btnPrimary.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        super.onClick(view)
        when (view?.id) {
            R.id.imgLeft, R.id.btnSecondary -> onBackPressed()
            R.id.imgRight -> showFilterDialog()
            R.id.btnPrimary -> {
                getQuestionList()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results are ignored, so the index keeps its earlier picks and counts.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            102 -> {
                // The returned Indexes is matched by indexId, not by adapter position, and
                // replaces the whole item. Its questionList then counts in the total and in
                // getQuestionList. A result whose id matches no item is dropped.
                data?.getParcelableExtra<Indexes>("index")?.let { index ->
                    val position = listIndexes.indexOfFirst { it.indexId == index.indexId }
                    if (position != -1) {
                        listIndexes[position] = index
                        courseIndexListAdapter.notifyItemChanged(position)
                        setQuestionCount()
                    }
                }
            }
        }
    }

    private fun getAdapter(): CourseIndexListAdapter {
        // Each callback receives the adapter's own Indexes item. The automatic-count callbacks
        // edit that item in place.
        return CourseIndexListAdapter(this,
            listIndexes,
            onAutoNumberClicked = { indexes, position ->
                showAddQuestionNumberDialog(indexes, position)
            },
            onAutoNumberPlusMinusClicked = { view, indexes, isPlus ->
                handlePlusMinusButtonClick(view, indexes, isPlus)
            },
            onAddQuesButtonClicked = { indexes, _ ->
                val indexeList =
                    arrayListOf(Indexe(indexes.getQuesCount(filterQuesType, filterDiffLevel), indexes.indexId))
                val listSubject = arrayListOf(Subject(indexeList, subjectId))
                val questionListReq = QuestionListReq(
                    courseId,
                    filterDiffLevel,
                    filterQuesType,
                    listSubject,
                    testId
                )
                val listSelectedQuesIds =
                    listSelectedQuesInfo.filter { it.indexid == indexes.indexId }
                        .map {
                            it.questionId.nullSafe()
                        } as ArrayList<String>

                QuestionListActivity.startActivityForResult(
                    this,
                    courseName,
                    indexes,
                    questionListReq,
                    listSelectedQuesIds
                )
            }
        )
    }

    private fun handlePlusMinusButtonClick(view: View, indexes: Indexes, isPlusClicked: Boolean) {
        // The upper bound comes from the item under the current filters; when it is zero or less,
        // neither button changes anything.
        val maxQuesCanAdd = indexes.getMaxQuesCanAdd(filterQuesType, filterDiffLevel)
        if (maxQuesCanAdd <= 0) return
        if (isPlusClicked) {
            // Example with a limit of 4: a count of 3 goes to 4 on plus, and a second plus gives
            // 5, which is capped back to 4. On minus, 0 would become -1 and is clamped to 0.
            var autoCount = indexes.automaticQuesCount?.plus(1).nullSafe()
            autoCount = if (autoCount > maxQuesCanAdd) maxQuesCanAdd else autoCount
            indexes.automaticQuesCount = autoCount
            // The row's text view is updated directly instead of through notifyItemChanged.
            view.findViewById<MaterialTextView>(R.id.txtAutoQues).text =
                indexes.automaticQuesCount.nullSafe().toString()
        } else {
            var autoCount = indexes.automaticQuesCount?.minus(1).nullSafe()
            autoCount = if (autoCount < 0) 0 else autoCount
            indexes.automaticQuesCount = autoCount
            view.findViewById<MaterialTextView>(R.id.txtAutoQues).text =
                indexes.automaticQuesCount.nullSafe().toString()
        }
        setQuestionCount()
    }

    private fun bindList() {
        // The first successful load attaches the adapter; any later load only refreshes it.
        if (rvIndexList.adapter == null) {
            rvIndexList.adapter = courseIndexListAdapter
        } else {
            courseIndexListAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Bottom textview message
     */
    private fun setQuestionCount() {
        txtBottomMessage.visible()
        var questionCount = 0
        // The total adds each item's hand-picked questions to its automatic count. Example: items
        // with 2 picked plus 3 automatic and 0 picked plus 1 automatic give 6. The plural string
        // is then chosen by 6.
        listIndexes.forEach {
            questionCount += it.questionList?.size.nullSafe() +
                    it.automaticQuesCount.nullSafe()
        }
        txtBottomMessage.text = resources.getQuantityString(
            R.plurals.questionsCount,
            questionCount, questionCount
        )
    }

    private fun showNumberPickerDialog(indexes: Indexes, position: Int) {
        // The range is the filtered question count minus those already selected. Example: 10
        // available and 4 selected gives a picker from 0 to 6; 4 available and 4 selected opens no
        // dialog.
        val maxNumberPickerValue =
            indexes.getQuesCount(filterQuesType, filterDiffLevel).nullSafe() -
                    indexes.selectedQuestionCount
        if (maxNumberPickerValue <= 0) return

        val numberPicker = NumberPicker(this)
        numberPicker.maxValue = maxNumberPickerValue
        numberPicker.minValue = 0
        numberPicker.value = indexes.automaticQuesCount.nullSafe()
        val builder = AlertDialog.Builder(this)
        builder.setView(numberPicker)
        builder.setTitle("Automatic")
        builder.setPositiveButton("OK") { _, _ ->
            listIndexes[position].automaticQuesCount = numberPicker.value
            courseIndexListAdapter.notifyItemChanged(position)
            setQuestionCount()
        }

        builder.setNegativeButton("CANCEL") { _, _ ->

        }
        builder.create()
        builder.show()
    }

    private fun showAddQuestionNumberDialog(indexes: Indexes, position: Int) {
        // Uses the same limit as the plus and minus buttons, so all ways of entering a count share
        // one upper bound.
        val maxQuesCanAdd = indexes.getMaxQuesCanAdd(filterQuesType, filterDiffLevel)
        if (maxQuesCanAdd <= 0) return

        val builder = MaterialAlertDialogBuilder(this)
        val customLayout: View =
            LayoutInflater.from(this).inflate(R.layout.dialog_question_number_picker, null, false)
        builder.setView(customLayout)
        builder.setTitle("Automatic")
        // The field is prefilled with the current automatic count, and the cursor is placed after
        // the last digit.
        customLayout.edtQuesNumber.setText(indexes.automaticQuesCount.nullSafe().toString())
        customLayout.edtQuesNumber.setSelection(customLayout.edtQuesNumber.text?.length.nullSafe())
        builder.setPositiveButton(getString(R.string.btnOk)) { _, _ ->
            if (customLayout.edtQuesNumber.isNotEmpty()) {
                var autoCount = customLayout.edtQuesNumber.getTrimText().toIntOrDefaultValue()
                autoCount = if (autoCount > maxQuesCanAdd) maxQuesCanAdd else autoCount
                listIndexes[position].automaticQuesCount = autoCount
                courseIndexListAdapter.notifyItemChanged(position)
                setQuestionCount()
            }
        }
        builder.setNegativeButton(getString(R.string.btn_cancel)) { _, _ ->

        }
        val dialog = builder.create()
        // Requests the soft keyboard to show as soon as the dialog opens, so the number can be
        // typed at once.
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        dialog.show()
    }

    private fun showFilterDialog() {
        val dialog = Dialog(this, R.style.MyDialogStyle)
        dialog.setContentView(R.layout.dialog_index_filter)
        dialog.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
        // The choices are kept in temporary copies, so closing with imgClose discards them. Only
        // Apply copies them into the fields.
        var tempFilterQuesType = filterQuesType
        var tempFilterDiffLevel = filterDiffLevel
        val quesTypes = resources.getStringArray(R.array.filter_index_ques_type)
        val diffLevels = resources.getStringArray(R.array.filter_index_diff_level)
        val quesTypeAdapter = ArrayAdapter(this, R.layout.list_item_index_filter, quesTypes)
        val diffLevelAdapter = ArrayAdapter(this, R.layout.list_item_index_filter, diffLevels)
        dialog.findViewById<MaterialAutoCompleteTextView>(R.id.acQuesType).setAdapter(quesTypeAdapter)
        // The current filter positions index the string arrays, so these values must stay below
        // the array sizes.
        dialog.findViewById<MaterialAutoCompleteTextView>(R.id.acQuesType)
            .setText(quesTypes[filterQuesType], false)
        dialog.findViewById<MaterialAutoCompleteTextView>(R.id.acDifficultyType)
            .setAdapter(diffLevelAdapter)
        dialog.findViewById<MaterialAutoCompleteTextView>(R.id.acDifficultyType)
            .setText(diffLevels[filterDiffLevel], false)
        dialog.findViewById<AppCompatImageView>(R.id.imgClose).setOnClickListener { dialog.dismiss() }
        dialog.findViewById<MaterialAutoCompleteTextView>(R.id.acQuesType).setOnItemClickListener { _, _, position, _ ->
            tempFilterQuesType = position
        }
        dialog.findViewById<MaterialAutoCompleteTextView>(R.id.acDifficultyType).setOnItemClickListener { _, _, position, _ ->
            tempFilterDiffLevel = position
        }
        dialog.findViewById<MaterialButton>(R.id.btnApply).setOnClickListener {
            filterQuesType = tempFilterQuesType
            filterDiffLevel = tempFilterDiffLevel
            // The adapter re-applies the filter first, and then the total is recomputed from the
            // items' counts.
            courseIndexListAdapter.applyFilter(filterQuesType, filterDiffLevel)
            setQuestionCount()
            dialog.dismiss()
        }
        dialog.show()
    }

    private fun getCourseIndexList() {
        // When offline, a toast is shown and the list stays empty; nothing in this screen retries.
        if (!Utils.isOnLine(this)) {
            showToast(getString(R.string.error_msg_no_internet_connection))
            return
        }
        // The LiveData is observed with this activity's lifecycle. Loading shows progress, and
        // both Success and Error hide it.
        courseIndexListViewModel.getCourseIndexList(courseId, testId)
            .observe(this, {
                when (it) {
                    is ApiResponse.Loading -> showProgress()
                    is ApiResponse.Success -> {
                        hideProgress()
                        val res = it.data as CourseIndexListRes
                        // When isSuccess rejects the response, nothing is bound and no message is
                        // shown here.
                        if (isSuccess(res)) {
                            // Only the first subject is used, both for subjectId and for the
                            // indexes. A course without subjects lists no index.
                            subjectId = res.courseIndex?.subjects?.firstOrNull()?.subjectId.nullSafe()
                            val indexList = res.courseIndex?.subjects?.firstOrNull()?.indexes
                            // Items are appended, not replaced, to the shared list before the
                            // adapter is bound.
                            listIndexes.addAll(prepareIndexList(indexList.nullSafe()))
                            bindList()
                            setQuestionCount()
                        }
                    }
                    is ApiResponse.Error -> {
                        hideProgress()
                        showToast(ErrorHandler.getErrorMessage(this, it.exception))
                    }
                }
            })
    }

    /**
     * It groups selected questions according to their index id and get size of that selected questions
     */
    private fun prepareIndexList(listIndexes: List<Indexes>?): List<Indexes> {
        // A null or empty input yields a new empty list.
        if (listIndexes.isNullOrEmpty()) return ArrayList()
        if (listSelectedQuesInfo.isNotEmpty()) {
            // Example: selected info with indexid A twice and B once sets A's
            // previouslySelectedQuesCount to 2 and B's to 1. Groups whose id matches no index are
            // skipped.
            listSelectedQuesInfo.groupBy {
                it.indexid
            }.forEach { group ->
                listIndexes.find { it.indexId == group.key }?.previouslySelectedQuesCount =
                    group.value.size
            }
        }
        // Only the first item's unit is checked. If it has none, the list is returned flat, with
        // no header items.
        if (listIndexes[0].unit == null) return listIndexes

        // Group indexes under a header item per unit name
        val groupedIndexes = ArrayList<Indexes>()
        // groupBy keeps the order in which unit names first appear. Example: items in units X, Y,
        // X give header X, both X items, then header Y and its item.
        listIndexes.groupBy { it.unit?.name.nullSafe() }.forEach { group ->
            groupedIndexes.add(Indexes(indexName = group.key, isHeader = true))
            groupedIndexes.addAll(group.value)
        }
        return groupedIndexes
    }

    private fun passQuestionsToNextScreen(listSelectedQuestions: List<Question>) {
        //Setting infinity pass id on the first course of each selected question
        if (listCourseInfinityPassId.isNotEmpty()) {
            listSelectedQuestions.forEach {
                // Every question's first course receives the same first pass id, replacing any
                // value it held.
                it.courses?.get(0)?.infinityPassId = listCourseInfinityPassId[0]
            }
        }

        // The questions travel only through the EventBus event; the result intent carries just the
        // isFinishActivity flag.
        EventBus.getDefault().post(SelectedQuestionListEvent(listSelectedQuestions))
        setResultNFinishActivity()
    }

    private fun setResultNFinishActivity() {
        val intent = Intent()
        intent.putExtra("isFinishActivity", true)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun getQuestionList() {
        if (!Utils.isOnLine(this)) {
            showToast(getString(R.string.error_msg_no_internet_connection))
            return
        }
        //Filter out list of indexes which have automatic count which is greater than 0(zero)
        val automaticIndex = listIndexes.filter {
            it.automaticQuesCount.nullSafe() > 0
        }

        //combine all question list are previously selected or manually selected questions
        val listSelectedQuestions = ArrayList<Question>()
        // Hand-picked questions are gathered from every item, whether or not it has an automatic
        // count.
        listIndexes.forEach {
            listSelectedQuestions.addAll(it.questionList.nullSafe())
        }

        //If there is no index which has automatic question count
        if (automaticIndex.isEmpty()) {
            //Finish activity and pass previously selected and manually selected questions
            if (listSelectedQuestions.isNotEmpty()) {
                passQuestionsToNextScreen(listSelectedQuestions)
            } else {
                setResultNFinishActivity()
            }
            return
        }

        //Create request to get automatic question list
        val indexeList = ArrayList<Indexe>()
        // One Indexe is built per qualifying index. Example: counts 0, 2 and 5 give two entries,
        // asking for 2 and 5 questions.
        automaticIndex.forEach {
            indexeList.add(
                Indexe(
                    it.automaticQuesCount,
                    it.indexId
                )
            )
        }
        val listSubject = arrayListOf(
            Subject(
                indexeList,
                subjectId
            )
        )
        val questionListReq = QuestionListReq(
            courseId,
            filterDiffLevel,
            filterQuesType,
            listSubject,
            testId
        )

        // On success, the fetched automatic questions are added after the hand-picked ones. On
        // error or a rejected response, the screen stays open with every count and pick unchanged.
        courseIndexListViewModel.getQuestionList(questionListReq)
            .observe(this, {
                when (it) {
                    is ApiResponse.Loading -> showProgress()
                    is ApiResponse.Success -> {
                        hideProgress()
                        val res = it.data as QuestionListRes
                        if (isSuccess(res)) {
                            listSelectedQuestions.addAll(res.questionList.nullSafe())
                            passQuestionsToNextScreen(listSelectedQuestions)
                        }
                    }
                    is ApiResponse.Error -> {
                        hideProgress()
                        showToast(ErrorHandler.getErrorMessage(this, it.exception))
                    }
                }
            })
    }

    companion object {
        /**
         * Starts the screen with request code 105. The caller receives RESULT_OK with
         * isFinishActivity set to true once questions are passed on or the screen finishes with an
         * empty selection.
         */
        fun startActivityForResult(
            activity: Activity,
            courseId: String,
            courseName: String,
            testId: String,
            listSelectedQuesInfo: ArrayList<SelectedQuestionInfo>,
            listCourseInfinityPassId: ArrayList<String>
        ) {
            val intent = Intent(activity, CourseIndexListActivity::class.java)
            intent.putExtra("courseId", courseId)
            intent.putExtra("courseName", courseName)
            intent.putExtra("testId", testId)
            intent.putExtra(
                "selectedQuestionInfoList",
                listSelectedQuesInfo
            )
            intent.putExtra("listInfinityPassIds", listCourseInfinityPassId)
            activity.startActivityForResult(intent, 105)
        }
    }
}
