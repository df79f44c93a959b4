/*
 * Gson response model that maps responseObject into appVersionInfo, which stays null when the key
 * is absent.
 */
package study.pedagogy.partner.api.model

import com.google.gson.annotations.SerializedName

data class AppVersionCheckRes(
    @SerializedName("responseObject")
    var appVersionInfo: AppVersionInfo?
):BaseResponse()
