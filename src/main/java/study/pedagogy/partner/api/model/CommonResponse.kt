/*
 * A Gson-mapped response that carries responseObject as a plain string, on top of BaseResponse.
 */
package study.pedagogy.partner.api.model

import com.google.gson.annotations.SerializedName

data class CommonResponse(

    @field:SerializedName("responseObject")
    var responseObject: String?

) : BaseResponse()
