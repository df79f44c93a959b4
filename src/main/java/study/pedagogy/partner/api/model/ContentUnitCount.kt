package study.pedagogy.partner.api.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Per-type content counts of an index. Indexes writes it inline, so the reader is the companion
 * CREATOR itself.
 */
data class ContentUnitCount(
    @SerializedName("questions")
    var questions: Int?,
    @SerializedName("flashCards")
    var flashCards: Int?
) : Parcelable {

    // Presence flag (0 = null) followed by the value, as the other models here do
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        for (value in listOf(questions, flashCards)) {
            if (value == null) parcel.writeInt(0) else {
                parcel.writeInt(1)
                parcel.writeInt(value)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ContentUnitCount> {
        override fun createFromParcel(parcel: Parcel): ContentUnitCount {
            return ContentUnitCount(
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<ContentUnitCount?> {
            return arrayOfNulls(size)
        }
    }
}
