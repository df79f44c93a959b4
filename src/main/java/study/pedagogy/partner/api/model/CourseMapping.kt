/*
 * Carries one course mapping record that Gson fills from JSON keys and that Android can flatten
 * into a Parcel and rebuild. writeToParcel and CREATOR.createFromParcel must handle the fields in
 * the same order: the count flag and its value, then the six strings from indexid to subjectid.
 * Reordering either side alone would shift every later field.
 */
package study.pedagogy.partner.api.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class CourseMapping(
    @SerializedName("count") var count: Int?,
    @SerializedName("indexid") var indexid: String?,
    @SerializedName("infinityPassId") var infinityPassId: String?,
    @SerializedName("mappingId") var mappingId: String?,
    @SerializedName("mappingName") var mappingName: String?,
    @SerializedName("sectionId") var sectionId: String?,
    @SerializedName("subjectid") var subjectid: String?
) :
    Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Nullable count is written as a presence flag followed by the value
        if (count == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(count!!)
        }
        parcel.writeString(indexid)
        parcel.writeString(infinityPassId)
        parcel.writeString(mappingId)
        parcel.writeString(mappingName)
        parcel.writeString(sectionId)
        parcel.writeString(subjectid)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CourseMapping> {
        /**
         * The flag is read first. A 0 gives a null count without reading a value. Otherwise the
         * next int is the count, so a count of 5 is stored as 1 then 5.
         */
        override fun createFromParcel(parcel: Parcel): CourseMapping {
            return CourseMapping(
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        /**
         * Gives Parcelable an array of the requested size with every slot null.
         */
        override fun newArray(size: Int): Array<CourseMapping?> {
            return arrayOfNulls(size)
        }
    }
}
