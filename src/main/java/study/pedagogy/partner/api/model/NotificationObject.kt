/*
 * Holds one notification record as read by Gson; every field is a nullable var, so a key missing
 * from the JSON leaves that property null.
 */
package study.pedagogy.partner.api.model

import com.google.gson.annotations.SerializedName

/**
 * Creation and last-modified times each arrive twice, as a string and as a Long, under separate
 * keys.
 */
data class NotificationObject(
    @SerializedName("created")
    var created: String?,
    @SerializedName("createdDate")
    var createdDate: Long?,
    @SerializedName("id")
    var id: Int?,
    @SerializedName("instituteId")
    var instituteId: Int?,
    @SerializedName("lastModified")
    var lastModified: String?,
    @SerializedName("lastModifiedDate")
    var lastModifiedDate: Long?,
    @SerializedName("message")
    var message: String?,
    @SerializedName("recipientCount")
    var recipientCount: Int?,
    @SerializedName("scheduledDate")
    var scheduledDate: String?,
    @SerializedName("senderId")
    var senderId: Int?,
    @SerializedName("status")
    var status: Int?,
    @SerializedName("title")
    var title: String?
)
