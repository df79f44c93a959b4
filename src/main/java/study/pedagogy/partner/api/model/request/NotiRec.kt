/*
 * Holds a title, message and AudienceDetail list, all nullable, mapped by Gson to JSON.
 */
package study.pedagogy.partner.api.model.request

import com.google.gson.annotations.SerializedName

data class NotiRec(
	@field:SerializedName("audienceDetails")
	var audienceDetails: List<AudienceDetail>?,

	@field:SerializedName("message")
	var message: String?,

	@field:SerializedName("title")
	var title: String?
)
