/*
 * Holds a group id with start and end times as strings, all nullable, for Gson.
 */
package study.pedagogy.partner.api.model

import com.google.gson.annotations.SerializedName

data class StudentGroupPublish(
    @SerializedName("endTime") var endTime: String?,
    @SerializedName("groupid") var groupid: Int?,
    @SerializedName("startTime") var startTime: String?,
)
