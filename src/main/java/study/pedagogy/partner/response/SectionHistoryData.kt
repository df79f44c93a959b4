/*
 * Makes a section's result parcelable by hand: four nullable Int counts and then the nullable
 * Float total. Each goes out as a presence int plus its value, and createFromParcel reads them
 * back in the same sequence. The layout carries no field names, so both methods must change
 * together.
 */
package study.pedagogy.partner.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * The result of one section of an attempt. Content writes and reads it inline.
 */
data class SectionHistoryData(
    @SerializedName("rightCount")
    var rightCount: Int?,
    @SerializedName("wrongCount")
    var wrongCount: Int?,
    @SerializedName("partialCount")
    var partialCount: Int?,
    @SerializedName("unattendedCount")
    var unattendedCount: Int?,
    @SerializedName("totalMarks")
    var totalMarks: Float?
) : Parcelable {

    // Each value is preceded by a presence flag (0 = null); CREATOR reads in the same order.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // With all four counts null, the loop writes four zeros and the reader rebuilds four nulls
        // without reading any values.
        for (value in listOf(rightCount, wrongCount, partialCount, unattendedCount)) {
            if (value == null) parcel.writeInt(0) else {
                parcel.writeInt(1)
                parcel.writeInt(value)
            }
        }
        // A local copy lets the var be smart cast to Float for writeFloat.
        val marks = totalMarks
        if (marks == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeFloat(marks)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SectionHistoryData> {
        override fun createFromParcel(parcel: Parcel): SectionHistoryData {
            // Reads five pairs in constructor order: rightCount, wrongCount, partialCount,
            // unattendedCount, then totalMarks as a Float.
            return SectionHistoryData(
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readFloat()
            )
        }

        override fun newArray(size: Int): Array<SectionHistoryData?> {
            return arrayOfNulls(size)
        }
    }
}
