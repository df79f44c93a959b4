/*
 * Data for one index entry: its Indexes value and its children.
 */
package pelmevia.nestedexpandablerecyclerview.models

import study.pedagogy.partner.api.model.Indexes

data class Index(
    val name: String,
    var index: Indexes,
    var childlist: List<SubIndex>?,
    var childIndex: ArrayList<Indexes>
)
