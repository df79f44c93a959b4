/*
 * Lets the user create a new section for a test, or edit or delete an existing one, depending on
 * the intent extras set by the two companion launchers. onCreate calls init, which sets up the
 * toolbar and the bottom bar, builds the four marking-rule sentences and, when editing, fills the
 * fields from the passed section. Save validates the fields, builds an AddSectionReq from the
 * trimmed inputs and observes the LiveData of ApiResponse states that the view model returns.
 * Delete first asks for confirmation, then calls the view model the same way. On success both
 * paths set RESULT_OK with "sectionObj" and close the screen; edits and deletes also post a
 * TestSectionUpdateEvent on EventBus.
 */
package study.pedagogy.partner.createtest

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.StyleSpan
import android.view.View
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import kotlinx.android.synthetic.main.activity_add_section.*
import org.greenrobot.eventbus.EventBus
import study.pedagogy.partner.BaseActivity
import study.pedagogy.partner.R
import study.pedagogy.partner.api.ApiResponse
import study.pedagogy.partner.api.ErrorHandler
import study.pedagogy.partner.api.model.AddTestSectionRes
import study.pedagogy.partner.api.model.CommonResponse
import study.pedagogy.partner.api.model.TestSection
import study.pedagogy.partner.api.model.request.AddSectionReq
import study.pedagogy.partner.createtest.viewmodel.AddSectionViewModel
import study.pedagogy.partner.eventbus.TestSectionUpdateEvent
import study.pedagogy.partner.util.CommonDialogs
import study.pedagogy.partner.util.Utils
import study.pedagogy.partner.util.gone
import study.pedagogy.partner.util.getTrimText
import study.pedagogy.partner.util.isEmpty
import study.pedagogy.partner.util.isNotEmpty
import study.pedagogy.partner.util.nullSafe
import study.pedagogy.partner.util.showToast
import study.pedagogy.partner.util.toIntOrDefaultValue
import study.pedagogy.partner.util.trailZeros
import study.pedagogy.partner.util.visible

class AddSectionActivity : BaseActivity() {

    /**
     * Scoped to this activity by viewModels(); both the save call and the delete call go through
     * it.
     */
    private val addSectionViewModel: AddSectionViewModel by viewModels()

    /**
     * The extras are read lazily on first use, after the intent is set. "testId" is only put by
     * the fragment launcher; "sectionObj", "testStatus" and "isEdit" only by the activity
     * launcher.
     */
    private val testId: String? by lazy { intent?.getStringExtra("testId") }
    private val testSection: TestSection? by lazy { intent?.getParcelableExtra<TestSection>("sectionObj") }
    private val testStatus: String by lazy {
        intent?.getStringExtra("testStatus").nullSafe()
    }
    /**
     * Stays false when the fragment launcher is used, because that launcher never puts "isEdit"
     * and getBooleanExtra then returns its default of false.
     */
    private val isEdit: Boolean by lazy {
        intent?.getBooleanExtra("isEdit", false).nullSafe()
    }

    /**
     * checkValidation applies both bounds to the trimmed name; the max is also shown as the input
     * counter limit.
     */
    private val minLengthOfSectionName: Int = 2
    private val maxLengthOfSectionName: Int = 30

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_section)
        init()
    }

    private fun init() {
        setupToolbar(
            getString(if (isEdit) R.string.txt_edit_section else R.string.txt_add_section),
            getString(R.string.createTestStep2)
        )

        // The counter only displays the limit; the length check in checkValidation is what rejects
        // a name that is too long.
        tiSectionName.setCounterMaxLength(maxLengthOfSectionName)

        setBottomBar()
        setSpanIntoText()
        setSectionInformation()
    }

    /**
     * With the default empty subTopHeader, txtSubTopHeader is left in whatever visibility the
     * layout gives it.
     */
    private fun setupToolbar(titleMain: String, subTopHeader: String = "") {
        txtMainHeader.text = titleMain

        if (subTopHeader.isNotEmpty()) {
            txtSubTopHeader.text = subTopHeader
            txtSubTopHeader.visible()
        }

        // Deleting is only offered for sections of tests that are not yet published
        if (isEdit && testStatus != "PARTNER_PUBLISH") {
            imgRight.visible()
            imgRight.setImageResource(R.drawable.ic_delete)
        } else {
            imgRight.gone()
        }

        // imgRight gets the listener even when it is gone; a view that is gone receives no taps,
        // so add mode never reaches the delete branch.
        imgRight.setOnClickListener(this)
        imgLeft.setOnClickListener(this)
    }

    private fun setBottomBar() {
        btnPrimary.text = getString(R.string.btn_save)
        btnSecondary.text = getString(R.string.btn_cancel)
        btnSecondary.visible()

        btnPrimary.setOnClickListener(this)
        btnSecondary.setOnClickListener(this)
    }

    /**
     * Each of the four labels reads part1, then a bold " part2", then " part3". The span start is
     * read as the current length before append runs, and the end is the length after append, so
     * the bold range covers exactly the appended text, leading space included. For example, a
     * 5-char part1 and an 8-char " Correct" give the range [5, 13).
     */
    private fun setSpanIntoText() {
        val strEveryPart1 = getString(R.string.strEveryPart1)
        val strWillGetPart3 = getString(R.string.strWillGetPart3)

        //Correct answered case
        val strBuilder = SpannableStringBuilder()
        strBuilder.append(strEveryPart1)
        // Because the span is INCLUSIVE_EXCLUSIVE, text appended at its end is not bold, so the
        // trailing " part3" stays plain.
        strBuilder.setSpan(
            StyleSpan(Typeface.BOLD),
            strBuilder.length,
            strBuilder.append(" " + getString(R.string.strCorrectAnswerPart2)).length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        strBuilder.append(" $strWillGetPart3")

        // SpannedString takes an immutable copy of the builder's text and spans for the view.
        txtCorrectAns.text = SpannedString(strBuilder)

        //Incorrect answered case
        val strIncorrectBuilder = SpannableStringBuilder()
        strIncorrectBuilder.append(strEveryPart1)
        strIncorrectBuilder.setSpan(
            StyleSpan(Typeface.BOLD),
            strIncorrectBuilder.length,
            strIncorrectBuilder.append(" " + getString(R.string.strIncorrectAnswerPart2)).length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        strIncorrectBuilder.append(" $strWillGetPart3")

        txtIncorrectAns.text = SpannedString(strIncorrectBuilder)

        //Partially correct answered case
        val strPartiallyCorrectBuilder = SpannableStringBuilder()
        strPartiallyCorrectBuilder.append(strEveryPart1)
        strPartiallyCorrectBuilder.setSpan(
            StyleSpan(Typeface.BOLD),
            strPartiallyCorrectBuilder.length,
            strPartiallyCorrectBuilder.append(" " + getString(R.string.strPartiallyCorrectAnswePart2))
                .length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        strPartiallyCorrectBuilder.append(" $strWillGetPart3")

        txtPartiallyCorrectAns.text = SpannedString(strPartiallyCorrectBuilder)

        //Other case like not attempted
        val strOtherCaseBuilder = SpannableStringBuilder()
        strOtherCaseBuilder.append(strEveryPart1)
        strOtherCaseBuilder.setSpan(
            StyleSpan(Typeface.BOLD),
            strOtherCaseBuilder.length,
            strOtherCaseBuilder.append(" " + getString(R.string.strOtherCasePart2)).length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        strOtherCaseBuilder.append(" $strWillGetPart3")

        txtOtherCase.text = SpannedString(strOtherCaseBuilder)
    }

    /**
     * Fields are filled only when editing with a non-null section; in add mode they stay empty.
     * Marks pass through trailZeros before display.
     */
    private fun setSectionInformation() {
        if (isEdit && testSection != null) {
            edtSectionName.setText(testSection?.name)
            edtCorrectMarks.setText(trailZeros(testSection?.right.nullSafe()))
            edtIncorrectMarks.setText(trailZeros(testSection?.wrong.nullSafe()))
            edtPartiallyCorrect.setText(trailZeros(testSection?.partial.nullSafe()))
            edtOther.setText(trailZeros(testSection?.unAnswered.nullSafe()))
            edtSectionInstruction.setText(testSection?.instruction)
            // Allowed questions is filled only when the section has that option. Otherwise the
            // field stays empty, and getAddEditSectionReq then leaves allowedQuestions unset.
            if (testSection?.hasAllowedQuestions.nullSafe()){
                edtAllowedQuestions.setText(testSection?.allowedQuestions.nullSafe().toString())
            }
        }
    }

    /**
     * Checks run in order, and the first one that fails shows a toast, focuses its field and
     * returns false. Marks are only checked for emptiness, not parsed. Instruction and allowed
     * questions are optional.
     */
    private fun checkValidation(): Boolean {
        when {
            edtSectionName.isEmpty() -> {
                showToast("Please enter section name")
                edtSectionName.requestFocus()
                return false
            }

            // The length is measured after trimming, so a name "A" (length 1) fails and "  AB  "
            // (length 2) passes.
            edtSectionName.getTrimText().length < minLengthOfSectionName || edtSectionName.getTrimText().length > maxLengthOfSectionName -> {
                showToast(
                    "Section name must be in $minLengthOfSectionName to " +
                            "$maxLengthOfSectionName characters long"
                )
                edtSectionName.requestFocus()
                return false
            }

            edtCorrectMarks.isEmpty() -> {
                showToast("Please enter correct marks")
                edtCorrectMarks.requestFocus()
                return false
            }

            edtIncorrectMarks.isEmpty() -> {
                showToast("Please enter incorrect marks")
                edtIncorrectMarks.requestFocus()
                return false
            }

            edtPartiallyCorrect.isEmpty() -> {
                showToast("Please enter partially correct marks")
                edtPartiallyCorrect.requestFocus()
                return false
            }

            edtOther.isEmpty() -> {
                showToast("Please enter other case marks")
                edtOther.requestFocus()
                return false
            }
        }
        return true
    }

    /**
     * Back and Cancel close the screen without calling setResult, so the caller gets
     * RESULT_CANCELED.
     */
    override fun onClick(v: View?) {
        super.onClick(v)

        when (v?.id) {
            R.id.imgLeft, R.id.btnSecondary -> {
                onBackPressed()
            }

            R.id.imgRight -> {
                // The delete request is sent only from the dialog's positive button.
                CommonDialogs.showTwoButtonAlertDialog(
                    this,
                    message = getString(R.string.msg_are_sure_want_to_delete),
                    positiveBtnClick = { _, _ ->
                        deleteSection()
                    })
            }

            R.id.btnPrimary -> {
                // No request is made unless every required field passes validation.
                if (checkValidation()) addSection()
            }
        }
    }

    /**
     * Returns early with a toast when offline. Otherwise each call observes a fresh LiveData with
     * this activity as lifecycle owner: Loading shows progress, and both Success and Error hide
     * it.
     */
    private fun addSection() {
        if (!Utils.isOnLine(this)) {
            showToast(getString(R.string.error_msg_no_internet_connection))
            return
        }

        addSectionViewModel.addOrEditSection(getAddEditSectionReq(), isEdit)
            .observe(this, Observer {
                it?.let { response ->
                    when (response) {
                        is ApiResponse.Loading -> {
                            showProgress()
                        }
                        is ApiResponse.Success -> {
                            hideProgress()
                            val res = response.data as AddTestSectionRes
                            // When isSuccess rejects the response, nothing more happens here and
                            // the screen stays open with the user's input.
                            if (isSuccess(res)) {
                                showToast(res.responseMessage)
                                val returnIntent = Intent()
                                // The result carries the section from the server response, not the
                                // section that was passed in.
                                returnIntent.putExtra("sectionObj", res.testSection)

                                // Only edits post the event; a new section reaches the caller
                                // through the activity result alone.
                                if (isEdit)
                                    EventBus.getDefault().post(
                                        TestSectionUpdateEvent(res.testSection)
                                    )
                                // setResult has to run before the screen closes so that the caller
                                // receives RESULT_OK and the extras.
                                setResult(Activity.RESULT_OK, returnIntent)
                                onBackPressed()
                            }
                        }
                        is ApiResponse.Error -> {
                            hideProgress()
                            showToast(
                                ErrorHandler.getErrorMessage(this, response.exception)
                            )
                        }
                    }
                }
            })
    }

    private fun deleteSection() {
        if (!Utils.isOnLine(this)) {
            showToast(getString(R.string.error_msg_no_internet_connection))
            return
        }

        // Sends the passed section's id through nullSafe. In delete mode the activity launcher
        // always supplies a section.
        addSectionViewModel.deleteSection(testSection?.id.nullSafe())
            .observe(this, Observer {
                it?.let {
                    when (it) {
                        is ApiResponse.Loading -> {
                            showProgress()
                        }
                        is ApiResponse.Success -> {
                            hideProgress()
                            val res = it.data as CommonResponse
                            if (isSuccess(res)) {
                                showToast(res.responseMessage)

                                val returnIntent = Intent()
                                // The delete response is a CommonResponse with no section in it,
                                // so the local section is returned. "isDelete" lets the caller
                                // tell a deletion apart from an edit, and the event carries the
                                // same flag.
                                returnIntent.putExtra("sectionObj", testSection)
                                returnIntent.putExtra("isDelete", true)
                                EventBus.getDefault().post(
                                    TestSectionUpdateEvent(testSection, true)
                                )

                                setResult(Activity.RESULT_OK, returnIntent)
                                onBackPressed()
                            }
                        }

                        is ApiResponse.Error -> {
                            hideProgress()
                            showToast(
                                ErrorHandler.getErrorMessage(this, it.exception)
                            )
                        }
                    }
                }
            })
    }

    /**
     * In edit mode the request takes its test id from the section, and both id and sectionId are
     * set to the section's id. In add mode only the "testId" extra is used. All four marks are
     * sent as trimmed strings.
     */
    private fun getAddEditSectionReq(): AddSectionReq {
        val req: AddSectionReq =
            if (isEdit)
                AddSectionReq(
                    testSection?.testId.nullSafe(),
                    id = testSection?.id,
                    sectionId = testSection?.id
                )
            else
                AddSectionReq(testId.nullSafe())
        req.sectionName = edtSectionName.getTrimText()
        req.right = edtCorrectMarks.getTrimText()
        req.wrong = edtIncorrectMarks.getTrimText()
        req.partial = edtPartiallyCorrect.getTrimText()
        req.unAnswered = edtOther.getTrimText()
        // Instruction is set only when it is non-blank after trimming, so a blank field leaves it
        // unset in the request.
        if (edtSectionInstruction.getTrimText().isNotEmpty()) {
            req.instruction = edtSectionInstruction.getTrimText()
        }

        // The allowed-questions text is converted with toIntOrDefaultValue, which turns
        // non-numeric text into that helper's default instead of failing.
        if (edtAllowedQuestions.isNotEmpty()) {
            req.allowedQuestions = edtAllowedQuestions.getTrimText().toIntOrDefaultValue()
        }
        return req
    }

    companion object {
        /**
         * Add mode: only "testId" is passed, and the fragment receives the result under request
         * code 100.
         */
        fun startActivityForResult(
            fragment: Fragment,
            testId: String?
        ) {
            val intent = Intent(fragment.requireContext(), AddSectionActivity::class.java)
            intent.putExtra("testId", testId)
            fragment.startActivityForResult(intent, 100)
        }

        /**
         * Edit and delete mode: the caller activity receives the result under request code 101.
         * isEdit defaults to true, and a false value would open an empty add form with no testId.
         */
        fun startActivityForResult(
            activity: Activity,
            testSection: TestSection,
            testStatus: String,
            isEdit: Boolean = true
        ) {
            val intent = Intent(activity, AddSectionActivity::class.java)
            intent.putExtra("sectionObj", testSection)
            intent.putExtra("testStatus", testStatus)
            intent.putExtra("isEdit", isEdit)
            activity.startActivityForResult(intent, 101)
        }
    }
}
