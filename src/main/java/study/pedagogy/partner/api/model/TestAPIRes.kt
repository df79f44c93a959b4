/*
 * A response wrapper that adds a nullable completed flag to BaseResponse.
 */
package study.pedagogy.partner.api.model

import com.google.gson.annotations.SerializedName

data class TestAPIRes(
    @SerializedName("completed")
    var completed: Boolean?
):BaseResponse()
