/*
 * Lets a user create or edit a student group for one course. The intent sets create or edit mode
 * and may carry an existing group, whose member ids and name seed the screen. In edit mode the
 * course's students are fetched, filtered down to the group's ids and shown through
 * StudentListForGroupAdapter; in both modes more students arrive from SearchStudentActivity
 * through onActivityResult. Ticking rows fills two maps keyed by account id and switches the add
 * button's label to "Delete", and onClick reads that label to choose between deleting and
 * searching. Save sends the name, groupId, courseId and every student in the adapter's
 * studentList, then finishes; Reset rebuilds the list from the group and clears all selections.
 */
package study.pedagogy.partner.coursedetails.studentgroups

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.activity.viewModels
import androidx.appcompat.widget.SearchView

import kotlinx.android.synthetic.main.activity_create_group.*

import study.pedagogy.partner.BaseActivity
import study.pedagogy.partner.R
import study.pedagogy.partner.analytics.AnalyticsUtil
import study.pedagogy.partner.api.ApiResponse
import study.pedagogy.partner.api.ErrorHandler
import study.pedagogy.partner.api.model.CreateUpdateGroupRes
import study.pedagogy.partner.api.model.Group
import study.pedagogy.partner.api.model.StudentListForGroupRe
import study.pedagogy.partner.api.model.StudentObj
import study.pedagogy.partner.api.model.request.GroupUpdateReq
import study.pedagogy.partner.coursedetails.coursecontent.adapter.StudentListForGroupAdapter
import study.pedagogy.partner.coursedetails.studentgroups.viewmodel.StudentListGroupViewModel
import study.pedagogy.partner.util.ANALYTICS_COURSE_ID
import study.pedagogy.partner.util.ANALYTICS_CREATE_STUDENT_GROUP_REQUEST
import study.pedagogy.partner.util.ANALYTICS_GROUP_ID
import study.pedagogy.partner.util.ANALYTICS_GROUP_NAME
import study.pedagogy.partner.util.ANALYTICS_SAVE_STUDENT_GROUP_REQUEST
import study.pedagogy.partner.util.CommonDialogs
import study.pedagogy.partner.util.nullSafe
import study.pedagogy.partner.util.setEnabledWithAlpha
import study.pedagogy.partner.util.showToast
import study.pedagogy.partner.util.visible

class CreateGroupActivity : BaseActivity() {

    private lateinit var studentListForGroupAdapter: StudentListForGroupAdapter
    /**
     * Set only by a successful fetch in getStudent, so any read must first check isInitialized, as
     * setListData does.
     */
    lateinit var studentListRes: StudentListForGroupRe
    val studentListViewModel: StudentListGroupViewModel by viewModels()
    /**
     * Read from the intent on first use; a missing extra goes through nullSafe instead of yielding
     * null.
     */
    val courseId: String by lazy { intent.getStringExtra("courseId").nullSafe() }
    val courseName: String by lazy { intent.getStringExtra("courseName").nullSafe() }
    val groupName: String by lazy { intent.getStringExtra("groupName").nullSafe() }
    private var group: Group? = null
    /**
     * Stays 0 unless a group was passed, and is sent as-is in GroupUpdateReq.
     */
    var groupId: Int = 0
    /**
     * Account ids as strings. They first come from the passed group, and setAccountIds later
     * rebuilds them from the adapter's list. They are handed to SearchStudentActivity and used by
     * setListData to filter the fetched course list.
     */
    var accountIds: ArrayList<String> = ArrayList()
    /**
     * The group's members taken from the fetched course list; updateGroup replaces it with the
     * adapter's list after a successful save.
     */
    private var listStudent: ArrayList<StudentObj> = arrayListOf()
    var isCreateMode = false
    /**
     * Collects every student list returned from search during this visit, so repeated searches add
     * up. setActionButton treats it as "something was added", and Reset clears it.
     */
    val selectedStudent = arrayListOf<StudentObj>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_group)
        init()
        AnalyticsUtil.logEvent(ANALYTICS_CREATE_STUDENT_GROUP_REQUEST)
    }

    private fun init() {
        // Read before setGroupData, which does nothing when this is null, as it is when the
        // create-mode start overload is used.
        group = intent?.getParcelableExtra("group")
        setGroupData()
        // Read before setupToolbar, which picks the create or edit header from this flag.
        isCreateMode = intent.getBooleanExtra("isCreate", false)
        setupToolbar()
        // In create mode no list is fetched, so studentListRes stays uninitialised. setListData
        // reads it only in edit mode, once it has loaded.
        if (!isCreateMode) {
            getStudent()
        }
        // listStudent is still empty here, because it is filled only when the fetched list
        // arrives, so Save starts disabled.
        setBottomBar()
        studentListForGroupAdapter = StudentListForGroupAdapter(
            baseContext, listStudent, 10, listSelectedStudent,
            onAddStudentClicked = {
                SearchStudentActivity.startActivityForResult(
                    this@CreateGroupActivity, courseName, courseId,
                    accountIds
                )
            }, onStudentClick = { studentObj: StudentObj, isSelected: Boolean ->
                onStudentSelected(studentObj, isSelected)
            })
        rvStudentGroup.adapter = studentListForGroupAdapter
    }

    private fun setGroupData() {
        // Group data is applied only when a group was passed. A null group leaves accountIds,
        // groupId (0) and the name field as they are. The !! below run only after this check.
        if (group != null) {
            accountIds.clear()
            // mapNotNull drops mappings without an account id, so accountIds holds only real ids.
            accountIds.addAll(group!!.studentMappingTbl.orEmpty().mapNotNull { it.accountid })
            groupId = group?.groupid.nullSafe()
            edtGroupName.setText(group?.groupName.nullSafe())
        }
    }

    private fun setupToolbar() {
        txtSubTopHeader.setText(courseName)
        txtSubTopHeader.visible()
        if (isCreateMode) {
            txtMainHeader.setText(resources.getString(R.string.str_create_group))
        } else {
            txtMainHeader.setText(resources.getString(R.string.str_edit_group))
        }
        txtMainHeader.visible()
        imgLeft.visibility = View.GONE
        imgRight.visible()
        btnSecondary.visible()
        imgRight.setOnClickListener(this)
        txtAddStudent.setOnClickListener(this)
    }

    private fun setBottomBar() {
        btnPrimary.text = getString(R.string.btn_save)
        btnPrimary.setOnClickListener(this)
        btnSecondary.text = getString(R.string.btn_reset)
        btnSecondary.setOnClickListener(this)
        // Save is enabled only if the group already has students.
        btnPrimary.setEnabledWithAlpha(listStudent.isNotEmpty())
    }

    /**
     * Called only after a successful student fetch, so the search filter and the name watcher
     * exist only from then on.
     */
    private fun setSearchEvent() {
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                studentListForGroupAdapter.filter.filter(newText)
                return false
            }
        })
        edtGroupName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                val name = s.toString()
                // With no group, toString of the missing name gives "null". A name equal to the
                // original takes the false path, which may still enable Save if students were
                // added and the field is not empty. Example: the original is "Maths" and the user
                // types "Maths", so the false path runs.
                if (name == group?.groupName.toString())
                    setActionButton(false)
                else
                    setActionButton(true)
            }
        })
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.imgRight -> {
                onBackPressed()
            }
            R.id.btnPrimary -> {
                // Pending row selections are cleared first, so rows that were ticked but not
                // deleted are still sent. updateGroup sends the adapter's whole studentList.
                if (listSelectedStudent.size > 0) {
                    listSelectedStudent.clear()
                }
                listtempSelectedStudent.clear()
                updateGroup()
            }
            R.id.btnSecondary -> {
                CommonDialogs.showTwoButtonAlertDialog(
                    this,
                    getString(R.string.msg_are_sure_want_to_reset),
                    positiveBtnClick = { _: DialogInterface, _: Int ->
                        removechanges()
                    }
                )
            }
            R.id.txtAddStudent -> {
                // The label doubles as the mode flag: reSetaddStudent sets it to "Delete" while
                // rows are ticked.
                if (txtAddStudent.text.contains("Delete")) {
                    removeFromList()
                } else {
                    // Resets the adapter's count of newly added students before a new search.
                    studentListForGroupAdapter.resetNewAddedCount()
                    SearchStudentActivity.startActivityForResult(
                        this, courseName, courseId, accountIds
                    )
                }
            }
        }
    }

    private fun removeFromList() {
        // Removes the ticked students, using the values of listSelectedStudent, from the adapter's
        // list. reSetaddStudent then restores the "Add Students" label and rebuilds accountIds and
        // the count from what is left.
        studentListForGroupAdapter.removeSelectedStudentGroupList(ArrayList(listSelectedStudent.values))
        reSetaddStudent(true)
        setStudentCount()
        listtempSelectedStudent.clear()
    }

    /**
     * Runs after the user confirms Reset. It restores the original name, or clears the field with
     * no group, and rebuilds listStudent from the fetched list and the group's ids. It then gives
     * that list back to the adapter and drops every selection and added student. Because
     * selectedStudent is emptied first, setActionButton(false) always disables Save here.
     */
    private fun removechanges() {
         if(group!=null)
          edtGroupName.setText(group?.groupName.toString())
        else{
            edtGroupName.setText("")
         }
        setListData()

        listSelectedStudent.clear()
        listtempSelectedStudent.clear()
        studentListForGroupAdapter.setStudentGroupList(listStudent)
        selectedStudent.clear()
        setActionButton(selectedStudent.isNotEmpty())
        // Leaves "Delete" mode only if it was active, and clears the adapter's own ticked set as
        // well.
        if (txtAddStudent.text.contains("Delete")) {
            reSetaddStudent(true)
            studentListForGroupAdapter.clearSelectedList()
        }
        setStudentCount()

    }

    private fun updateGroup() {
        // Nothing is sent when the group would have no students.
        if (studentListForGroupAdapter.studentList.size > 0) {
            // The ids are sent as strings; the group's name comes from the field at the moment
            // Save is pressed.
            val accountIdList = studentListForGroupAdapter.studentList.map { it.accountid.toString() }
            val groupUpdateReq = GroupUpdateReq(accountIdList, edtGroupName.text.toString(), groupId, courseId)
            AnalyticsUtil.logAmplitudeEvent(
                ANALYTICS_SAVE_STUDENT_GROUP_REQUEST, arrayOf(
                    ANALYTICS_GROUP_NAME,
                    ANALYTICS_GROUP_ID,
                    ANALYTICS_COURSE_ID
                ), arrayOf(
                    edtGroupName.text.toString(),
                    groupId.toString(),
                    courseId.toString()
                )
            )
            // A new LiveData is observed for each Save; Loading shows the progress indicator and
            // Error shows the handler's message as a toast.
            studentListViewModel.updateGroup(groupUpdateReq).observe(this) {
                when (it) {
                    is ApiResponse.Loading -> {
                        showProgress()
                    }
                    is ApiResponse.Success -> {
                        hideProgress()
                        val groupRes = (it.data as CreateUpdateGroupRes)
                        if (isSuccess(groupRes)) {
                            // This keeps a reference to the adapter's list, so the two share one
                            // list after a save.
                            listStudent = studentListForGroupAdapter.studentList
                            // In create mode setValues also calls onBackPressed, before finish
                            // runs on the next line.
                            setValues()
                            studentListForGroupAdapter.newAddedCount = 0
                            finish()
                        }
                    }
                    is ApiResponse.Error -> {
                        hideProgress()
                        showToast(this, ErrorHandler.getErrorMessage(this, it.exception))
                    }
                }
            }
        }
    }

    private fun getStudent() {
        // With the activity as lifecycle owner, results are delivered only once it is started,
        // after init has set up the adapter.
        studentListViewModel.getStudentList(courseId).observe(this) {
            when (it) {
                is ApiResponse.Loading -> {
                    showProgress()
                }
                is ApiResponse.Success -> {
                    hideProgress()
                    studentListRes = (it.data as StudentListForGroupRe)
                    // The list, search and count are set up only when isSuccess accepts the
                    // response; otherwise the screen stays empty.
                    if (isSuccess(studentListRes)) {
                        setListData()
                        setValues()
                        setSearchEvent()
                        setStudentCount()
                    }
                }
                is ApiResponse.Error -> {
                    hideProgress()
                    showToast(this, ErrorHandler.getErrorMessage(this, it.exception))
                }
            }
        }
    }

    /**
     * setGroupData runs again so accountIds goes back to the group's original ids before
     * filtering; with no group they keep their last value. Only students whose id string is in
     * accountIds are kept. Example: ids ["4","9"] and a course of ids 4, 7 and 9 give students 4
     * and 9. In create mode, or before the fetch has loaded, the list stays empty.
     */
    private fun setListData() {
        listStudent.clear()
        setGroupData()
        if (accountIds.isNotEmpty()) {
            if (!isCreateMode && ::studentListRes.isInitialized) {
                studentListRes.studentObj.nullSafe().forEach {
                    if (accountIds.contains(it.accountid.toString()))
                        listStudent.add(it)
                }
            } else {
                listStudent.clear()
            }
        }
    }

    /**
     * The count is computed before the adapter gets the new list, which is why getStudent calls
     * setStudentCount again afterwards. An open search is cleared and collapsed so the full list
     * shows.
     */
    private fun setValues() {
        setStudentCount()
        studentListForGroupAdapter.setStudentGroupList(listStudent)
        if (!searchView.isIconified) {
            searchView.setQuery("", false)
            searchView.isIconified = true
        }
        if (isCreateMode)
            onBackPressed()
    }

    /**
     * Counts the adapter's groupStudentList. Example: 3 entries give the str_student text followed
     * by " (3)".
     */
    private fun setStudentCount() {
        lytHeader.text =
            StringBuilder().apply {
                append(resources.getString(R.string.str_student)).append(" (")
                append(studentListForGroupAdapter.groupStudentList.size)
                append(')')
            }.toString()
    }

    /**
     * Mirrors the adapter's current studentList, so the next search sees who is already in the
     * group.
     */
    private fun setAccountIds() {
        accountIds.clear()
        accountIds.addAll(studentListForGroupAdapter.studentList.map { it.accountid.toString() })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // 107 is also the request code the companion's start methods use. Results without
            // data, or with another code, are ignored.
            if (requestCode == 107 && data != null) {
                val studentList =
                    data.getParcelableArrayListExtra<StudentObj>("studentGroup")
                studentList?.let {
                    selectedStudent.addAll(it)
                    studentListForGroupAdapter.resetStudentGroupList(it)
                    // A non-empty result enables Save. An empty one falls back to the rules in
                    // setActionButton.
                    setActionButton(it.isNotEmpty())
                    setAccountIds()
                    setStudentCount()
                    // Clears the adapter's ticked set after the list is replaced.
                    studentListForGroupAdapter.clearSelectedList()
                }
            }
        }
    }

    /**
     * true always enables Save. false disables it when nothing was added this visit or the name
     * field is empty, and otherwise enables it.
     */
    private fun setActionButton(enable: Boolean) {
        if (enable)
            btnPrimary.setEnabledWithAlpha(enable)
        else {
            if (selectedStudent.size == 0) {
                btnPrimary.setEnabledWithAlpha(selectedStudent.isNotEmpty())
            } else {
                if (edtGroupName.text.isNullOrEmpty())
                    btnPrimary.setEnabledWithAlpha(false)
                else
                    btnPrimary.setEnabledWithAlpha(true)
            }
        }
    }

    /**
     * Ticked rows keyed by account id string, passed to the adapter and used to decide which rows
     * removeFromList deletes.
     */
    val listSelectedStudent: HashMap<String, StudentObj> = HashMap()
    /**
     * Updated together with listSelectedStudent; its size is the "N selected" number.
     */
    val listtempSelectedStudent: HashMap<String, StudentObj> = HashMap()

    /**
     * Keeps both maps in step with the row's tick state and shows the adapter the current
     * selection. Save is enabled only while at least one row is ticked. Example: ticking two rows
     * shows "2 selected" and "Delete"; unticking both restores "Add Students" and empties both
     * maps.
     */
    fun onStudentSelected(studentObj: StudentObj?, isSelected: Boolean) {
        studentObj?.let {
            if (isSelected) {
                listSelectedStudent[it.accountid.nullSafe().toString()] = it
                listtempSelectedStudent[it.accountid.nullSafe().toString()] = it
            } else {
                listSelectedStudent.remove(it.accountid.nullSafe().toString())
                listtempSelectedStudent.remove(it.accountid.nullSafe().toString())

            }
            studentListForGroupAdapter.setselectedList(listSelectedStudent)
        }
        btnPrimary.setEnabledWithAlpha(listSelectedStudent.isNotEmpty())
        if (listSelectedStudent.size > 0)
            reSetaddStudent(false)
        else {
            reSetaddStudent(true)
            listSelectedStudent.clear()
            listtempSelectedStudent.clear()
        }
    }

    /**
     * false shows the selection count and the "Delete" label, and true hides the count and
     * restores "Add Students". Either way the header count and accountIds are refreshed from the
     * adapter.
     */
    fun reSetaddStudent(setAddStudent: Boolean) {
        if (!setAddStudent) {
            txtselected.visibility = View.VISIBLE
            txtselected.text = "${listtempSelectedStudent.size} selected"
            txtAddStudent.text = "Delete"
        } else {
            txtselected.visibility = View.GONE
            txtAddStudent.text = "Add Students"
        }
        setStudentCount()
        setAccountIds()
    }

    companion object {
        /**
         * Opens this screen with no group. isCreateMode decides the header, whether the course
         * list is fetched and whether saving also goes back.
         */
        fun start(
            activity: Activity,
            courseName: String,
            courseId: String,
            isCreateMode: Boolean
        ) {
            activity.startActivityForResult(
                Intent(activity, CreateGroupActivity::class.java).apply {
                    putExtra("courseId", courseId)
                    putExtra("courseName", courseName)
                    putExtra("isCreate", isCreateMode)
                },
                107
            )
        }

        /**
         * Opens this screen for an existing group. No "isCreate" extra is sent, so it reads as
         * false and the screen runs in edit mode.
         */
        fun start(activity: Activity, courseName: String, courseId: String, group: Group) {
            activity.startActivityForResult(
                Intent(activity, CreateGroupActivity::class.java).apply {
                    putExtra("courseId", courseId)
                    putExtra("courseName", courseName)
                    putExtra("group", group)
                },
                107
            )
        }
    }
}
