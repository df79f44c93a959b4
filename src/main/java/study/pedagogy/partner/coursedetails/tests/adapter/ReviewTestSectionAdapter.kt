/*
 * Lists test sections as tappable rows and marks one as selected. Tapping a row moves the marker
 * there and passes that Section to onItemClicked. selectedPosition is the state shared between
 * binding and the click handler.
 */
package study.pedagogy.partner.coursedetails.tests.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import study.pedagogy.partner.R
import study.pedagogy.partner.response.Section

class ReviewTestSectionAdapter(
    private val listItem: List<Section>,
    private val onItemClicked: (Section) -> Unit
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Index of the row whose marker is visible. It is 0 by default, so the first section shows as
     * selected before any tap.
     */
    var selectedPosition = 0
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_review_test_section, parent, false)
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = holder.itemView
        val section = listItem[position]
        itemView.findViewById<AppCompatTextView>(R.id.txtSectionName).text = section.name
        // INVISIBLE rather than GONE keeps the marker's space, so a row's layout is the same
        // whether it is selected or not.
        if (position == selectedPosition) {
            itemView.findViewById<View>(R.id.viewSelected).visibility = View.VISIBLE
        } else {
            itemView.findViewById<View>(R.id.viewSelected).visibility = View.INVISIBLE
        }
        // Both the old and the new row must be rebound. With row 0 selected, tapping row 3 sets
        // previous = 0 and selectedPosition = 3, so row 0 hides its marker and row 3 shows it.
        // Tapping the selected row rebinds it twice and still calls onItemClicked.
        itemView.setOnClickListener {
            val previous = selectedPosition
            selectedPosition = position
            this@ReviewTestSectionAdapter.notifyItemChanged(previous)
            this@ReviewTestSectionAdapter.notifyItemChanged(selectedPosition)
            onItemClicked(section)
        }
    }

    override fun getItemCount(): Int {
        return listItem.size
    }

    inner class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
