/*
 * Shows a four-level course outline (section, index, sub-index, sub-child-index) in one
 * RecyclerView by keeping the tree flattened into rowModels, where each row's descendants sit
 * directly after it. Binding fills each row from its level's data and wires a toggle that calls
 * expand or collapse. Expand inserts a row's direct children right after it, and collapse deletes
 * the following rows until one of the same or a higher level appears. The actionLock flag is set
 * by a toggle tap and cleared only at the end of expand or collapse, so taps are ignored while a
 * change is running. Taps on index and sub-index row bodies are passed to onClick and
 * onChildClick.
 */
package study.pedagogy.partner.coursedetails.coursecontent.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import pelmevia.nestedexpandablerecyclerview.models.RowModel

import study.pedagogy.partner.R
import study.pedagogy.partner.api.model.ContentUnitCount
import study.pedagogy.partner.api.model.Indexes
import study.pedagogy.partner.util.nullSafe

/**
 * rowModels is the only source of rows, and expand and collapse insert into and remove from this
 * same list in place, so its order must always keep every row's descendants right after it.
 */
class WithUnitRowAdapter(
    val mContext: Context,
    var rowModels: MutableList<RowModel>,
    private val onClick: (RowModel) -> Unit,
    private val onChildClick: (RowModel) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Set when a toggle tap is handled and reset as the last step of expand and collapse; while it
     * is true, toggle taps do nothing.
     */
    private var actionLock = false

    /**
     * The row type doubles as the view type, so each level gets its own layout and holder in
     * onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return rowModels[position].type
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            RowModel.SECTION -> {
                val itemView = LayoutInflater.from(parent.context).inflate(
                    R.layout.section_row, parent, false
                )
                return SectionViewHolder(itemView)
            }
            RowModel.INDEX -> {
                val itemView = LayoutInflater.from(parent.context).inflate(
                    R.layout.index_item_row, parent, false
                )
                return IndexViewHolder(itemView)
            }
            RowModel.SUBINDEX -> {
                val itemView = LayoutInflater.from(parent.context).inflate(
                    R.layout.sub_index_row, parent, false
                )
                return SubIndexViewHolder(itemView)
            }
            RowModel.SUBCHILDINDEX -> {
                val itemView = LayoutInflater.from(parent.context).inflate(
                    R.layout.sub_child_index_row, parent, false
                )
                return SubChildIndexViewHolder(itemView)
            }
            else -> {
                val itemView = LayoutInflater.from(parent.context).inflate(
                    R.layout.section_row, parent, false
                )
                return SectionViewHolder(itemView)
            }
        }
    }

    /**
     * Marks the row expanded and inserts its children without checking actionLock, which expand
     * then clears at its end. For section, index and sub-index rows the child list must be
     * non-null, since expand dereferences it with !!.
     */
    fun expandItem(position: Int) {
        rowModels[position].isExpanded = true
        expand(position)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val row = rowModels[position]
        // Positional destructuring, so these names only line up while RowModel's component order
        // stays type, section, index, an unused fourth, subIndex, subChildIndex.
        val (type, section, index, _, subIndex, subChildIndex) = row
        when (type) {
            RowModel.SECTION -> {
                // A section named "_" keeps its children, but its header is shrunk to zero width
                // and height. The else branch restores full width and wrapped height, which a
                // reused holder needs after it has shown such a section.
                if (section.name == "_") {
                    (viewHolder as SectionViewHolder).name_tv.text = ""
                    viewHolder.lLsec.layoutParams = ViewGroup.LayoutParams(0, 0)
                } else {
                    (viewHolder as SectionViewHolder).name_tv.text = section.name
                    viewHolder.lLsec.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                }
                if (section.indexList != null && section.indexList!!.size != 0) {
                    // Holders are reused, so a toggle hidden for a row without children must be
                    // shown again here.
                    if (viewHolder.toggle_btn.visibility == View.INVISIBLE) {
                        viewHolder.toggle_btn.visibility = View.VISIBLE
                    }
                    if (row.isExpanded) {
                        viewHolder.toggle_btn.setImageResource(R.drawable.ic_arrow_collapsed)
                    } else {
                        viewHolder.toggle_btn.setImageResource(R.drawable.ic_arrow_next_ios)
                    }
                    // The listener keeps the position from this bind. Every expand or collapse
                    // ends with notifyDataSetChanged, which rebinds the shown rows and sets fresh
                    // listeners with their new positions.
                    viewHolder.toggle_btn.setOnClickListener {
                        if (!actionLock) {
                            actionLock = true
                            if (row.isExpanded) {
                                row.isExpanded = false
                                collapse(position)
                            } else {
                                row.isExpanded = true
                                expand(position)
                            }
                        }
                    }
                } else {
                    viewHolder.toggle_btn.visibility = View.INVISIBLE
                }
            }
            RowModel.INDEX -> {
                (viewHolder as IndexViewHolder).name_tv.text = index.name
                // Video, checkpoint and book counts come from the first child index only, while
                // flashcards and MCQ come from this index's own contentUnitCount.
                viewHolder.txtvideo.text = getVideoCount(index.childIndex)
                viewHolder.txtflashcard.text = getFlashCards(index.index.contentUnitCount)
                viewHolder.txtcheckpoint.text = getCheckPoint(index.childIndex)
                viewHolder.txtbook.text = getBookCount(index.childIndex)
                viewHolder.txtMCQ.text = "MCQ : ${index.index.contentUnitCount?.questions.nullSafe()}"

                // A tap on the row body goes to onClick; only the toggle changes expansion.
                viewHolder.mainLl.setOnClickListener {
                    onClick(row)
                }
                if (index.childlist != null && index.childlist!!.size != 0) {
                    if (viewHolder.toggle_btn.visibility == View.INVISIBLE) {
                        viewHolder.toggle_btn.visibility = View.VISIBLE
                    }
                    if (row.isExpanded) {
                        viewHolder.toggle_btn.setImageResource(R.drawable.ic_arrow_collapsed)
                    } else {
                        viewHolder.toggle_btn.setImageResource(R.drawable.ic_arrow_next_ios)
                    }
                } else {
                    viewHolder.toggle_btn.visibility = View.INVISIBLE
                }
                // Set even when the toggle is invisible; an invisible view takes no taps, so from
                // here expand never runs for a row whose child list is empty.
                viewHolder.toggle_btn.setOnClickListener {
                    if (!actionLock) {
                        actionLock = true
                        if (row.isExpanded) {
                            row.isExpanded = false
                            collapse(position)
                        } else {
                            row.isExpanded = true
                            expand(position)
                        }
                    }
                }
            }
            RowModel.SUBINDEX -> {
                (viewHolder as SubIndexViewHolder).name_tv.text = subIndex.name
                // Sub-index rows show no flashcard or MCQ count, and they take their other counts
                // from their own index rather than from a child.
                viewHolder.txtflashcard.visibility = View.GONE
                viewHolder.txtvideo.text =
                    getVideoCountfromIndex(subIndex.index)
                viewHolder.txtcheckpoint.text = getCheckPointCountfromIndex(subIndex.index)
                viewHolder.txtbook.text = getBookCountfromIndex(subIndex.index)
                viewHolder.txtMCQ.visibility = View.GONE
                // Sub-index taps go to onChildClick instead of onClick.
                viewHolder.mainLl.setOnClickListener {
                    onChildClick(row)
                }
                if (subIndex.childlist != null && subIndex.childlist!!.size != 0) {
                    if (viewHolder.toggle_btn.visibility == View.INVISIBLE) {
                        viewHolder.toggle_btn.visibility = View.VISIBLE
                    }
                    if (row.isExpanded) {
                        viewHolder.toggle_btn.setImageResource(R.drawable.ic_arrow_collapsed)
                    } else {
                        viewHolder.toggle_btn.setImageResource(R.drawable.ic_arrow_next_ios)
                    }
                } else {
                    viewHolder.toggle_btn.visibility = View.INVISIBLE
                }
                viewHolder.toggle_btn.setOnClickListener {
                    if (!actionLock) {
                        actionLock = true
                        if (row.isExpanded) {
                            row.isExpanded = false
                            collapse(position)
                        } else {
                            row.isExpanded = true
                            expand(position)
                        }
                    }
                }
            }
            RowModel.SUBCHILDINDEX -> {
                (viewHolder as SubChildIndexViewHolder).name_tv.text = subChildIndex.name
                // Sub-child rows show only a name and have no toggle, so they can't be expanded
                // from the list.
                viewHolder.txtflashcard?.visibility = View.GONE

            }
        }
    }

    /**
     * Counts the video ids of the first entry only and gives "0" for an empty list. With two
     * children whose first holds 3 video ids, the result is "3" whatever the second holds.
     */
    private fun getVideoCount(childIndex: ArrayList<Indexes>): String {
        var countVideo = 0
        if (childIndex.size > 0) {
            val videoIds = childIndex[0].contentUnits?.videoIds.nullSafe()
            countVideo = videoIds.size
        }
        return countVideo.toString()
    }

    /**
     * Counts this index's own video ids; sub-index rows use this.
     */
    private fun getVideoCountfromIndex(index: Indexes): String {
        val videoIds = index.contentUnits?.videoIds.nullSafe()
        return videoIds.size.toString()
    }

    /**
     * Like getVideoCount, reads only the first child's checkpoint ids and gives "0" when there is
     * no child.
     */
    private fun getCheckPoint(childIndex: ArrayList<Indexes>): String {
        var countCheck = 0
        if (childIndex.size > 0) {
            val checkPointIds = childIndex[0].contentUnits?.checkPointIds.nullSafe()
            countCheck = checkPointIds.size
        }
        return countCheck.toString()
    }

    private fun getCheckPointCountfromIndex(index: Indexes): String {
        val checkPointIds = index.contentUnits?.checkPointIds.nullSafe()
        return checkPointIds.size.toString()
    }

    /**
     * Unlike the other counts, this reads a stored number instead of measuring an id list.
     */
    private fun getFlashCards(contentUnitCount: ContentUnitCount?): String {
        return contentUnitCount?.flashCards.nullSafe().toString()
    }

    /**
     * Reads only the first child's book ids; empty input gives "0".
     */
    private fun getBookCount(childIndex: ArrayList<Indexes>): String {
        var countBook = 0
        if (childIndex.size > 0) {
            val bookIds = childIndex[0].contentUnits?.bookIds.nullSafe()
            countBook = bookIds.size
        }

        return countBook.toString()

    }

    private fun getBookCountfromIndex(index: Indexes): String {
        val bookIds = index.contentUnits?.bookIds.nullSafe()
        return bookIds.size.toString()
    }

    /**
     * Pre-incrementing pos puts each child right after the previous one and keeps their order. A
     * section at 2 with three indexes inserts them at 3, 4 and 5 and pushes the old row 3 to 6.
     * Only direct children are added, so deeper levels appear only after their own rows are
     * expanded.
     */
    fun expand(position: Int) {
        var pos = position
        val (type, section, index, _, subIndex) = rowModels[position]
        // SUBCHILDINDEX has no case, so expanding such a row only releases the lock.
        when (type) {
            RowModel.SECTION -> {
                for (child in section.indexList!!) {
                    rowModels.add(++pos, RowModel(RowModel.INDEX, child))
                }
                notifyDataSetChanged()
            }
            RowModel.INDEX -> {
                for (child in index.childlist!!) {
                    rowModels.add(++pos, RowModel(RowModel.SUBINDEX, child))
                }
                notifyDataSetChanged()
            }
            RowModel.SUBINDEX -> {
                for (child in subIndex.childlist!!) {
                    rowModels.add(++pos, RowModel(RowModel.SUBCHILDINDEX, child))
                }
                notifyDataSetChanged()
            }
        }
        actionLock = false
    }

    /**
     * Removes every following row that is deeper than this one. This also drops expanded
     * descendants and their expansion state, because they sit between this row and the next row of
     * equal or higher level.
     */
    fun collapse(position: Int) {
        // pos never moves, because each removal shifts the next row into it. Collapsing an INDEX
        // row at 3 when rows 4 and 5 are SUBINDEX rows and row 6 is an INDEX row removes two rows,
        // and the old row 6 ends up at 4.
        val pos = position + 1
        val (type) = rowModels[position]
        when (type) {
            RowModel.SECTION -> {
                // Stops at the next section or at the end of the list.
                while (pos != rowModels.size && rowModels[pos].type != RowModel.SECTION) {
                    rowModels.removeAt(pos)
                }
                notifyDataSetChanged()
            }
            RowModel.INDEX -> {
                while (pos != rowModels.size && rowModels[pos].type != RowModel.SECTION && rowModels[pos].type != RowModel.INDEX) {
                    rowModels.removeAt(pos)
                }
                notifyDataSetChanged()
            }
            RowModel.SUBINDEX -> {
                // A sub-index collapse stops at any row of sub-index level or higher, so only
                // sub-child rows are removed.
                while (pos != rowModels.size && rowModels[pos].type != RowModel.SECTION && rowModels[pos].type != RowModel.INDEX
                        && rowModels[pos].type != RowModel.SUBINDEX) {
                    rowModels.removeAt(pos)
                }
                notifyDataSetChanged()
            }
        }
        // Cleared last, so a tap that arrives during the change is ignored.
        actionLock = false
    }

    override fun getItemCount(): Int {
        return rowModels.size
    }

    /**
     * Holds only a name and an optional flashcard view, with no toggle or row body.
     */
    class SubChildIndexViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var name_tv: TextView
        // sub_child_index_row has no flashcard count, so this is null there.
        internal var txtflashcard: TextView?

        init {
            name_tv = itemView.findViewById(R.id.name_tv)
            txtflashcard = itemView.findViewById(R.id.txtflashcard)
        }
    }

    class ItemViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Same views as IndexViewHolder, except that the row body is a RelativeLayout here; txtbook is
     * looked up under R.id.txtreding in both holders.
     */
    class SubIndexViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var name_tv: TextView
        internal var toggle_btn: ImageButton
        internal var txtvideo: TextView
        internal var txtflashcard: TextView
        internal var txtcheckpoint: TextView
        internal var txtbook: TextView
        internal var txtMCQ: TextView
        internal var mainLl: RelativeLayout

        init {
            name_tv = itemView.findViewById(R.id.name_tv)
            toggle_btn = itemView.findViewById(R.id.toggle_btn)
            txtvideo = itemView.findViewById(R.id.txtvideo)
            txtflashcard = itemView.findViewById(R.id.txtflashcard)
            txtcheckpoint = itemView.findViewById(R.id.txtcheckpoint)
            txtbook = itemView.findViewById(R.id.txtreding)
            txtMCQ = itemView.findViewById(R.id.txtMCQ)
            mainLl = itemView.findViewById(R.id.mainLl)

        }
    }

    /**
     * findViewById returns whatever type the layout holds, so mainLl must be a LinearLayout in
     * index_item_row or this assignment fails at runtime.
     */
    class IndexViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var name_tv: TextView
        internal var toggle_btn: ImageButton
        internal var txtvideo: TextView
        internal var txtflashcard: TextView
        internal var txtcheckpoint: TextView
        internal var txtbook: TextView
        internal var txtMCQ: TextView
        internal var mainLl: LinearLayout

        init {
            name_tv = itemView.findViewById(R.id.name_tv)
            toggle_btn = itemView.findViewById(R.id.toggle_btn)
            txtvideo = itemView.findViewById(R.id.txtvideo)
            txtflashcard = itemView.findViewById(R.id.txtflashcard)
            txtcheckpoint = itemView.findViewById(R.id.txtcheckpoint)
            txtbook = itemView.findViewById(R.id.txtreding)
            txtMCQ = itemView.findViewById(R.id.txtMCQ)
            mainLl = itemView.findViewById(R.id.mainLl)
        }
    }

    /**
     * lLsec is the layout whose size binding switches to hide sections named "_".
     */
    class SectionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var name_tv: TextView
        internal var toggle_btn: ImageButton
        internal var lLsec: LinearLayout

        init {
            name_tv = itemView.findViewById(R.id.name_tv)
            toggle_btn = itemView.findViewById(R.id.toggle_btn)
            lLsec = itemView.findViewById(R.id.lLsec)
        } // init
    }
}
