/*
 * Gson response that maps the JSON key "responseObject" onto the nullable analysisObject property.
 */
package study.pedagogy.partner.response

import com.google.gson.annotations.SerializedName
import study.pedagogy.partner.api.model.BaseResponse

data class AnalysisDataRes(
    @SerializedName("responseObject")
    var analysisObject: AnalysisObject?
) : BaseResponse()
