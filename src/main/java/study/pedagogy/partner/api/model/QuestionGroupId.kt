/*
 * Holds one question-group mapping entry, parsed by Gson and made Parcelable so it can be passed
 * between Android components.
 */
package study.pedagogy.partner.api.model

import android.annotation.SuppressLint
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class QuestionGroupId (
    @SerializedName("mappingDate")
    var mappingDate: Long?,
    @SerializedName("mappingId")
    var mappingId: String?,
    @SerializedName("order")
    var order: Int?) : Parcelable
