/*
 * Holds eight nullable fields that Gson maps to and from the JSON keys given in each
 * @SerializedName annotation, so a missing key leaves its field null.
 */
package study.pedagogy.partner.api.model.request

import com.google.gson.annotations.SerializedName

data class Data(

	@field:SerializedName("description")
	var description: String?,

	@field:SerializedName("duration")
	var duration: Int?,

	@field:SerializedName("embed")
	var embed: String?,

	@field:SerializedName("fileName")
	var fileName: String?,

	@field:SerializedName("fileType")
	var fileType: String?,

	@field:SerializedName("refType")
	var refType: String?,

	@field:SerializedName("thumbnailUrl")
	var thumbnailUrl: String?,

	@field:SerializedName("title")
	var title: String?
)
