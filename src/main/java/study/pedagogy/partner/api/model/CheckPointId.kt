/*
 * Holds a checkpoint content mapping parsed by Gson and makes it Parcelable. It uses the same
 * fields and parcel layout as BookIds. writeToParcel emits each field in declaration order.
 * Strings are written directly, and each nullable number is preceded by an int flag, 1 when
 * present and 0 when null. createFromParcel consumes exactly that sequence, so any field added,
 * removed or reordered must change in both methods together.
 */
package study.pedagogy.partner.api.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class CheckPointId(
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

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(contentType)
        // For example, a null mappingDate writes only 0, while a non-null one writes 1 and then
        // the Long.
        mappingDate?.let {
            parcel.writeInt(1)
            parcel.writeLong(it)
        } ?: parcel.writeInt(0)
        parcel.writeString(mappingId)
        parcel.writeString(name)
        // Order, recommended and visible use int flags with int values, so each takes one or two
        // ints in the parcel.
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

    /**
     * A result of 0 means no file descriptors are in the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CheckPointId> {
        override fun createFromParcel(parcel: Parcel): CheckPointId {
            // Arguments are evaluated left to right, so the readInt in each condition takes the
            // flag just before its optional value.
            return CheckPointId(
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

        override fun newArray(size: Int): Array<CheckPointId?> {
            return arrayOfNulls(size)
        }
    }
}
