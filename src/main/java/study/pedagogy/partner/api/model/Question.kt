/*
 * Defines a question record that arrives as JSON, with Gson matching each JSON key to a property
 * through @SerializedName, and lets the record be passed between Android components as a
 * Parcelable. writeToParcel writes every property in declaration order, and the private Parcel
 * constructor, reached through CREATOR.createFromParcel, reads them back in that same order, so
 * the two must always change together. Nullable non-String values are guarded by a presence int,
 * lists also carry a size, and nested Choice and CourseMapping items are written and read by their
 * own parcel code.
 */
package study.pedagogy.partner.api.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Every property is a nullable var except checked, which is non-null and defaults to false, so
 * checked is the one boolean written and read without a presence flag.
 */
data class Question(
    @SerializedName("accuracyTimeBasedDifficulty")
    var accuracyTimeBasedDifficulty: String?,
    @SerializedName("answer")
    var answer: String?,
    @SerializedName("availableForPractice")
    var availableForPractice: Boolean?,
    @SerializedName("availableForTest")
    var availableForTest: Boolean?,
    @SerializedName("choices")
    var choices: List<Choice>?,
    @SerializedName("courses")
    var courses: List<CourseMapping>?,
    @SerializedName("created")
    var created: String?,
    @SerializedName("createdDate")
    var createdDate: Long?,
    @SerializedName("difficultyLevel")
    var difficultyLevel: Int?,
    @SerializedName("enct")
    var enct: Boolean?,
    @SerializedName("explanation")
    var explanation: String?,
    @SerializedName("flag")
    var flag: Boolean?,
    @SerializedName("flashcardFlag")
    var flashcardFlag: Boolean?,
    @SerializedName("groupId")
    var groupId: String?,
    @SerializedName("id")
    var id: String?,
    @SerializedName("jumblingAllowed")
    var jumblingAllowed: Boolean?,
    @SerializedName("lastModified")
    var lastModified: String?,
    @SerializedName("lastModifiedDate")
    var lastModifiedDate: Long?,
    @SerializedName("multiAnswer")
    var multiAnswer: Boolean?,
    @SerializedName("pastExams")
    var pastExams: List<String>?,
    @SerializedName("previouslyIncorrect")
    var previouslyIncorrect: Boolean?,
    @SerializedName("purpose")
    var purpose: String?,
    @SerializedName("question")
    var question: String?,
    @SerializedName("reported")
    var reported: Boolean?,
    @SerializedName("rightAnswerString")
    var rightAnswerString: String?,
    @SerializedName("rightAnswers")
    var rightAnswers: List<Int>?,
    @SerializedName("status")
    var status: String?,
    @SerializedName("stuWiseTimeBasedDifficulty")
    var stuWiseTimeBasedDifficulty: String?,
    @SerializedName("testId")
    var testId: String?,
    @SerializedName("timeBasedDifficulty")
    var timeBasedDifficulty: String?,
    @SerializedName("type")
    var type: String?,
    @SerializedName("leasedCourseName")
    var leasedCourseName: String?,
    @SerializedName("checked")
    var checked: Boolean = false,
    @SerializedName("timeTaken")
    var timeTaken: Int?
) : Parcelable {
    // Nullable values are preceded by a presence flag (0 = null); lists also carry their size.
    private constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().let { if (it == 0) null else parcel.readInt() != 0 },
        parcel.readInt().let { if (it == 0) null else parcel.readInt() != 0 },
        parcel.readInt().let { if (it == 0) null else ArrayList<Choice>().apply { repeat(parcel.readInt()) { add(Choice.CREATOR.createFromParcel(parcel)) } } },
        parcel.readInt()
            .let { if (it == 0) null else ArrayList<CourseMapping>().apply { repeat(parcel.readInt()) { add(CourseMapping.CREATOR.createFromParcel(parcel)) } } },
        parcel.readString(),
        parcel.readInt().let { if (it == 0) null else parcel.readLong() },
        parcel.readInt().let { if (it == 0) null else parcel.readInt() },
        parcel.readInt().let { if (it == 0) null else parcel.readInt() != 0 },
        parcel.readString(),
        parcel.readInt().let { if (it == 0) null else parcel.readInt() != 0 },
        parcel.readInt().let { if (it == 0) null else parcel.readInt() != 0 },
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().let { if (it == 0) null else parcel.readInt() != 0 },
        parcel.readString(),
        parcel.readInt().let { if (it == 0) null else parcel.readLong() },
        parcel.readInt().let { if (it == 0) null else parcel.readInt() != 0 },
        parcel.createStringArrayList(),
        parcel.readInt().let { if (it == 0) null else parcel.readInt() != 0 },
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().let { if (it == 0) null else parcel.readInt() != 0 },
        parcel.readString(),
        parcel.readInt().let { if (it == 0) null else ArrayList<Int>().apply { repeat(parcel.readInt()) { add(parcel.readInt()) } } },
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt() != 0,
        parcel.readInt().let { if (it == 0) null else parcel.readInt() }
    )

    // The order of writes here is the parcel format. If one value is skipped or reordered, every
    // later field is read from the wrong offset. A new property must be appended here and at the
    // matching position in the private constructor.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(accuracyTimeBasedDifficulty)
        parcel.writeString(answer)
        // Presence flag, then value: false writes 1, 0; true writes 1, 1; null writes a lone 0,
        // which the constructor reads as null without reading a second int.
        availableForPractice?.let {
            parcel.writeInt(1)
            parcel.writeInt(if (it) 1 else 0)
        } ?: parcel.writeInt(0)
        availableForTest?.let {
            parcel.writeInt(1)
            parcel.writeInt(if (it) 1 else 0)
        } ?: parcel.writeInt(0)
        // Lists write 1, then the size, then each element, so a two-item list writes 1, 2 and the
        // two Choice payloads. An empty list writes 1, 0 and is read back as an empty list, not
        // null.
        choices?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            // Each Choice writes itself in place, and the constructor rebuilds it with
            // Choice.CREATOR, so Choice's own write and read must match or every field after
            // choices shifts.
            it.forEach { choice ->
                choice.writeToParcel(parcel, flags)
            }
        } ?: parcel.writeInt(0)
        // Same flag, size and elements layout as choices, with each item rebuilt through
        // CourseMapping.CREATOR.
        courses?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.forEach { course ->
                course.writeToParcel(parcel, flags)
            }
        } ?: parcel.writeInt(0)
        // writeString encodes null itself, so String properties need no presence flag and are read
        // back with plain readString.
        parcel.writeString(created)
        // Long values use the same flag pattern but with writeLong, matched by readLong in the
        // constructor; reading an int there instead would misalign every later field.
        createdDate?.let {
            parcel.writeInt(1)
            parcel.writeLong(it)
        } ?: parcel.writeInt(0)
        // A difficultyLevel of 3 is written as 1, 3. Zero stays a real value distinct from null,
        // because the flag, not the value, marks absence.
        difficultyLevel?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        enct?.let {
            parcel.writeInt(1)
            parcel.writeInt(if (it) 1 else 0)
        } ?: parcel.writeInt(0)
        parcel.writeString(explanation)
        flag?.let {
            parcel.writeInt(1)
            parcel.writeInt(if (it) 1 else 0)
        } ?: parcel.writeInt(0)
        flashcardFlag?.let {
            parcel.writeInt(1)
            parcel.writeInt(if (it) 1 else 0)
        } ?: parcel.writeInt(0)
        parcel.writeString(groupId)
        parcel.writeString(id)
        jumblingAllowed?.let {
            parcel.writeInt(1)
            parcel.writeInt(if (it) 1 else 0)
        } ?: parcel.writeInt(0)
        parcel.writeString(lastModified)
        lastModifiedDate?.let {
            parcel.writeInt(1)
            parcel.writeLong(it)
        } ?: parcel.writeInt(0)
        multiAnswer?.let {
            parcel.writeInt(1)
            parcel.writeInt(if (it) 1 else 0)
        } ?: parcel.writeInt(0)
        // pastExams uses the parcel's built-in string-list encoding, which records null itself,
        // and is read back with createStringArrayList as an ArrayList.
        parcel.writeStringList(pastExams)
        previouslyIncorrect?.let {
            parcel.writeInt(1)
            parcel.writeInt(if (it) 1 else 0)
        } ?: parcel.writeInt(0)
        parcel.writeString(purpose)
        parcel.writeString(question)
        reported?.let {
            parcel.writeInt(1)
            parcel.writeInt(if (it) 1 else 0)
        } ?: parcel.writeInt(0)
        parcel.writeString(rightAnswerString)
        // rightAnswers [2, 4] writes 1, 2, 2, 4 (flag, size, then each int), which the repeat loop
        // in the constructor reads back in order.
        rightAnswers?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.forEach { rightAnswer ->
                parcel.writeInt(rightAnswer)
            }
        } ?: parcel.writeInt(0)
        parcel.writeString(status)
        parcel.writeString(stuWiseTimeBasedDifficulty)
        parcel.writeString(testId)
        parcel.writeString(timeBasedDifficulty)
        parcel.writeString(type)
        parcel.writeString(leasedCourseName)
        // checked has no flag and is read back as readInt() != 0.
        parcel.writeInt(if (checked) 1 else 0)
        // timeTaken is the last value in the parcel, so new fields can be appended after it on
        // both sides.
        timeTaken?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
    }

    // Returning 0 declares that the parcel holds no file descriptors or other special objects.
    override fun describeContents(): Int {
        return 0
    }

    // Android finds this companion by the name CREATOR to rebuild a Question from a parcel, so the
    // name must stay.
    companion object CREATOR : Parcelable.Creator<Question> {
        override fun createFromParcel(parcel: Parcel): Question {
            return Question(parcel)
        }

        /**
         * Returns an array of the requested size with every slot null, for the framework to fill.
         */
        override fun newArray(size: Int): Array<Question?> {
            return arrayOfNulls(size)
        }
    }

}
