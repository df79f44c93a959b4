/*
 * Gson response wrapper holding a list of live classes plus a response value, extending
 * BaseResponse.
 */
package study.pedagogy.partner.api.model

import com.google.gson.annotations.SerializedName

data class LiveClassRoomList(
        @SerializedName("responseObject") var liveclassInfo: List<LiveClassInfo>?,
        @SerializedName("responseValue") var responseValue: String?

) : BaseResponse() {

}
