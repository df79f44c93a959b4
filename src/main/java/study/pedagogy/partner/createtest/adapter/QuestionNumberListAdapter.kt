/*
 * Shows question numbers as rows and marks one row selected by its position, starting with the
 * first. A click moves the selection, redraws the old and new rows, and passes the clicked view to
 * the callback.
 */
package study.pedagogy.partner.createtest.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import study.pedagogy.partner.R

class QuestionNumberListAdapter(
    private var listItems: ArrayList<String> = ArrayList(),
    private val onItemClick: (item: View) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Position of the currently selected item
     * */
    private var selectedPosition: Int = 0

    fun removeItemAt(position: Int) {
        listItems.removeAt(position)
        // When a removal leaves only one item, that item is cleared too. For example, removing
        // from two items empties the list, while removing from three leaves two.
        if (listItems.size == 1) {
            listItems.clear()
            notifyDataSetChanged()
        } else {
            notifyItemRemoved(position)
            // Rows from the removed position to the end are rebound, so their click listeners
            // capture their new positions.
            notifyItemRangeChanged(position, itemCount)
        }
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_question_number, parent, false)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView: View = holder.itemView
        itemView.isSelected = selectedPosition == position
        itemView.setOnClickListener {
            val previousPosition = selectedPosition
            selectedPosition = position

            // The row is marked right away, and the two item notifications rebind the previous and
            // new rows so only the new one stays selected.
            itemView.isSelected = true
            notifyItemChanged(previousPosition)
            notifyItemChanged(selectedPosition)
            onItemClick(itemView)
        }
    }

    /**
     * One row per item of the list
     * */
    override fun getItemCount(): Int {
        return listItems.size
    }
}
