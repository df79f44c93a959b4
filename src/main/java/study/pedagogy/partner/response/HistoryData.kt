/*
 * Makes one attempt's result parcelable by hand. writeToParcel writes the six Int counts, then the
 * Boolean flag, then the Float mark, and createFromParcel reads them back in exactly that
 * sequence. The stream holds no field names, so a field added or moved on one side must be added
 * or moved at the same place on the other.
 */
package study.pedagogy.partner.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * The result of one attempt: answer counts, the score (totalMark) and the question count
 * (allowedQuestions when hasAllowedQuestions, else total). Content writes and reads it inline.
 */
data class HistoryData(
    @SerializedName("right")
    var right: Int?,
    @SerializedName("wrong")
    var wrong: Int?,
    @SerializedName("partial")
    var partial: Int?,
    @SerializedName("unattended")
    var unattended: Int?,
    @SerializedName("total")
    var total: Int?,
    @SerializedName("allowedQuestions")
    var allowedQuestions: Int?,
    @SerializedName("hasAllowedQuestions")
    var hasAllowedQuestions: Boolean?,
    @SerializedName("totalMark")
    var totalMark: Float?
) : Parcelable {

    // Each value is preceded by a presence flag (0 = null); CREATOR reads in the same order.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // For right=5 and wrong=null the loop writes 1, 5, then 0; the reader's flag check turns
        // that lone 0 back into null.
        for (value in listOf(right, wrong, partial, unattended, total, allowedQuestions)) {
            if (value == null) parcel.writeInt(0) else {
                parcel.writeInt(1)
                parcel.writeInt(value)
            }
        }
        if (hasAllowedQuestions == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            // The Boolean goes out as an int after its flag, so null, false and true become 0;
            // 1,0; and 1,1.
            parcel.writeInt(if (hasAllowedQuestions == true) 1 else 0)
        }
        // A local copy lets the compiler smart cast to Float, which it cannot do on a var
        // property.
        val mark = totalMark
        if (mark == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeFloat(mark)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<HistoryData> {
        override fun createFromParcel(parcel: Parcel): HistoryData {
            // Each if reads its flag before its value, so each pair is consumed in write order,
            // and the arguments follow constructor order.
            return HistoryData(
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else parcel.readFloat()
            )
        }

        override fun newArray(size: Int): Array<HistoryData?> {
            return arrayOfNulls(size)
        }
    }
}
