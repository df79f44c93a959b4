/*
 * Request part naming a subject by subjectId and carrying its list of Indexe entries, serialized
 * by Gson. It is also Parcelable. writeToParcel emits a presence flag, then the list size and each
 * entry, then subjectId, in the order the Parcel constructor expects.
 */
package study.pedagogy.partner.api.model.request

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Subject(
    @SerializedName("indexes")
    var indexes: List<Indexe>?,
    @SerializedName("subjectId")
    var subjectId: String?
) : Parcelable {
    // The list is preceded by a presence flag (0 = null, 1 = present) and its size
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else List(parcel.readInt()) { parcel.readParcelable<Indexe>(Indexe::class.java.classLoader)!! },
        parcel.readString()
    )

    /**
     * Order must match the Parcel constructor: flag, size, entries, then subjectId.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val indexes = indexes
        if (indexes == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(indexes.size)
            for (indexe in indexes) {
                // writeParcelable also records the class name, which is why the reader uses
                // readParcelable with Indexe's class loader.
                parcel.writeParcelable(indexe, flags)
            }
        }
        parcel.writeString(subjectId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Subject> {
        override fun createFromParcel(parcel: Parcel): Subject {
            return Subject(parcel)
        }

        override fun newArray(size: Int): Array<Subject?> {
            return arrayOfNulls(size)
        }
    }
}
