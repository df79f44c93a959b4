/*
 * Shows a test's sections in a list that can be reordered by dragging, checks that every saved
 * section has a published question, and sends the new order before moving to the next step. In
 * edit mode the list is filled from the host CreateTestActivity's model. New and edited sections
 * arrive through activity results, and edits or deletes also arrive through
 * TestSectionUpdateEvent. The fragment hands listSections to the adapter, changes it in place and
 * then notifies the adapter. A finished drag sets isSectionOrderChanged, which changes the primary
 * button's label and makes the primary click save the order before calling gotoNext.
 */
package study.pedagogy.partner.createtest.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.fragment_create_test_question.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import study.pedagogy.partner.BaseFragment
import study.pedagogy.partner.R
import study.pedagogy.partner.api.ApiResponse
import study.pedagogy.partner.api.ErrorHandler
import study.pedagogy.partner.api.model.CommonResponse
import study.pedagogy.partner.api.model.Course
import study.pedagogy.partner.api.model.Question
import study.pedagogy.partner.api.model.TestSection
import study.pedagogy.partner.api.model.request.UpdateSectionOrder
import study.pedagogy.partner.createtest.AddSectionActivity
import study.pedagogy.partner.createtest.CreateTestActivity
import study.pedagogy.partner.createtest.TestSectionDetailActivity
import study.pedagogy.partner.createtest.adapter.SectionListAdapter
import study.pedagogy.partner.createtest.viewmodel.CreateTestQuestionViewModel
import study.pedagogy.partner.eventbus.TestSectionUpdateEvent
import study.pedagogy.partner.util.ItemTouchHelperCallback
import study.pedagogy.partner.util.Logger
import study.pedagogy.partner.util.OnStartDragListener
import study.pedagogy.partner.util.Utils
import study.pedagogy.partner.util.nullSafe
import study.pedagogy.partner.util.showToast

class CreateTestQuestionFragment : BaseFragment(), View.OnClickListener, OnStartDragListener {

    /**
     * Set by a finished drag and cleared only after the server accepts a new order. It decides the
     * primary button's label and whether a primary click sends the order first.
     */
    private var isSectionOrderChanged = false

    /**
     * Stays null until setupDragNDrop runs, so onStartDrag does nothing before the list is set up.
     */
    private var itemTouchHelper: ItemTouchHelper? = null

    private val course: Course? by lazy {
        arguments?.getParcelable(ARG_COURSE)
    }

    private val isEdit: Boolean by lazy {
        arguments?.getBoolean(ARG_IS_EDIT, false).nullSafe()
    }

    /**
     * Built on first use and kept for the fragment's life, so a re-created view reuses the same
     * adapter over the same listSections.
     */
    private val sectionListAdapter: SectionListAdapter by lazy {
        getAdapter()
    }
    private val createTestQuestionViewModel: CreateTestQuestionViewModel by viewModels()

    /**
     * Owned by the fragment, so it outlives the view. In edit mode, index 0 may hold the blank
     * section that setSectionList adds.
     */
    private val listSections = arrayListOf<TestSection>()

    companion object {
        private const val ARG_COURSE = "course"
        private const val ARG_IS_EDIT = "isEdit"

        // isEdit defaults to false, and then setSectionList leaves the list empty.
        fun getInstance(course: Course?, isEdit: Boolean = false) =
            CreateTestQuestionFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(ARG_COURSE, course)
                    putBoolean(ARG_IS_EDIT, isEdit)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The handler runs on the main thread, so it can change listSections and the adapter
        // directly. It stays registered until onDestroy, so a re-created view still gets updates.
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_create_test_question, null)


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    override fun onResume() {
        super.onResume()
        Logger.v("SectionList", "onResume")
        setPrimaryButtonText()
    }

    /**
     * bindList attaches the adapter first, so the bindList call inside setSectionList takes the
     * refresh branch. The drag callback also needs the adapter to exist.
     */
    private fun init() {
        setBottomBar()
        bindList()
        setSectionList()
        setupDragNDrop()
    }

    private fun setupDragNDrop() {
        val callback: ItemTouchHelper.Callback = ItemTouchHelperCallback(sectionListAdapter)
        itemTouchHelper = ItemTouchHelper(callback)
        itemTouchHelper?.attachToRecyclerView(rvSections)
    }

    private fun setSectionList() {
        // A view re-created on this fragment keeps the sections already listed.
        if (!isEdit || listSections.isNotEmpty()) return
        val activity = activity as CreateTestActivity
        val createTestModel = activity.createTestViewModel.createTestModel
        if (createTestModel != null && createTestModel.sections.nullSafe().isNotEmpty()) {
            // A blank TestSection goes first only when the test status is not "PARTNER_PUBLISH". It
            // has no id, so the question check skips it and the order request drops it. It still
            // takes index 0, so saved sections get orders from 1. For example, [blank, A, B] sends
            // A=1 and B=2.
            if (listSections.isEmpty() && createTestModel.status != "PARTNER_PUBLISH") {
                listSections.add(TestSection())
            }
            createTestModel.sections?.forEach { section ->
                section.apply {
                    totalQues = getSectionQuestionCount(
                        createTestModel.questions.nullSafe(),
                        id.nullSafe()
                    )
                }
            }
            listSections.addAll(createTestModel.sections.nullSafe())
            bindList()
        }
    }

    /**
     * Counts a question only when the sectionId of its first course entry matches and its status
     * is "PUBLISH". For example, questions (s1, PUBLISH), (s1, DRAFT) and (s2, PUBLISH) give s1 a
     * count of 1.
     */
    private fun getSectionQuestionCount(listQuestion: ArrayList<Question>, sectionId: String): Int =
        listQuestion.count { question: Question ->
            question.courses?.get(0)?.sectionId == sectionId && question.status == "PUBLISH"
        }


    /**
     * When the order has changed, the primary click saves it first, and gotoNext then runs from
     * the success branch of updateSectionOrder.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btnSecondary1 -> {
                (activity as CreateTestActivity).gotoBack()
            }

            R.id.btnPrimary -> {
                if (isAllSectionHasQuestion()) {
                    if (isSectionOrderChanged) {
                        updateSectionOrder()
                    } else {
                        (activity as CreateTestActivity).gotoNext()
                    }
                }
            }
        }
    }

    /**
     * Returns false and shows a toast when the list is empty, or when any section with an id has
     * zero questions. Only the first such section is named. Sections without an id pass, so a list
     * holding only the blank section returns true.
     */
    private fun isAllSectionHasQuestion(): Boolean {
        if (listSections.isNotEmpty()) {
            // Saved sections that have no question yet
            val listSectionsWithoutQuestion = listSections.filter { testSection: TestSection ->
                !TextUtils.isEmpty(testSection.id) && testSection.totalQues.nullSafe() == 0
            }
            if (listSectionsWithoutQuestion.isNotEmpty()) {
                showToast(
                    getString(
                        R.string.error_msg_add_question,
                        listSectionsWithoutQuestion[0].name
                    )
                )
                return false
            }
        } else {
            showToast(getString(R.string.error_msg_add_section))
            return false
        }
        return true
    }


    /**
     * The first callback opens AddSectionActivity for a result, passing the test id from the host
     * activity's model. The second opens the detail screen with the course id, the course name and
     * the tapped section. The fragment is passed as the drag listener.
     */
    private fun getAdapter(): SectionListAdapter {
        return SectionListAdapter(listSections, {
            val createTestModel = (activity as CreateTestActivity).createTestViewModel.createTestModel
            AddSectionActivity.startActivityForResult(this, createTestModel?.id)
        }, { testSection ->
            TestSectionDetailActivity.start(
                this, course?.id.nullSafe(), course?.courseName.nullSafe(), testSection
            )
        }, this)
    }


    /**
     * Called through the listener passed to the adapter. A null holder is ignored.
     */
    override fun onStartDrag(viewHolder: RecyclerView.ViewHolder?) {
        viewHolder?.let {
            itemTouchHelper?.startDrag(it)
        }
    }

    /**
     * Only marks the order as changed and updates the label. Nothing is sent until the primary
     * button is pressed.
     */
    override fun onItemDragComplete(fromPosition: Int, toPosition: Int) {
        isSectionOrderChanged = true
        setPrimaryButtonText()
        Logger.v(
            "SectionList",
            "onItemDragComplete() fromPosition : $fromPosition , toPosition: $toPosition"
        )
    }

    /**
     * Changes the label only while the order is unsaved. The type check also skips the change when
     * the fragment has no CreateTestActivity host.
     */
    private fun setPrimaryButtonText() {
        if (isSectionOrderChanged && activity is CreateTestActivity) {
            (activity as CreateTestActivity).setPrimaryButtonText(getString(R.string.btnSaveNNext))
        }
    }

    /**
     * The first call attaches the adapter and later calls redraw the whole list.
     */
    private fun bindList() {
        if (rvSections.adapter == null) rvSections.adapter = sectionListAdapter
        else sectionListAdapter.notifyDataSetChanged()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results change nothing.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            // The returned section is appended through the adapter, and the list then scrolls to
            // its last row. With 4 items it scrolls to position 3. The scroll runs even when the
            // intent has no section.
            100 -> {
                data?.let { intent ->
                    intent.getParcelableExtra<TestSection>("sectionObj")?.let { testSection: TestSection ->
                        sectionListAdapter.addTestSection(testSection)
                    }
                    rvSections.smoothScrollToPosition(sectionListAdapter.itemCount - 1)
                }
            }

            // An edited section replaces the entry with the same id in place. A section whose id
            // is not in the list is ignored.
            103 -> {
                data?.let { intent ->
                    intent.getParcelableExtra<TestSection>("sectionObj")
                        ?.let { testSection ->
                            val indexForItem =
                                listSections.indexOfFirst { section -> section.id == testSection.id }
                            if (indexForItem != -1) {
                                listSections[indexForItem] = testSection
                                sectionListAdapter.notifyItemChanged(indexForItem)
                            }
                        }
                }
            }
        }
    }

    @Suppress("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTestSectionUpdate(testSectionUpdateEvent: TestSectionUpdateEvent) {
        // The subscription lasts until onDestroy, so an event can arrive after the fragment is
        // detached. This check drops such events.
        if (!this.isAdded) return
        testSectionUpdateEvent.testSection?.let { testSection ->
            val indexForItem = listSections.indexOfFirst { section -> section.id == testSection.id }
            // A delete goes through the adapter. An update copies only the listed fields onto the
            // existing object, so its id, its question count and its position stay as they were.
            if (indexForItem == -1) return else if (testSectionUpdateEvent.isDelete) {
                sectionListAdapter.removeItemAt(indexForItem)
            } else {
                listSections[indexForItem].apply {
                    name = testSection.name
                    right = testSection.right
                    wrong = testSection.wrong
                    partial = testSection.partial
                    unAnswered = testSection.unAnswered
                    allowedQuestions = testSection.allowedQuestions
                    hasAllowedQuestions = testSection.hasAllowedQuestions
                    instruction = testSection.instruction
                    instructionDelta = testSection.instructionDelta
                    sectionListAdapter.notifyItemChanged(indexForItem)
                }
            }
        }
    }

    /**
     * Each entry's order is its index in listSections, taken before the entries without an id are
     * dropped. The response is observed with the fragment as lifecycle owner.
     */
    private fun updateSectionOrder() {
        // Without a connection no request is made, and the order stays marked as unsaved.
        if (!Utils.isOnLine(requireContext())) {
            showToast(getString(R.string.error_msg_no_internet_connection))
            return
        }
        createTestQuestionViewModel.updateSectionOrder(
            listSections
                .mapIndexed { index, section -> UpdateSectionOrder(section.id, index) }
                .filter { updateSectionOrder -> updateSectionOrder.id.nullSafe().isNotEmpty() }
        )
            .observe(this) { result ->
                result?.let {
                    when (result) {
                        is ApiResponse.Loading -> showProgress()
                        is ApiResponse.Success -> {
                            hideProgress()
                            (result.data as CommonResponse).let {
                                // The flag is cleared only when isSuccess accepts the response.
                                // The question check runs again before moving on, and if it fails
                                // a toast is shown.
                                if (isSuccess(it)) {
                                    isSectionOrderChanged = false
                                    if (isAllSectionHasQuestion()) {
                                        (activity as CreateTestActivity).gotoNext()
                                    }
                                }
                            }
                        }

                        is ApiResponse.Error -> {
                            // On error the order stays marked as unsaved, so the next primary
                            // click sends it again.
                            hideProgress()
                            showToast(ErrorHandler.getErrorMessage(requireContext(), result.exception))
                        }
                    }
                }
            }
    }


    private fun setBottomBar() {
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onCreate, so events stop only when the fragment itself
        // is destroyed.
        EventBus.getDefault().unregister(this)
    }
}
