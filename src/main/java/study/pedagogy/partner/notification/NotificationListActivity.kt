/*
 * Loads courses, groups and notifications through NotificationListViewModel, which delivers all
 * three together as one Triple, and shows the notifications in a RecyclerView. On each successful
 * load the activity refills its backing lists, puts a synthetic "All" group ahead of the fetched
 * groups, and builds a new NotificationAdapter over those same list instances. The header button
 * opens AddNotificationActivity with the courses and groups, and an OK result for request code 111
 * runs the load again. The course and group selection helpers write into views found through the
 * lateinit dialog field, so that dialog must be assigned before any of them run.
 */
package study.pedagogy.partner.notification

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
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
import study.pedagogy.partner.api.model.Group
import study.pedagogy.partner.api.model.GroupListRes
import study.pedagogy.partner.api.model.Notification
import study.pedagogy.partner.api.model.NotificationRes
import study.pedagogy.partner.coursedetails.students.adapter.NotificationAdapter
import study.pedagogy.partner.coursedetails.students.viewmodel.NotificationListViewModel
import study.pedagogy.partner.createtest.dialog.GroupSelectionDialog
import study.pedagogy.partner.liveclassroom.dialog.CourseSelectionDialog
import study.pedagogy.partner.login.viewmodel.CourseListRes
import study.pedagogy.partner.response.Course
import study.pedagogy.partner.util.Logger
import study.pedagogy.partner.util.getClassName
import study.pedagogy.partner.util.nullSafe
import study.pedagogy.partner.util.setVisibility
import study.pedagogy.partner.util.visible

class NotificationListActivity : BaseActivity() {

    /**
     * Holds the txtSelCourse text view and the chipGroup used by the selection helpers; reading it
     * before assignment throws UninitializedPropertyAccessException.
     */
    private lateinit var dialog: Dialog

    private val notificationListViewModel: NotificationListViewModel by viewModels()

    private val listCourse = ArrayList<Course>()
    private val listGroup = ArrayList<Group>()
    private val listSelectedCourse = ArrayList<Course>()
    private val listSelectedGroup = ArrayList<Group>()
    /**
     * Unlike the other lists this one is reassigned rather than refilled when a course is picked,
     * so an adapter built earlier keeps the list instance it was first given.
     */
    private var listGroupbyCourse = ArrayList<Group>()
    private val notificationList = ArrayList<Notification>()

    /**
     * Set only on a successful load; resetList rebuilds notificationList from it, so calling
     * resetList before the first success throws.
     */
    private lateinit var mNotificationRes: NotificationRes

    private lateinit var notificationAdapter: NotificationAdapter

    companion object {
        /**
         * Id given to the synthetic "All" entry that getNotification inserts at index 0 of
         * listGroup.
         */
        const val GROUP_ALL_ID = -1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification)
        handleIntentExtras()
        init()
        getNotification()
    }

    override fun onResume() {
        super.onResume()
    }


    private fun getNotification() {
        // Observes with this activity as lifecycle owner, so updates stop once it is destroyed;
        // each call attaches a new observer to whatever LiveData the view model returns.
        notificationListViewModel.getNotificationList().observe(this) { response ->
            response?.let {
                when (it) {
                    is ApiResponse.Loading -> {
                        showProgress()
                    }
                    is ApiResponse.Success -> {
                        hideProgress()
                        // The cast only checks that the payload is a Triple, because the element
                        // types are erased, so a wrong element type fails only when first used
                        // below.
                        val data: Triple<CourseListRes, GroupListRes, NotificationRes> =
                            it.data as Triple<CourseListRes, GroupListRes, NotificationRes>
                        val courseRes = data.first

                        val groupRes = data.second

                        mNotificationRes = data.third

                        // Clearing first keeps a reload, such as the one after onActivityResult,
                        // from duplicating entries; the "All" entry is then inserted again at
                        // index 0.
                        listCourse.clear()
                        listGroup.clear()
                        notificationList.clear()

                        listCourse.addAll(nullSafe(courseRes.courseList))
                        // Leading "All" entry that stands for every group
                        listGroup.add(
                            0,
                            Group(
                                null,
                                null,
                                null,
                                "All",
                                GROUP_ALL_ID,
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                false
                            )
                        )
                        listGroup.addAll(nullSafe(groupRes.listGroup))

                        notificationList.addAll(nullSafe(mNotificationRes.notificationList))

                        // A new adapter is built on every success instead of updating the existing
                        // one.
                        setValues()

                    }
                    is ApiResponse.Error -> {
                        hideProgress()
                        // Errors are only logged, so the lists and adapter keep whatever the
                        // previous load left in them.
                        val errorMessage = ErrorHandler.getErrorMessage(this, it.exception)
                        Logger.v(getClassName(this), "Fail API call: $errorMessage")
                    }
                }
            }
        }
    }

    private fun init() {
        findViewById<AppCompatImageView>(R.id.imgRight).setVisibility(View.GONE)
        findViewById<AppCompatImageView>(R.id.imgLeft).setOnClickListener(this)
        findViewById<MaterialButton>(R.id.btnNotificationHeaderView).setOnClickListener(this)
        observerViewModel()
        findViewById<AppCompatTextView>(R.id.txtMainHeader).text =
            resources.getString(R.string.menu_notification)
    }

    override fun onClick(view: View?) {
        super.onClick(view)
        when (view?.id) {
            R.id.imgLeft -> {
                onBackPressed()
            }

            R.id.btnNotificationHeaderView -> {
                // Passes the same listGroup, with "All" at index 0; before the first load finishes
                // both lists are empty.
                AddNotificationActivity.startActivityForResult(this, listCourse, listGroup)
            }
        }
    }


    private fun showCourseListDialog() {
        CourseSelectionDialog.show(this, listCourse, listSelectedCourse) { selectedCourses ->
            listSelectedCourse.clear()
            listGroupbyCourse.clear()
            if (selectedCourses.size > 0) {
                listSelectedCourse.addAll(selectedCourses)
                // Only the first selected course is displayed and used for the group filter, even
                // when several are chosen.
                dialog.findViewById<MaterialTextView>(R.id.txtSelCourse).text = listSelectedCourse[0].name
                val myDrawable = this.resources.getDrawable(R.drawable.close)
                dialog.findViewById<MaterialTextView>(R.id.txtSelCourse).setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    myDrawable,
                    null
                )
                dialog.findViewById<MaterialTextView>(R.id.txtSelCourse).setOnTouchListener(object : View.OnTouchListener {
                    override fun onTouch(view: View?, motionEvent: MotionEvent?): Boolean {
                        // The close icon is compound drawable 2, on the right; for example, with a
                        // right edge of 600 and an icon 48 wide, an ACTION_UP at rawX 560 is at
                        // least 552 and clears the selection, while rawX 500 falls through to
                        // return false.
                        if (motionEvent?.action == MotionEvent.ACTION_UP) {
                            // Tap on the trailing close icon clears the course selection
                            if (motionEvent.rawX >= dialog.findViewById<MaterialTextView>(R.id.txtSelCourse).right - dialog.findViewById<MaterialTextView>(R.id.txtSelCourse).compoundDrawables.get(
                                    2
                                ).bounds.width()
                            ) {
                                // Groups depend on the chosen course, so clearing the course also
                                // drops the per-course groups, the selected groups and their
                                // chips.
                                dialog.findViewById<MaterialTextView>(R.id.txtSelCourse).text = ""
                                listSelectedCourse.clear()
                                listGroupbyCourse.clear()
                                listSelectedGroup.clear()
                                dialog.findViewById<ChipGroup>(R.id.chipGroup).removeAllViews()
                                return true
                            }
                        }
                        return false
                    }
                })
                // Exact, case-sensitive string match; a course with id 7 keeps only groups whose
                // mappingid is "7".
                listGroupbyCourse =
                    listGroup.filter { it.mappingid.equals(nullSafe(listSelectedCourse[0].id.toString()), false) }
                        .toCollection(ArrayList())

            } else {
                // Nothing else is needed here, since both selection lists were already cleared at
                // the top of the callback.
                dialog.findViewById<MaterialTextView>(R.id.txtSelCourse).text = ""
            }
        }
    }

    private fun showGroupListDialog() {
        // The picker only offers groups of the chosen course, so it is empty until
        // showCourseListDialog has filled listGroupbyCourse.
        GroupSelectionDialog.show(this, listGroupbyCourse, listSelectedGroup) { selectedGroup ->
            listSelectedGroup.clear()
            if (selectedGroup.size > 0) {
                listSelectedGroup.addAll(selectedGroup)
                addGroupsChipView()
            } else {
                dialog.findViewById<ChipGroup>(R.id.chipGroup).removeAllViews()
            }
        }
    }

    private fun addGroupsChipView() {
        visible(dialog.findViewById<ChipGroup>(R.id.chipGroup))
        // Removing every chip first makes a rebuild replace the chips rather than append
        // duplicates.
        dialog.findViewById<ChipGroup>(R.id.chipGroup).removeAllViews()
        listSelectedGroup.forEach {
            dialog.findViewById<ChipGroup>(R.id.chipGroup).addView(this.getGroupChipView(it))
        }
    }

    private fun getGroupChipView(group: Group): Chip {
        val inflater = LayoutInflater.from(this)
        // Inflating against the ChipGroup gives the chip the group's layout params, while false
        // leaves attaching it to the caller.
        val chip = inflater.inflate(
            R.layout.chip_item_view_group, dialog.findViewById<ChipGroup>(R.id.chipGroup), false
        ) as Chip
        chip.text = group.groupName

        chip.setOnCloseIconClickListener {
            // Drops the group from the selection by equality, then hides the ChipGroup once its
            // last chip is gone.
            listSelectedGroup.remove(group)
            dialog.findViewById<ChipGroup>(R.id.chipGroup).removeView(chip)
            setVisibility(
                dialog.findViewById<ChipGroup>(R.id.chipGroup),
                dialog.findViewById<ChipGroup>(R.id.chipGroup).childCount > 0
            )
        }
        return chip
    }


    private fun setValues() {
        // The adapter gets the activity's own list instances, so later changes to these lists need
        // not be passed to it again.
        notificationAdapter = NotificationAdapter(
            this,
            notificationList,
            listCourse,
            listGroup,
            listSelectedCourse,
            listGroupbyCourse
        )
        findViewById<RecyclerView>(R.id.rvNotificationList).adapter = notificationAdapter
    }

    private fun resetList() {
        notificationList.clear()
        notificationList.addAll(nullSafe(mNotificationRes.notificationList))
        // Passes the refilled list back to the adapter, which received this same instance in
        // setValues.
        notificationAdapter.setNotificationList(notificationList)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for request code 111 triggers a reload; other codes and cancelled
        // results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                111 -> {
                    getNotification()
                }
            }
        }
    }

    private fun handleIntentExtras() {}
    private fun observerViewModel() {}

}
