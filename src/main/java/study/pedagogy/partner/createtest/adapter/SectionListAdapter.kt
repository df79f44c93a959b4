/*
 * Shows the sections of a test being built in a RecyclerView with three row kinds: an empty
 * placeholder when there are no sections, a header for any entry whose id is null or empty, and
 * one row per section. listItems is the only backing list, and index i in it is adapter position
 * i, header included. addTestSection puts the blank header in first, and removeItemAt clears the
 * list once only that header is left. Add-section buttons and row clicks go to the constructor
 * callbacks. Touching a row's drag handle asks dragStartListener to begin a drag, which ends in
 * onItemMove swapping entries and reporting the move.
 */
package study.pedagogy.partner.createtest.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import java.util.Collections
import study.pedagogy.partner.R
import study.pedagogy.partner.api.model.TestSection
import study.pedagogy.partner.util.MyItemTouchHelper
import study.pedagogy.partner.util.OnStartDragListener
import study.pedagogy.partner.util.gone
import study.pedagogy.partner.util.nullSafe
import study.pedagogy.partner.util.setVisibility
import study.pedagogy.partner.util.trailZeros
import study.pedagogy.partner.util.visible

/**
 * listItems is kept as the reference passed in, not copied, so adds, removals and swaps made here
 * also change the caller's list.
 */
class SectionListAdapter(
    private var listItems: ArrayList<TestSection> = ArrayList(),
    private val onAddSectionClick: (View) -> Unit,
    private val onItemClick: (TestSection) -> Unit,
    private val dragStartListener: OnStartDragListener? = null,
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), MyItemTouchHelper {
    
    
    /**
     * These are the values getItemViewType returns and onCreateViewHolder and onBindViewHolder
     * switch on.
     */
    companion object {
        const val ITEM_LIST = 1
        const val HEADER_VIEW = 2
        const val EMPTY_VIEW = 3
    }
    
    /**
     * Only the reference is replaced and every row is rebound; an empty list shows the single
     * empty row.
     */
    fun setListItems(listItems: ArrayList<TestSection>) {
        this.listItems = listItems
        notifyDataSetChanged()
    }
    
    /**
     * The first section added to an empty list is preceded by a blank TestSection. That entry
     * becomes the header row because its id is empty, in place of the empty view at row 0.
     */
    fun addTestSection(testSection: TestSection) {
        if (listItems.isEmpty()) {
            listItems.add(TestSection())
            // A change rather than an insert is reported because the item count stays at 1 across
            // this step: one empty row before, one header row after.
            notifyItemChanged(0)
        }
        listItems.add(testSection)
        // The new section always goes last; with [header, A] already present it is inserted at
        // position 2.
        notifyItemInserted(listItems.size - 1)
    }
    
    /**
     * Example: removing position 1 from [header, A, B] leaves two entries and takes the else
     * branch; removing B next leaves only the header, so the list is cleared and the empty view
     * returns.
     */
    fun removeItemAt(position: Int) {
        listItems.removeAt(position)
        if (listItems.size == 1) {
            listItems.clear()
            notifyDataSetChanged()
        } else {
            notifyItemRemoved(position)
            // Every row from the removed position on moves up by one and is rebound; itemCount is
            // read after the removal.
            notifyItemRangeChanged(position, itemCount)
        }
    }
    
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            HEADER_VIEW -> HeaderItemViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.header_view_create_test_question_list, parent, false
                )
            )
            
            
            EMPTY_VIEW -> EmptyViewHolder(
                LayoutInflater.from(
                    parent.context
                ).inflate(
                    R.layout.empty_view_create_test_question_list, parent, false
                )
            )
            
            
            else -> ItemViewHolder(
                LayoutInflater.from(
                    parent.context
                ).inflate(
                    R.layout.list_item_section_create_test, parent, false
                )
            )
        }
    }
    
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder.itemView.apply {
            // The branch follows the view type of the position, so a reused holder is bound by
            // what the row now holds.
            when (getItemViewType(position)) {
                HEADER_VIEW -> {
                    findViewById<MaterialButton>(R.id.btnAddSectionHeaderView).setOnClickListener {
                        onAddSectionClick(it)
                    }
                }
                
                
                EMPTY_VIEW -> {
                    findViewById<MaterialButton>(R.id.btnAddSectionEmptyView).setOnClickListener {
                        onAddSectionClick(it)
                    }
                }
                
                else -> {
                    // The section is read at the holder's current adapter position.
                    val item = listItems[holder.adapterPosition]
                    findViewById<MaterialTextView>(R.id.txtSectionName).text = item.name
                    findViewById<MaterialTextView>(R.id.txtCorrectMarks).text =
                        item.right?.trailZeros()
                    findViewById<MaterialTextView>(R.id.txtInCorrectMarks).text =
                        item.wrong?.trailZeros()
                    findViewById<MaterialTextView>(R.id.txtPartiallyCorrectMarks).text =
                        item.partial?.trailZeros()
                    findViewById<MaterialTextView>(R.id.txtOtherMarks).text =
                        item.unAnswered?.trailZeros()
                    findViewById<MaterialTextView>(R.id.txtQuestionCount).text =
                        context.getString(R.string.txtQuesCount, item.totalQues)
                    // The max-attempts line is filled in every time but shown only when
                    // hasAllowedQuestions is set.
                    findViewById<MaterialTextView>(R.id.txtMaxAttempts).apply {
                        text = context.getString(
                            R.string.txtMaxAttempts, item.allowedQuestions.nullSafe()
                        )
                        setVisibility(item.hasAllowedQuestions.nullSafe())
                    }
                    // The prompt to add questions from the library appears only while the section
                    // has no questions.
                    if ((item.totalQues.nullSafe() > 0)) {
                        findViewById<MaterialTextView>(R.id.txtAddQuestionFromLib).gone()
                    } else {
                        findViewById<MaterialTextView>(R.id.txtAddQuestionFromLib).visible()
                    }
                    // Only ACTION_DOWN starts a drag, and returning false leaves the touch event
                    // unconsumed.
                    findViewById<AppCompatImageView>(R.id.imgDrag).setOnTouchListener { _, event ->
                        if (event.action == MotionEvent.ACTION_DOWN) {
                            dragStartListener?.onStartDrag(holder)
                        }
                        false
                    }
                    // The click hands over the item captured at bind time.
                    setOnClickListener { onItemClick(item) }
                }
            }
        }
    }
    
    override fun getItemCount(): Int {
        // An empty list still reports one row, which holds the empty view.
        return if (!listItems.isEmpty().nullSafe(true)) {
            listItems.size.nullSafe()
        } else 1
    }
    
    override fun getItemViewType(position: Int): Int {
        return when {
            listItems.isEmpty() -> EMPTY_VIEW
            // Any entry with a null or empty id is drawn as a header, wherever it sits in the
            // list.
            TextUtils.isEmpty(listItems[position].id) -> HEADER_VIEW
            else -> ITEM_LIST
        }
    }
    
    
    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        // The backing list is swapped so later binds match the moved rows, and the listener hears
        // of the move only after the adapter has been notified.
        Collections.swap(listItems, fromPosition, toPosition)
        notifyItemMoved(fromPosition, toPosition)
        dragStartListener?.onItemDragComplete(fromPosition, toPosition)
        return true
    }
    
    override fun onItemDismiss(position: Int) {
    
    }
    
    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view)
    
    class HeaderItemViewHolder(view: View) : RecyclerView.ViewHolder(view)
    
    class EmptyViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
