/*
 * Holds four nullable lists of string IDs, each filled by Gson from a JSON key given as a fixed
 * hex string.
 */
package study.pedagogy.partner.api.model

import com.google.gson.annotations.SerializedName

data class CourseWiseAllowedItems(
    @SerializedName("600a768cae409508bb33e5a4")
    var firstIdList: List<String>?,
    @SerializedName("60180bf246b78524c987f24d")
    var secondIdList: List<String>?,
    @SerializedName("5fdcaa81d69a5b0799c3e031")
    var thirdIdList: List<String>?,
    @SerializedName("5ff2f1f7e0f5c70eee2867cd")
    var fourthIdList: List<String>?,

)
