/*
 * A selectable tag that can travel in a Parcel between Android components, holding an id, an
 * optional value and a selected flag.
 */
package study.pedagogy.partner.api.model

import android.os.Parcel
import android.os.Parcelable

data class Tag(
    var id: String,
    var value: String?,
    var isSelected: Boolean = false
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Fields are written in the order id, value, flag, and createFromParcel must read them
        // back in that same order.
        parcel.writeString(id)
        parcel.writeString(value)
        // The flag goes out as 1 or 0, and any nonzero int reads back as true.
        parcel.writeInt(if (isSelected) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Tag> {
        override fun createFromParcel(parcel: Parcel): Tag {
            return Tag(
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<Tag?> {
            return arrayOfNulls(size)
        }
    }
}
