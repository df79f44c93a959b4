/*
 * Names a section and holds its optional list of Index entries.
 */
package pelmevia.nestedexpandablerecyclerview.models

data class Section(
    val name: String,
    var indexList: List<Index>?
)
