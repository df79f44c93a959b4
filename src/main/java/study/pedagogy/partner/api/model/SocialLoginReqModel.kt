/*
 * Request body for a social login, in which Gson writes the four non-null strings under the keys
 * named in SerializedName.
 */
package study.pedagogy.partner.api.model

import com.google.gson.annotations.SerializedName

data class SocialLoginReqModel(
    @SerializedName("socialMediaType") var socialMediaType: String,
    @SerializedName("emailId") var emailId: String,
    @SerializedName("idTokenString") var idTokenString: String,
    @SerializedName("socialAccountId") var socialAccountId: String
)
