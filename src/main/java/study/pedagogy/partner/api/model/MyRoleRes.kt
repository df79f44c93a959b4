/*
 * Wraps a MyRole read from the responseObject key, extending BaseResponse.
 */
package study.pedagogy.partner.api.model

import com.google.gson.annotations.SerializedName

data class MyRoleRes(
    @SerializedName("responseObject")
    var myRole: MyRole?
): BaseResponse()
