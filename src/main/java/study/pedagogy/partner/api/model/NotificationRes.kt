/*
 * Gson maps the responseObject key to notificationList and keeps responseValue as a plain string.
 */
package study.pedagogy.partner.api.model

import com.google.gson.annotations.SerializedName

data class NotificationRes(

    @SerializedName("responseObject")
    var notificationList: List<Notification>?,
    @SerializedName("responseValue")
    var responseValue: String?

) : BaseResponse()
