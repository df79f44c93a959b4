/*
 * Maps one page of a paged test listing from JSON: the Content items, the page number and size,
 * sort orders, totals across all pages, and first and last flags marking the ends.
 */
package study.pedagogy.partner.response

import com.google.gson.annotations.SerializedName

import study.pedagogy.partner.api.model.BaseResponse

data class TestData(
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
    var sort: List<TestSort>?,
    @SerializedName("totalElements")
    var totalElements: Int?,
    @SerializedName("totalPages")
    var totalPages: Int?
) : BaseResponse()
