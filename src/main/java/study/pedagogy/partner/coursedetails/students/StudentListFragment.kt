/*
 * Shows a course's students in a list that can be re-sorted with a radio group and filtered with a
 * search view. newInstance stores the course id and name in the arguments, and onActivityCreated
 * reads them and wires up the listeners. Each onResume fetches the students through
 * StudentListViewModel, and each successful response is stored in studentListModel. The fragment
 * then sorts it into listContent and builds a fresh StudentAdapter over that same list. Radio
 * changes and clearing the search refill listContent in place from studentListModel, and a back
 * press collapses an open search before leaving.
 */
package study.pedagogy.partner.coursedetails.students

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import study.pedagogy.partner.BaseFragment
import study.pedagogy.partner.R
import study.pedagogy.partner.api.ApiResponse
import study.pedagogy.partner.api.ErrorHandler
import study.pedagogy.partner.api.model.StudentData
import study.pedagogy.partner.api.model.StudentListRes
import study.pedagogy.partner.coursedetails.students.adapter.StudentAdapter
import study.pedagogy.partner.coursedetails.students.viewmodel.StudentListViewModel
import study.pedagogy.partner.coursedetails.tests.StudentTestDetailActivity
import study.pedagogy.partner.response.Content
import study.pedagogy.partner.util.Logger
import study.pedagogy.partner.util.getClassName
import study.pedagogy.partner.util.nullSafe

class StudentListFragment : BaseFragment(), RadioGroup.OnCheckedChangeListener{

    private val studentListViewModel: StudentListViewModel by viewModels()
    private lateinit var studentAdapter: StudentAdapter
    /**
     * This is the one list handed to every StudentAdapter, so it is always cleared and refilled
     * rather than replaced.
     */
    private val listContent = ArrayList<StudentData>()
    private lateinit var  studentListModel : StudentListRes
    private var courseId = ""
    private var courseName = ""
    var searchString = ""

    private fun handleCourseItemClick(testContent: Content) {

    }

    /**
     * Arguments are read before init, and both run before onResume, so getStudent always has the
     * course id. The view exists by now, which requireView in init needs.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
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
    ): View? {
        return inflater.inflate(R.layout.fragment_student_list, container, false)

    }


    private fun handleIntentExtras() {
        arguments?.let {
            // newInstance always puts both keys, so the non-null casts hold for fragments created
            // through it.
            courseId = it.getString("courseId") as String
            courseName = it.getString("courseName") as String
        }
    }



    override fun onResume() {
        super.onResume()
        getStudent()
    }

    private fun getStudent()
    {
        // This runs on every onResume, so the list is fetched again each time the fragment comes
        // back to the foreground. The observer is bound to the fragment's view.
        studentListViewModel.studentList(courseId).observe(viewLifecycleOwner) {
            it?.let { resource ->
                when (resource) {
                    is ApiResponse.Loading -> {
                        showProgress()
                    }
                    is ApiResponse.Success -> {
                        hideProgress()
                        // studentListModel is lateinit and is first set here. A radio change or a
                        // search before the first success is ignored.
                        studentListModel = resource.data as StudentListRes
                            sortBySelection()
                            setValues()
                    }
                    is ApiResponse.Error -> {
                        hideProgress()
                        val error = ErrorHandler.getErrorMessage(requireActivity(), resource.exception)
                        Logger.v(
                            getClassName(),
                            "Fail API call: $error"
                        )

                    }
                }
            }
        }
    }

    /**
     * Maps the checked radio button to a descending sort key, for example practice counts 3, 7, 5
     * under rbSelf become 7, 5, 3. With nothing checked, checkedRadioButtonId is -1, so the else
     * branch sorts by created date, newest first.
     */
    private fun sortBySelection() {
        listContent.clear()
        when (requireView().findViewById<RadioGroup>(R.id.rgStudent).checkedRadioButtonId) {
            R.id.rbTest -> {
                listContent.addAll(studentListModel.studentData?.sortedByDescending { it.customCount }
                        .nullSafe())
            }
            R.id.rbSelf -> {
                listContent.addAll(studentListModel.studentData?.sortedByDescending { it.practiceCount }
                        .nullSafe())

            }
            R.id.rbPrectice -> {
                listContent.addAll(studentListModel.studentData?.sortedByDescending { it.adaptiveQuestionAttempt }
                        .nullSafe())
            }
            else -> {
                sortByDescendingCreatedDate()
            }
        }

    }

    private fun sortByDescendingCreatedDate() {
        // The sort runs before the clear, so reading studentData is not affected by emptying
        // listContent.
        val sorted = studentListModel.studentData?.sortedByDescending { it.createdDate }.nullSafe()
        listContent.clear()
        listContent.addAll(sorted)
    }

    private fun init() {
        requireView().findViewById<RadioGroup>(R.id.rgStudent).setOnCheckedChangeListener(this)
        // The callback is tied to viewLifecycleOwner, so it is removed when the fragment's view is
        // destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backPressCallback)

        observerViewModel()
        setSearchViewEvent()
    }


    private fun observerViewModel()
    {

    }

    /**
     * The header counts the whole studentData list, not the filtered rows. A new adapter is built
     * on every call, which is why the search listeners check isInitialized rather than holding
     * their own reference.
     */
    private fun setValues() {

        requireView().findViewById<AppCompatTextView>(R.id.lytHeader).text = "${getString(R.string.str_student)} (${studentListModel.studentData?.size.nullSafe()})"
        studentAdapter = StudentAdapter(requireContext(), listContent, 10) {
            // A tapped row opens the detail screen with the course id, the tapped StudentData,
            // that student's id as text and the course name.
            StudentTestDetailActivity.start(
                    this,
                    courseId,
                    it,
                    it.studentid.nullSafe().toString(),
                    courseName
            )}

        requireView().findViewById<RecyclerView>(R.id.rvStudent).apply {
            adapter = studentAdapter
        }
        // An open search is cleared and collapsed here, so a refresh or a re-sort always shows the
        // unfiltered, newly sorted list.
        if (!requireView().findViewById<SearchView>(R.id.searchView).isIconified) {
            requireView().findViewById<SearchView>(R.id.searchView).setQuery("", false)
            requireView().findViewById<SearchView>(R.id.searchView).isIconified = true
        }

    }

    /**
     * The first back press with the search open only clears and collapses it. With the search
     * collapsed, the callback disables itself and re-dispatches the press, so it reaches the
     * activity's next handler instead of looping back here.
     */
    private val backPressCallback: OnBackPressedCallback =
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (requireView().findViewById<SearchView>(R.id.searchView).isIconified) {
                        isEnabled = false
                        requireActivity().onBackPressed()
                    } else {
                        requireView().findViewById<SearchView>(R.id.searchView).setQuery("", false)
                        requireView().findViewById<SearchView>(R.id.searchView).isIconified = true
                    }
                }
            }

    companion object {

        fun newInstance(courseId: String, courseName: String): StudentListFragment {

            val fragment = StudentListFragment()
            val bundle = Bundle()
            // These keys must match the ones handleIntentExtras reads.
            bundle.putString("courseId", courseId)
            bundle.putString("courseName", courseName)
            fragment.arguments = bundle
            return fragment
        }
    }


    /**
     * Focus hides the header and shows the rounded search box. Closing undoes that and hands the
     * adapter back the full listContent. Returning false lets SearchView run its own close
     * handling.
     */
    private fun setSearchViewEvent() {
        requireView().findViewById<SearchView>(R.id.searchView).setOnQueryTextFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                requireView().findViewById<SearchView>(R.id.searchView).queryHint = getString(R.string.str_hint_name)
                requireView().findViewById<SearchView>(R.id.searchView).setBackgroundResource(R.drawable.rounded_layout)
                requireView().findViewById<AppCompatTextView>(R.id.lytHeader).visibility = View.GONE
            }
        }
        requireView().findViewById<SearchView>(R.id.searchView).setOnCloseListener {
            requireView().findViewById<AppCompatTextView>(R.id.lytHeader).visibility = View.VISIBLE
            requireView().findViewById<SearchView>(R.id.searchView).setBackgroundResource(R.drawable.trans_view)
            if (::studentAdapter.isInitialized) studentAdapter.setStudentList(listContent)
            false
        }
        requireView().findViewById<SearchView>(R.id.searchView).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            // The text is stored even before the first load, when no adapter exists yet. A
            // non-empty query goes to the adapter's filter. Clearing the query re-sorts by the
            // current radio selection and resets the adapter's list.
            override fun onQueryTextChange(newText: String): Boolean {
                searchString = newText
                if (!::studentAdapter.isInitialized) return false
                if (!TextUtils.isEmpty(searchString)) {
                    studentAdapter.filter.filter(searchString)
                } else {
                    sortBySelection()
                    studentAdapter.setStudentList(listContent)
                }
                return false
            }
        })

    }


    fun setSearchViewVisibility(visibility: Int) {
        requireView().findViewById<SearchView>(R.id.searchView).setVisibility(visibility)
    }

    override fun onCheckedChanged(group: RadioGroup?, checkId: Int) {
        // The checked button is looked up from the group rather than taken from checkId. Nothing
        // happens until a first successful load has set studentListModel.
        val radioButton: RadioButton? = group?.findViewById<View>(group.checkedRadioButtonId) as? RadioButton
        if (radioButton != null && radioButton.isChecked && ::studentListModel.isInitialized) {

           listContent.clear()
            // This repeats sortBySelection's button-to-key mapping, so a change to one sort key
            // has to be made in both places. After refilling, setValues rebuilds the adapter and
            // collapses any open search.
            when (radioButton.id) {
                R.id.rbPrectice -> {
                    listContent.addAll(studentListModel.studentData?.sortedByDescending { it.adaptiveQuestionAttempt }
                            .nullSafe())
                }
                R.id.rbTest -> {
                    listContent.addAll(studentListModel.studentData?.sortedByDescending { it.customCount }
                            .nullSafe())
                }
                R.id.rbSelf -> {
                    listContent.addAll(studentListModel.studentData?.sortedByDescending { it.practiceCount }
                            .nullSafe())
                }
            }
            setValues()
        }
    }
}
