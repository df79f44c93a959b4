/*
 * Describes one sort order of a paged result as JSON gives it: the property, its direction, and
 * how nulls and letter case are handled.
 */
package study.pedagogy.partner.response

import com.google.gson.annotations.SerializedName

data class TestSort(
    @SerializedName("ascending")
    var ascending: Boolean?,
    @SerializedName("descending")
    var descending: Boolean?,
    @SerializedName("direction")
    var direction: String?,
    @SerializedName("ignoreCase")
    var ignoreCase: Boolean?,
    @SerializedName("nullHandling")
    var nullHandling: String?,
    @SerializedName("property")
    var property: String?
)
