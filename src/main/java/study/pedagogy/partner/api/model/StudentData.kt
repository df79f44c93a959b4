package study.pedagogy.partner.api.model

import android.annotation.SuppressLint
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

/**
 * One student of a course with the counts shown on the student list. timeSpentInAttempt is in
 * seconds; enabled is the active flag the detail screen toggles.
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class StudentData(
    @SerializedName("studentid")
    var studentid: String?,
    @SerializedName("firstname")
    var firstname: String?,
    @SerializedName("lastname")
    var lastname: String?,
    @SerializedName("email")
    var email: String?,
    @SerializedName("createdDate")
    var createdDate: Long?,
    @SerializedName("enabled")
    var enabled: Boolean?,
    @SerializedName("customCount")
    var customCount: Int?,
    @SerializedName("practiceCount")
    var practiceCount: Int?,
    @SerializedName("adaptiveQuestionAttempt")
    var adaptiveQuestionAttempt: Int?,
    @SerializedName("timeSpentInAttempt")
    var timeSpentInAttempt: Int?
) : Parcelable
