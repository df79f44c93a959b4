package study.pedagogy.partner.response

import android.annotation.SuppressLint
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

/**
 * A course of the home list. type 2 is a program. header is set on the first row of a group and
 * is read as isHeader.
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class Course(
    @SerializedName("id")
    var id: String,
    @SerializedName("name")
    var name: String?,
    @SerializedName("type")
    var type: Int?,
    @SerializedName("publisher")
    var publisher: String?,
    @SerializedName("logo")
    var logo: String?,
    @SerializedName("status")
    var status: String?,
    @SerializedName("books")
    var books: Int?,
    @SerializedName("questions")
    var questions: Int?,
    @SerializedName("testCount")
    var testCount: Int?,
    @SerializedName("flashCardCount")
    var flashCardCount: Int?,
    @SerializedName("videos")
    var videos: Int?,
    var header: Boolean = false
) : Parcelable {
    val isHeader: Boolean get() = header
}
