/*
 * Holds one video mapping record that Gson fills from the JSON keys named on each field, and lets
 * Android pass it between components as a Parcelable. writeToParcel and the Parcel constructor
 * must handle the fields in the same order. Each nullable number is preceded by a 0/1 presence
 * flag, while strings are written and read directly.
 */
package study.pedagogy.partner.api.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class VideoId(

    @SerializedName("contentType")
    var contentType: String?,

    @SerializedName("mappingDate")
    var mappingDate: Long?,

    @SerializedName("mappingId")
    var mappingId: String?,

    @SerializedName("name")
    var name: String?,

    @SerializedName("order")
    var order: Int?,

    @SerializedName("recommended")
    var recommended: Int?,

    @SerializedName("visible")
    var visible: Int?
   ) : Parcelable {
    /**
     * Reads in the order writeToParcel writes. A flag of 0 yields null without reading a value, so
     * for example a null order takes one slot and recommended's flag comes next.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readLong(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(contentType)
        // Copying to a local lets the null check smart-cast to Long, which a var property does not
        // allow.
        val date = mappingDate
        if (date == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(date)
        }
        parcel.writeString(mappingId)
        parcel.writeString(name)
        writeNullableInt(parcel, order)
        writeNullableInt(parcel, recommended)
        writeNullableInt(parcel, visible)
    }

    // A presence flag (0 or 1) precedes the value itself.
    private fun writeNullableInt(parcel: Parcel, value: Int?) {
        if (value == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(value)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so Android can find it when rebuilding VideoId from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<VideoId> {
        override fun createFromParcel(parcel: Parcel): VideoId {
            return VideoId(parcel)
        }

        override fun newArray(size: Int): Array<VideoId?> {
            return arrayOfNulls(size)
        }
    }
}
