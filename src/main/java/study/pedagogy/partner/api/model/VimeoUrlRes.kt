/*
 * Extends BaseResponse; Gson maps responseObject into vimeoUrl and responseValue into a string.
 */
package study.pedagogy.partner.api.model

import com.google.gson.annotations.SerializedName

data class VimeoUrlRes(
    @field:SerializedName("responseObject")
    var vimeoUrl: VimeoUrl?,
    @field:SerializedName("responseValue")
    var responseValue: String?
)  : BaseResponse()
