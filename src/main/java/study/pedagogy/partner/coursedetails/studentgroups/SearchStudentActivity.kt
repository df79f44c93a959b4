/*
 * Lets the user pick students for a new group from a course's student list and hands the picked
 * students back to the calling screen. The caller starts it with a course id, a course name and
 * account ids to leave out; the student list is fetched through the view model, filtered and shown
 * in a searchable RecyclerView. One map of selected students, keyed by account id, is shared by
 * this activity and the list adapter and drives the bottom counter, the Add button and the
 * returned result. Add returns the selection, Reset clears it, and the close icon asks for
 * confirmation before dropping a selection.
 */
package study.pedagogy.partner.coursedetails.studentgroups

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView

import study.pedagogy.partner.BaseActivity
import study.pedagogy.partner.R
import study.pedagogy.partner.api.ApiResponse
import study.pedagogy.partner.api.ErrorHandler
import study.pedagogy.partner.api.model.StudentListForGroupRe
import study.pedagogy.partner.api.model.StudentObj
import study.pedagogy.partner.coursedetails.coursecontent.adapter.SearchStudentListAdapter
import study.pedagogy.partner.coursedetails.studentgroups.viewmodel.StudentListGroupViewModel
import study.pedagogy.partner.util.CommonDialogs
import study.pedagogy.partner.util.gone
import study.pedagogy.partner.util.hideKeyboard
import study.pedagogy.partner.util.nullSafe
import study.pedagogy.partner.util.setEnabledWithAlpha
import study.pedagogy.partner.util.showToast
import study.pedagogy.partner.util.visible

class SearchStudentActivity : BaseActivity() {

    companion object {
        /**
         * Callers must match request code 107 in onActivityResult, and read the picked students
         * from the "studentGroup" extra.
         */
        fun startActivityForResult(
            activity: Activity, courseName: String, courseId: String, accountIds: ArrayList<String>,
        ) {
            val intent = Intent(activity, SearchStudentActivity::class.java)
            intent.putExtra("courseId", courseId)
            intent.putExtra("courseName", courseName)
            // Students whose account id is in this list are dropped from the list shown.
            intent.putExtra("accountids", accountIds)
            activity.startActivityForResult(intent, 107)
        }
    }

    private lateinit var searchStudentListAdapter: SearchStudentListAdapter
    val studentListViewModel: StudentListGroupViewModel by viewModels()
    /**
     * A missing extra becomes whatever nullSafe yields instead of null, so these lazy values never
     * throw on first read.
     */
    val courseId by lazy { intent.getStringExtra("courseId").nullSafe() }
    val courseName by lazy { intent.getStringExtra("courseName").nullSafe() }
    val accountIds by lazy { intent.getStringArrayListExtra("accountids").nullSafe() }
    /**
     * Keyed by the account id as a string. The same map object is passed to the adapter, so both
     * sides see every change.
     */
    val listSelectedStudent = hashMapOf<String, StudentObj>()
    private val listStudent = arrayListOf<StudentObj>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_student)
        // init runs each step in order: the toolbar, the selection, the list request, then the
        // bottom bar.
        init()
    }

    private fun init() {
        setupToolbar()
        initEvents()
        setSelectedStudents()
        getStudent()
        setBottomBar()
    }

    private fun setupToolbar() {
        findViewById<AppCompatTextView>(R.id.txtSubTopHeader).text =
            resources.getString(R.string.str_create_group)
        findViewById<AppCompatTextView>(R.id.txtSubTopHeader).visible()
        findViewById<AppCompatTextView>(R.id.txtMainHeader).text =
            resources.getString(R.string.str_select_student)
        findViewById<AppCompatTextView>(R.id.txtMainHeader).visible()
        findViewById<AppCompatImageView>(R.id.imgLeft).visibility = View.GONE
        findViewById<AppCompatImageView>(R.id.imgRight).visible()
        findViewById<AppCompatImageView>(R.id.imgRight).setOnClickListener(this)
    }

    private fun setBottomBar() {
        findViewById<MaterialButton>(R.id.btnPrimary).text = getString(R.string.btn_add)
        findViewById<MaterialButton>(R.id.btnPrimary).setOnClickListener(this)
        findViewById<MaterialButton>(R.id.btnSecondary).text = getString(R.string.btn_reset)
        findViewById<MaterialButton>(R.id.btnSecondary).visible()
        findViewById<MaterialButton>(R.id.btnSecondary).setOnClickListener(this)
        // Starts disabled on a fresh screen, because nothing is selected yet.
        findViewById<MaterialButton>(R.id.btnPrimary).setEnabledWithAlpha(!listSelectedStudent.isEmpty())
    }

    /**
     * Called only after setValues has created the adapter, because the text listener filters
     * through it.
     */
    private fun setSearchEvent() {
        findViewById<SearchView>(R.id.searchView).setOnQueryTextListener(object :
            SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // Filtering runs on each keystroke, so no submit is needed; returning false keeps
                // the SearchView's default handling.
                searchStudentListAdapter.filter.filter(newText)
                return false
            }
        })
        findViewById<SearchView>(R.id.searchView).setOnCloseListener {
            hideKeyboard()
            false
        }
    }

    override fun onClick(view: View?) {
        super.onClick(view)
        when (view?.id) {
            R.id.imgRight -> {
                // Asks for confirmation only when something would be lost; with an empty selection
                // it leaves at once.
                if (listSelectedStudent.values.size > 0) {
                    val msgToSet =
                        getString(R.string.msg_are_sure_want_to_cancel)
                    CommonDialogs.showTwoButtonAlertDialog(this,
                        msgToSet,
                        null,
                        null,
                        { _, _ ->
                            removechanges()
                            onBackPressed()
                        },
                        null)
                } else {
                    onBackPressed()
                }
            }

            R.id.btnPrimary -> {
                val intent = Intent()
                // The result order follows the HashMap's iteration, not the order shown in the
                // list.
                val list = ArrayList(listSelectedStudent.values)
                intent.putExtra("studentGroup", list)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }

            R.id.btnSecondary -> {
                val msgToSet =
                    getString(R.string.msg_are_sure_want_to_reset)
                CommonDialogs.showTwoButtonAlertDialog(this,
                    msgToSet,
                    null,
                    null,
                    { _, _ ->
                        removechanges()
                    },
                    null)
            }
        }
    }

    private fun removechanges() {
        listSelectedStudent.clear()
        // The adapter receives the same map object that was just cleared. Before the list has
        // loaded there is no adapter yet.
        if (::searchStudentListAdapter.isInitialized) {
            searchStudentListAdapter.setselectedList(listSelectedStudent)
            searchStudentListAdapter.notifyDataSetChanged()
        }
        // Passing null changes no selection; it only refreshes the counter and disables the Add
        // button now that the map is empty.
        onStudentSelected(null, false)
    }

    private fun getStudent() {
        studentListViewModel.getStudentList(courseId).observe(this) {
            // A Success whose isSuccess() check fails hides the progress and shows nothing else.
            it?.let {
                when (it) {
                    is ApiResponse.Loading -> {
                        showProgress()
                    }

                    is ApiResponse.Success -> {
                        hideProgress()
                        val studentListRes = it.data as StudentListForGroupRe
                        if (studentListRes.isSuccess()) {
                            // For example, with accountIds ["5"], a student whose accountid is 5
                            // is left out, and every other student is added to listStudent.
                            if (accountIds.isNotEmpty()) {
                                // Leave out students whose account ids were passed in
                                studentListRes.studentObj.nullSafe().forEach {
                                    if (!accountIds.contains(it.accountid.toString()))
                                        listStudent.add(it)
                                }
                            } else {
                                listStudent.addAll(studentListRes.studentObj.nullSafe())
                            }
                            setValues()
                            setSearchEvent()
                        }
                    }

                    is ApiResponse.Error -> {
                        hideProgress()
                        showToast(ErrorHandler.getErrorMessage(this, it.exception))
                    }
                }
            }
        }
    }

    private fun setValues() {
        // The adapter holds the same listStudent and listSelectedStudent objects, so later changes
        // to the map reach it without copying.
        searchStudentListAdapter = SearchStudentListAdapter(
            baseContext,
            listStudent,
            listSelectedStudent,
            10,
            {}
        ) { studentObj, status ->
            onStudentSelected(studentObj, status)
        }

        findViewById<RecyclerView>(R.id.rvStudentGroup).adapter = searchStudentListAdapter
        // Closes any open search and clears its query, so the new list is not shown through an old
        // filter.
        if (!findViewById<SearchView>(R.id.searchView).isIconified) {
            findViewById<SearchView>(R.id.searchView).setQuery("", false)
            findViewById<SearchView>(R.id.searchView).isIconified = true
        }
    }

    /**
     * Called by the adapter with status true to add a student and false to remove one, and with
     * null from removechanges to refresh only.
     */
    fun onStudentSelected(selectedStudent: StudentObj?, status: Boolean) {
        selectedStudent?.let {
            if (status) listSelectedStudent[it.accountid.nullSafe().toString()] = it
            else listSelectedStudent.remove(it.accountid.nullSafe().toString())
            // A non-null student only comes from the adapter's callback, so the adapter is already
            // set up at this point.
            searchStudentListAdapter.setselectedList(listSelectedStudent)
        }

        if (listSelectedStudent.size == 0) findViewById<MaterialTextView>(R.id.txtBottomMessage).gone()
        else {
            findViewById<MaterialTextView>(R.id.txtBottomMessage).visible()
            findViewById<MaterialTextView>(R.id.txtBottomMessage).text =
                listSelectedStudent.size.toString() + " of " + listStudent.size.toString() + " selected"
        }

        // Kept in step with the selection, so Add can never return an empty list.
        findViewById<MaterialButton>(R.id.btnPrimary).setEnabledWithAlpha(!listSelectedStudent.isEmpty())
    }

    private fun initEvents() {}
    private fun setSelectedStudents() {}
}
