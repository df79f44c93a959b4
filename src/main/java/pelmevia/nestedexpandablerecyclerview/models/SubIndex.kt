package pelmevia.nestedexpandablerecyclerview.models

import study.pedagogy.partner.api.model.Indexes

/**
 * childlist is nullable and holds the SubChildIndex entries under this SubIndex.
 */
data class SubIndex(
    val name: String,
    var childlist: List<SubChildIndex>?,
    var index: Indexes
)
