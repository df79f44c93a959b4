/*
 * One page of Content items plus paging data (page number, size, counts, first and last flags) as
 * parsed by Gson. No field has a default, so a missing key leaves null. sort is Any?, so it holds
 * whatever Gson's untyped mapping gives.
 */
package study.pedagogy.partner.response

import com.google.gson.annotations.SerializedName

data class Studntdata @JvmOverloads constructor(
    @SerializedName("content")
    var content: List<Content>?,
    @SerializedName("first")
    var first: Boolean?,
    @SerializedName("last")
    var last: Boolean?,
    @SerializedName("number")
    var number: Int?,
    @SerializedName("numberOfElements")
    var numberOfElements: Int?,
    @SerializedName("size")
    var size: Int?,
    @SerializedName("sort")
    var sort: Any?,
    @SerializedName("totalElements")
    var totalElements: Int?,
    @SerializedName("totalPages")
    var totalPages: Int?
)
