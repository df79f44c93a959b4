/*
 * Gson request model pairing a nullable courseId with a nullable list of integer groupId values.
 */
package study.pedagogy.partner.api.model.request

import com.google.gson.annotations.SerializedName

data class AudienceDetail(
    @SerializedName("courseId")
    var courseId:String?,
    @SerializedName("groupId")
    var groupId:List<Int>?,
)
