/*
 * Carries one notification record that Gson reads from JSON, with each property bound to its
 * @SerializedName key.
 */
package study.pedagogy.partner.api.model

import com.google.gson.annotations.SerializedName

/**
 * contentDetail holds a list of ContentDetail entries, and any property may be null.
 */
data class Notification(
    @SerializedName("contentDetail")
    var contentDetail: List<ContentDetail>?,
    @SerializedName("createdDate")
    var createdDate: Long?,
    @SerializedName("id")
    var id: Int?,
    @SerializedName("message")
    var message: String?,
    @SerializedName("recipientCount")
    var recipientCount: Int?,
    @SerializedName("sender")
    var sender: String?,
    @SerializedName("status")
    var status: Int?,
    @SerializedName("title")
    var title: String?
)
