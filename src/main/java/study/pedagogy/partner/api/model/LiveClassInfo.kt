/*
 * Holds one live class record as read from JSON under the Gson key names, and flattens it into an
 * Android Parcel so it can be passed between components. writeToParcel writes every field in
 * declaration order, and the Parcel constructor reads them back in exactly that order, so adding,
 * removing or reordering a field means changing both together. Nullable Int, Boolean, Long and
 * list fields carry a leading 0/1 presence flag, while String fields rely on Parcel's own null
 * handling. Android rebuilds instances through the CREATOR companion.
 */
package study.pedagogy.partner.api.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Every property is a nullable var, so a key missing from the JSON leaves the field null; times
 * are kept as raw strings and are not parsed here.
 */
data class LiveClassInfo(@SerializedName("accountId") var accountId: Int?,
                    @SerializedName("configuredOnZoom") var configuredOnZoom: Boolean?,
                    @SerializedName("courseId") var courseId: String?,
                    @SerializedName("courseStudentGrpRels") var courseStudentGrpRels: List<CourseStudentGrpRel>?,
                    @SerializedName("currentTime") var currentTime: String?,
                    @SerializedName("endTime") var endTime: String?,
                    @SerializedName("id") var id: String?,
                    @SerializedName("liveClassType") var liveClassType: Int?,
                    @SerializedName("meetingId") var meetingId: String?,
                    @SerializedName("scheduleId") var scheduleId: String?,
                    @SerializedName("startTime") var startTime: String?,
                    @SerializedName("status") var status: String?,
                    @SerializedName("studentGroups") var studentGroups: String?,
                    @SerializedName("topic") var topic: String?,
                    @SerializedName("zoomJoinUrl") var zoomJoinUrl: String?,
                    @SerializedName("zoomMeetingId") var zoomMeetingId: Long?,
                    @SerializedName("zoomMeetingPassword") var zoomMeetingPassword: String?,
                    @SerializedName("zoomStartUrl") var zoomStartUrl: String?) : Parcelable {
    // Nullable values are preceded by a presence flag (0 = null, 1 = present)
    constructor(parcel: Parcel) : this(
            if (parcel.readInt() == 0) null else parcel.readInt(),
            if (parcel.readInt() == 0) null else parcel.readInt() != 0,
            parcel.readString(),
            if (parcel.readInt() == 0) null else {
                // The list is read as a count followed by that many element records, each rebuilt
                // by CourseStudentGrpRel.CREATOR, mirroring the writer: a list of two gives flag
                // 1, size 2, then two records, and an empty list comes back empty rather than
                // null.
                val size = parcel.readInt()
                val list = ArrayList<CourseStudentGrpRel>(size)
                for (i in 0 until size) {
                    list.add(CourseStudentGrpRel.CREATOR.createFromParcel(parcel))
                }
                list
            },
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() == 0) null else parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() == 0) null else parcel.readLong(),
            parcel.readString(),
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Copying the mutable property into a local lets Kotlin smart-cast it to non-null for
        // writeInt; the same pattern repeats for each flagged field.
        val accountId = this.accountId
        if (accountId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(accountId)
        }
        val configuredOnZoom = this.configuredOnZoom
        if (configuredOnZoom == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // Stored as 1 or 0 because the reader turns any nonzero int into true.
            parcel.writeInt(if (configuredOnZoom) 1 else 0)
        }
        parcel.writeString(courseId)
        val courseStudentGrpRels = this.courseStudentGrpRels
        if (courseStudentGrpRels == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The size goes first so the constructor knows how many element records to consume
            // before the next field.
            parcel.writeInt(courseStudentGrpRels.size)
            for (rel in courseStudentGrpRels) {
                rel.writeToParcel(parcel, flags)
            }
        }
        parcel.writeString(currentTime)
        parcel.writeString(endTime)
        parcel.writeString(id)
        val liveClassType = this.liveClassType
        if (liveClassType == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(liveClassType)
        }
        parcel.writeString(meetingId)
        parcel.writeString(scheduleId)
        parcel.writeString(startTime)
        parcel.writeString(status)
        parcel.writeString(studentGroups)
        parcel.writeString(topic)
        parcel.writeString(zoomJoinUrl)
        val zoomMeetingId = this.zoomMeetingId
        if (zoomMeetingId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The flag is an int but the value is a long, so the reader must use readLong here to
            // stay aligned.
            parcel.writeLong(zoomMeetingId)
        }
        parcel.writeString(zoomMeetingPassword)
        parcel.writeString(zoomStartUrl)
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LiveClassInfo> {
        override fun createFromParcel(parcel: Parcel): LiveClassInfo {
            return LiveClassInfo(parcel)
        }

        /**
         * Used when Android reads an array of this type; each slot starts null.
         */
        override fun newArray(size: Int): Array<LiveClassInfo?> {
            return arrayOfNulls(size)
        }
    }

}
