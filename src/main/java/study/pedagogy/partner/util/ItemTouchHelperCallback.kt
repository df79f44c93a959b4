package study.pedagogy.partner.util

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import study.pedagogy.partner.createtest.adapter.SectionListAdapter

/** An adapter whose rows can be reordered by dragging. */
interface MyItemTouchHelper {
    fun onItemMove(fromPosition: Int, toPosition: Int): Boolean

    fun onItemDismiss(position: Int)
}

/** Told when a row's drag handle is pressed and after each move of a dragged row. */
interface OnStartDragListener {
    fun onStartDrag(viewHolder: RecyclerView.ViewHolder?)

    fun onItemDragComplete(fromPosition: Int, toPosition: Int)
}

/**
 * Drag up/down to reorder section rows. Only section rows move, and only over other section rows,
 * so the header row and the empty view stay in place. Drags start from the row's handle (see
 * OnStartDragListener), not from a long press; rows cannot be swiped away.
 */
class ItemTouchHelperCallback(private val adapter: MyItemTouchHelper) : ItemTouchHelper.Callback() {

    override fun isLongPressDragEnabled(): Boolean = false

    override fun isItemViewSwipeEnabled(): Boolean = false

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        if (viewHolder.itemViewType != SectionListAdapter.ITEM_LIST) {
            return makeMovementFlags(0, 0)
        }
        return makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)
    }

    override fun canDropOver(
        recyclerView: RecyclerView,
        current: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean = target.itemViewType == SectionListAdapter.ITEM_LIST

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean = adapter.onItemMove(viewHolder.adapterPosition, target.adapterPosition)

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        adapter.onItemDismiss(viewHolder.adapterPosition)
    }
}
