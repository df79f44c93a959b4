/*
 * Holds one answer choice and lets it travel in a Parcel: Gson fills id, text and textDelta, and
 * isSelected and isCorrect default to false. writeToParcel and CREATOR.createFromParcel read and
 * write fields by position, so their order must match exactly: a presence flag, then id, text,
 * textDelta, and finally the two flags as ints.
 */
package study.pedagogy.partner.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Choice(
    @SerializedName("id")
    var id: Int?,
    @SerializedName("text")
    var text: String?,
    @SerializedName("textDelta")
    var textDelta: String?,
    var isSelected: Boolean = false,
    var isCorrect: Boolean = false
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A presence flag precedes the nullable id
        val id = id
        if (id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(id)
        }
        parcel.writeString(text)
        parcel.writeString(textDelta)
        parcel.writeInt(if (isSelected) 1 else 0)
        parcel.writeInt(if (isCorrect) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Choice> {
        override fun createFromParcel(parcel: Parcel): Choice {
            // Reads fields in the order they were written. A leading 0 leaves id null and skips
            // its slot, so an id of 0 still round-trips, stored as 1 then 0.
            return Choice(
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<Choice?> {
            return arrayOfNulls(size)
        }
    }
}
