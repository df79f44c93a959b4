/*
 * Describes a role and its access rights as Gson reads them from the JSON keys named in
 * @SerializedName.
 */
package study.pedagogy.partner.api.model

import com.google.gson.annotations.SerializedName

/**
 * courseWiseAllowedItems maps each course key to its own list of allowed item strings.
 */
data class MyRole(
    @SerializedName("allCourseAccessible")
    var allCourseAccessible: Boolean?,
    @SerializedName("allowedItems")
    var allowedItems: List<String>?,
    @SerializedName("courseWiseAllowedItems")
    var courseWiseAllowedItems: HashMap<String,ArrayList<String>>?,
    @SerializedName("partnerType")
    var partnerType: Int?,
    @SerializedName("role")
    var role: Int?,
    @SerializedName("roleKey")
    var roleKey: String?
)
