/*
 * Defines a GroupItem list that can also travel as a Parcelable; its five element overrides just
 * delegate to ArrayList.
 */
package study.pedagogy.partner.api.model.request

import android.os.Parcel
import android.os.Parcelable

class GroupReq : ArrayList<GroupItem>(), Parcelable {
    override fun contains(element: GroupItem): Boolean {
        return super.contains(element)
    }

    override fun indexOf(element: GroupItem): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: GroupItem): Int {
        return super.lastIndexOf(element)
    }

    override fun remove(element: GroupItem): Boolean {
        return super.remove(element)
    }

    override fun removeAt(index: Int): GroupItem {
        return super.removeAt(index)
    }

    override fun describeContents(): Int {
        return 0
    }

    // Only a marker is parcelled; the list items are not written.
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(1)
    }

    /**
     * Android looks up this object by the name CREATOR to rebuild instances from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<GroupReq> {
        override fun createFromParcel(parcel: Parcel): GroupReq {
            // Reads back the int that writeToParcel wrote, keeping the parcel position in step,
            // and returns a new empty list.
            parcel.readInt()
            return GroupReq()
        }

        override fun newArray(size: Int): Array<GroupReq?> {
            return arrayOfNulls(size)
        }
    }
}
