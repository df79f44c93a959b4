/*
 * A full-screen dialog lets the user pick groups from a searchable list and returns the picked
 * groups to onGroupSelected when Done is tapped. The show helper builds the dialog and shows it.
 * onCreate sets the layout and size, and onStart wires the search, the list, the divider and the
 * buttons. Each change to the query text is passed to the adapter's filter. The adapter is created
 * lazily from the full and preselected lists and keeps the current picks in selectedGroupMap. Back
 * dismisses without calling back.
 */
package study.pedagogy.partner.createtest.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.DividerItemDecoration

import kotlinx.android.synthetic.main.dialog_group_selection.*

import study.pedagogy.partner.R
import study.pedagogy.partner.api.model.Group
import study.pedagogy.partner.createtest.adapter.GroupSelectionListAdapter

class GroupSelectionDialog(
    context: Context,
    private val listGroup: ArrayList<Group>,
    private val listGroupSelected: ArrayList<Group>,
    private val onGroupSelected: (ArrayList<Group>) -> Unit
) :
    Dialog(context, R.style.MyDialogStyle) {

    companion object {
        fun show(
            context: Context,
            listGroup: ArrayList<Group>,
            listGroupSelected: ArrayList<Group>,
            onGroupSelected: (ArrayList<Group>) -> Unit
        ) {
            GroupSelectionDialog(
                context,
                listGroup,
                listGroupSelected,
                onGroupSelected
            ).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_group_selection)
        // The window is sized only after setContentView, so the dialog fills the screen in both
        // directions.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }


    override fun onStart() {
        super.onStart()
        // init runs in onStart, after onCreate has set the content view, so the synthetic view
        // references resolve.
        init()
    }

    private fun init() {
        setSearchEvent()
        bindList()
        val dividerItemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        rvSearch.addItemDecoration(dividerItemDecoration)

        imgBack.setOnClickListener {
            this.dismiss()
        }

        btnDone.setOnClickListener {
            onGroupSelected(ArrayList(groupSelectionListAdapter.selectedGroupMap.values))
            this.dismiss()
        }
    }

    private fun setSearchEvent() {
        // Expanding at once opens the query field without an extra tap.
        searchView.onActionViewExpanded()
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                // Returning false leaves submit handling to the SearchView default.
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                groupSelectionListAdapter.filter.filter(newText)
                return false
            }

        })
    }

    private fun bindList() {
        // The adapter is attached once. Later calls only refresh the rows.
        if (rvSearch.adapter == null) {
            rvSearch.adapter = groupSelectionListAdapter
        } else {
            groupSelectionListAdapter.notifyDataSetChanged()
        }
    }

    private val groupSelectionListAdapter by lazy { getAdapter() }
    private fun getAdapter(): GroupSelectionListAdapter {
        // The row callback is ignored. The picks are read from the adapter's selectedGroupMap when
        // Done is tapped.
        return GroupSelectionListAdapter(listGroup, listGroupSelected) { _, _ ->
        }
    }

}
