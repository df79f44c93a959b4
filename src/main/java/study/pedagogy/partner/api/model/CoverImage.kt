/*
 * Carries a cover image's ID, bucket key name, status and URL, each mapped by Gson and allowed to
 * be null.
 */
package study.pedagogy.partner.api.model

import com.google.gson.annotations.SerializedName

data class CoverImage(
    @SerializedName("imageId")
    var imageId: String?,
    @SerializedName("keyNameInBucket")
    var keyNameInBucket: String?,
    @SerializedName("status")
    var status: String?,
    @SerializedName("url")
    var url: String?
)
