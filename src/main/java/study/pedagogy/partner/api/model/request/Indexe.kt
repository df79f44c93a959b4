/*
 * Pairs a count with an index id, both nullable, parcelable through Parcelize and mapped by Gson.
 */
package study.pedagogy.partner.api.model.request

import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class Indexe (
	@SerializedName("count")
	var count: Int?,

	@SerializedName("indexId")
	var indexId: String?
):Parcelable
