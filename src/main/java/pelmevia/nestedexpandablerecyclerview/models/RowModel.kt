/*
 * Describes one row of a flat list with four row kinds. Each constructor sets type and isExpanded
 * and stores exactly one of the four lateinit payloads. Reading any of the other payloads directly
 * throws. The componentN operators check first, so the row can be destructured whatever its kind.
 */
package pelmevia.nestedexpandablerecyclerview.models

import androidx.annotation.IntDef

class RowModel {
    /**
     * Stays 0 only if set back later, since every constructor assigns it; 0 is not one of the
     * RowType constants.
     */
    @RowType
    var type: Int = 0

    lateinit var section: Section

    lateinit var index: Index

    lateinit var subIndex: SubIndex

    lateinit var subChildIndex: SubChildIndex
    /**
     * Mutable, so it can change after the row is built.
     */
    var isExpanded = false

    constructor(type: Int, section: Section, isExpanded: Boolean = false) {
        this.type = type
        this.section = section
        this.isExpanded = isExpanded
    }

    constructor(type: Int, index: Index, isExpanded: Boolean = false) {
        this.type = type
        this.index = index
        this.isExpanded = isExpanded
    }

    constructor(type: Int, subIndex: SubIndex, isExpanded: Boolean = false) {
        this.type = type
        this.subIndex = subIndex
        this.isExpanded = isExpanded
    }

    constructor(type: Int, subChildIndex: SubChildIndex, isExpanded: Boolean = false) {
        this.type = type
        this.subChildIndex = subChildIndex
        this.isExpanded = isExpanded
    }

    // For destructuring: a field this row does not set comes back as null instead of throwing
    operator fun component1() = type
    /**
     * An unset lateinit throws UninitializedPropertyAccessException, hence each isInitialized
     * check.
     */
    operator fun component2(): Section = if (::section.isInitialized) section else unset()
    operator fun component3(): Index = if (::index.isInitialized) index else unset()
    /**
     * Destructuring order: type, section, index, isExpanded, subIndex, subChildIndex.
     */
    operator fun component4() = isExpanded
    operator fun component5(): SubIndex = if (::subIndex.isInitialized) subIndex else unset()
    operator fun component6(): SubChildIndex = if (::subChildIndex.isInitialized) subChildIndex else unset()
    @Suppress("UNCHECKED_CAST")
    private fun <T> unset(): T = null as T

    /**
     * Values 1 to 4 are the row kinds, and RowType limits type to them at lint time.
     */
    companion object {
        const val SECTION = 1
        const val INDEX = 2
        const val SUBINDEX = 3
        const val SUBCHILDINDEX = 4

        @Retention(AnnotationRetention.SOURCE)
        @IntDef(SECTION, INDEX, SUBINDEX, SUBCHILDINDEX)
        annotation class RowType
    }
}
