/*
 * Carries one nullable id list, parcelable through Parcelize.
 */
package study.pedagogy.partner.api.model.request

import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class GroupItem(
	@field:SerializedName("courseids")
	var contentids: List<String>?,
):Parcelable
