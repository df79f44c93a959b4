/*
 * Request body for fetching a list of questions. Gson maps each property to the JSON key in its
 * @SerializedName. Being Parcelable, it can also travel through an Android Parcel. The Parcel
 * constructor and writeToParcel form one wire format: courseId, flagged difficultyLevel, flagged
 * questionType, flagged and sized subjects, then testId. Both must change together.
 */
package study.pedagogy.partner.api.model.request

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class QuestionListReq(
        @SerializedName("courseId")
        var courseId: String?,
        @SerializedName("difficultyLevel")
        var difficultyLevel: Int?,
        @SerializedName("questionType")
        var questionType: Int?,
        @SerializedName("subjects")
        var subjects: List<Subject>?,
        @SerializedName("testId")
        var testId: String?
) : Parcelable {
        // Nullable values are preceded by a presence flag (0 = null, 1 = present)
        constructor(parcel: Parcel) : this(
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else List(parcel.readInt()) { Subject.CREATOR.createFromParcel(parcel) },
                parcel.readString()) {
        }

        /**
         * Writes fields in exactly the order the Parcel constructor reads them, since a Parcel has
         * no field names. For example, difficultyLevel = 3 writes 1 then 3, while null writes only
         * 0.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(courseId)
                // The local copy allows a smart cast, which Kotlin refuses on a mutable property.
                val difficultyLevel = difficultyLevel
                if (difficultyLevel == null) {
                        parcel.writeInt(0)
                } else {
                        parcel.writeInt(1)
                        parcel.writeInt(difficultyLevel)
                }
                val questionType = questionType
                if (questionType == null) {
                        parcel.writeInt(0)
                } else {
                        parcel.writeInt(1)
                        parcel.writeInt(questionType)
                }
                val subjects = subjects
                if (subjects == null) {
                        parcel.writeInt(0)
                } else {
                        parcel.writeInt(1)
                        // The size lets the reader rebuild the list with List(size) before reading
                        // the elements.
                        parcel.writeInt(subjects.size)
                        for (subject in subjects) {
                                // Each Subject is written inline without its class name, so the
                                // constructor reads it back through Subject.CREATOR.
                                subject.writeToParcel(parcel, flags)
                        }
                }
                parcel.writeString(testId)
        }

        /**
         * Zero means the parcel holds no file descriptors.
         */
        override fun describeContents(): Int {
                return 0
        }

        /**
         * Android looks up this CREATOR to rebuild instances from a Parcel.
         */
        companion object CREATOR : Parcelable.Creator<QuestionListReq> {


                override fun createFromParcel(parcel: Parcel): QuestionListReq {
                        return QuestionListReq(parcel)
                }

                override fun newArray(size: Int): Array<QuestionListReq?> {
                        return arrayOfNulls(size);
                }
        }
}
