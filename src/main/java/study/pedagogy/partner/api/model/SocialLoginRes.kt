/*
 * Login response; Gson maps its responseObject field into loginModel, which stays null when
 * absent.
 */
package study.pedagogy.partner.api.model

import com.google.gson.annotations.SerializedName

data class SocialLoginRes(
    @SerializedName("responseObject") var loginModel: LoginModel?
) : BaseResponse()
