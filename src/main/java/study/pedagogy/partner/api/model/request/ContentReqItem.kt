/*
 * Request item pairing a list of contentids with an indexid, which Gson serializes under those
 * keys and which is Parcelable so it can pass between Android components.
 */
package study.pedagogy.partner.api.model.request

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ContentReqItem(
    @SerializedName("contentids")
    var contentids:List<String>?,
    @SerializedName("indexid")
    var indexid:String?
) : Parcelable {

    /**
     * The write order is contentids and then indexid; createFromParcel must read in the same
     * order, or the values land in the wrong fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringList(contentids)
        parcel.writeString(indexid)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ContentReqItem> {
        override fun createFromParcel(parcel: Parcel): ContentReqItem {
            return ContentReqItem(
                parcel.createStringArrayList(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<ContentReqItem?> {
            return arrayOfNulls(size)
        }
    }
}
