/*
 * Holds one test section as parsed by Gson from the JSON keys named in the annotations, and makes
 * it Parcelable so it can pass between Android components. writeToParcel lays the fields out in a
 * fixed order, and CREATOR.createFromParcel reads them back in that same order into the
 * constructor, so the two must change together. Strings are written directly, while each nullable
 * number or Boolean is preceded by an int presence flag so that null survives the round trip.
 */
package study.pedagogy.partner.api.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * The score counts partial, right, wrong and unAnswered are strings defaulting to "0", unlike
 * totalQues and allowedQuestions, which are nullable Ints; allowedQuestions is the only field
 * defaulting to null.
 */
data class TestSection(
    @SerializedName("created")
    var created: String? = "",
    @SerializedName("createdDate")
    var createdDate: Long? = 0,
    @SerializedName("id")
    var id: String? = "",
    @SerializedName("instruction")
    var instruction: String? = "",
    @SerializedName("instructionDelta")
    var instructionDelta: String? = "",
    @SerializedName("lastModified")
    var lastModified: String? = "",
    @SerializedName("lastModifiedDate")
    var lastModifiedDate: Long? = 0,
    @SerializedName("name")
    var name: String? = "",
    @SerializedName("partial")
    var partial: String? = "0",
    @SerializedName("right")
    var right: String? = "0",
    @SerializedName("wrong")
    var wrong: String? = "0",
    @SerializedName("unAnswered")
    var unAnswered: String? = "0",
    @SerializedName("status")
    var status: String? = "",
    @SerializedName("testId")
    var testId: String? = "",
    @SerializedName("totalQues")
    var totalQues: Int? = 0,

    @SerializedName("allowedQuestions")
    var allowedQuestions: Int? = null,

    @SerializedName("hasAllowedQuestions")
    var hasAllowedQuestions: Boolean? = false
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(created)
        // Example: a createdDate of 42 writes int 1 then long 42, while null writes only int 0 and
        // no long.
        if (createdDate == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeLong(createdDate!!)
        }
        parcel.writeString(id)
        parcel.writeString(instruction)
        parcel.writeString(instructionDelta)
        parcel.writeString(lastModified)
        if (lastModifiedDate == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeLong(lastModifiedDate!!)
        }
        parcel.writeString(name)
        parcel.writeString(partial)
        parcel.writeString(right)
        parcel.writeString(wrong)
        parcel.writeString(unAnswered)
        parcel.writeString(status)
        parcel.writeString(testId)
        if (totalQues == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(totalQues!!)
        }

        if (allowedQuestions == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(allowedQuestions!!)
        }

        if (hasAllowedQuestions == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            // The Boolean is written as an int after its flag, so false writes 1 then 0 and null
            // writes just 0.
            parcel.writeInt(if (hasAllowedQuestions!!) 1 else 0)
        }
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TestSection> {
        /**
         * Arguments are positional in constructor order, which matches the write order; any
         * mismatch would shift every later read onto the wrong field.
         */
        override fun createFromParcel(parcel: Parcel): TestSection {
            // Nullable numbers are preceded by a presence flag (0 = null)
            return TestSection(
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readLong(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readLong(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt() != 0
            )
        }

        /**
         * Required by Parcelable.Creator; it yields an array of nulls of the requested size.
         */
        override fun newArray(size: Int): Array<TestSection?> {
            return arrayOfNulls(size)
        }
    }
}
