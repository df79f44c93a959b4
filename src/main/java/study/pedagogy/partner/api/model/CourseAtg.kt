/*
 * Carries one course's catalog data from Gson-parsed JSON and makes it Parcelable for passing
 * between Android components. The Parcel constructor reads the fields in the same order
 * writeToParcel writes them. The nullable number, boolean and tag map are each preceded by a 0/1
 * presence flag, while the strings and the string list rely on Parcel's own null handling.
 */
package study.pedagogy.partner.api.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class CourseAtg(
        @SerializedName("id")
        var id: String?,
        @SerializedName("courseName")
        var courseName: String?,
        @SerializedName("publisher")
        var publisher: String?,
        @SerializedName("coverImg")
        var coverImg: String?,
        @SerializedName("questions")
        var questions: Int?,
        @SerializedName("infinityPassList")
        var infinityPassList: ArrayList<String>?,
        @SerializedName("showCourseSelection")
        var showCourseSelection: Boolean?,
        @SerializedName("tags")
        var tags: Map<String, Map<String, String>>?
) : Parcelable {
    // Keys and values read from the parcel may be null, so the maps are cast unchecked
    @Suppress("UNCHECKED_CAST")
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            if (source.readInt() == 0) {
                null
            } else {
                source.readInt()
            },
            source.createStringArrayList(),
            if (source.readInt() == 0) {
                null
            } else {
                // A stored 0 becomes false and any other value becomes true, matching the 1/0
                // written for showCourseSelection.
                source.readInt() != 0
            },
            if (source.readInt() == 0) {
                null
            } else {
                val tagsSize: Int = source.readInt()
                // LinkedHashMap keeps tags, and the qualities within each tag, in the order they
                // were written, which is the iteration order of the source map.
                val tags = LinkedHashMap<String?, Map<String, String>>(tagsSize)
                for (i in 0 until tagsSize) {
                    val tagName = source.readString()
                    val qualitiesSize = source.readInt()
                    val qualities = LinkedHashMap<String?, String?>(qualitiesSize)
                    for (j in 0 until qualitiesSize)
                        qualities[source.readString()] = source.readString()
                    tags[tagName] = qualities as Map<String, String>
                }
                tags as Map<String, Map<String, String>>
            }
    )

    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(id)
        writeString(courseName)
        writeString(publisher)
        writeString(coverImg)
        // For example, questions = 5 is written as 1 then 5, while null writes only 0 and the
        // reader then skips the value read.
        if (questions == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(questions!!)
        }
        writeStringList(infinityPassList)
        if (showCourseSelection == null) {
            writeInt(0)
        } else {
            writeInt(1)
            // With the presence flag, false is written as 1 then 0 and null as a lone 0, so the
            // three states stay distinct.
            writeInt(if (showCourseSelection!!) 1 else 0)
        }
        if (tags == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(tags!!.size)
            // Each tag is written as its name, its quality count, then that many key-value string
            // pairs; for example, {"a": {"x": "1"}} becomes size 1, "a", 1, "x", "1".
            tags!!.entries.forEach {
                writeString(it.key)
                writeInt(it.value.size)
                it.value.entries.forEach {
                    writeString(it.key)
                    writeString(it.value)
                }
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CourseAtg> = object : Parcelable.Creator<CourseAtg> {
            override fun createFromParcel(source: Parcel): CourseAtg = CourseAtg(source)
            override fun newArray(size: Int): Array<CourseAtg?> = arrayOfNulls(size)
        }
    }
}
