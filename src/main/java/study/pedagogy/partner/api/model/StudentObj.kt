package study.pedagogy.partner.api.model

import android.annotation.SuppressLint
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

/**
 * A student that can be put into a group. Callers key selections by accountid as text.
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class StudentObj(
    @SerializedName("accountid")
    var accountid: Int?,
    @SerializedName("firstname")
    var firstname: String?,
    @SerializedName("lastname")
    var lastname: String?,
    @SerializedName("email")
    var email: String?
) : Parcelable
