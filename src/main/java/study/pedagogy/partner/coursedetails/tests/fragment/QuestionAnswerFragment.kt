/*
 * Shows one test question in review form: question, choice and explanation HTML is decrypted when
 * the question is flagged and loaded into web views at a zoom level shared by all instances, and
 * the answers are built as single-choice rows, checkbox rows or a typed-answer box inside
 * lytAnswers. Arguments are unpacked in onCreate, drawables and click wiring are set up in
 * onViewCreated, and rows are drawn in onResume, where stored answers are replayed, and again
 * whenever the user picks or the host activity reveals the answer. The Choice objects' isSelected
 * and isCorrect flags are the shared state: processChoicesToRevealAnswer writes them and the row
 * builders read them. Once isAnswerShown is true, the builders lock the rows and paint result
 * backgrounds instead of selection state. Choice rows are inflated only on the first draw and
 * reused later, so their listeners are attached once.
 */
package study.pedagogy.partner.coursedetails.tests.fragment

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.SystemClock
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.Chronometer
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.viewModels
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import study.pedagogy.partner.BaseFragment
import study.pedagogy.partner.R
import study.pedagogy.partner.coursedetails.tests.ReviewTestActivity
import study.pedagogy.partner.coursedetails.tests.viewmodel.QuestionAnswerViewModel
import study.pedagogy.partner.response.Choice
import study.pedagogy.partner.response.Question
import study.pedagogy.partner.response.UsersEachAnswer
import study.pedagogy.partner.ui.MyWebView
import study.pedagogy.partner.util.EncryptionUtil
import study.pedagogy.partner.util.HTML_HEAD_QUES
import study.pedagogy.partner.util.Logger
import study.pedagogy.partner.util.Utils
import study.pedagogy.partner.util.enableTextSelection
import study.pedagogy.partner.util.equalsIgnoreCase
import study.pedagogy.partner.util.nullSafe
import study.pedagogy.partner.util.showToast

class QuestionAnswerFragment : BaseFragment() {

    private val questionAnswerViewModel by viewModels<QuestionAnswerViewModel>()

    /**
     * Filled from the arguments in onCreate; choiceList is the same list object as
     * question.choices, so a flag change made through either one is seen by both.
     */
    private var questionNumber: Int? = null
    private var question: Question? = null
    private var choiceList: List<Choice>? = null

    /**
     * Switches every row builder from interactive drawing to result drawing; it is set true in
     * onResume when a chronometer exists and on reveal, and nothing in this class sets it back to
     * false.
     */
    private var isAnswerShown = false
    /**
     * Written by processChoicesToRevealAnswer for single-answer questions and by addTypeInAnswer
     * when the typed answer matches.
     */
    private var isAnswerCorrect = false
    /**
     * Computed in onViewCreated; it decides between radio-style and checkbox rows and whether
     * other picks are cleared when a new one is made.
     */
    private var isMultiAnswer = false
    /**
     * Holds the id of the choice last tapped in single-choice mode, not a row index; -1 matches no
     * choice, so no row starts highlighted.
     */
    private var lastCheckedPosition: Int = -1
    private var showFlashCard: Boolean = true

    private var indexId: String? = null
    private var subjectId: String? = null

    private var testId: String? = ""
    /**
     * The typed-answer field of the type-in row; it is set each time addTypeInAnswer runs and is
     * read on reveal to capture what the user wrote.
     */
    private var editAnswer: EditText? = null
    /**
     * The three result backgrounds are loaded in onViewCreated; the row builders assign them
     * directly, so they must be loaded before onResume draws.
     */
    private var selected_incorrect: Drawable? = null
    private var selected_correct: Drawable? = null
    private var not_selected_correct: Drawable? = null
    /**
     * Read from the IS_FROM argument, which newInstance does not put, so Bundle.getInt yields 0
     * for fragments made there; reveal reads the chronometer only when this is 1 or 2.
     */
    private var isFrom: Int = 0
    private var isBookmarked: Boolean = false
    private var isCustomTest: Boolean = false
    /**
     * Cached decryption key; it is derived from testId on the first encrypted text and reused
     * afterwards.
     */
    private var secret: String? = null

    companion object {

        private val TAG = "QuestionAnswerFragment"
        const val KEY_EXTRA_QUESTION_BUNDLE =
            "study.pedagogy.android_QUESTION_BUNDLE"
        const val KEY_EXTRA_QUESTION_STATS_BUNDLE =
            "study.pedagogy.android_QUESTION_STATS_BUNDLE"
        private const val IS_FROM = "isFrom"
        private const val QUESTION_NUMBER = "questionNumber"
        private const val IS_BOOKMARKED = "isBookmarked"
        private const val IS_CUSTOM_TEST = "isCustomTest"

        /**
         * Held in the companion, so every instance of this fragment shares one zoom level; onClick
         * keeps it between 1.0 and 2.0, and resetQuesZoomLevel returns it to 1.0.
         */
        var QUES_ZOOM_LEVEL: Float = 1f
        fun resetQuesZoomLevel() {
            QUES_ZOOM_LEVEL = 1f
        }

        /**
         * Packs the test id, number and parcelable question into the arguments that onCreate reads
         * back; a null number goes through nullSafe before it is stored.
         */
        fun newInstance(
            testId: String?, questionNumber: Int?, question: Question?
        ): QuestionAnswerFragment {
            val frag = QuestionAnswerFragment()
            val args = Bundle()
            args.putString("testId", testId)
            args.putInt(QUESTION_NUMBER, questionNumber.nullSafe())
            args.putParcelable(KEY_EXTRA_QUESTION_BUNDLE, question)
            frag.arguments = args
            return frag
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Missing Int keys read as 0 through Bundle.getInt, and a missing testId becomes the empty
        // string through the getString default.
        if (arguments != null) {
            arguments?.apply {
                isFrom = getInt(IS_FROM)
                testId = getString("testId", "").nullSafe()
                questionNumber = getInt(QUESTION_NUMBER)
                question = getParcelable(KEY_EXTRA_QUESTION_BUNDLE)
                choiceList = question?.choices
            }


        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_question_answer,
            container, false
        )
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Fills the header from the label_question_number format string, with questionNumber as
        // its argument.
        requireView().findViewById<AppCompatTextView>(R.id.tvQuestionNumber).text =
            String.format(
                getString(R.string.label_question_number),
                questionNumber
            )

        // Two or more right ids force multi-answer mode even when the multiAnswer flag is false;
        // for example, rightAnswers [3, 7] has size 2, so the question gets checkbox rows.
        isMultiAnswer = question?.multiAnswer.nullSafe()
                || question?.rightAnswers?.size.nullSafe() > 1

        selected_correct = ContextCompat.getDrawable(
            requireContext(), R.drawable.correct_with_border
        )
        selected_incorrect = ContextCompat.getDrawable(
            requireContext(),
            R.drawable.incorrect_selected
        )
        not_selected_correct = ContextCompat.getDrawable(
            requireContext(), R.drawable.correct_not_selected
        )

        // The fragment itself is the click listener; onClick routes by view id.
        requireView().findViewById<ImageButton>(R.id.btnZoomIn).setOnClickListener(this)
        requireView().findViewById<ImageButton>(R.id.btnZoomOut)
            .setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tvReport)
            .setOnClickListener(this)
    }


    override fun onResume() {
        super.onResume()
        // Sets the chronometer base so that its elapsed reading equals the stored time; for
        // example, timeTaken 75 gives base = now − 75000 ms, which displays 01:15.
        if (requireView().findViewById<View>(R.id.chronometer) != null
            && question != null
        ) {
            requireView().findViewById<Chronometer>(R.id.chronometer).base =
                (SystemClock.elapsedRealtime() - question?.timeTaken.nullSafe() * 1000).toLong()
        }

        setPastExamsNIncorrectAttempts()

        loadHtmlDataIntoWebView(requireView().findViewById(R.id.tvQuestion), question?.question)

        // When the layout has a chronometer, the question is treated as already answered: right
        // choices are flagged, the formatted stored time is shown, and the rows are drawn in
        // result mode.
        if (requireView().findViewById<View>(R.id.chronometer) != null) {
            requireView().findViewById<Chronometer>(R.id.chronometer).visibility = View.VISIBLE
            requireView().findViewById<Chronometer>(R.id.chronometer).text =
                Utils.getFormattedTime(question?.timeTaken.nullSafe().toLong())
            setCorrectIncorrectStatusonChoices()
            isAnswerShown = true
            showFlashCard = isCustomTest
        }

        // The first draw creates the rows, so the replay below has views to redraw into.
        setDataWithAnswerShown()
        // For choice questions the stored userAnswers are replayed as picks. The rows are
        // then drawn a second time so their backgrounds reflect the replayed selection.
        if (!isTypingAnswer()) {
            // For each choice, every stored answer id is compared with it; a choice stored twice
            // is simply processed twice with the same effect.
            question?.choices?.apply {
                forEach { choice ->
                    question?.userAnswers?.let { _ ->
                        question?.userAnswers?.forEach {
                            if (choice.id == it) {
                                // Kept as the pick, so the redraw of an unrevealed question keeps it.
                                lastCheckedPosition = it
                                processChoicesToRevealAnswer(choice, isMultiAnswer)
                            }
                        }
                    }
                }
            }

            setDataWithAnswerShown()
        }
        // Runs after the answer state is settled, so the report link and the after-answer block
        // follow isAnswerShown.
        handleReportButtonUI()

        // Restores the zoom buttons' enabled state and alpha from the shared zoom level, which
        // another instance may have changed.
        setEnableDisableZoomButtons()
    }

    private fun setPastExamsNIncorrectAttempts() {
        val pastExamsNames = Utils.getPastExamsNames(question?.pastExams)
        // A null result from Utils.getPastExamsNames hides the label; otherwise the label shows
        // the names.
        if (pastExamsNames != null) {
            requireView().findViewById<AppCompatTextView>(R.id.txtPasExams).visibility = View.VISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.txtPasExams).text = pastExamsNames
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.txtPasExams).visibility = View.GONE
        }
    }

    private fun handleReportButtonUI() {
        requireView().findViewById<AppCompatTextView>(R.id.tvReport).visibility =
            if (isAnswerShown) View.VISIBLE else View.GONE
        // Both the report link and the after-answer block appear only after the answer is
        // revealed.
        requireView().findViewById<ConstraintLayout>(R.id.clAfterAnswer).visibility = if (isAnswerShown) View.VISIBLE else View.GONE
    }

    private fun setDataWithAnswerShown() {
        addAnswers()
        // For multi-answer questions the shared explanation block and the stats are refreshed on
        // every call, whether or not the answer has been revealed.
        if (isMultiAnswer) {
            showExplanation(requireView().findViewById(R.id.groupExplanation),
                    requireView().findViewById(R.id.tvExplanationText),
                    requireView().findViewById(R.id.lytStats))
        }
    }

    private fun addAnswers() {
        // Dispatch order matters: a SINGLE type with several right answers falls through to
        // checkbox rows, and any type that is neither SINGLE nor a fill-blank type also gets
        // checkbox rows.
        if ("SINGLE".equalsIgnoreCase(question?.type.nullSafe()) && !isMultiAnswer) {
            addSingleChoiceAnswers(choiceList)
        } else if (isTypingAnswer()) {
            addTypeInAnswer()
        } else {
            addMultiChoiceAnswers(choiceList)
        }
    }

    /**
     * Both fill-blank types use the type-in box; the comparison ignores case.
     */
    private fun isTypingAnswer() = ("FILL-BLANK-NUMBER".equalsIgnoreCase(question?.type.nullSafe()) ||
            "FILL-BLANK-TEXT".equalsIgnoreCase(question?.type.nullSafe()))

    override fun onClick(view: View?) {
        super.onClick(view)
        when (view?.id) {
            R.id.btnZoomIn, R.id.btnZoomOut -> {
                // Each tap moves the zoom by 0.1 and clamps it to the range 1.0 to 2.0; for
                // example, a tap on zoom-in at 1.95 gives 2.05, which is cut back to 2.0.
                if (view.id == R.id.btnZoomIn) {
                    QUES_ZOOM_LEVEL += .1f
                    if (QUES_ZOOM_LEVEL > 2.0f) QUES_ZOOM_LEVEL = 2.0f
                } else {
                    QUES_ZOOM_LEVEL -= .1f
                    if (QUES_ZOOM_LEVEL < 1.0f) QUES_ZOOM_LEVEL = 1.0f
                }
                // After a zoom change, the question and every choice and explanation are reloaded,
                // because the zoom is written into the HTML head at load time.
                setEnableDisableZoomButtons()
                loadHtmlDataIntoWebView(requireView().findViewById(R.id.tvQuestion), question?.question)
                zoomInOutAns()
            }
            R.id.tvReport -> {
                showReportDialog()
            }
        }
    }

    private fun setEnableDisableZoomButtons() {
        // At the top limit zoom-in is disabled, and at 1.0 zoom-out is disabled; a disabled button
        // is dimmed to alpha 0.5.
        setEnableWithAlpha(requireView().findViewById(R.id.btnZoomIn), QUES_ZOOM_LEVEL < 2.0f)
        setEnableWithAlpha(requireView().findViewById(R.id.btnZoomOut), QUES_ZOOM_LEVEL > 1.0f)
    }

    private fun setEnableWithAlpha(view: View, enable: Boolean) {
        view.isEnabled = enable
        view.alpha = if (enable) 1.0f else 0.5f
    }

    private fun zoomInOutAns() {
        // The type-in layout has no choice web views to reload.
        if (isTypingAnswer()) return
        val answerCount: Int =
                requireView().findViewById<LinearLayout>(R.id.lytAnswers).childCount
        if (answerCount > 0) {
            for (i in 0 until answerCount) {
                // Relies on row i holding choiceList[i], which holds because rows are added in
                // list order.
                val answer = requireView().findViewById<LinearLayout>(R.id.lytAnswers)
                        .getChildAt(i)
                        .findViewById<MyWebView>(R.id.tv_choice_text)
                val explanation = requireView().findViewById<LinearLayout>(R.id.lytAnswers)
                        .getChildAt(i)
                        .findViewById<MyWebView>(R.id.tvExplanationText)
                loadHtmlDataIntoWebView(answer, choiceList?.get(i)?.text)
                // In single-choice mode each row's own explanation view is reloaded; in
                // multi-answer mode the shared explanation at the fragment root is reloaded, once
                // per row.
                if ("SINGLE".equalsIgnoreCase(question?.type.nullSafe()) && !isMultiAnswer) {
                    loadHtmlDataIntoWebView(explanation, question?.explanation)
                } else if (isMultiAnswer) {
                    loadHtmlDataIntoWebView(
                            requireView().findViewById(R.id.tvExplanationText),
                            question?.explanation
                    )
                }
            }
        }
    }

    private fun loadHtmlDataIntoWebView(webView: WebView, htmData: String?) {
        // Decryption happens before wrapping, so the HTML head and footer are never passed to the
        // decrypter.
        loadHtmlDataToWebViewWithZoom(webView, getDecryptedText(
                htmData
        ).nullSafe(), QUES_ZOOM_LEVEL)
    }

    fun loadHtmlDataToWebViewWithZoom(webView: WebView?, htmlRawData: String, zoomLevel: Float) {
        // A null web view is ignored, and any exception thrown while setting it up or loading is
        // printed instead of being rethrown.
        if (webView == null) return
        try {
            webView.isVerticalScrollBarEnabled = false
            webView.settings.javaScriptEnabled = true
            webView.setBackgroundColor(Color.TRANSPARENT)
            // HTML_HEAD_QUES is used as a format string that receives the zoom as text, for
            // example "1.2"; the body is closed by the suffix added below.
            val HTML_HEAD = String.format(
                    HTML_HEAD_QUES, zoomLevel.toString() + ""
            )
            webView.loadDataWithBaseURL(
                    null, HTML_HEAD + htmlRawData + "</body></html>",
                    "text/html; charset=utf-8", "UTF-8", null
            )
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
            webView.enableTextSelection(false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Updates the flags for a pick. For example, in single mode with rightAnswers [4], picking
     * choice 2 selects 2 and clears the other choices, sets isAnswerCorrect to false, and flags
     * choice 4 as correct. isCorrect is only ever set to true here, never cleared, so later picks
     * add to the flags and do not reset them.
     */
    private fun processChoicesToRevealAnswer(choice: Choice, isMultiAnswer: Boolean) {

        question?.choices?.forEach {
            if (it.id == choice.id) { //Choice picked by the user
                it.isSelected = true
            } else {
                if (!isMultiAnswer) { //We can set this only in case running on single answer question
                    it.isSelected = false
                }
            }
        }
        // Each right id marks its matching choice isCorrect, the picked one included.
        // For single-answer questions isAnswerCorrect is overwritten on every id, so it ends with
        // the result for the last id in rightAnswers.
        question?.rightAnswers?.forEach { correctAnswerId -> //Checking id to see if it is correct one or not

            if (choice.id == correctAnswerId) { //User selected correct answer

                // The picked choice is the same object as its entry in question.choices, so these
                // writes reach the list the rows are drawn from.
                choice.isSelected = true
                choice.isCorrect = true
                if (!isMultiAnswer) { //We can set this only in case running on single answer question
                    isAnswerCorrect = true
                }
            } else {
                if (!isMultiAnswer) { //We can set this only in case running on single answer question
                    isAnswerCorrect = false
                }
                question?.choices?.forEach {
                    if (it.id == correctAnswerId) { //Marks the right choice
                        it.isCorrect = true
                    }
                }
            }
        }

    }

    private fun setCorrectIncorrectStatusonChoices() {
        // This needs a non-null question; the !! throws when it is null.
        question!!.type
        if (isTypingAnswer()) {
            return
        }
        // Only the isCorrect flags are marked, and selection is left alone, so a stored pick can
        // still be replayed on top of them.
        question?.rightAnswers?.forEach { correctAnswerId -> //Checking id to see if it is correct one or not
            question?.choices?.forEach {
                if (it.id == correctAnswerId) { //Marks the right choice
                    it.isCorrect = true
                }
            }
        }
    }

    /**
     * Delegates to onShowButtonFromActivityClick without any other steps.
     */
    fun onShowButtonFromActivityClick2() {
        onShowButtonFromActivityClick()
    }

    /**
     * Called by the host to reveal the answer; it does nothing when no question is set.
     */
    fun onShowButtonFromActivityClick() {
        if (question == null) return
        Logger.d(TAG, "revel answer")
        var timeTaken = 0
        if (isFrom == 1 || isFrom == 2) {
            // The chronometer text is turned into seconds, for example "02:05" gives 125; the
            // result is stored on the question and the chronometer is stopped. For other isFrom
            // values timeTaken stays 0.
            timeTaken = getSecondsFromDurationString(
                    requireView().findViewById<Chronometer>(R.id.chronometer).text.toString()
            )
            question?.timeTaken = timeTaken.toFloat()
            requireView().findViewById<Chronometer>(R.id.chronometer).stop()
        }

        isAnswerShown = true
        if (isTypingAnswer()) {
            if (editAnswer != null && question != null) {
                // The trimmed text is captured before addTypeInAnswer runs, because that method
                // compares question.userAnswerString with the right answer.
                question?.userAnswerString = editAnswer?.text.toString().trim()
            }
            addTypeInAnswer()
        } else if (isMultiAnswer) {
            addMultiChoiceAnswers(choiceList)
        } else {
            addSingleChoiceAnswers(choiceList)
        }
        // Single-choice rows carry their own explanation views, so only multi-answer and type-in
        // questions use the shared block here.
        if (isMultiAnswer || isTypingAnswer()) {
            showExplanation(requireView().findViewById<Group>(R.id.groupExplanation),requireView().findViewById<WebView>(R.id.tvExplanationText),
                    requireView().findViewById<LinearLayout>(R.id.lytStats))
        }

        val answer = UsersEachAnswer()
        answer.questionId = question?.id
        answer.timeTaken = timeTaken.toString()
        if (isTypingAnswer()) {
            if (editAnswer != null) answer.userAnswerString =
                editAnswer?.text.toString().trim()
        } else {
            // Collects the ids of all selected choices in list order; nullSafe is applied to each
            // id before it is added.
            val ids = ArrayList<Int>()
            choiceList?.forEach {
                if (it.isSelected) ids.add(it.id.nullSafe())
            }
            answer.userAnswers = ids
        }
        handleReportButtonUI()
    }

    private fun showQuestionStats(lytStats: LinearLayout?) {
        if (lytStats == null) return
        // The stats panel is shown only when overAllStatistics is non-empty; the difficulty strip
        // inside it is shown only when a difficulty code is present.
        if (question?.overAllStatistics?.isNotEmpty().nullSafe()) {
            requireView().findViewById<ImageView>(R.id.statsDivider).visibility = View.VISIBLE
            lytStats.visibility = View.VISIBLE
            val statsResult = lytStats.findViewById<TextView>(R.id.txtAttempts)
            val successRate = lytStats.findViewById<TextView>(R.id.txtRight)
            val timeTaken = lytStats.findViewById<TextView>(R.id.txtAvgTime)
            statsResult.text = question?.getTotalAttempts().nullSafe().toString()
            successRate.text = question?.getSuccessPercentage()
            timeTaken.text = Utils.getTimeForQuestionStats(question?.getAverageTimeToAnswer().nullSafe().toLong())
            val ques_difficulty_view = lytStats.findViewById<View>(R.id.viewDifficulty)
            if (question?.getQuesDifficulty()?.isNotEmpty().nullSafe()) {
                ques_difficulty_view.visibility = View.VISIBLE
                setDifficultyViewSteps(ques_difficulty_view, question?.getQuesDifficulty().nullSafe())
            } else {
                ques_difficulty_view.visibility = View.GONE
            }
        } else {
            lytStats.visibility = View.GONE
        }
    }

    private fun setDifficultyViewSteps(difficultyView: View, questDifficulty: String) {
        val linDifficultySteps = difficultyView.findViewById<LinearLayout>(R.id.linDifficultySteps)
        val txtDifficultyMessage = difficultyView.findViewById<TextView>(
            R.id.txtDifficultyMessage
        )
        // "E" tints the first step with the easy colour and the rest with the normal colour, and
        // "M" tints the first two with the medium colour. Any other code, including an unknown
        // one, tints every step with the hard colour. With three steps and "M", steps 0 and 1 get
        // the medium colour and step 2 the normal colour.
        if (questDifficulty.equalsIgnoreCase("E")) {
            txtDifficultyMessage.setText(R.string.txtEasy)
            val ctChild = linDifficultySteps.childCount
            for (i in 0 until ctChild) {
                // Each step's background is wrapped through DrawableCompat before setTint is
                // applied to it.
                val wrappedDrawable = DrawableCompat.wrap(
                    linDifficultySteps.getChildAt(i).background
                )
                DrawableCompat.setTint(
                    wrappedDrawable, if (i == 0) ContextCompat.getColor(
                        requireContext(), R.color.colorQuesEasy
                    ) else ContextCompat.getColor(
                        requireContext(), R.color.colorQuesNormal
                    )
                )
            }
        } else if (questDifficulty.equalsIgnoreCase("M")) {
            txtDifficultyMessage.setText(R.string.txtMedium)
            val ctChild = linDifficultySteps.childCount
            for (i in 0 until ctChild) {
                val wrappedDrawable = DrawableCompat.wrap(
                    linDifficultySteps.getChildAt(i).background
                )
                DrawableCompat.setTint(
                    wrappedDrawable, if (i == 0 || i == 1) ContextCompat.getColor(
                        requireContext(), R.color.colorQuesMedium
                    ) else ContextCompat.getColor(
                        requireContext(), R.color.colorQuesNormal
                    )
                )
            }
        } else {
            txtDifficultyMessage.setText(R.string.txtHard)
            val ctChild = linDifficultySteps.childCount
            for (i in 0 until ctChild) {
                val wrappedDrawable = DrawableCompat.wrap(
                    linDifficultySteps.getChildAt(i).background
                )
                DrawableCompat.setTint(
                    wrappedDrawable,
                    ContextCompat.getColor(
                        requireContext(), R.color.colorQuesHard
                    )
                )
            }
        }
    }

    private fun addSingleChoiceAnswers(choiceList: List<Choice>?) {
        // When lytAnswers already has children, row i is reused for choice i, so the number of
        // children must match the number of choices.
        if (choiceList.isNullOrEmpty()) return
        val lytAnswers = view?.findViewById<ViewGroup>(R.id.lytAnswers) ?: return
        val oldView = lytAnswers.childCount > 0
        val numChoice = choiceList.size
        for (i in 0 until numChoice) {
            val choice = choiceList[i]
            val answerContainer = if (oldView) lytAnswers.getChildAt(i) else {
                View.inflate(
                        activity,
                        R.layout.list_item_single_choices, null
                )
            }
            val tv_choice_text =
                answerContainer.findViewById<WebView>(R.id.tv_choice_text)
            val tvExplanationText =
                    answerContainer.findViewById<WebView>(R.id.tvExplanationText)
            val lytStats = answerContainer.findViewById<LinearLayout>(R.id.lytStats)
            val groupExplanation = answerContainer.findViewById<Group>(R.id.group_explanation)
            val clChoiceContainer =
                    answerContainer.findViewById<ConstraintLayout>(R.id.cl_choice_container)
            loadHtmlDataIntoWebView(tv_choice_text, choice.text)
            // Listeners are attached only when the rows are first created, which keeps redraws
            // from stacking extra listeners.
            if (!oldView) {
                clChoiceContainer.setOnClickListener {
                    // The !! throws if the tapped choice has no id.
                    lastCheckedPosition = choice.id!!
                    processChoicesToRevealAnswer(choice, isMultiAnswer)
                    addSingleChoiceAnswers(choiceList)
                }
                // A tap that ends on the HTML text acts like a tap on the row; returning false
                // lets the web view still handle the touch itself.
                tv_choice_text.setOnTouchListener { _, event ->
                    if (event.action == MotionEvent.ACTION_UP) {
                        lastCheckedPosition = choice.id!!
                        processChoicesToRevealAnswer(choice, isMultiAnswer)
                        addAnswers()
                    }
                    false
                }
                lytAnswers.addView(answerContainer, getLayoutMarginParams())
            }
            // Correctness flags are already computed on each pick, but they are painted only after
            // the answer is revealed.
            if (isAnswerShown) {
                clChoiceContainer.isEnabled = false
                tv_choice_text.isEnabled = false
                clChoiceContainer.background = null
                // Selected and correct gets the bordered correct background, selected and wrong
                // gets the incorrect background, and unselected but correct gets the
                // not-selected-correct background. Explanations are shown on the correct rows
                // only, and every other row falls back to the plain radio shape.
                if (choice.isSelected) {  //user selected answer is shown here
                    if (choice.isCorrect) {
                        clChoiceContainer.background = selected_correct
                        showExplanation(groupExplanation, tvExplanationText, lytStats)
                    } else {
                        clChoiceContainer.background = selected_incorrect
                    }
                } else if (choice.isCorrect) {
                    if (choice.isSelected) {
                        clChoiceContainer.background = selected_correct
                    } else {
                        clChoiceContainer.background = not_selected_correct
                    }
                    showExplanation(groupExplanation, tvExplanationText, lytStats)
                } else {
                    clChoiceContainer.background =
                        ContextCompat.getDrawable(
                            requireContext(),
                            R.drawable.shape_radio_button
                        )
                }
            } else {
                // Before reveal, exactly the row whose id equals lastCheckedPosition is
                // highlighted, and every other choice's selection flag is cleared.
                if (choice.id != null && choice.id == lastCheckedPosition) {
                    clChoiceContainer.isSelected = true
                    choice.isSelected = true
                } else {
                    clChoiceContainer.isSelected = false
                    choice.isSelected = false
                }
            }
        }
    }

    private fun addTypeInAnswer() {
        val lytAnswers = view?.findViewById<ViewGroup>(R.id.lytAnswers) ?: return
        // The single type-in row is reused when it exists; otherwise it is inflated.
        val answerContainer = if (lytAnswers.childCount > 0) {
            lytAnswers.getChildAt(0)
        } else {
            View.inflate(
                    requireContext(),
                    R.layout.answer_type_in, null
            )
        }
        editAnswer = answerContainer.findViewById(R.id.editAnswer)
        if ("FILL-BLANK-NUMBER".equalsIgnoreCase(question?.type.nullSafe())) {
            // The numeric fill-blank type gets a number keyboard that allows decimals and a sign.
            editAnswer?.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED
        }

        if (isAnswerShown) {
            editAnswer?.isEnabled = false
            // The comparison trims the right answer and ignores case; for example, an answer "
            // Paris " matches a user entry "paris".
            if (question?.answer?.trim()
                    .equalsIgnoreCase(question?.userAnswerString.nullSafe())
            ) {
                editAnswer?.background = selected_correct
                isAnswerCorrect = true
            } else {
                // A blank entry gets a grey border instead of the incorrect background, and for
                // any mismatch the right answer is displayed below the field.
                if (TextUtils.isEmpty(question?.userAnswerString)) {
                    editAnswer?.setBackgroundResource(R.drawable.edittext_border_grey)
                } else {
                    editAnswer?.background = selected_incorrect
                }
                answerContainer.findViewById<View>(R.id.lytCorrectAnswer).visibility = View.VISIBLE
                answerContainer.findViewById<TextView>(R.id.txtCorrectAnswer).text =
                    question?.answer
            }
            if (!TextUtils.isEmpty(question?.userAnswerString)) {
                editAnswer?.setText(question?.userAnswerString)
            }

            showExplanation(requireView().findViewById<Group>(R.id.groupExplanation),
                    requireView().findViewById<WebView>(R.id.tvExplanationText),
                    requireView().findViewById<LinearLayout>(R.id.lytStats))
        }
        editAnswer?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {}
        })
        // Clearing the container before adding the row back keeps lytAnswers holding exactly one
        // row, even when the row was reused from child 0.
        lytAnswers.removeAllViews()
        lytAnswers.addView(answerContainer)
    }

    private fun addMultiChoiceAnswers(choiceList: List<Choice>?) {
        if (choiceList.isNullOrEmpty()) return
        val lytAnswers = view?.findViewById<ViewGroup>(R.id.lytAnswers) ?: return
        val oldView = lytAnswers.childCount > 0

        val numChoice = choiceList.size
        for (i in 0 until numChoice) {
            val choice = choiceList[i]
            // As with single-choice rows, child i is reused for choice i after the first draw.
            val answerContainer = if (oldView) {
                lytAnswers.getChildAt(i)
            } else {
                View.inflate(
                        activity, R.layout.list_item_multi_choices, null
                )
            }
            val tv_choice_text = answerContainer.findViewById<WebView>(R.id.tv_choice_text)
            val clChoiceContainer =
                    answerContainer.findViewById<ConstraintLayout>(R.id.cl_choice_container)
            val chkBox = answerContainer.findViewById<CheckBox>(R.id.checkBox)
            loadHtmlDataIntoWebView(tv_choice_text, choice.text)
            if (!oldView) {
                tv_choice_text.setOnTouchListener { _, event ->
                    if (event.action == MotionEvent.ACTION_UP) {
                        // The checkbox is looked up through the text view's grandparent; the row
                        // layout must keep that nesting for the lookup to find it.
                        val parent =
                                tv_choice_text.parent.parent as ViewGroup
                        val checkBox =
                            parent.findViewById<CheckBox>(R.id.checkBox)
                        if (checkBox != null) {
                            checkBox.toggle()
                            handleAnswerSelection(clChoiceContainer, checkBox)
                        }
                    }
                    false
                }
                // By the time this listener runs, a checkbox click has already toggled the box, so
                // it only syncs the state; the two other listeners toggle the box themselves
                // first.
                chkBox.setOnClickListener { v ->
                    handleAnswerSelection(clChoiceContainer, v as CheckBox)
                }
                clChoiceContainer.setOnClickListener { v ->
                    val parent = v.parent as ViewGroup
                    val checkBox =
                        parent.findViewById<CheckBox>(R.id.checkBox)
                    checkBox.toggle()
                    handleAnswerSelection(clChoiceContainer, checkBox)
                }
                lytAnswers.addView(
                    answerContainer,
                    getLayoutMarginParams()
                )
            }
            if (isAnswerShown) {
                clChoiceContainer.isEnabled = false
                chkBox.isClickable = false
                tv_choice_text.isEnabled = false
                clChoiceContainer.background = null
                // Every selected row and every correct row shows the shared explanation block, and
                // the backgrounds follow the same mapping as the single-choice rows.
                if (choice.isSelected) {
                    if (choice.isCorrect) {
                        clChoiceContainer.background = selected_correct
                    } else {
                        clChoiceContainer.background = selected_incorrect
                    }
                    showExplanation(requireView().findViewById<Group>(R.id.groupExplanation),
                        requireView().findViewById<WebView>(R.id.tvExplanationText),
                            requireView().findViewById<LinearLayout>(R.id.lytStats))
                } else if (choice.isCorrect) {
                    if (choice.isSelected) {
                        clChoiceContainer.background = selected_correct
                    } else {
                        clChoiceContainer.background = not_selected_correct
                    }
                    showExplanation(
                        requireView().findViewById<Group>(R.id.groupExplanation),
                        requireView().findViewById<WebView>(R.id.tvExplanationText),
                        requireView().findViewById<LinearLayout>(R.id.lytStats)
                    )
                } else {
                    clChoiceContainer.background =
                        ContextCompat.getDrawable(
                            requireContext(),
                            R.drawable.shape_radio_button
                        )
                }
            }
            // The checkbox and the row highlight always mirror choice.isSelected, and the tag
            // records the choice index that handleAnswerSelection reads.
            chkBox.isChecked = choice.isSelected
            chkBox.tag = i
            clChoiceContainer.isSelected = choice.isSelected
        }
    }


    private fun getLayoutMarginParams(): LinearLayout.LayoutParams {
        val childParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // The _8dp dimension is converted to whole pixels and applied to the left, top and right,
        // with no bottom margin.
        val dim8 = resources.getDimension(R.dimen._8dp).toInt()
        childParams.setMargins(dim8, dim8, dim8, 0)
        return childParams
    }

    private fun handleAnswerSelection(constraintLayout: ConstraintLayout, checkBox: CheckBox) {
        constraintLayout.isSelected = checkBox.isChecked
        // The tag set in addMultiChoiceAnswers maps the checkbox back to its choice; for example,
        // tag 2 updates choiceList[2].
        val position = checkBox.tag as Int
        val choice = choiceList?.get(position)
        choice?.isSelected = checkBox.isChecked
        val selectedChoices = getSelectedChoices(choiceList)
        // Each selected choice is run through processChoicesToRevealAnswer again; in multi mode
        // that never clears other selections, and it adds correctness flags for all right ids.
        selectedChoices.forEach {
            processChoicesToRevealAnswer(it, isMultiAnswer)
        }
        addAnswers()
    }

    fun getSelectedChoices(choiceList: List<Choice>?): List<Choice> {
        val result = ArrayList<Choice>()
        // The !! throws when the list is null; selected choices are returned in list order.
        for (choice in choiceList!!) {
            if (choice.isSelected) {
                result.add(choice)
            }
        }
        return result
    }

    private fun showExplanation(groupExplanation: Group,
                               tvExplanationText: WebView, lytStats: LinearLayout) {
        // This needs a non-null question. A null or empty explanation hides the group and its
        // title and text, and the stats are refreshed in both cases.
        if (!TextUtils.isEmpty(question!!.explanation)) {
            groupExplanation.visibility = View.VISIBLE
            manageExplanationUI(true)
            loadHtmlDataIntoWebView(tvExplanationText, question!!.explanation)
        } else {
            manageExplanationUI(false)
            groupExplanation.visibility = View.GONE
        }
        showQuestionStats(lytStats)
    }

    private fun manageExplanationUI(show: Boolean) {
        // Each view is touched only if the current layout contains its id, so layouts without some
        // of these views still work.
        if (requireView().findViewById<View>(R.id.statsDivider)!=null) requireView().findViewById<ImageView>(R.id.statsDivider).visibility =
                if (show) View.VISIBLE else View.GONE
        if (requireView().findViewById<View>(R.id.tv_explanation_title)!=null) requireView().findViewById<AppCompatTextView>(
            R.id.tv_explanation_title).visibility =
                if (show) View.VISIBLE else View.GONE
        if (requireView().findViewById<View>(R.id.tvExplanationText)!=null) requireView().findViewById<MyWebView>(R.id.tvExplanationText).visibility =
                if (show) View.VISIBLE else View.GONE
    }

    private fun showReportDialog() {
        if (activity == null || !isAdded) return
        val reasons = resources.getStringArray(R.array.report_reasons)
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle(R.string.report_question)
        // The buttons are given null listeners here and rewired after the dialog is shown, because
        // AlertDialog.getButton returns the buttons only after show.
        builder.setPositiveButton(R.string.send, null)
        builder.setNegativeButton(R.string.cancel, null)
        val view = View.inflate(activity, R.layout.dialog_report, null)

        val adapter = ArrayAdapter(
                requireContext(),
                R.layout.list_item_index_filter,
                reasons
        )
        view.findViewById<MaterialAutoCompleteTextView>(R.id.acReportQuesReason)
            .setAdapter(adapter)
        // The first reason is preselected, and false keeps the dropdown from filtering or opening
        // on this text change.
        view.findViewById<MaterialAutoCompleteTextView>(R.id.acReportQuesReason)
            .setText(
                reasons[0], false
            )
        builder.setView(view)
        val dialog = builder.create()
        dialog.setOnShowListener { di ->
            val alert = di as AlertDialog
            alert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                // The trimmed notes, the chosen reason text and the question are passed to the
                // host only when it is a ReviewTestActivity; in any case the dialog is then
                // dismissed.
                if (activity is ReviewTestActivity) {
                    (activity as ReviewTestActivity).reportQuestion(
                        view.findViewById<AppCompatEditText>(R.id.editNotes)
                            .text.toString().trim(),
                        view.findViewById<MaterialAutoCompleteTextView>(R.id.acReportQuesReason)
                            .text.toString(),
                        question
                    )
                }
                di.dismiss()
            }
            alert.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener { di.dismiss() }
        }
        dialog.show()
    }

    private fun reportQuestion(reason: String, description: String) {
        val context = requireContext()
        // When the device is offline, a toast is shown and the method returns before showProgress.
        if (!Utils.isOnLine(context)) {
            showToast(getString(R.string.error_msg_no_internet_connection))
            return
        }
        showProgress()
    }

    override fun onPause() {
        super.onPause()
        if (requireView().findViewById<View>(R.id.chronometer) != null) {
            requireView().findViewById<Chronometer>(R.id.chronometer).stop()
            // The elapsed time is saved only while the answer is still hidden, so that onResume
            // can rebuild the chronometer base from it; for example, "03:10" is saved as 190.0.
            if (question != null && !isAnswerShown) {
                question?.timeTaken = getSecondsFromDurationString(
                    requireView().findViewById<Chronometer>(R.id.chronometer).text.toString()
                ).toFloat()
            }
        }
    }

    //Decrypting text
    private fun getDecryptedText(text: String?): String? {
        // Without a question, the text is returned unchanged; only questions whose enct flag is
        // set are decrypted.
        val ques = question ?: return text
        if (ques.enct.nullSafe()) {
            // The key is derived from testId once and cached in secret for later calls.
            if (TextUtils.isEmpty(secret)) {
                secret = EncryptionUtil.getSecret(testId.nullSafe(), 0)
            }
            return EncryptionUtil.decrypt(text.nullSafe(), secret.nullSafe())
        }
        return text
    }

    /**
     * @param value Time in format h:mm:ss / mm:ss
     * @return Seconds in int
     */
    fun getSecondsFromDurationString(value: String): Int {
        val hours: Int
        val minutes: Int
        var seconds = 0
        // Only two or three parts are accepted and any other count returns 0. For example, "45"
        // gives 0, "01:15" gives 75, and "1:02:03" gives 3723. A part that is not a number makes
        // toInt throw NumberFormatException.
        val split = value.split(":").toTypedArray()
        val itemsCount = split.size
        if (itemsCount < 2 || itemsCount > 3) {
            return 0
        }
        if (itemsCount == 2) {
            seconds = split[1].toInt()
            minutes = split[0].toInt()
            hours = 0
        } else if (itemsCount == 3) {
            seconds = split[2].toInt()
            minutes = split[1].toInt()
            hours = split[0].toInt()
        } else {
            minutes = 0
            hours = 0
        }
        return seconds + minutes * 60 + hours * 3600
    }

}
