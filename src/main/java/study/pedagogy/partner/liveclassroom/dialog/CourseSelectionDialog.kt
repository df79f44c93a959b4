/*
 * Displays a full-screen course list with a search field and returns the chosen courses through
 * onCourseSelected. It uses CourseSelectionListAdapter, built lazily from the full and preselected
 * lists. onStart attaches the adapter, links search text to its filter and sets the back and done
 * buttons. Done passes the adapter's selectedCourseMap values to the callback before closing, and
 * the companion show creates and opens the dialog.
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
import study.pedagogy.partner.liveclassroom.adapter.CourseSelectionListAdapter
import study.pedagogy.partner.response.Course

class CourseSelectionDialog(
    context: Context,
    private val listCourse: ArrayList<Course>,
    private val listCourseSelected: ArrayList<Course>,
    private val onCourseSelected: (ArrayList<Course>) -> Unit
) : Dialog(context, R.style.MyDialogStyle) {

    /**
     * Lazy, so the first onStart or search event builds it, and later starts reuse the same
     * adapter with its current selections.
     */
    private val courseSelectionListAdapter: CourseSelectionListAdapter by lazy {
        getAdapter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_course_selection)
        // Done after the layout is set so the full-size window matches the content just inflated.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onStart() {
        super.onStart()
        // Called on each start, so listeners are set again whenever the dialog comes back into
        // view.
        init()
    }

    private fun init() {
        setSearchEvent()
        bindList()
        val dividerItemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        findViewById<RecyclerView>(R.id.rvSearch).addItemDecoration(dividerItemDecoration)

        findViewById<AppCompatImageButton>(R.id.imgBack).setOnClickListener { dismiss() }

        findViewById<MaterialButton>(R.id.btnDone).setOnClickListener {
            // Null values in selectedCourseMap are dropped, and the result is a fresh ArrayList
            // handed to the callback before the dialog closes.
            onCourseSelected(ArrayList(courseSelectionListAdapter.selectedCourseMap.values.filterNotNull()))
            dismiss()
        }
    }

    private fun setSearchEvent() {
        // Opens the search view immediately so typing can start without expanding it first.
        findViewById<SearchView>(R.id.searchView).onActionViewExpanded()
        findViewById<SearchView>(R.id.searchView).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // Each change, null included, goes to the adapter's Filter; false keeps the
                // SearchView's own handling.
                courseSelectionListAdapter.filter.filter(newText)
                return false
            }
        })
    }

    private fun bindList() {
        // Attaches the adapter only the first time; on a repeated start the list is just told its
        // data changed.
        if (findViewById<RecyclerView>(R.id.rvSearch).adapter == null) {
            findViewById<RecyclerView>(R.id.rvSearch).adapter = courseSelectionListAdapter
        } else {
            courseSelectionListAdapter.notifyDataSetChanged()
        }
    }

    private fun getAdapter() =
        CourseSelectionListAdapter(listCourse, listCourseSelected) { }

    companion object {
        fun show(
            context: Context,
            listCourse: ArrayList<Course>,
            listCourseSelected: ArrayList<Course>,
            onCourseSelected: (ArrayList<Course>) -> Unit
        ) {
            CourseSelectionDialog(
                context,
                listCourse,
                listCourseSelected,
                onCourseSelected
            ).show()
        }
    }

}
