/*
 * Models one question record that Gson fills in from the JSON keys named in @SerializedName, along
 * with a learner's answer fields, and lets it be passed between Android components as a
 * Parcelable. The statistics helpers all read overAllStatistics: getTotalAttempts and the private
 * getNumberOfRights add values up across its entries, and getSuccessPercentage and
 * getAverageTimeToAnswer divide one of those sums by the other, returning zero values when the
 * list is empty or a divisor is zero. Parceling is positional: writeToParcel writes every property
 * in declaration order and the Parcel constructor reads them back in exactly that order, so the
 * two must be changed together.
 */
package study.pedagogy.partner.response

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.text.DecimalFormat

import study.pedagogy.partner.util.nullSafe

/**
 * As a data class, equals, hashCode and copy cover every constructor property, including the
 * transient localAnswer and the lists. Every property is a var, so mutating a Question that is
 * stored in a hash-based set or used as a map key changes its hash code. id is the only property
 * that is neither nullable nor defaulted, and the Parcel constructor depends on that, because it
 * asserts that the id string it reads is non-null.
 */
data class Question(@SerializedName("accuracyTimeBasedDifficulty")
                    var accuracyTimeBasedDifficulty: String?,
                    @SerializedName("answer")
                    var answer: String?,
                    @SerializedName("availableForPractice")
                    var availableForPractice: Boolean?,
                    @SerializedName("availableForTest")
                    var availableForTest: Boolean?,
                    @SerializedName("checkPoint")
                    var checkPoint: String?,
                    @SerializedName("choices")
                    var choices: List<Choice>?,
                    @SerializedName("courses")
                    var courses: List<CourseModel>?,
                    @SerializedName("created")
                    var created: String?,
                    @SerializedName("createdDate")
                    var createdDate: Long?,
                    @SerializedName("deleted")
                    var deleted: String?,
                    @SerializedName("deletedOn")
                    var deletedOn: String?,
                    @SerializedName("difficultyLevel")
                    var difficultyLevel: Int?,
                    @SerializedName("enct")
                    var enct: Boolean?,
                    @SerializedName("errorMessage")
                    var errorMessage: String?,
                    @SerializedName("examChapters")
                    var examChapters: String?,
                    @SerializedName("examSubjects")
                    var examSubjects: String?,
                    @SerializedName("examTopics")
                    var examTopics: String?,
                    @SerializedName("exams")
                    var exams: String?,
                    @SerializedName("explanation")
                    var explanation: String?,
                    @SerializedName("explanationDelta")
                    var explanationDelta: String?,
                    @SerializedName("flag")
                    var flag: Boolean?,
                    @SerializedName("flashcardFlag")
                    var flashcardFlag: Boolean?,
                    @SerializedName("groupId")
                    var groupId: String?,
                    @SerializedName("hint")
                    var hint: String?,
                    @SerializedName("id")
                    var id: String,
                    @SerializedName("jumblingAllowed")
                    var jumblingAllowed: Boolean?,
                    @SerializedName("lastModified")
                    var lastModified: String?,
                    @SerializedName("lastModifiedDate")
                    var lastModifiedDate: Long?,
                    @SerializedName("multiAnswer")
                    var multiAnswer: Boolean?,
                    @SerializedName("overAllStatistics")
                    var overAllStatistics: List<OverAllStatistic>?,
                    @SerializedName("paragraph")
                    var paragraph: String?,
                    @SerializedName("paragraphId")
                    var paragraphId: String?,
                    @SerializedName("pastExams")
                    var pastExams: List<String>?,
                    @SerializedName("previouslyIncorrect")
                    var previouslyIncorrect: Boolean?,
                    @SerializedName("purpose")
                    var purpose: String?,
                    @SerializedName("question")
                    var question: String?,
                    @SerializedName("questionDelta")
                    var questionDelta: String?,
                    @SerializedName("reported")
                    var reported: Boolean?,
                    @SerializedName("rightAnswerString")
                    var rightAnswerString: String?,
                    @SerializedName("rightAnswers")
                    var rightAnswers: List<Int>?,
                    @SerializedName("sourceName")
                    var sourceName: String?,
                    @SerializedName("standardChapters")
                    var standardChapters: String?,
                    @SerializedName("standardSubjects")
                    var standardSubjects: String?,
                    @SerializedName("standardTopics")
                    var standardTopics: String?,
                    @SerializedName("statistics")
                    var statistics: String?,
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
                    var answerType: Int = 0,
                    @Transient
                    var localAnswer: String? = "",
                    @SerializedName("accountId")
                    var accountId: String?,
                    @SerializedName("eventTime")
                    var eventTime: String?,
                    @SerializedName("lastAnswer")
                    var lastAnswer: Boolean?,
                    @SerializedName("practiceByBook")
                    var practiceByBook: Boolean?,
                    @SerializedName("questionId")
                    var questionId: String?,
                    @SerializedName("timeTaken")
                    var timeTaken: Float?,
                    @SerializedName("userAnswerString")
                    var userAnswerString: String?,
                    @SerializedName("userAnswers")
                    var userAnswers: List<Int>?,
                    @SerializedName("ansStatus")
                    var ansStatus : String?
) : Parcelable {

    // Adds up getTotalAttempts() of every overAllStatistics entry. A null or empty list returns 0
    // at once instead of going through the sum.
    fun getTotalAttempts(): Int {
        return if (overAllStatistics.isNullOrEmpty()) {
            0
        } else {
            // sumBy is only reached through the safe call, so its result is typed Int?, and
            // nullSafe brings it back to a plain Int for the return.
            overAllStatistics?.sumBy { it.getTotalAttempts() }.nullSafe()
        }
    }

    // Shows the share of right answers across all statistics entries as a percentage string, for
    // example 3 right out of 4 attempts gives 0.75 * 100 = 75, formatted as "75%". Any exception
    // is printed and ends in the same "0.0%" fallback as an empty list.
    fun getSuccessPercentage(): String {
        try {
            if (!overAllStatistics.isNullOrEmpty()) {
                val attempts = getTotalAttempts()
                // Guards the division below. It also means that zero attempts give the literal
                // "0.0%", while zero right answers out of some attempts go through DecimalFormat
                // and give "0%".
                if (attempts == 0) {
                    return "0.0%"
                }
                val numberOfRights = getNumberOfRights()
                // The pattern keeps at most two decimals and drops trailing zeros, so 2 right out
                // of 3 attempts gives 66.666… → "66.67%" and 1 out of 2 gives "50%". DecimalFormat
                // uses the default locale's symbols, so on some devices the decimal separator is a
                // comma.
                val df = DecimalFormat("###.##")
                return df.format(
                    (numberOfRights.toFloat().div(attempts)) * 100
                ) + "%"
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reached when overAllStatistics is null or empty, and after a caught exception.
        return "0.0%"
    }

    // Sums numRight over every entry, counting a missing numRight through nullSafe. It is shared
    // by the percentage and the average-time calculations, so both use the same count of right
    // answers.
    private fun getNumberOfRights(): Int = overAllStatistics?.sumBy { it.numRight.nullSafe() }.nullSafe()

    /**
     * Returns the summed right-answer time divided by the number of right answers.
     */
    fun getAverageTimeToAnswer(): Int {
        try {
            // A null list gives a null size, which nullSafe turns into a value that can be
            // compared with 0, so both null and empty lists skip to the final return 0.
            if (overAllStatistics?.size.nullSafe() > 0) {
                var times = 0
                val numberOfRights = getNumberOfRights()
                // Returning early here avoids the integer division by zero below, which would
                // otherwise throw ArithmeticException. That exception would be caught anyway, but
                // it would also print a stack trace.
                if (numberOfRights == 0) {
                    return 0
                }
                overAllStatistics?.forEach {
                    times += it.sumRightTime.nullSafe()
                }

                // This is integer division, so the result is truncated: a total sumRightTime of 25
                // over 4 right answers returns 6, not 6.25.
                return times.div(numberOfRights)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return 0
    }

    // Only the first statistics entry is consulted, and any later entries are ignored. The result
    // is null when the list is null or empty, and also when that first entry is null or has no
    // questionDifficulty.
    fun getQuesDifficulty() = if (overAllStatistics?.size.nullSafe() > 0){
        overAllStatistics?.get(0)?.questionDifficulty
    } else{
        null
    }

    // Nullable values are preceded by a presence flag; lists carry a presence flag and then their size.
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        parcel.readString(),
        if (parcel.readInt() == 0) null else List(parcel.readInt()) { Choice.CREATOR.createFromParcel(parcel) },
        if (parcel.readInt() == 0) null else List(parcel.readInt()) { CourseModel.CREATOR.createFromParcel(parcel) },
        parcel.readString(),
        parcel.readInt().let { if (it == 0) null else parcel.readLong() },
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().let { if (it == 0) null else parcel.readInt() },
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        parcel.readString(),
        parcel.readString(),
        parcel.readString()!!,
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        parcel.readString(),
        parcel.readInt().let { if (it == 0) null else parcel.readLong() },
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        if (parcel.readInt() == 0) null else List(parcel.readInt()) { OverAllStatistic.CREATOR.createFromParcel(parcel) },
        parcel.readString(),
        parcel.readString(),
        parcel.createStringArrayList(),
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        parcel.readString(),
        if (parcel.readInt() == 0) null else List(parcel.readInt()) { parcel.readInt() },
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        parcel.readString(),
        parcel.readInt().let { if (it == 0) null else parcel.readFloat() },
        parcel.readString(),
        if (parcel.readInt() == 0) null else List(parcel.readInt()) { parcel.readInt() },
        parcel.readString()) {
    }

    // Each value is written in the same order in which the Parcel constructor reads it. Nullable
    // numbers and lists are written as a presence int (0 for null, 1 for present) followed by the
    // value. For a list, that value is the size followed by each element. Plain strings rely on
    // the parcel's own string null handling.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(accuracyTimeBasedDifficulty)
        parcel.writeString(answer)
        // The inner writeInt(1) runs while the outer call's argument is still being evaluated, so
        // the presence flag 1 lands before the 0/1 value. When the value is null, only the single
        // 0 reaches the parcel. This matches the constructor, which reads one int and reads a
        // second only if the first is non-zero.
        parcel.writeInt(availableForPractice.let { if (it == null) 0 else {
            parcel.writeInt(1)
            if (it) 1 else 0
        } })
        parcel.writeInt(availableForTest.let { if (it == null) 0 else {
            parcel.writeInt(1)
            if (it) 1 else 0
        } })
        parcel.writeString(checkPoint)
        // Each Choice writes itself straight into the same parcel, and the reader calls
        // Choice.CREATOR once per counted element. Choice's own write and read must therefore
        // consume exactly the same number of values, or every field after this list will be
        // misread.
        choices.let { if (it == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.forEach { childObject ->  childObject.writeToParcel(parcel, flags) }
        } }
        courses.let { if (it == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.forEach { childObject -> childObject.writeToParcel(parcel, flags) }
        } }
        parcel.writeString(created)
        createdDate.let { if (it == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeLong(it)
        } }
        parcel.writeString(deleted)
        parcel.writeString(deletedOn)
        difficultyLevel.let { if (it == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } }
        parcel.writeInt(enct.let { if (it == null) 0 else {
            parcel.writeInt(1)
            if (it) 1 else 0
        } })
        parcel.writeString(errorMessage)
        parcel.writeString(examChapters)
        parcel.writeString(examSubjects)
        parcel.writeString(examTopics)
        parcel.writeString(exams)
        parcel.writeString(explanation)
        parcel.writeString(explanationDelta)
        parcel.writeInt(flag.let { if (it == null) 0 else {
            parcel.writeInt(1)
            if (it) 1 else 0
        } })
        parcel.writeInt(flashcardFlag.let { if (it == null) 0 else {
            parcel.writeInt(1)
            if (it) 1 else 0
        } })
        parcel.writeString(groupId)
        parcel.writeString(hint)
        // id must never be null here, because the constructor reads it back with a non-null
        // assertion.
        parcel.writeString(id)
        parcel.writeInt(jumblingAllowed.let { if (it == null) 0 else {
            parcel.writeInt(1)
            if (it) 1 else 0
        } })
        parcel.writeString(lastModified)
        lastModifiedDate.let { if (it == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeLong(it)
        } }
        parcel.writeInt(multiAnswer.let { if (it == null) 0 else {
            parcel.writeInt(1)
            if (it) 1 else 0
        } })
        overAllStatistics.let { if (it == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.forEach { childObject -> childObject.writeToParcel(parcel, flags) }
        } }
        parcel.writeString(paragraph)
        parcel.writeString(paragraphId)
        // Unlike the other lists, pastExams has no separate presence flag. writeStringList and
        // createStringArrayList together encode null and the size themselves.
        parcel.writeStringList(pastExams)
        parcel.writeInt(previouslyIncorrect.let { if (it == null) 0 else {
            parcel.writeInt(1)
            if (it) 1 else 0
        } })
        parcel.writeString(purpose)
        parcel.writeString(question)
        parcel.writeString(questionDelta)
        parcel.writeInt(reported.let { if (it == null) 0 else {
            parcel.writeInt(1)
            if (it) 1 else 0
        } })
        parcel.writeString(rightAnswerString)
        // Int lists are written element by element after the size, and they are rebuilt with
        // List(size) { readInt() }, which keeps the original order.
        rightAnswers.let { if (it == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.forEach { childObject -> parcel.writeInt(childObject)}
        } }
        parcel.writeString(sourceName)
        parcel.writeString(standardChapters)
        parcel.writeString(standardSubjects)
        parcel.writeString(standardTopics)
        parcel.writeString(statistics)
        parcel.writeString(status)
        parcel.writeString(stuWiseTimeBasedDifficulty)
        parcel.writeString(testId)
        parcel.writeString(timeBasedDifficulty)
        parcel.writeString(type)
        // answerType and localAnswer are parceled even though localAnswer is marked @Transient.
        // That annotation only affects JVM/Gson serialization, so a locally entered answer still
        // travels across a parcel.
        parcel.writeInt(answerType)
        parcel.writeString(localAnswer)
        parcel.writeString(accountId)
        parcel.writeString(eventTime)
        parcel.writeInt(lastAnswer.let { if (it == null) 0 else {
            parcel.writeInt(1)
            if (it) 1 else 0
        } })
        parcel.writeInt(practiceByBook.let { if (it == null) 0 else {
            parcel.writeInt(1)
            if (it) 1 else 0
        } })
        parcel.writeString(questionId)
        // The float is written only when present, and the constructor likewise reads a float only
        // after a non-zero flag.
        timeTaken.let { if (it == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeFloat(it)
        } }

        parcel.writeString(userAnswerString)

        userAnswers.let { if (it == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.forEach { childObject -> parcel.writeInt(childObject) }
        } }
        // ansStatus is the last value in the stream, and it must also stay the last constructor
        // argument read.
        parcel.writeString(ansStatus)
    }

    // 0 tells Android that no file descriptors are included in the parcel.
    override fun describeContents(): Int {
        return 0
    }

    // The framework looks up this CREATOR to rebuild a Question, and it delegates to the Parcel
    // constructor. That constructor reads every value in the order writeToParcel wrote them.
    companion object CREATOR : Parcelable.Creator<Question> {
        override fun createFromParcel(parcel: Parcel): Question {
            return Question(parcel)
        }

        /**
         * Returns an array of nulls with the requested length, which the framework then fills when
         * it unparcels arrays of Question.
         */
        override fun newArray(size: Int): Array<Question?> {
            return arrayOfNulls(size)
        }
    }
}
