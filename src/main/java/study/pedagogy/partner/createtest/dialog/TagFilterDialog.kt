/*
 * A dialog shows tags as checkable chips and, on Apply, passes the checked ones to
 * onApplyBtnClicked, keyed by tag id. Each chip starts checked when its tag's isSelected flag is
 * set, and that flag also seeds selectedTagMap. A check-change listener then adds or removes the
 * tag as the user toggles it. Reset empties the map and unchecks the chips, while Close dismisses
 * without calling back. The show helper leaves listTagSelected at its empty default.
 */
package study.pedagogy.partner.createtest.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup

import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup

import kotlinx.android.synthetic.main.dialog_tag_filter.*

import study.pedagogy.partner.R
import study.pedagogy.partner.api.model.Tag
import study.pedagogy.partner.util.Logger

class TagFilterDialog(
    context: Context,
    private val listTag: ArrayList<Tag>,
    private val listTagSelected: ArrayList<Tag> = ArrayList(),
    private val onApplyBtnClicked: (HashMap<String, Tag>) -> Unit
) :
    Dialog(context, R.style.MyDialogStyle) {

    /**
     * Keying by id keeps each tag in the map at most once. The same map object is handed to the
     * callback.
     */
    private val selectedTagMap = HashMap<String, Tag>()

    companion object {
        fun show(
            context: Context,
            listTag: ArrayList<Tag>,
            onTagSelected: (HashMap<String, Tag>) -> Unit
        ) {
            TagFilterDialog(
                context,
                listTag,
                onApplyBtnClicked = onTagSelected
            ).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_tag_filter)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onStart() {
        super.onStart()

        init()
    }

    private fun init() {

        imgClose.setOnClickListener {
            this.dismiss()
        }

        btnApply.setOnClickListener {
            onApplyBtnClicked(selectedTagMap)
            this.dismiss()
        }

        btnReset.setOnClickListener {
            selectedTagMap.clear()
            // The map is emptied first, so removals made by the listener while chips uncheck find
            // nothing to remove.
            chipGroupTags.clearCheck()
        }


        addTags()
    }


    private fun addTags() {
        for (tag in listTag) {
            chipGroupTags.addView(
                getTagFilter(tag)
            )
        }
    }

    private fun getTagFilter(tag: Tag): Chip {
        // A parent is given only for layout parameters, with attachToRoot false. addTags adds the
        // chip to chipGroupTags.
        return (LayoutInflater.from(context).inflate(
            R.layout.chip_item_view_tag_filter,
            findViewById<ChipGroup>(R.id.chipGroup),
            false
        ) as Chip).apply {
            text = tag.value
            // The initial check state is set before the listener is attached, so preselected tags
            // are put into the map directly here.
            if (tag.isSelected) {
                selectedTagMap[tag.id] = tag
                isChecked = true
            }else{
                isChecked = false
            }
            // Each toggle keeps the map matching the checked chips: checking adds the tag by id
            // and unchecking removes it.
            setOnCheckedChangeListener { _, isChecked ->
                Logger.v("TagFilterDialog", "onCheckedChange: isChecked : $isChecked : ${tag.value}")
                if (isChecked) {
                    selectedTagMap[tag.id] = tag
                } else {
                    selectedTagMap.remove(tag.id)
                }
            }
        }
    }
}
