package study.pedagogy.partner.api.model

import android.annotation.SuppressLint
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

/**
 * A course as the partner course list (name) and the course detail (courseName) send it.
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class Course(
    @SerializedName("id")
    var id: String?,
    @SerializedName("name")
    var name: String?,
    @SerializedName("courseName")
    var courseName: String?,
    @SerializedName("subjectIds")
    var subjectIds: List<String>?,
    @SerializedName("logo")
    var logo: String?,
    @SerializedName("publisher")
    var publisher: String?,
    @SerializedName("questions")
    var questions: Int?
) : Parcelable
