/*
 * Gson model carrying course, infinityPass and partner identifiers, all as nullable strings.
 */
package study.pedagogy.partner.response

import com.google.gson.annotations.SerializedName

data class LasedInfo(
    @SerializedName("courseId")
    var courseId: String?,
    @SerializedName("infinityPassId")
    var infinityPassId: String?,
    @SerializedName("partnerId")
    var partnerId: String?

)
