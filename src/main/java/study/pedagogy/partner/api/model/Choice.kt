/*
 * Holds one choice that Gson fills from the id, text and textDelta JSON keys, and makes it
 * Parcelable so it can travel between Android components.
 */
package study.pedagogy.partner.api.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Choice(

    @field:SerializedName("id")
    var id: Int?,

    @field:SerializedName("text")
    var text: String?,

    @field:SerializedName("textDelta")
    var textDelta: String?
): Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A leading flag marks whether the nullable id follows
        val id = this.id
        if (id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(id)
        }
        parcel.writeString(text)
        parcel.writeString(textDelta)
    }

    /**
     * Only ints and strings are written and no file descriptors, so no special content flags are
     * reported.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Choice> {
        override fun createFromParcel(parcel: Parcel): Choice {
            // Reads in exactly the order writeToParcel wrote: flag, optional id, text, textDelta.
            // For example, id 7 is written as 1 then 7, and is read back as 7. A null id is
            // written as just 0, which reads back as null.
            return Choice(
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString()
            )
        }

        /**
         * Required by the Parcelable.Creator contract for typed arrays, and every slot starts as
         * null.
         */
        override fun newArray(size: Int): Array<Choice?> {
            return arrayOfNulls(size)
        }
    }
}
