/*
 * Holds one index entry of a course outline, as read from JSON through Gson's serialized names and
 * passed between Android components as a Parcelable. writeToParcel and the private Parcel
 * constructor must handle the fields in the same order and with the same markers, since the parcel
 * carries no field names. Nullable numbers, booleans and nested objects are each preceded by a 1/0
 * presence int, while strings and the string list are written directly. The question-count fields
 * feed getQuesCount, which getMaxQuesCanAdd combines with selectedQuestionCount to find how many
 * more questions can be picked under a type and difficulty filter.
 */
package study.pedagogy.partner.api.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import study.pedagogy.partner.util.nullSafe

/**
 * Every constructor parameter has a default, so Kotlin also generates a no-argument constructor;
 * Gson can then keep these defaults for keys missing from the JSON, while an explicit JSON null
 * still sets the field to null.
 */
data class Indexes(

    @SerializedName("childIndexes")
    var childIndexes: List<String>? = arrayListOf(),

    @SerializedName("contentUnitCount")
    var contentUnitCount: ContentUnitCount? = null,

    @SerializedName("contentUnits")
    var contentUnits: ContentUnits? = null,

    @SerializedName("indexId")
    var indexId: String? = "",

    @SerializedName("indexLevel")
    var indexLevel: String? = "",

    @SerializedName("learningCompletion")
    var learningCompletion: Int? = 0,

    @SerializedName("parentId")
    var parentId: String? = "",

    @SerializedName("performanceLevel")
    var performanceLevel: Int? = 0,

    @SerializedName("preview")
    var preview: Boolean? = false,

    @SerializedName("questionsPracticed")
    var questionsPracticed: Int? = 0,

    @SerializedName("timePassedInQuestions")
    var timePassedInQuestions: Int? = 0,

    @SerializedName("title")
    var title: String? = "",

    @SerializedName("unit")
    var unit: Unit? = null,

    @SerializedName("indexName")
    var indexName: String? = "",

    @SerializedName("qCount")
    var qCount: Int? = 0,

    @SerializedName("singleQueCount")
    var singleQueCount: Int? = 0,

    @SerializedName("multiQueCount")
    var multiQueCount: Int? = 0,

    @SerializedName("typeInQueCount")
    var typeInQueCount: Int? = 0,

    @SerializedName("easyQueCount")
    var easyQueCount: Int? = 0,

    @SerializedName("mediumQueCount")
    var mediumQueCount: Int? = 0,

    @SerializedName("hardQueCount")
    var hardQueCount: Int? = 0,

    @SerializedName("singleEasy")
    var singleEasy: Int? = 0,

    @SerializedName("singleMedium")
    var singleMedium: Int? = 0,

    @SerializedName("singleHard")
    var singleHard: Int? = 0,

    @SerializedName("multiEasy")
    var multiEasy: Int? = 0,

    @SerializedName("multiMedium")
    var multiMedium: Int? = 0,

    @SerializedName("multiHard")
    var multiHard: Int? = 0,

    @SerializedName("typeInEasy")
    var typeInEasy: Int? = 0,

    @SerializedName("typeInMedium")
    var typeInMedium: Int? = 0,

    @SerializedName("typeInHard")
    var typeInHard: Int? = 0,

    @SerializedName("automaticQuesCount")
    var automaticQuesCount: Int? = 0,

    @SerializedName("questionList")
    var questionList: ArrayList<Question>? = arrayListOf(),

    @SerializedName("isHeader")
    var isHeader: Boolean? = false,

    @SerializedName("previouslySelectedQuesCount")
    var previouslySelectedQuesCount: Int? = 0
) : Parcelable {
    // Reached only through CREATOR.createFromParcel; each argument consumes exactly the ints or
    // strings that writeToParcel produced for that field, so adding, removing or reordering a
    // field means changing both methods in step.
    private constructor(parcel: Parcel) : this(
        parcel.createStringArrayList(),
        if (parcel.readInt() != 0) ContentUnitCount.createFromParcel(parcel) else null,
        if (parcel.readInt() != 0) ContentUnits.CREATOR.createFromParcel(parcel) else null,
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) (parcel.readInt() != 0) else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        if (parcel.readInt() != 0) Unit.createFromParcel(parcel) else null,
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        // size followed by the questions, without per-item markers
        if (parcel.readInt() != 0) {
            // The size is read first so the list can be created with that capacity; repeat then
            // reads exactly that many questions, keeping the parcel position aligned for the two
            // fields that follow.
            val size = parcel.readInt()
            ArrayList<Question>(size).apply {
                repeat(size) { add(Question.createFromParcel(parcel)) }
            }
        } else null,
        if (parcel.readInt() != 0) (parcel.readInt() != 0) else null,
        if (parcel.readInt() != 0) parcel.readInt() else null
    )

    // Writes fields in constructor-parameter order; for a nullable value, 0 alone means null and 1
    // is followed by the value, e.g. learningCompletion = 40 is written as 1 then 40, and null as
    // a single 0.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // No presence int here: writeStringList already encodes a null list, which
        // createStringArrayList reads back as null.
        parcel.writeStringList(childIndexes)
        if (contentUnitCount == null) parcel.writeInt(0) else {
            // The nested object writes its own fields straight into this parcel, so its layout
            // must match what its own createFromParcel reads back.
            parcel.writeInt(1);contentUnitCount?.writeToParcel(parcel, flags)
        }
        if (contentUnits == null) parcel.writeInt(0) else {
            parcel.writeInt(1);contentUnits?.writeToParcel(parcel, flags)
        }
        parcel.writeString(indexId)
        parcel.writeString(indexLevel)
        if (learningCompletion == null) parcel.writeInt(0) else {
            parcel.writeInt(1);parcel.writeInt(learningCompletion!!)
        }
        parcel.writeString(parentId)
        if (performanceLevel == null) parcel.writeInt(0) else {
            parcel.writeInt(1);parcel.writeInt(performanceLevel!!)
        }
        if (preview == null) parcel.writeInt(0) else {
            // A Boolean is stored as an int after its marker, e.g. preview = true gives 1 then 1,
            // and the reader turns the second int back with != 0.
            parcel.writeInt(1);parcel.writeInt(if (preview!!) 1 else 0)
        }
        if (questionsPracticed == null) parcel.writeInt(0) else {
            parcel.writeInt(1);parcel.writeInt(questionsPracticed!!)
        }
        if (timePassedInQuestions == null) parcel.writeInt(0) else {
            parcel.writeInt(1);parcel.writeInt(timePassedInQuestions!!)
        }
        parcel.writeString(title)
        if (unit == null) parcel.writeInt(0) else {
            parcel.writeInt(1);unit?.writeToParcel(parcel, flags)
        }
        parcel.writeString(indexName)
        if (qCount == null) parcel.writeInt(0) else {
            parcel.writeInt(1);parcel.writeInt(qCount!!)
        }
        if (singleQueCount == null) parcel.writeInt(0) else {
            parcel.writeInt(1);parcel.writeInt(singleQueCount!!)
        }
        if (multiQueCount == null) parcel.writeInt(0) else {
            parcel.writeInt(1);parcel.writeInt(multiQueCount!!)
        }
        if (typeInQueCount == null) parcel.writeInt(0) else {
            parcel.writeInt(1);parcel.writeInt(typeInQueCount!!)
        }
        if (easyQueCount == null) parcel.writeInt(0) else {
            parcel.writeInt(1);parcel.writeInt(easyQueCount!!)
        }
        if (mediumQueCount == null) parcel.writeInt(0) else {
            parcel.writeInt(1);parcel.writeInt(mediumQueCount!!)
        }
        if (hardQueCount == null) parcel.writeInt(0) else {
            parcel.writeInt(1);parcel.writeInt(hardQueCount!!)
        }
        if (singleEasy == null) parcel.writeInt(0) else {
            parcel.writeInt(1);parcel.writeInt(singleEasy!!)
        }
        if (singleMedium == null) parcel.writeInt(0) else {
            parcel.writeInt(1);parcel.writeInt(singleMedium!!)
        }
        if (singleHard == null) parcel.writeInt(0) else {
            parcel.writeInt(1);parcel.writeInt(singleHard!!)
        }
        if (multiEasy == null) parcel.writeInt(0) else {
            parcel.writeInt(1);parcel.writeInt(multiEasy!!)
        }
        if (multiMedium == null) parcel.writeInt(0) else {
            parcel.writeInt(1);parcel.writeInt(multiMedium!!)
        }
        if (multiHard == null) parcel.writeInt(0) else {
            parcel.writeInt(1);parcel.writeInt(multiHard!!)
        }
        if (typeInEasy == null) parcel.writeInt(0) else {
            parcel.writeInt(1);parcel.writeInt(typeInEasy!!)
        }
        if (typeInMedium == null) parcel.writeInt(0) else {
            parcel.writeInt(1);parcel.writeInt(typeInMedium!!)
        }
        if (typeInHard == null) parcel.writeInt(0) else {
            parcel.writeInt(1);parcel.writeInt(typeInHard!!)
        }
        if (automaticQuesCount == null) parcel.writeInt(0) else {
            parcel.writeInt(1);parcel.writeInt(automaticQuesCount!!)
        }
        // A local copy lets the null check smart-cast the mutable property, so the size and the
        // loop see the same list.
        val questions = questionList
        if (questions == null) parcel.writeInt(0) else {
            parcel.writeInt(1);parcel.writeInt(questions.size)
            // Each question is written with no null marker of its own, relying on the list's
            // element type being non-null.
            for (question in questions) question.writeToParcel(parcel, flags)
        }
        if (isHeader == null) parcel.writeInt(0) else {
            parcel.writeInt(1);parcel.writeInt(if (isHeader!!) 1 else 0)
        }
        if (previouslySelectedQuesCount == null) parcel.writeInt(0) else {
            parcel.writeInt(1);parcel.writeInt(previouslySelectedQuesCount!!)
        }
    }

    // Returns 0, declaring that the parcel holds no file descriptors.
    override fun describeContents(): Int = 0

    // The companion object is named CREATOR as the Parcelable contract requires, so the framework
    // can rebuild Indexes from a parcel.
    companion object CREATOR : Parcelable.Creator<Indexes> {
        override fun createFromParcel(parcel: Parcel): Indexes = Indexes(parcel)

        override fun newArray(size: Int): Array<Indexes?> {
            // Returns a null-filled array of the requested size, which the framework then fills
            // with created entries.
            return Array(size, { _ -> null })
        }
    }

    // Adds the questions picked in this list to those picked before, e.g. 3 questions in
    // questionList plus previouslySelectedQuesCount 2 gives 5; when questionList is null the whole
    // sum is null and goes to nullSafe as is, so previouslySelectedQuesCount is not counted on its
    // own then.
    val selectedQuestionCount: Int
        get() =
            (questionList?.size?.plus(previouslySelectedQuesCount.nullSafe()))
                .nullSafe()


    // Maps a filter pair to one count field: filterQuesType 1, 2 and 3 pick the single, multi and
    // typeIn families, and filterDiffLevel 0 picks that family's total while 1, 2 and 3 pick easy,
    // medium and hard. With type 0, levels 1 to 3 give the overall difficulty counts. Every other
    // pair, including (0, 0) and any value outside 0 to 3, falls through to qCount, e.g. (2, 3)
    // returns multiHard but (4, 1) returns qCount. The result can be null when the chosen field is
    // null.
    fun getQuesCount(
        filterQuesType: Int = 0,
        filterDiffLevel: Int = 0
    ): Int? =
        if (filterQuesType == 1 && filterDiffLevel == 0) singleQueCount
        else if (filterQuesType == 1 && filterDiffLevel == 1) singleEasy
        else if (filterQuesType == 1 && filterDiffLevel == 2) singleMedium
        else if (filterQuesType == 1 && filterDiffLevel == 3) singleHard
        else if (filterQuesType == 2 && filterDiffLevel == 0) multiQueCount
        else if (filterQuesType == 2 && filterDiffLevel == 1) multiEasy
        else if (filterQuesType == 2 && filterDiffLevel == 2) multiMedium
        else if (filterQuesType == 2 && filterDiffLevel == 3) multiHard
        else if (filterQuesType == 3 && filterDiffLevel == 0) typeInQueCount
        else if (filterQuesType == 3 && filterDiffLevel == 1) typeInEasy
        else if (filterQuesType == 3 && filterDiffLevel == 2) typeInMedium
        else if (filterQuesType == 3 && filterDiffLevel == 3) typeInHard
        else if (filterQuesType == 0 && filterDiffLevel == 1) easyQueCount
        else if (filterQuesType == 0 && filterDiffLevel == 2) mediumQueCount
        else if (filterQuesType == 0 && filterDiffLevel == 3) hardQueCount
        else qCount

    // Subtracts the questions already selected from the count available for the filter, e.g.
    // singleEasy = 10 with selectedQuestionCount 5 gives 5 for (1, 1); no lower bound is applied,
    // so the result is negative when more are selected than the filter's count.
    fun getMaxQuesCanAdd(filterQuesType: Int = 0, filterDiffLevel: Int = 0): Int =
        getQuesCount(filterQuesType, filterDiffLevel).nullSafe() - selectedQuestionCount
}
