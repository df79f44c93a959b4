/*
 * Shows a list of live classes and lets the user filter, join, edit and delete them. One
 * view-model call returns a Triple of courses, groups and live classes; the activity copies these
 * into its own lists, puts a synthetic "All" group first, and builds the adapter, which is handed
 * those same list objects. A full-screen filter dialog, created once in init and re-wired on every
 * open, fills listSelectedCourse and listSelectedGroup through nested selection dialogs, and Apply
 * restores the full list before passing the selection to the adapter. A successful delete, or an
 * OK result for request code 108, reloads everything through getLiveClasses.
 */
package study.pedagogy.partner.liveclassroom

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.textview.MaterialTextView
import study.pedagogy.partner.BaseActivity
import study.pedagogy.partner.R
import study.pedagogy.partner.api.ApiResponse
import study.pedagogy.partner.api.ErrorHandler
import study.pedagogy.partner.api.model.CommonResponse
import study.pedagogy.partner.api.model.Group
import study.pedagogy.partner.api.model.GroupListRes
import study.pedagogy.partner.api.model.LiveClassInfo
import study.pedagogy.partner.api.model.LiveClassRoomList
import study.pedagogy.partner.coursedetails.students.adapter.LiveClassTopicAdapter
import study.pedagogy.partner.coursedetails.students.viewmodel.LiveClassroomListViewModel
import study.pedagogy.partner.createtest.dialog.GroupSelectionDialog
import study.pedagogy.partner.liveclassroom.dialog.CourseSelectionDialog
import study.pedagogy.partner.login.viewmodel.CourseListRes
import study.pedagogy.partner.response.Content
import study.pedagogy.partner.response.Course
import study.pedagogy.partner.util.CommonDialogs
import study.pedagogy.partner.util.Logger
import study.pedagogy.partner.util.Utils
import study.pedagogy.partner.util.getClassName
import study.pedagogy.partner.util.nullSafe
import study.pedagogy.partner.util.setVisibility
import study.pedagogy.partner.util.showToast
import study.pedagogy.partner.util.visible

class LiveClassTopicListActivity : BaseActivity() {

    /**
     * Scoped to this activity by the viewModels delegate, so it outlives configuration changes.
     */
    private val liveClassroomListViewModel: LiveClassroomListViewModel by viewModels()
    /**
     * Courses and groups from the last load; they are passed by reference to the adapter and the
     * add/edit screen, so they are cleared and refilled in place.
     */
    private var listCourse: ArrayList<Course> = ArrayList()
    private var listGroup: ArrayList<Group> = ArrayList()
    /**
     * Filter selection kept between dialog openings; only the first selected course is ever shown
     * or used for filtering.
     */
    private var listSelectedCourse: ArrayList<Course> = ArrayList()
    private var listSelectedGroup: ArrayList<Group> = ArrayList()
    /**
     * Groups whose mappingid matches the selected course's id; this is all the group picker
     * offers.
     */
    private var listGroupbyCourse: ArrayList<Group> = ArrayList()
    /**
     * Rows currently displayed; the adapter gets this same list, and resetList refills it.
     */
    private var liveClassRoomList: ArrayList<LiveClassInfo> = ArrayList()
    private lateinit var liveClassTopicAdapter: LiveClassTopicAdapter;
    /**
     * Created in initFilterDialog, which init runs before any click can open it.
     */
    private lateinit var dialog:Dialog;
    private lateinit var mLiveClassRooms:LiveClassRoomList;

    private var courseId: String = "";

    companion object {
        /**
         * Id of the synthetic All group inserted at index 0 of listGroup.
         */
        const val GROUP_ALL_ID = -1;
    }

    var searchString: String = "";

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_live_class_room)
        handleIntentExtras();
        // init must follow setContentView because it looks up views, and it creates the dialog
        // before loading starts.
        init()
        getLiveClasses()
    }

    override fun onResume() {
        super.onResume()
    }

    private fun getLiveClasses()
    {
        // Each call registers a new observer tied to this activity's lifecycle; Loading shows
        // progress and both Success and Error hide it.
        liveClassroomListViewModel.getLiveClassroomTopicList(courseId)
            .observe(this, { response ->
                when (response) {
                    is ApiResponse.Loading -> showProgress()
                    is ApiResponse.Success -> {
                        hideProgress()
                        // Success data is a Triple of course response, group response and live
                        // class list; the casts throw ClassCastException on any other shape.
                        val data = response.data as Triple<*, *, *>
                        val courseResp = data.first as CourseListRes
                        val groupResponse = data.second as GroupListRes
                        // This is the unfiltered list that resetList rebuilds from. Apply in the
                        // filter dialog does nothing until it is assigned.
                        mLiveClassRooms = data.third as LiveClassRoomList
                        // Clearing before refilling keeps a reload after delete or add/edit from
                        // duplicating rows.
                        listCourse.clear()
                        listGroup.clear()
                        liveClassRoomList.clear()
                        listCourse.addAll(nullSafe(courseResp.courseList))

                        listGroup.add(0,Group(null,null,null,"All", GROUP_ALL_ID))
                        listGroup.addAll(nullSafe(groupResponse.listGroup))

                        liveClassRoomList.addAll(nullSafe(mLiveClassRooms.liveclassInfo))
                        // A new adapter is built on every load, so the RecyclerView is rebound
                        // each time.
                        setValues()
                    }
                    is ApiResponse.Error -> {
                        hideProgress()
                        val errorMsg = ErrorHandler.getErrorMessage(this, response.exception)
                        // Load failures are only logged, unlike deleteClass, which shows the error
                        // as a toast.
                        Logger.v(getClassName(this),"Fail API call: $errorMsg")
                    }
                }
            })
    }




    /* Initialization method*/
    private fun init() {
        // The header's right icon is reused as the filter button.
        visible(findViewById(R.id.imgRight))
        findViewById<AppCompatImageView>(R.id.imgRight).setImageResource(R.drawable.ic_filter)
        findViewById<AppCompatImageView>(R.id.imgRight).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.imgLeft).setOnClickListener(this)
        findViewById<MaterialButton>(R.id.btnAddClassHeaderView).setOnClickListener(this)
        observerViewModel()
        initFilterDialog()
        findViewById<AppCompatTextView>(R.id.txtMainHeader).setText(resources.getString(R.string.menu_live_class))
    }

    /* Handle on click events */
    override fun onClick(view: View?) {
        // The activity is the click listener for the header views, so BaseActivity's handling runs
        // first.
        super.onClick(view)
        when (view?.id) {
            R.id.imgRight -> {
                showFilterDialog();
            }
            R.id.imgLeft -> {
                onBackPressed()
            }
            R.id.btnAddClassHeaderView -> {
                // false opens the screen in add mode; its OK result comes back through
                // onActivityResult and triggers a reload.
                AddClassRoomActivity.startActivityForResult(this,false,listCourse,listGroup)
            }
        }
    }

    private fun showCourseListDialog()
    {
        // Any change of course resets groups and chips, because the group choices depend on the
        // course.
        CourseSelectionDialog.show(this,listCourse, listSelectedCourse) {

            listSelectedCourse.clear()
            listGroupbyCourse.clear()
            listSelectedGroup.clear()
            dialog.findViewById<ChipGroup>(R.id.chipGroup).removeAllViews()
           if(it.size>0) {
               listSelectedCourse.addAll(it)
               dialog.findViewById<MaterialTextView>(R.id.txtSelCourse).text = listSelectedCourse.get(0).name
               val icon: Drawable = resources.getDrawable(R.drawable.close)
               dialog.findViewById<MaterialTextView>(R.id.txtSelCourse)
                   .setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null)
               // Tapping the close icon at the right edge clears the course selection
               dialog.findViewById<MaterialTextView>(R.id.txtSelCourse).setOnTouchListener(
                   View.OnTouchListener { _, motionEvent ->
                       if (motionEvent.action == MotionEvent.ACTION_UP) {
                           // A release whose x lies within the close icon's width of the view's
                           // right edge counts as a tap on the icon.
                           if (motionEvent.rawX >= dialog.findViewById<MaterialTextView>(R.id.txtSelCourse).right - dialog.findViewById<MaterialTextView>(
                                   R.id.txtSelCourse
                               ).compoundDrawables.get(2).bounds.width()
                           ) {
                               dialog.findViewById<MaterialTextView>(R.id.txtSelCourse).setText("")
                               listSelectedCourse.clear()
                               listGroupbyCourse.clear()
                               listSelectedGroup.clear()
                               dialog.findViewById<ChipGroup>(R.id.chipGroup).removeAllViews()
                               // Consuming the event stops the click listener from reopening the
                               // course picker; other touches return false and fall through to it.
                               return@OnTouchListener true
                           }
                       }
                       false
                   })
               // Keeps groups whose mappingid equals the course id as a string; for a course with
               // id 12, only groups with mappingid "12" remain.
               val listTempGroup = ArrayList<Group>()
               for (group: Group in listGroup) {
                   if (group.mappingid.equals(nullSafe("${listSelectedCourse.get(0).id}"))) {
                       listTempGroup.add(group)
                   }
               }
               listGroupbyCourse = listTempGroup;
           }else
           {
               dialog.findViewById<MaterialTextView>(R.id.txtSelCourse).text="";
           }

        }
    }

    private fun showGroupListDialog(){
        // With no course chosen, listGroupbyCourse is empty, so the picker has nothing to offer.
        GroupSelectionDialog.show(this,listGroupbyCourse, listSelectedGroup) {
            listSelectedGroup.clear()
            if(it.size>0) {
                listSelectedGroup.addAll(it)
                addGroupsChipView()

            }else
            {
                dialog.findViewById<ChipGroup>(R.id.chipGroup).removeAllViews()
            }
        }
    }

    private fun addGroupsChipView()
    {
        // Chips are rebuilt from scratch so they mirror listSelectedGroup exactly.
        visible(dialog.findViewById<ChipGroup>(R.id.chipGroup))
        dialog.findViewById<ChipGroup>(R.id.chipGroup).removeAllViews()
        for(group:Group in listSelectedGroup)
        {
            dialog.findViewById<ChipGroup>(R.id.chipGroup).addView(getGroupChipView(group))
        }
    }

    private fun getGroupChipView(group: Group): Chip {
        // The ChipGroup is passed only for layout params; attachToRoot is false because the caller
        // adds the chip.
        val chipItemView: Chip = LayoutInflater.from(this@LiveClassTopicListActivity)
            .inflate(R.layout.chip_item_view_group, dialog.findViewById<ChipGroup>(R.id.chipGroup), false) as Chip
        chipItemView.setText( group.groupName)
        // Removing a chip also drops its group from the selection and hides the ChipGroup once no
        // chips are left.
        chipItemView.setOnCloseIconClickListener {
            listSelectedGroup.remove(group)
            dialog.findViewById<ChipGroup>(R.id.chipGroup).removeView(chipItemView)
            setVisibility(
                dialog.findViewById<ChipGroup>(R.id.chipGroup), dialog.findViewById<ChipGroup>(R.id.chipGroup).getChildCount() > 0
            )
        }
        return chipItemView
    }


    private fun handleCourseItemClick(testContent: Content) {

    }

    /* Set adapter values */
    private fun setValues()
    {
        // The callback receives the tapped row and an action code; each branch below handles one
        // code.
        liveClassTopicAdapter = LiveClassTopicAdapter(this,liveClassRoomList,listCourse,listGroup,listSelectedCourse,listGroupbyCourse,{ liveClassInfo,action ->
            when(action)
            {
                ///Join Meeting
                1 -> {

                    // Without a password the URI carries only confno, otherwise pwd is appended;
                    // if resolveActivity finds no app for the scheme, the tap does nothing.
                    if (TextUtils.isEmpty(liveClassInfo.zoomMeetingPassword)) {
                        val uri: Uri =
                            Uri.parse("zoomus://zoom.us/join?confno=" + liveClassInfo.zoomMeetingId)
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        if (intent.resolveActivity(packageManager) != null) {
                            startActivity(intent)
                        }
                    } else {
                        val uri: Uri =
                            Uri.parse("zoomus://zoom.us/join?confno=" + liveClassInfo.zoomMeetingId + "&pwd=" + liveClassInfo.zoomMeetingPassword)
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        if (intent.resolveActivity(packageManager) != null) {
                            startActivity(intent)
                        }
                    }


                }

                ///Edit
                2 -> {
                    // true opens the same screen in edit mode, prefilled from this row.
                    AddClassRoomActivity.startActivityForResult(this,true,listCourse, listGroup, liveClassInfo)
                }

                ///Delete
                3 -> {
                    // Only the positive button deletes; the id goes through nullSafe before the
                    // request.
                    CommonDialogs.showTwoButtonAlertDialog(this,getString(R.string.msg_are_sure_want_to_delete),null,null,{ _, _ ->
                        deleteClass(nullSafe(liveClassInfo.id))
                    },null)

                }
            }
        });
        findViewById<RecyclerView>(R.id.rvLiveClassRoom).adapter=liveClassTopicAdapter
    }



    private fun handleIntentExtras() {

    }

    private fun observerViewModel() {

    }

    ///Delete class
    private fun deleteClass(liveClassId:String){

        // Offline, the user gets a toast and no request is made.
        if (!Utils.isOnLine(this)) {
            showToast(this, getString(R.string.error_msg_no_internet_connection))
            return
        }
        liveClassroomListViewModel.deleteLiveClass(liveClassId).observe(this, { response ->
            when (response) {
                is ApiResponse.Loading -> showProgress()
                is ApiResponse.Success -> {
                    hideProgress()
                    val deleteClassResponse = response.data as CommonResponse

                    // The list is reloaded only when isSuccess accepts the response.
                    if (isSuccess(deleteClassResponse)) {
                       getLiveClasses();
                    }
                }
                is ApiResponse.Error -> {
                    hideProgress()
                    val errorMsg = ErrorHandler.getErrorMessage(this, response.exception)
                    showToast(this, errorMsg)
                }
            }
        })
    }


    ///For Filter dialog
    private fun initFilterDialog()
    {
        // Built once and reused; the layout is set after setContentView so the window fills the
        // screen.
        dialog = Dialog(this,R.style.MyDialogStyle)
        dialog.setContentView(R.layout.dialog_course_group_filter)
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

    }

    private fun showFilterDialog()
    {

        // Listeners are set again on every open, replacing the earlier ones, so none pile up;
        // Close hides the dialog and keeps its selections for the next opening.
        dialog.findViewById<AppCompatImageView>(R.id.imgClose).setOnClickListener {
            dialog.hide()
        }
        dialog.findViewById<MaterialTextView>(R.id.txtSelCourse).setOnClickListener {
            showCourseListDialog()
        }

        dialog.findViewById<MaterialTextView>(R.id.txtSelGroup).setOnClickListener {
            showGroupListDialog()
        }
        dialog.findViewById<MaterialButton>(R.id.btnApply).setOnClickListener {
            if (!::mLiveClassRooms.isInitialized || !::liveClassTopicAdapter.isInitialized) { dialog.dismiss(); return@setOnClickListener }
            // The full list is restored first so filters never stack; with no course selected,
            // Apply leaves every row shown and so clears the filter.
            resetList()
            if(listSelectedCourse.size>0){
                liveClassTopicAdapter.applyFilter(listSelectedCourse.get(0),listSelectedGroup);
            }
            dialog.dismiss();
        }
        dialog.show();
    }

    private fun resetList()
    {
        liveClassRoomList.clear();
        // Rebuilds from mLiveClassRooms, the unfiltered result of the last load.
        liveClassRoomList.addAll(nullSafe(mLiveClassRooms.liveclassInfo))
        liveClassTopicAdapter.setLiveClassList(liveClassRoomList)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only OK results reload the list, and only for request code 108.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                108 -> {
                    getLiveClasses();
                }
            }
        }
    }

}
