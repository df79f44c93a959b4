/*
 * Feeds a RecyclerView with a course's content items and lets a search query narrow the rows. Each
 * item is read as a Gson LinkedTreeMap for its title, status and type. Two lists are kept:
 * contentList is the full set that the filter searches, and searchableList is what is shown,
 * counted and bound. An empty searchableList becomes a single empty-state row rather than no rows.
 * The header block with the add buttons appears on the first content row or on the empty row. Taps
 * on it, on a row's remove entry and on the add-video menu are passed out through the
 * constructor's callbacks.
 */
package study.pedagogy.partner.coursedetails.coursecontent.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.google.gson.internal.LinkedTreeMap

import study.pedagogy.partner.R
import study.pedagogy.partner.api.model.ContentData
import study.pedagogy.partner.util.nullSafe

class ContentListAdapter(
    val mContext: Context,
    private var contentList: ArrayList<ContentData> = ArrayList(),
    private val courseCount: Int = 0,
    private val onPopupMenuItemClick: (Int, LinkedTreeMap<Any, Any>, Int) -> Unit,
    private val onPdfClick: (contentItem: LinkedTreeMap<Any, Any>) -> Unit,
    private val onYoutubeClick: (contentItem: LinkedTreeMap<Any, Any>) -> Unit,
    private val onAddLocalClick: (contentItem: LinkedTreeMap<Any, Any>) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {

    /**
     * Starts as a separate copy of contentList, so a filter result can replace the shown rows
     * without touching the full list.
     */
    private var searchableList: ArrayList<ContentData> = ArrayList(contentList)

    fun setContentList(listContent: ArrayList<ContentData>) {
        // Keeps the caller's list itself, not a copy, so later edits to it show on the next
        // refresh. The filter searches it from now on.
        this.contentList = listContent
        this.searchableList = listContent
        // This also drops any earlier filter result, since the shown rows become the new list.
        notifyDataSetChanged()
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {}

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Type 3 inflates the empty-state row with the add buttons; any unknown type the plain empty-state layout.
        return when (viewType) {
            1 -> {
                val view: View = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.sub_child_index_row, viewGroup, false)
                ItemViewHolder(view)
            }
            3 -> {
                val view: View = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.empty_view_content_list, viewGroup, false)
                ItemViewHolder(view)
            }
            else -> {
                val view: View = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.empty_view_test_record_list, viewGroup, false)
                ItemViewHolder(view)
            }
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            1 -> {
                val view = viewHolder.itemView
                // Only the row at position 0 shows the top block with the add buttons. Rows are
                // recycled, so the block must be hidden again at every other position.
                if (viewHolder.adapterPosition == 0) {
                    view.findViewById<LinearLayout>(R.id.lLTop).visibility = View.VISIBLE
                } else {
                    view.findViewById<LinearLayout>(R.id.lLTop).visibility = View.GONE
                }
                // Read at bind time; the click handlers below keep this map, so they act on the
                // item the row held when it was last bound.
                val contentItem = searchableList[viewHolder.adapterPosition] as LinkedTreeMap<Any, Any>
                view.findViewById<MaterialTextView>(R.id.name_tv).text = contentItem["title"].toString().nullSafe()

                // Only the exact value "PUBLISH" counts as published and shows the dot and label;
                // any other status, including a missing one, shows the draft marker.
                if (contentItem["status"].toString().nullSafe() == "PUBLISH") {
                    view.findViewById<MaterialTextView>(R.id.tv_status).text = view.resources.getString(R.string.str_publish);
                    view.findViewById<MaterialTextView>(R.id.tv_test_draft).visibility = View.GONE;
                    view.findViewById<ImageView>(R.id.iv_dot).visibility = View.VISIBLE
                } else {
                    view.findViewById<ImageView>(R.id.iv_dot).visibility = View.GONE;
                    view.findViewById<MaterialTextView>(R.id.tv_status).text = ""
                    view.findViewById<MaterialTextView>(R.id.tv_test_draft).visibility = View.VISIBLE;
                }

                // Only "pdf" gets the PDF icon; "refvideo" and every other type, a missing one
                // included, get the YouTube icon.
                if (contentItem["type"].toString().nullSafe() == "refvideo") {
                    view.findViewById<AppCompatImageButton>(R.id.imgItemType).background =
                        view.resources.getDrawable(
                            R.drawable.ic_youtube
                        )
                } else if (contentItem["type"].toString().nullSafe() == "pdf") {
                    view.findViewById<AppCompatImageButton>(R.id.imgItemType).background =
                        view.resources.getDrawable(
                            R.drawable.ic_pdf
                        )
                } else {
                    view.findViewById<AppCompatImageButton>(R.id.imgItemType).background =
                        view.resources.getDrawable(
                            R.drawable.ic_youtube
                        )
                }

                // Wired on every row, though the buttons can only be tapped where the top block is
                // visible, which is at position 0.
                setAddListeners(view, contentItem)

                view.findViewById<ImageView>(R.id.iv_more).setOnClickListener {
                    val popupMenu = PopupMenu(view.context, view.findViewById<ImageView>(R.id.iv_more))
                    popupMenu.inflate(R.menu.content_list_menu)
                    popupMenu.setOnMenuItemClickListener { item ->
                        when (item.itemId) {
                            R.id.mnremove -> {
                                // The position is read when the menu item is tapped, so it is the
                                // row's current adapter position, not the one from binding.
                                onPopupMenuItemClick(item.itemId, contentItem, viewHolder.adapterPosition)
                                true
                            }
                            else -> false
                        }
                    }
                    popupMenu.show()
                }

            }
            3 -> {
                val view = viewHolder.itemView
                view.findViewById<MaterialTextView>(R.id.txtTestRecord).text =
                    view.context.getString(R.string.src_no_records_available)
                // The empty row has no item, so its add buttons pass an empty map to the
                // callbacks.
                setAddListeners(view, LinkedTreeMap())
            }
        }
    }

    /** The add buttons of the header block: on the first content row, and on the empty listing's row. */
    private fun setAddListeners(view: View, contentItem: LinkedTreeMap<Any, Any>) {
        view.findViewById<MaterialButton>(R.id.btnAddPDF).setOnClickListener {
            onPdfClick(contentItem)
        }

        view.findViewById<MaterialButton>(R.id.btnAddVideo).setOnClickListener {
            val addVideoPopupMenu = PopupMenu(
                view.context,
                view.findViewById<MaterialButton>(R.id.btnAddVideo)
            )
            addVideoPopupMenu.inflate(R.menu.add_video_content_menu)
            addVideoPopupMenu.setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    R.id.mn_from_yt -> {
                        onYoutubeClick(contentItem)
                        true
                    }
                    R.id.mn_add_video -> {
                        onAddLocalClick(contentItem)
                        true
                    }
                    else -> false
                }
            }
            addVideoPopupMenu.show()
        }
    }

    // 3 shows the empty view, 1 a content row
    override fun getItemViewType(position: Int): Int {
        return when {
            searchableList.isEmpty() -> 3
            else -> 1
        }
    }

    override fun getItemCount(): Int {
        // When nothing is left to show, a count of 1 makes room for the single empty-state row
        // that getItemViewType marks as type 3.
        return if (!searchableList.isEmpty().nullSafe(true)) {
            searchableList.size
        } else {
            1
        }
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * Builds a new list of the rows whose title contains the query, ignoring case, from
             * the full contentList (read as the LinkedTreeMaps it holds); an empty query gives
             * every row.
             */
            override fun performFiltering(charSequence: CharSequence?): FilterResults {
                val filterResults = FilterResults()
                // performFiltering runs off the main thread. It only reads contentList and builds
                // a new list, leaving the shown rows alone until publishResults. Example: the
                // query "alg" keeps a row titled "Linear Algebra", and a null query is read as
                // empty and keeps every row.
                filterResults.values = ArrayList((contentList as List<Any>).filter {
                    (it as LinkedTreeMap<*, *>)["title"].toString().contains(charSequence ?: "", true)
                })
                return filterResults
            }

            override fun publishResults(charSequence: CharSequence?, filterResults: FilterResults?) {
                // The shown rows are swapped on the main thread, where the RecyclerView reads them.
                searchableList = filterResults?.values as ArrayList<ContentData>
                // The whole list is refreshed, since the filtered rows may differ from the old
                // ones at any position.
                notifyDataSetChanged()
            }

        }
    }
}
