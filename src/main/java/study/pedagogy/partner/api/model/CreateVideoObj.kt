/*
 * CreateVideoObj holds one video record whose properties Gson fills from the JSON keys named in
 * their annotations, and it is Parcelable so it can be sent through an Android Parcel.
 * writeToParcel and the Parcel constructor must handle the properties in the same order, because
 * the constructor passes what it reads to the primary constructor by position. Strings are written
 * directly. Each nullable number or Boolean is written as a presence int (0 or 1) and, when
 * present, its value. Nested courses are written by CourseMapping's own writeToParcel and read
 * back through CourseMapping.CREATOR.
 */
package study.pedagogy.partner.api.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * The primary constructor's parameter order is the order the Parcel constructor supplies values,
 * so reordering or adding a property requires the same change to both the reads and the writes.
 */
data class CreateVideoObj(

    @SerializedName("bucketUrl")
    var bucketUrl: String?,

    @SerializedName("contentPackIds")
    var contentPackIds: String?,

    @SerializedName("courses")
    var courses: List<CourseMapping>?,

    @SerializedName("created")
    var created: String?,

    @SerializedName("createdDate")
    var createdDate: Long?,

    @SerializedName("deleted")
    var deleted: Boolean,

    @SerializedName("deletedBy")
    var deletedBy: String?,

    @SerializedName("deletedOn")
    var deletedOn: String?,

    @SerializedName("description")
    var description: String?,

    @SerializedName("duration")
    var duration: Int?,

    @SerializedName("embed")
    var embed: String?,

    @SerializedName("examChapters")
    var examChapters: String?,

    @SerializedName("examSubjects")
    var examSubjects: String?,

    @SerializedName("examTopics")
    var examTopics: String?,

    @SerializedName("exams")
    var exams: String?,

    @SerializedName("_id")
    var id: String?,

    @SerializedName("isDeleted")
    var isDeleted: Boolean?,

    @SerializedName("isSliced")
    var isSliced: Boolean,

    @SerializedName("keyNameInBucket")
    var keyNameInBucket: String?,

    @SerializedName("lastModified")
    var lastModified: String?,

    @SerializedName("lastModifiedDate")
    var lastModifiedDate: Long?,

    @SerializedName("size")
    var size: Int?,

    @SerializedName("sliced")
    var sliced: Boolean?,

    @SerializedName("standardChapters")
    var standardChapters: String?,

    @SerializedName("standardSubjects")
    var standardSubjects: String?,

    @SerializedName("standardTopics")
    var standardTopics: String?,

    @SerializedName("status")
    var status: String?,

    @SerializedName("thumbnailKeyNameInBucket")
    var thumbnailKeyNameInBucket: String?,

    @SerializedName("thumbnailid")
    var thumbnailid: String?,

    @SerializedName("title")
    var title: String?,

    @SerializedName("type")
    var type: String?,

    @SerializedName("uniqueid")
    var uniqueid: String?,

    @SerializedName("uploadLink")
    var uploadLink: String?,

    @SerializedName("uploadOn")
    var uploadOn: String?,

    @SerializedName("videoLink")
    var videoLink: String?
) : Parcelable {

    // Nullable values are preceded by a presence flag (0 = null, 1 = present).
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        if (source.readInt() == 0) null else {
            // The element count follows the presence flag; for two courses the stream holds 1, 2,
            // and then each course's own fields.
            val count = source.readInt()
            ArrayList<CourseMapping>(count).apply {
                // Each CourseMapping must read exactly what its writeToParcel wrote, or every
                // later field of this object is read from the wrong position.
                repeat(count) { add(CourseMapping.CREATOR.createFromParcel(source)) }
            }
        },
        source.readString(),
        if (source.readInt() == 0) null else source.readLong(),
        source.readInt() != 0,
        source.readString(),
        source.readString(),
        source.readString(),
        if (source.readInt() == 0) null else source.readInt(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        if (source.readInt() == 0) null else source.readInt() != 0,
        source.readInt() != 0,
        source.readString(),
        source.readString(),
        if (source.readInt() == 0) null else source.readLong(),
        if (source.readInt() == 0) null else source.readInt(),
        if (source.readInt() == 0) null else source.readInt() != 0,
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString()
    )

    // Returns 0, so no special contents such as file descriptors are reported.
    override fun describeContents() = 0

    // Writes fields in the exact order the Parcel constructor reads them.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(bucketUrl)
        dest.writeString(contentPackIds)
        // Inside run the receiver is the list, so size below is the list's element count, not this
        // object's size property. The for loop yields Unit, which is non-null, so the elvis branch
        // writes 0 only when courses is null.
        courses?.run {
            dest.writeInt(1)
            dest.writeInt(size)
            for (course in this) {
                course.writeToParcel(dest, flags)
            }
        } ?: dest.writeInt(0)
        dest.writeString(created)
        // For example, createdDate 42 writes 1 and then the long 42, and null writes a single 0.
        createdDate?.let {
            dest.writeInt(1)
            dest.writeLong(it)
        } ?: dest.writeInt(0)
        // deleted and isSliced are non-null, so each is written as one int with no presence flag
        // and read back as readInt() != 0.
        dest.writeInt((if (deleted) 1 else 0))
        dest.writeString(deletedBy)
        dest.writeString(deletedOn)
        dest.writeString(description)
        duration?.let {
            dest.writeInt(1)
            dest.writeInt(it)
        } ?: dest.writeInt(0)
        dest.writeString(embed)
        dest.writeString(examChapters)
        dest.writeString(examSubjects)
        dest.writeString(examTopics)
        dest.writeString(exams)
        dest.writeString(id)
        // A nullable Boolean takes two ints when present: false writes 1, 0, and null writes only
        // 0.
        isDeleted?.let {
            dest.writeInt(1)
            dest.writeInt(if (it) 1 else 0)
        } ?: dest.writeInt(0)
        dest.writeInt((if (isSliced) 1 else 0))
        dest.writeString(keyNameInBucket)
        dest.writeString(lastModified)
        lastModifiedDate?.let {
            dest.writeInt(1)
            dest.writeLong(it)
        } ?: dest.writeInt(0)
        // Here size is this object's own nullable property, unlike in the courses block above.
        size?.let {
            dest.writeInt(1)
            dest.writeInt(it)
        } ?: dest.writeInt(0)
        sliced?.let {
            dest.writeInt(1)
            dest.writeInt(if (it) 1 else 0)
        } ?: dest.writeInt(0)
        // The remaining strings follow in the same order as the last twelve reads of the Parcel
        // constructor.
        dest.writeString(standardChapters)
        dest.writeString(standardSubjects)
        dest.writeString(standardTopics)
        dest.writeString(status)
        dest.writeString(thumbnailKeyNameInBucket)
        dest.writeString(thumbnailid)
        dest.writeString(title)
        dest.writeString(type)
        dest.writeString(uniqueid)
        dest.writeString(uploadLink)
        dest.writeString(uploadOn)
        dest.writeString(videoLink)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CreateVideoObj> {
            override fun createFromParcel(source: Parcel): CreateVideoObj {
                return CreateVideoObj(source)
            }

            // Returns an array of nulls for the Parcel machinery to fill.
            override fun newArray(size: Int) = arrayOfNulls<CreateVideoObj?>(size)
        }
    }
}
