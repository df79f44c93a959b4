/*
 * Holds app version data parsed by Gson from the JSON keys shown and lets it be passed between
 * Android components as a Parcelable. writeToParcel and CREATOR.createFromParcel must handle
 * fields in the same order with the same encoding. Each nullable Int is a presence flag and then
 * its value, and the two strings follow. Changing the order or encoding on only one side shifts
 * every later read.
 */
package study.pedagogy.partner.api.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class AppVersionInfo(
    @SerializedName("minimumsupportedversion")
    var minimumsupportedversion: Int?,
    @SerializedName("latestappversion")
    var latestappversion: Int?,
    @SerializedName("latestappurl")
    var latestappurl: String?,
    @SerializedName("updateMessage")
    var updateMessage: String?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null Int is written as a single 0, and a non-null one as 1 followed by the value, so
        // 42 takes two ints and null takes one.
        minimumsupportedversion?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)

        latestappversion?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)

        parcel.writeString(latestappurl)
        parcel.writeString(updateMessage)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AppVersionInfo> {
        override fun createFromParcel(parcel: Parcel): AppVersionInfo {
            // Kotlin evaluates arguments left to right, so each flag is read just before its
            // value, mirroring writeToParcel exactly.
            return AppVersionInfo(
                if (parcel.readInt() == 0) null else
                    parcel.readInt(),
                if (parcel.readInt() == 0) null else
                    parcel.readInt(),
                parcel.readString(),
                parcel.readString())
        }

        override fun newArray(size: Int): Array<AppVersionInfo?> {
            return arrayOfNulls(size)
        }
    }

}
