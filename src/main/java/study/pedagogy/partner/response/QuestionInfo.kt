/*
 * Holds one answered question as Gson maps it from JSON: the user's answers and the right answers
 * both as integer lists and as strings, time taken, status, flags and linked courses. Every field
 * is nullable and mutable, so a key missing from the JSON leaves its field null.
 */
package study.pedagogy.partner.response

import com.google.gson.annotations.SerializedName

data class QuestionInfo(

	@field:SerializedName("accountId")
	var accountId: String?,

	@field:SerializedName("answer")
	var answer: String?,

	@field:SerializedName("courses")
	var courses: List<CourseModel?>?,

	@field:SerializedName("eventTime")
	var eventTime: String?,

	@field:SerializedName("flag")
	var flag: String?,

	@field:SerializedName("lastAnswer")
	var lastAnswer: Boolean?,

	@field:SerializedName("practiceByBook")
	var practiceByBook: Boolean?,

	@field:SerializedName("questionId")
	var questionId: String?,

	@field:SerializedName("rightAnswerString")
	var rightAnswerString: String?,

	@field:SerializedName("rightAnswers")
	var rightAnswers: List<Int>?,

	@field:SerializedName("status")
	var status: String?,

	@field:SerializedName("timeTaken")
	var timeTaken: Float?,

	@field:SerializedName("userAnswerString")
	var userAnswerString: String?,

	@field:SerializedName("userAnswers")
	var userAnswers: List<Int>?
)
