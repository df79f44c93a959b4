/*
 * Holds a group's start and end times and its groupid, which Gson reads from JSON and Android
 * passes between components as a Parcelable. writeToParcel and createFromParcel must keep the same
 * order: endTime, the groupid flag and value, then startTime.
 */
package study.pedagogy.partner.response

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class StudentGroupPublish @JvmOverloads constructor(
    @SerializedName("endTime")
    var endTime: String?,
    @SerializedName("groupid")
    var groupid: Int?,
    @SerializedName("startTime")
    var startTime: String?): Parcelable {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(endTime)
            // A presence flag precedes the nullable groupid
            val groupid = groupid
            // Example: groupid 7 writes 1 then 7, while null writes only 0, so the reader skips
            // its second readInt.
            if (groupid == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(groupid)
            }
            parcel.writeString(startTime)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<StudentGroupPublish> {
            override fun createFromParcel(parcel: Parcel): StudentGroupPublish {
                // Arguments are read in write order, and the flag decides whether groupid is read.
                return StudentGroupPublish(
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<StudentGroupPublish?> {
                return arrayOfNulls(size)
            }
        }
    }
