/*
 * Gson response model that maps the JSON key responseObject to a TestSection stored in
 * testSection.
 */
package study.pedagogy.partner.api.model

import com.google.gson.annotations.SerializedName

data class AddTestSectionRes(
    @SerializedName("responseObject")
    var testSection: TestSection?
) : BaseResponse()
