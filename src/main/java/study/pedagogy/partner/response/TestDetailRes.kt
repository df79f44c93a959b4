/*
 * Wraps the page of tests that the JSON carries under responseObject, exposed here as testData.
 */
package study.pedagogy.partner.response

import com.google.gson.annotations.SerializedName

import study.pedagogy.partner.api.model.BaseResponse

data class TestDetailRes(
    @SerializedName("responseObject")
    var testData: TestData?
) : BaseResponse()
