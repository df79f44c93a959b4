package pelmevia.nestedexpandablerecyclerview.models

import study.pedagogy.partner.api.model.Indexes

/**
 * villlist is nullable and holds the SubChildIndex entries under this SubIndex.
 */
data class SubIndex(
    val name: String,
    var villlist: List<SubChildIndex>?,
    var index: Indexes
)
