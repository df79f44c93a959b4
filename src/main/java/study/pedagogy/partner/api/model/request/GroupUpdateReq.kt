/*
 * Holds four nullable fields that Gson maps to the JSON keys in their annotations; accountid is a
 * list.
 */
package study.pedagogy.partner.api.model.request

import com.google.gson.annotations.SerializedName

data class GroupUpdateReq(

	@field:SerializedName("accountid")
	var accountid: List<String>?,

	@field:SerializedName("groupName")
	var groupName: String?,

	@field:SerializedName("groupid")
	var groupid: Int?,

	@field:SerializedName("mappingid")
	var mappingid: String?
)
