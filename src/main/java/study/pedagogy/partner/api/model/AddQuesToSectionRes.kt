/*
 * Gson response model whose responseObject is untyped (Any?), so Gson produces generic maps, lists
 * or primitives.
 */
package study.pedagogy.partner.api.model

import com.google.gson.annotations.SerializedName

data class AddQuesToSectionRes(
    @SerializedName("responseObject")
    var responseObject: Any?
) : BaseResponse()
