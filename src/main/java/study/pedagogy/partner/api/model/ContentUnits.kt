/*
 * Holds lists of book, checkpoint, question-group and video identifiers parsed from JSON by Gson,
 * and makes them Parcelable for passing between Android components. writeToParcel and the Parcel
 * constructor must stay in step. Both handle the four lists in the same order, and each nullable
 * list is stored as a presence flag (0 or 1), then a size, then the items. CREATOR rebuilds the
 * object by calling that constructor.
 */
package study.pedagogy.partner.api.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ContentUnits(
        @SerializedName("bookIds")
        var bookIds: List<BookIds>?,
        @SerializedName("checkPointIds")
        var checkPointIds: List<CheckPointId>?,
        @SerializedName("questionGroupIds")
        var questionGroupIds: List<QuestionGroupId>?,
        @SerializedName("videoIds")
        var videoIds: List<VideoId>) : Parcelable {
    /**
     * Reads the fields in the exact order writeToParcel wrote them. For each nullable list, a 0
     * flag yields null and reads nothing more, so a missed or extra read shifts every later field.
     */
    constructor(source: Parcel) : this(
            if (source.readInt() == 0) null else source.readInt().let { size -> ArrayList<BookIds>(size).apply { repeat(size) { add(BookIds.CREATOR.createFromParcel(source)) } } },
            if (source.readInt() == 0) null else source.readInt().let { size -> ArrayList<CheckPointId>(size).apply { repeat(size) { add(CheckPointId.CREATOR.createFromParcel(source)) } } },
            if (source.readInt() == 0) null else source.readInt().let { size -> ArrayList<QuestionGroupId>(size).apply { repeat(size) { add(source.readParcelable<QuestionGroupId>(QuestionGroupId::class.java.classLoader)!!) } } },
            // videoIds is never null, so it is written without a presence flag
            source.readInt().let { size -> ArrayList<VideoId>(size).apply { repeat(size) { add(VideoId.CREATOR.createFromParcel(source)) } } }
    )

    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (bookIds == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(bookIds!!.size)
            for (i in bookIds!!)
                i.writeToParcel(dest, flags)
        }
        if (checkPointIds == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(checkPointIds!!.size)
            for (i in checkPointIds!!)
                i.writeToParcel(dest, flags)
        }
        if (questionGroupIds == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(questionGroupIds!!.size)
            for (i in questionGroupIds!!)
                // Question groups go through writeParcelable, which also stores the class name, so
                // the reader must use readParcelable rather than the item's CREATOR.
                dest.writeParcelable(i, flags)
        }
        dest.writeInt(videoIds.size)
        for (i in videoIds)
            i.writeToParcel(dest, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ContentUnits> = object : Parcelable.Creator<ContentUnits> {
            override fun createFromParcel(source: Parcel): ContentUnits = ContentUnits(source)
            override fun newArray(size: Int): Array<ContentUnits?> = arrayOfNulls(size)
        }
    }
}
