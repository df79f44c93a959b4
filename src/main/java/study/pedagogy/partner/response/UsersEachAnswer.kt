/*
 * Holds one answer a user gave to a question, with time taken, as Gson fields.
 */
package study.pedagogy.partner.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UsersEachAnswer {
    @SerializedName("questionId")
    @Expose
    var questionId: String? = null

    @SerializedName("timeTaken")
    @Expose
    var timeTaken: String? = null

    @SerializedName("userAnswerString")
    @Expose
    var userAnswerString: String? = null

    /**
     * Defaults to an empty list, so unset answers read as no entries rather than null.
     */
    @SerializedName("userAnswers")
    @Expose
    var userAnswers: List<Int> = ArrayList()
}
