/*
 * Shows groups in a RecyclerView as header rows and checkable group rows, with a placeholder when
 * nothing matches, and filters them by group name. The rows on screen come from searchableList,
 * which the Filter replaces, while the full list stays in listItems. Selection lives in
 * selectedGroupMap, keyed by groupid, seeded from selectedItems and updated on each row tap, so
 * checks survive filtering and rebinding.
 */
package study.pedagogy.partner.createtest.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable

import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.list_item_search_group.view.*
import kotlinx.android.synthetic.main.list_item_search_group_header.view.*

import study.pedagogy.partner.R
import study.pedagogy.partner.api.model.Group
import study.pedagogy.partner.util.containWithCase
import study.pedagogy.partner.util.nullSafe

class GroupSelectionListAdapter(
    private var listItems: ArrayList<Group> = ArrayList(),
    private val selectedItems: ArrayList<Group> = ArrayList(),
    private val onItemClick: (item: Group, isAdded: Boolean) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {

    companion object {
        private const val ITEM_LIST = 1
        private const val HEADER = 2
        private const val EMPTY_VIEW = 3
    }

    /**
     * Keys may be null, so every group without a groupid shares one entry, and selecting one such
     * group makes all of them show as checked. A later group with an equal id replaces the earlier
     * one.
     */
    val selectedGroupMap = HashMap<Int?, Group>()

    init {
        selectedItems.forEach {
            selectedGroupMap[it.groupid] = it
        }
    }

    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view)


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            HEADER -> ItemViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.list_item_search_group_header, parent, false)
            )
            EMPTY_VIEW -> ItemViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.empty_search_course, parent, false)
            )
            else -> ItemViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.list_item_search_group, parent, false)
            )
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = holder.itemView
        when (getItemViewType(position)) {
            ITEM_LIST -> {
                // Rows index searchableList, not listItems, so positions follow the filtered list.
                val curItem = searchableList[holder.adapterPosition]
                itemView.txtGroupName.text = curItem.groupName
                itemView.txtGroupName.isChecked = selectedGroupMap.containsKey(curItem.groupid)
                // A tap flips the check and adds or removes the group in the map; the row is not
                // rebound, so the view and the map change together here.
                itemView.setOnClickListener {
                    itemView.txtGroupName.isChecked = !itemView.txtGroupName.isChecked
                    val isAdded = itemView.txtGroupName.isChecked
                    if (isAdded) {
                        selectedGroupMap[curItem.groupid] = curItem
                    } else {
                        selectedGroupMap.remove(curItem.groupid)
                    }
                }
            }
            HEADER -> {
                val curItem = searchableList[holder.adapterPosition]
                itemView.txtCourseName.text = curItem.groupName
            }
            else -> {

            }
        }
    }

    override fun getItemCount(): Int {
        // With no matches, one item is reported so that the placeholder row is drawn.
        return if (!searchableList.isEmpty().nullSafe(true)) searchableList.size else 1
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            searchableList.isEmpty() -> EMPTY_VIEW
            else -> {
                // A group whose type is 1 becomes a header row; any other type is a checkable row.
                val curItem = searchableList[position]
                when (curItem.type) {
                    1 -> HEADER
                    else -> ITEM_LIST
                }
            }
        }

    }

    /**
     * Starts as a copy of listItems. Each filter result replaces it in publishResults.
     */
    private var searchableList = ArrayList<Group>(listItems)
    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * Runs off the main thread. A null or blank query returns all of listItems; otherwise
             * only groups whose name matches through containWithCase with true are kept.
             */
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val searchableList = ArrayList<Group>()
                if (constraint.isNullOrBlank()) {
                    searchableList.addAll(listItems)
                } else {
                    searchableList.addAll(
                        listItems.filter {
                            it.groupName?.containWithCase(
                                constraint.toString(),
                                true
                            )
                                .nullSafe()
                        })

                }
                val results = FilterResults()
                results.values = searchableList
                return results
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                // The shown rows are swapped on the main thread, where the RecyclerView reads them.
                searchableList = results?.values as ArrayList<Group>
                // Rebinding every row reads check states from selectedGroupMap, so groups chosen
                // before the query changed stay checked.
                notifyDataSetChanged()
            }

        }
    }
}
