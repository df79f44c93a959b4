/*
 * Holds the JSON body of a login reply as Gson reads it, with each @SerializedName giving the wire
 * key for the Kotlin property beside it.
 */
package study.pedagogy.partner.api.model

import com.google.gson.annotations.SerializedName

/**
 * Every property is a nullable var, so a key missing from the JSON leaves null and callers must
 * check before use.
 */
data class LoginModel(
    @SerializedName("access_token")
    var accessToken: String?,
    @SerializedName("account_information")
    var accountInformation: AccountInformation?,
    @SerializedName("createdtime")
    var createdtime: Long?,
    @SerializedName("expires_in")
    var expiresIn: Int?,
    @SerializedName("instituteId")
    var instituteId: String?,
    @SerializedName("jti")
    var jti: String?,
    @SerializedName("refresh_token")
    var refreshToken: String?,
    @SerializedName("responseCode")
    var responseCode: Int?,
    @SerializedName("role")
    var role: Int?,
    @SerializedName("scope")
    var scope: String?,
    @SerializedName("subpartner_information")
    var subpartnerInformation: Int?,
    @SerializedName("token_type")
    var tokenType: String?
)
