/*
 * Presents a full-screen searchable list of courses and reports the courses the user picked to a
 * callback. The adapter is created lazily from both course lists and wired up in onStart. Typing
 * in the search view runs the adapter's filter. The done button reads selectedCourseMap from the
 * adapter, calls back and closes. The back button closes without calling back, and the companion
 * show builds and displays a dialog in one call.
 */
package study.pedagogy.partner.liveclassroom.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import study.pedagogy.partner.R
import study.pedagogy.partner.liveclassroom.adapter.CourseMultileSelectionListAdapter
import study.pedagogy.partner.response.Course

class CourseMultipleSelectionDialog(
    context: Context,
    private val listCourse: ArrayList<Course>,
    private val listCourseSelected: ArrayList<Course>,
    private val onCourseSelected: (ArrayList<Course>) -> Unit
) : Dialog(context, R.style.MyDialogStyle) {

    /**
     * Created on first use, in bindList or a search event, so the same instance and its selection
     * state survive repeated onStart calls.
     */
    private val courseSelectionListAdapter: CourseMultileSelectionListAdapter by lazy {
        getAdapter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_course_selection)
        // Stretches the window to fill its parent in both directions; it follows setContentView so
        // it applies to the inflated layout.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, not once per dialog, so the setup below can execute again after the
        // dialog is hidden and shown.
        init()
    }

    private fun init() {
        setSearchEvent()
        bindList()
        val dividerItemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        findViewById<RecyclerView>(R.id.rvSearch).addItemDecoration(dividerItemDecoration)

        findViewById<AppCompatImageButton>(R.id.imgBack).setOnClickListener { dismiss() }

        findViewById<MaterialButton>(R.id.btnDone).setOnClickListener {
            // Keeps only non-null map values and copies them into a new ArrayList; the callback
            // runs before dismiss.
            onCourseSelected(ArrayList(courseSelectionListAdapter.selectedCourseMap.values.filterNotNull()))
            dismiss()
        }
    }

    private fun setSearchEvent() {
        // Expands the search view right away so the query field is open without a tap.
        findViewById<SearchView>(R.id.searchView).onActionViewExpanded()
        findViewById<SearchView>(R.id.searchView).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // Forwards each text change, null included, to the adapter's Filter; returning
                // false leaves the event to the SearchView's default handling.
                courseSelectionListAdapter.filter.filter(newText)
                return false
            }
        })
    }

    private fun bindList() {
        // After the first start the adapter is already attached, so later starts only refresh the
        // list rather than set it again.
        if (findViewById<RecyclerView>(R.id.rvSearch).adapter == null) {
            findViewById<RecyclerView>(R.id.rvSearch).adapter = courseSelectionListAdapter
        } else {
            courseSelectionListAdapter.notifyDataSetChanged()
        }
    }

    private fun getAdapter() =
        CourseMultileSelectionListAdapter(listCourse, listCourseSelected) { }

    companion object {
        fun show(
            context: Context,
            listCourse: ArrayList<Course>,
            listCourseSelected: ArrayList<Course>,
            onCourseSelected: (ArrayList<Course>) -> Unit
        ) {
            CourseMultipleSelectionDialog(
                context,
                listCourse,
                listCourseSelected,
                onCourseSelected
            ).show()
        }
    }

}
