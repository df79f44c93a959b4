/*
 * Plain Gson model for an account record, where each property takes the JSON key given in its
 * SerializedName annotation. Every property is a nullable var, so a key missing from the payload
 * leaves that property null instead of failing the parse.
 */
package study.pedagogy.partner.api.model

import com.google.gson.annotations.SerializedName

/**
 * photoUrl is typed Any?, so Gson fills it with generic values (a string, map or list, depending
 * on the JSON). mobileverified is read as text, while enabled is read as a Boolean.
 */
data class AccountInformation(
    @SerializedName("accountid")
    var accountid: Int?,
    @SerializedName("countrycode")
    var countrycode: Int?,
    @SerializedName("dob")
    var dob: String?,
    @SerializedName("email")
    var email: String?,
    @SerializedName("enabled")
    var enabled: Boolean?,
    @SerializedName("firstname")
    var firstname: String?,
    @SerializedName("gender")
    var gender: String?,
    @SerializedName("instituteId")
    var instituteId: Int?,
    @SerializedName("lastname")
    var lastname: String?,
    @SerializedName("mobilenumber")
    var mobilenumber: String?,
    @SerializedName("mobileverified")
    var mobileverified: String?,
    @SerializedName("photoUrl")
    var photoUrl: Any?,
    @SerializedName("profilePictureUploadDone")
    var profilePictureUploadDone: Boolean?,
    @SerializedName("quizCategory")
    var quizCategory: String?,
    @SerializedName("roleId")
    var roleId: Int?,
    @SerializedName("studentStandard")
    var studentStandard: Int?,
    @SerializedName("subdomain")
    var subdomain: String?,
    @SerializedName("targetYear")
    var targetYear: Int?
)
