/*
 * Holds a named unit with an optional order, read from JSON via Gson and passed between Android
 * components as a Parcelable. The order is written as a presence flag plus value so that null is
 * preserved.
 */
package study.pedagogy.partner.api.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Unit constructor(
    @SerializedName("name")
    var name: String?,
    @SerializedName("order")
    var order: Int?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        // Presence flag (0 = null) followed by the value
        if (order == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(order!!)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Unit> {
        /**
         * Reads the name, then the flag and order, in write order; for example, an order of 3
         * arrives as 1, 3.
         */
        override fun createFromParcel(parcel: Parcel): Unit {
            return Unit(
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<Unit?> {
            return arrayOfNulls(size)
        }
    }
}
