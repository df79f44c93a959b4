/*
 * Holds one content mapping entry parsed by Gson and carries it across Android components as a
 * Parcelable. writeToParcel writes the fields in declaration order. Strings go in directly, and
 * each nullable number is preceded by a 0 or 1 presence flag. createFromParcel reads the same
 * sequence back, so both methods must change together or later fields are misread.
 */
package study.pedagogy.partner.api.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class BookIds(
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
     * Returns 0 because the parcel holds no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(contentType)
        // The presence flag is an int even though the value is a Long, so a non-null date writes 1
        // and then eight bytes.
        mappingDate?.let {
            parcel.writeInt(1)
            parcel.writeLong(it)
        } ?: parcel.writeInt(0)
        parcel.writeString(mappingId)
        parcel.writeString(name)
        // The order, recommended and visible fields share one pattern, a flag of 0 for null or a
        // flag of 1 followed by the Int.
        order?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        recommended?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        visible?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
    }

    companion object CREATOR : Parcelable.Creator<BookIds> {
        override fun createFromParcel(parcel: Parcel): BookIds {
            // Arguments are evaluated left to right, so the reads follow the write order. Each
            // flag check consumes one int before deciding whether to read the value.
            return BookIds(
                parcel.readString(),
                if (parcel.readInt() == 0) null else
                parcel.readLong(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else
                    parcel.readInt(),
                if (parcel.readInt() == 0) null else
                    parcel.readInt(),
                if (parcel.readInt() == 0) null else
                parcel.readInt())
        }

        /**
         * Returns an array of the requested size with every slot null, for the Parcelable
         * framework to fill.
         */
        override fun newArray(size: Int): Array<BookIds?> {
            return arrayOfNulls(size)
        }
    }

}
