/*
 * Gson response model that reads the JSON key responseObject into notificationObject, plus
 * responseValue and BaseResponse's fields.
 */
package study.pedagogy.partner.api.model

import com.google.gson.annotations.SerializedName

data class AddNotificationRes(
        @SerializedName("responseObject")
        var notificationObject: NotificationObject?,
        @SerializedName("responseValue")
        var responseValue:String?
) : BaseResponse()
