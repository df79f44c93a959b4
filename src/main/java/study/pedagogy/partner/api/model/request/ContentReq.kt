/*
 * A Parcelable list of ContentReqItem entries, so the whole list can pass through an Android
 * Parcel; writeToParcel hands the items to writeTypedList, and the CREATOR builds an empty
 * ContentReq and adds the parcelled items back.
 */
package study.pedagogy.partner.api.model.request

import android.os.Parcel
import android.os.Parcelable

/**
 * Extends ArrayList directly, so callers use it as an ordinary mutable list; the overrides below
 * only call the ArrayList versions.
 */
class ContentReq : ArrayList<ContentReqItem>(),Parcelable{

    // The list items are parcelled in order; createFromParcel reads them back.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(this)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ContentReq> {
        /**
         * A null result from createTypedArrayList leaves the returned list empty rather than
         * failing.
         */
        override fun createFromParcel(parcel: Parcel): ContentReq {
            // Reads the items that writeToParcel wrote; reads and writes must stay paired.
            return ContentReq().apply { parcel.createTypedArrayList(ContentReqItem)?.let { addAll(it) } }
        }

        override fun newArray(size: Int): Array<ContentReq?> {
            return arrayOfNulls(size)
        }
    }

    override val size: Int
        get() = super.size

    override fun contains(element: ContentReqItem): Boolean {
        return super.contains(element)
    }

    override fun indexOf(element: ContentReqItem): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: ContentReqItem): Int {
        return super.lastIndexOf(element)
    }

    override fun remove(element: ContentReqItem): Boolean {
        return super.remove(element)
    }

    override fun removeAt(index: Int): ContentReqItem {
        return super.removeAt(index)
    }
}
