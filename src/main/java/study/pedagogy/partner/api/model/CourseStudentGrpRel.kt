/*
 * Links a course id to a list of student group ids, read from JSON by Gson and written to a Parcel
 * by hand. The list is stored as a presence int, then its size, then each id. createFromParcel
 * must read them in that same order, after the course id string.
 */
package study.pedagogy.partner.api.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class CourseStudentGrpRel(
    @SerializedName(value = "courseId")
    var courseId : String?,
    @SerializedName(value = "studentGroupIds")
    var studentGroupIds : List<Int>?,
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(courseId)
        // Presence flag, then size and elements when the list is set
        if (studentGroupIds == null) {
            parcel.writeInt(0)
        }
        else {
            parcel.writeInt(1)
            parcel.writeInt(studentGroupIds!!.size)
            studentGroupIds!!.forEach {
                parcel.writeInt(it)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CourseStudentGrpRel> {
        override fun createFromParcel(parcel: Parcel): CourseStudentGrpRel {
            val courseId = parcel.readString()
            val studentGroupIds: ArrayList<Int>?
            if (parcel.readInt() == 0) {
                studentGroupIds = null
            } else {
                // For ids [3, 7] the parcel holds 1, 2, 3, 7 after the course id, so size here is
                // 2.
                val size = parcel.readInt()
                studentGroupIds = ArrayList(size)
                for (i in 0 until size) {
                    studentGroupIds.add(parcel.readInt())
                }
            }
            return CourseStudentGrpRel(courseId, studentGroupIds)
        }

        override fun newArray(size: Int): Array<CourseStudentGrpRel?> {
            return arrayOfNulls(size)
        }
    }
}
