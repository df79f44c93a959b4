/*
 * Holds six nullable strings that describe a course mapping and makes them parcelable. Each field
 * is written and read as a string in constructor order, so writeToParcel and createFromParcel must
 * change together. Nulls round-trip as null through writeString and readString.
 */
package study.pedagogy.partner.response

import android.os.Parcel
import android.os.Parcelable

data class CourseModel(
    var count: String? = null,
    var mappingId: String? = null,
    var mappingName: String? = null,
    var subjectid: String? = null,
    var indexid: String? = null,
    var sectionId: String? = null
):Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(count)
        parcel.writeString(mappingId)
        parcel.writeString(mappingName)
        parcel.writeString(subjectid)
        parcel.writeString(indexid)
        parcel.writeString(sectionId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CourseModel> {
        /**
         * Reads fields by position: the first string goes to count and the sixth to sectionId,
         * matching the write order.
         */
        override fun createFromParcel(parcel: Parcel): CourseModel {
            return CourseModel(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<CourseModel?> {
            return arrayOfNulls(size)
        }
    }
}
