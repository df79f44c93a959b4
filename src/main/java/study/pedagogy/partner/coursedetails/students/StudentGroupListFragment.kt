/*
 * Shows a course's student groups in a list and lets the user search, create, edit and delete
 * them, reloading the list from the server each time the fragment resumes. newInstance stores
 * courseId and courseName in the arguments, and onActivityCreated reads them and registers the
 * back handler and the create button. Each fetch goes through StudentGroupViewModel, whose
 * observed ApiResponse states drive the loading view, refill listGroup and rebuild the adapter
 * through setValues. The search listeners share listGroup with the adapter and restore it from the
 * last groupListModel, so they depend on a successful fetch having set that model first.
 */
package study.pedagogy.partner.coursedetails.students

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.viewModels
import kotlinx.android.synthetic.main.fragment_student_group_list.*
import study.pedagogy.partner.BaseFragment
import study.pedagogy.partner.R
import study.pedagogy.partner.analytics.AnalyticsUtil
import study.pedagogy.partner.api.ApiResponse
import study.pedagogy.partner.api.ErrorHandler
import study.pedagogy.partner.api.model.CommonResponse
import study.pedagogy.partner.api.model.Group
import study.pedagogy.partner.api.model.GroupListRes
import study.pedagogy.partner.coursedetails.coursecontent.adapter.StudentGroupListAdapter
import study.pedagogy.partner.coursedetails.studentgroups.CreateGroupActivity
import study.pedagogy.partner.coursedetails.studentgroups.viewmodel.StudentGroupViewModel
import study.pedagogy.partner.response.Content
import study.pedagogy.partner.util.ANALYTICS_STUDENT_GROUP
import study.pedagogy.partner.util.CommonDialogs
import study.pedagogy.partner.util.Utils
import study.pedagogy.partner.util.nullSafe
import study.pedagogy.partner.util.showToast

class StudentGroupListFragment : BaseFragment() {
    private val studentGroupViewModel: StudentGroupViewModel by viewModels()
    /**
     * The same list object is handed to the adapter, so it is cleared and refilled in place rather
     * than replaced.
     */
    private val listGroup = arrayListOf<Group>()
    private lateinit var studentGroupListAdapter: StudentGroupListAdapter
    /**
     * Holds the last successful server response; the search and close listeners copy the full list
     * back from it.
     */
    private lateinit var groupListModel: GroupListRes
    private var courseId = ""
    private var courseName = ""
    private var searchString = ""
    /**
     * Set to the adapter position of a group just before its deletion is requested.
     */
    private var deletedPos = 0
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Arguments must be read before init or any fetch, since courseId is needed both by the
        // request and by CreateGroupActivity.
        handleIntentExtras()
        init()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_student_group_list, container, false)
    }

    private fun handleIntentExtras() {
        arguments?.let {
            // Both keys must be present, as newInstance puts them; a missing key yields null and
            // the cast to String then throws.
            courseId = it.getString("courseId") as String
            courseName = it.getString("courseName") as String
        }
    }

    override fun onResume() {
        super.onResume()
        // Fetching on every resume refreshes the list after returning from CreateGroupActivity,
        // where groups are created or edited.
        getGroupListAndDisplay()
    }


    private fun getGroupListAndDisplay() {
        // When offline, only a toast is shown and the list on screen stays as it was.
        if (!Utils.isOnLine(requireContext())) {
            showToast(getString(R.string.error_msg_no_internet_connection))
            return
        }

        // Observing with viewLifecycleOwner ties the observer to the view, so updates stop once
        // the view is destroyed.
        studentGroupViewModel.getStudentGroupList(courseId).observe(viewLifecycleOwner) { response ->
            response?.let {
                when (it) {
                    is ApiResponse.Loading -> {
                        loadingView.showProgress(true)
                    }
                    is ApiResponse.Success -> {
                        loadingView.hideProgress()
                        // Assigned before setValues runs, so the search listeners that setValues
                        // installs can read groupListModel.
                        groupListModel = it.data as GroupListRes
                        if (isSuccess(groupListModel)) {
                            // The list is refilled only when isSuccess accepts the response;
                            // otherwise the previous contents remain.
                            listGroup.clear()
                            listGroup.addAll(groupListModel.listGroup.nullSafe())
                            setValues()
                            AnalyticsUtil.logEvent(ANALYTICS_STUDENT_GROUP)
                        }
                    }
                    is ApiResponse.Error -> {
                        loadingView.hideProgress()
                        val errorMessage = ErrorHandler.getErrorMessage(
                            requireContext(),
                            it.exception
                        )
                        showToast(errorMessage)
                    }
                }
            }
        }
    }

    /**
     * On success the whole list is fetched again instead of removing the row locally, so the
     * display matches the server.
     */
    fun deleteGroup(groupid: String) {
        if (!Utils.isOnLine(requireContext())) {
            showToast(getString(R.string.error_msg_no_internet_connection))
            return
        }
        studentGroupViewModel.deleteGroup(groupid).observe(viewLifecycleOwner) { response ->
            response?.let {
                when (it) {
                    is ApiResponse.Loading -> {
                        loadingView.showProgress(true)
                    }
                    is ApiResponse.Success -> {
                        loadingView.hideProgress()
                        val groupDeleteModel = it.data as CommonResponse
                        if (isSuccess(groupDeleteModel)) {
                            getGroupListAndDisplay()
                        }
                    }
                    is ApiResponse.Error -> {
                        loadingView.hideProgress()
                        val errorMessage = ErrorHandler.getErrorMessage(
                            requireContext(),
                            it.exception
                        )
                        showToast(errorMessage)
                    }
                }
            }
        }
    }
    /**
     * While the search view is expanded, back only clears the query and collapses it. Once it is
     * collapsed, the callback disables itself before calling the activity's onBackPressed, because
     * an enabled callback would receive that same press again and the screen would never close.
     */
    private val backPressCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (searchView.isIconified) {
                isEnabled = false
                requireActivity().onBackPressed()
            } else {
                searchView.setQuery("", false)
                searchView.isIconified = true
            }
        }
    }

    private fun init() {
        // Registered with viewLifecycleOwner so the callback is removed when the view is
        // destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backPressCallback)
        observerViewModel()
        clickEvents()
    }

    private fun clickEvents() {
        btnCreateGroup.setOnClickListener {
            CreateGroupActivity.start(requireActivity(), courseName, courseId,isCreateMode = true)
        }
    }

    /**
     * Runs after each successful fetch, reinstalling the search listeners and building a new
     * adapter. The app bar holding the search view is hidden when there are no groups; for
     * example, zero groups gives GONE and three gives VISIBLE.
     */
    private fun setValues() {
        setSearchViewEvent()
        if (listGroup.size == 0) appBarLayout.visibility = View.GONE
        else appBarLayout.visibility = View.VISIBLE
        // The remove action asks for confirmation first; only the positive button stores the
        // position and sends the delete.
        studentGroupListAdapter =
            StudentGroupListAdapter(requireContext(), listGroup, 10,
                onCreateGroupClicked = {
                        CreateGroupActivity.start(requireActivity(), courseName, courseId,isCreateMode = true)
                },
                onPopupMenuItemRemoveClick = { group, pos ->
                    CommonDialogs.showTwoButtonAlertDialog(requireContext(),
                        getString(R.string.msg_are_sure_want_to_group),
                        positiveBtnClick = { _, _ ->
                            setDeletedPos(pos)
                            deleteGroup(group.groupid.toString())
                        }
                    )
                },
                onPopupMenuItemEditClick = { group ->
                    CreateGroupActivity.start(requireActivity(), courseName, courseId, group)
                }
            )
        rvStudentGroup.adapter = studentGroupListAdapter
        // A new list arriving while a query is shown would display unfiltered rows under that
        // query, so the search is cleared and collapsed to match.
        if (!searchView.isIconified) {
            searchView.setQuery("", false)
            searchView.isIconified = true
        }
    }

    private fun setSearchViewEvent() {
        searchView.setOnQueryTextFocusChangeListener { _, _ ->
        }
        // Returning false lets SearchView finish its normal close after the full list has been
        // restored.
        searchView.setOnCloseListener {
            searchView.setBackgroundResource(R.drawable.trans_view)
            listGroup.clear()
            listGroup.addAll(groupListModel.listGroup.nullSafe())
            studentGroupListAdapter.setStudentGroupList(listGroup)
            false
        }
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            // An empty query, for example after deleting the last typed character, restores every
            // group from groupListModel. Any other text is passed to the adapter's filter.
            override fun onQueryTextChange(newText: String): Boolean {
                setSearchString(newText)
                if (TextUtils.isEmpty(getSearchString()))  {
                    listGroup.clear()
                    listGroup.addAll(groupListModel.listGroup.nullSafe())
                    studentGroupListAdapter.setStudentGroupList(listGroup)
                }
                else studentGroupListAdapter.getFilter().filter(getSearchString())
                // Returning false leaves SearchView's default handling in place.
                return false
            }
        })
    }

    fun setSearchViewVisibility(visibility: Int) {
        searchView.visibility = visibility
    }

    private fun handleCourseItemClick(testContent: Content) {

    }

    private fun observerViewModel() {

    }

    fun setSearchString(searchString: String) {
        this.searchString = searchString
    }

    fun getSearchString(): String {
        return searchString
    }

    fun setDeletedPos(deletedPos: Int) {
        this.deletedPos = deletedPos
    }

    fun getDeletedPos(): Int {
        return this.deletedPos
    }

    companion object {
        /**
         * Builds the fragment with the two argument keys that handleIntentExtras reads back.
         */
        fun newInstance(courseId: String, courseName: String): StudentGroupListFragment {
            val listFragment = StudentGroupListFragment()
            val bundle = Bundle()
            bundle.putString("courseId", courseId)
            bundle.putString("courseName", courseName)
            listFragment.arguments = bundle
            return listFragment
        }
    }
}
