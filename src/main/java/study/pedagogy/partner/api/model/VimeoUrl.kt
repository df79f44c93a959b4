/*
 * Gson model pairing a URL with the boolean from the vimeo key.
 */
package study.pedagogy.partner.api.model

import com.google.gson.annotations.SerializedName

data class VimeoUrl(
    @field:SerializedName("url")
    var url: String?,
    @field:SerializedName("vimeo")
    var vimeo: Boolean?
)
