/*
 * Carries a question's identifiers as three nullable strings that Gson fills from JSON and that
 * Android can pass between components as a Parcelable.
 */
package study.pedagogy.partner.api.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class SelectedQuestionInfo(
    @SerializedName("questionId") var questionId: String?,
    @SerializedName("mappingId") var mappingId: String?,
    @SerializedName("indexid") var indexid: String?
): Parcelable {
    /**
     * Reads the strings in the same order writeToParcel writes them, and swapping either order
     * would put each value into the wrong field.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(questionId)
        parcel.writeString(mappingId)
        parcel.writeString(indexid)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SelectedQuestionInfo> {
        override fun createFromParcel(parcel: Parcel): SelectedQuestionInfo {
            return SelectedQuestionInfo(parcel)
        }

        override fun newArray(size: Int): Array<SelectedQuestionInfo?> {
            return arrayOfNulls(size)
        }
    }
}
