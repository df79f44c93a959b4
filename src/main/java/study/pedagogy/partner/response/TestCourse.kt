/*
 * Holds one course entry mapped from JSON by Gson field names, and lets it pass between Android
 * components as a Parcelable. writeToParcel writes a presence flag and the count, then six strings
 * in declared order. The Parcel constructor reads them back in exactly that order, so any change
 * to one side must be mirrored in the other.
 */
package study.pedagogy.partner.response

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class TestCourse(
    @SerializedName("count")
    var count: Int?,
    @SerializedName("indexid")
    var indexid: String?,
    @SerializedName("infinityPassId")
    var infinityPassId: String? = "",
    @SerializedName("mappingId")
    var mappingId: String?,
    @SerializedName("mappingName")
    var mappingName: String? = "",
    @SerializedName("sectionId")
    var sectionId: String? = "",
    @SerializedName("subjectid")
    var subjectid: String? = ""
) : Parcelable {
    /**
     * The flag is read before the count; for a null count only the flag was written, so the next
     * read is indexid.
     */
    constructor(parcel: Parcel) : this(
        // A zero flag marks a missing count; otherwise the value follows
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Presence flag first, then the count value when present
        val count = count
        if (count == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(count)
        }
        parcel.writeString(indexid)
        parcel.writeString(infinityPassId)
        parcel.writeString(mappingId)
        parcel.writeString(mappingName)
        parcel.writeString(sectionId)
        parcel.writeString(subjectid)
    }

    /**
     * Android looks up the Parcelable creator by the name CREATOR; newArray returns null slots for
     * the caller to fill.
     */
    companion object CREATOR : Parcelable.Creator<TestCourse> {
        override fun createFromParcel(parcel: Parcel): TestCourse {
            return TestCourse(parcel)
        }

        override fun newArray(size: Int): Array<TestCourse?> {
            return arrayOfNulls(size)
        }
    }
}
