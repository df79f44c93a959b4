/*
 * Links an account id to a group id and a row id, read by Gson and passed between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor must keep the same field
 * order and the same flag scheme.
 */
package study.pedagogy.partner.api.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class StudentMappingTbl(
    @SerializedName("accountid") var accountid: String?,
    @SerializedName("groupid") var groupid: Int?,
    @SerializedName("id") var id: Int?,
): Parcelable {
    // Each nullable Int is preceded by a presence flag (0 = null)
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() != 0) parcel.readInt() else null
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(accountid)
        // Writes flag 0 alone for null, or flag 1 followed by the value, so groupid 7 is written
        // as 1, 7.
        if(groupid == null)
            parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeInt(groupid!!)
        }
        // Uses the same scheme as groupid, and the constructor's third argument reads it back with
        // the check written the other way round.
        if(id == null)
            parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeInt(id!!)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<StudentMappingTbl> {
        override fun createFromParcel(parcel: Parcel): StudentMappingTbl {
            return StudentMappingTbl(parcel)
        }

        override fun newArray(size: Int): Array<StudentMappingTbl?> {
            return arrayOfNulls(size)
        }
    }
}
