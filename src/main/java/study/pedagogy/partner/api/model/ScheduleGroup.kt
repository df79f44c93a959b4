package study.pedagogy.partner.api.model

import android.annotation.SuppressLint
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

/**
 * Every parameter has a default, so a no-argument constructor exists and Gson keeps these defaults
 * for absent keys.
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class ScheduleGroup(
    @SerializedName("endTime")
    var endTime: String? = "",
    @SerializedName("groupid")
    var groupid: Int? = 0,
    @SerializedName("startTime")
    var startTime: String? = "",
    // Not part of the JSON payload, but still written to the parcel
    @Transient
    var groupName: String? = null
) : Parcelable
