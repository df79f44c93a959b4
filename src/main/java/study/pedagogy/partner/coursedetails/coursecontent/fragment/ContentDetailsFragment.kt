/*
 * Builds a two-level expandable list of a course's content indexes from the argument bundle, and
 * opens a content listing screen when a row is tapped. onActivityCreated sets the order: the
 * arguments are copied into listContent and childContent, populateData groups listContent into
 * sections held in rows, and setValues hands rows to WithUnitRowAdapter along with two tap
 * callbacks. Entries with a named unit are grouped into one section per unit, and level-1 entries
 * without one become "_" sections. Entries are linked to their children by parentId. The list
 * stays invisible until the adapter is set and the "_" sections are expanded.
 */
package study.pedagogy.partner.coursedetails.coursecontent.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import kotlinx.android.synthetic.main.fragment_content_details.*

import pelmevia.nestedexpandablerecyclerview.models.Index
import pelmevia.nestedexpandablerecyclerview.models.RowModel
import pelmevia.nestedexpandablerecyclerview.models.Section
import pelmevia.nestedexpandablerecyclerview.models.SubIndex

import study.pedagogy.partner.BaseFragment
import study.pedagogy.partner.R
import study.pedagogy.partner.api.model.Indexes
import study.pedagogy.partner.api.model.request.ContentReqItem
import study.pedagogy.partner.coursedetails.coursecontent.ContentListingActivity
import study.pedagogy.partner.coursedetails.coursecontent.adapter.WithUnitRowAdapter
import study.pedagogy.partner.response.Content
import study.pedagogy.partner.api.model.Unit
import study.pedagogy.partner.util.nullSafe

class ContentDetailsFragment: BaseFragment() {

    companion object {
        fun newInstance(
            courseId: String,
            contentList: ArrayList<Content>,
            unitList: ArrayList<Indexes>,
            indexList: ArrayList<Indexes>,
            subjectId:String
        ): ContentDetailsFragment {
            // Only courseId, subjectId and the two Indexes lists go into the bundle.
            // handleIntentExtras reads them back under the same keys, with unitList under "index"
            // and indexList under "childIndex".
            return ContentDetailsFragment().apply {
                arguments = Bundle().apply {
                    putString("courseId", courseId)
                    putSerializable("index", unitList)
                    putString("subjectId", subjectId)
                    putSerializable("childIndex", indexList)
                }
            }
        }
    }

    /**
     * Holds the sections built by populateData. init creates it afresh, so init must run before
     * setValues reads it.
     */
    lateinit var rows: MutableList<RowModel>
    lateinit var withUnitRowAdapter: WithUnitRowAdapter
    private val listContent = arrayListOf<Indexes>()
    private val childContent = arrayListOf<Indexes>()
    private var courseId = ""
    private var subjectId = ""

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_content_details, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Order matters here: the arguments must be loaded before init builds rows, and rows must
        // be complete before setValues creates the adapter.
        handleIntentExtras()
        init()
        rvContent.visibility = View.INVISIBLE
        setValues()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    private fun handleIntentExtras() {
        val bundle = arguments
        if (bundle != null) {
            // These casts throw if a key is absent, so the bundle is expected to come from
            // newInstance.
            courseId = bundle.getString("courseId") as String
            subjectId = bundle.getString("subjectId") as String
            // Cleared first: a re-created view reads the arguments again into the same lists.
            listContent.clear()
            childContent.clear()
            listContent.addAll(bundle.getSerializable("index") as ArrayList<Indexes>)
            childContent.addAll(bundle.getSerializable("childIndex") as ArrayList<Indexes>)
        }
    }

    private fun init() {
        rows = mutableListOf<RowModel>()
        rvContent.visibility = View.INVISIBLE
        populateData()
        observerViewModel()
    }

    private fun setValues() {

        // Sections without a unit ("_") are expanded once the adapter is set.
        val unnamedSectionPositions = arrayListOf<Int>()
        rows.forEachIndexed { index, rowModel ->
            val name = rowModel.section.name
            if(name == "_") {
                unnamedSectionPositions.add(index)
            }
        }

        // Each callback collects the mapping ids of one Indexes entry, videos first and then
        // books, and starts ContentListingActivity with them. The first callback receives an index
        // row and reads its first child, which getDisplayedChild leaves out of the sub-index list.
        // For children [A, B, C], tapping the row opens A's content while B and C appear as
        // sub-rows. With no children, the id list stays empty.
        withUnitRowAdapter = WithUnitRowAdapter(
            requireContext(),
            rows,
            { rowModel ->
                val list = arrayListOf<String>()
                if(rowModel.index.childIndex.size > 0) {
                    val indexes = rowModel.index.childIndex.get(0)
                    if(indexes.contentUnits != null) {
                        list.addAll(indexes.contentUnits?.videoIds?.mapNotNull { videoId -> videoId.mappingId }.orEmpty())
                        list.addAll(indexes.contentUnits?.bookIds?.mapNotNull { bookId -> bookId.mappingId }.orEmpty())
                    }
                }

                // The last argument is the first of the entry's childIndexes as text, or
                // nullSafe's result when there is none.
                ContentListingActivity.start(requireContext(), ContentReqItem(list, rowModel.index.index.indexId), rowModel.index.name,
                    courseId, subjectId, rowModel.index.index.childIndexes?.getOrNull(0)?.toString().nullSafe())
            },{
                // The second callback uses the tapped sub-index's own content units and passes its
                // indexId as the last argument.
                val list = arrayListOf<String>()
                val subIndex = it.subIndex
                if(subIndex.index.contentUnits != null) {
                    list.addAll(subIndex.index.contentUnits?.videoIds?.mapNotNull { videoId -> videoId.mappingId }.orEmpty())
                    list.addAll(subIndex.index.contentUnits?.bookIds?.mapNotNull { bookId -> bookId.mappingId }.orEmpty())
                }
                ContentListingActivity.start(requireContext(), ContentReqItem(list, it.subIndex.index.indexId), it.subIndex.name,
                    courseId, subjectId, it.subIndex.index.indexId as String)
            }
        )

        rvContent.adapter = withUnitRowAdapter
        // Expansion waits until the adapter is attached, so the collected positions refer to rows
        // the adapter holds.
        unnamedSectionPositions.forEach {
            withUnitRowAdapter.expandItem(it)
        }
        rvContent.visibility = View.VISIBLE
    }

    fun populateData() {

        // The key is the unit when it has a name, else null. This keeps the first entry of each
        // named unit plus the first entry whose unit is missing or unnamed, and the null check
        // below drops that last entry only when it has no unit object at all.
        val oneEntryPerUnit = listContent.nullSafe().distinctBy {
            if(!it.unit?.name.isNullOrEmpty()) it.unit
            else null
        }

        // Level-1 entries without a unit use themselves as the key, so each stays. Every other
        // entry shares the null key, so only the first of those survives, and the check in the
        // else branch filters it out.
        val levelOneWithoutUnit = listContent.nullSafe().distinctBy {
            if(it.indexLevel =="1" &&
                it.unit==null) it
            else null
        }


        val units = mutableListOf<Unit?>()

        oneEntryPerUnit.forEach {
            if(it.unit != null) {
                units.add(it.unit!!)
            }
        }

        // Unlike oneEntryPerUnit, this keeps every entry. Named units map to their entries, and the
        // null key holds all entries without a named unit, which are also the pool searched for
        // children by parentId.
        val distinctContent = listContent.nullSafe().groupBy {
            if(!it.unit?.name.isNullOrEmpty()) it.unit
            else null
        }

        // Produces one section per named unit, in the order the units first appear. Each entry of
        // the unit becomes an Index whose children are the unit-less entries with a parentId equal
        // to its indexId.
        units.forEach { unit ->
            if(unit != null) {
                val list = mutableListOf<Index>()
                distinctContent[unit].nullSafe().forEach {
                    if(unit == it.unit) {
                        val childIndex = arrayListOf<Indexes>()
                        childIndex.addAll(distinctContent[null].nullSafe().filter { child ->
                            it.indexId.nullSafe() == child.parentId
                        })

                        val displayedChild = getDisplayedChild(childIndex)
                        list.add(Index(it.title.nullSafe(), it, displayedChild,
                            childIndex))
                    }
                }
                rows.add(RowModel(RowModel.SECTION, Section(unit.name.nullSafe(), list)))
            }
        }

        // With no named units, all level-1 entries go into a single "_" section. Entries at other
        // levels can still serve as children but get no row of their own.
        if(units.size==0) {
            val list = mutableListOf<Index>()
            // case to check if we have item with indexLevel 1 with no unit.
            distinctContent[null].nullSafe().forEach {
                val childIndex = arrayListOf<Indexes>()
                childIndex.addAll(distinctContent[null].nullSafe().filter { child ->
                    it.indexId.nullSafe() == child.parentId
                })

                val displayedChild = getDisplayedChild(childIndex)
                if(it.indexLevel =="1")
                    list.add(Index(it.title.nullSafe(), it, displayedChild,
                        childIndex))
            }
            rows.add(RowModel(RowModel.SECTION, Section("_", list)))
        } else {
            // Each remaining level-1 entry without a unit gets its own "_" section after the unit
            // sections.
            if(levelOneWithoutUnit.count()>0) {
                levelOneWithoutUnit.forEach {
                    // Entries whose unit object exists but has an empty name are skipped here,
                    // because unit is not null.
                    if(it.unit == null && it.indexLevel == "1") {
                        val list = mutableListOf<Index>()

                        val childIndex = arrayListOf<Indexes>()
                        childIndex.addAll(distinctContent[null].nullSafe().filter { child ->
                            it.indexId.nullSafe() == child.parentId
                        })

                        val displayedChild = getDisplayedChild(childIndex)
                        if(it.indexLevel =="1")
                            list.add(Index(it.title.nullSafe(), it, displayedChild,
                                childIndex))

                        rows.add(RowModel(RowModel.SECTION, Section("_", list)))
                    }
                }
            }
        }
    }

    // The first child index is not listed as a sub-index.
    private fun getDisplayedChild(childIndex: ArrayList<Indexes>): MutableList<SubIndex> {
        // Each SubIndex gets the entry's title, null and the entry itself. For children [A, B, C]
        // the result is [B, C], and an empty or one-item list yields no sub-indexes.
        val list = mutableListOf<SubIndex>()
        childIndex.forEachIndexed { index, indexes ->
            if(index != 0) list.add(
                SubIndex(indexes.title.nullSafe(), null, indexes)
            )
        }
        return list
    }

    private fun observerViewModel() {
    }
}
