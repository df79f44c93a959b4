package pelmevia.nestedexpandablerecyclerview.models

/**
 * The fourth level of the tree, listed under a SubIndex.
 */
data class SubChildIndex(
    val name: String
)
