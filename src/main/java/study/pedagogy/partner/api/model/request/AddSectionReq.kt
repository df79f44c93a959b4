/*
 * Gson request model for a section, in which each @SerializedName key matches its property name
 * except sectionName, which is sent as "name".
 */
package study.pedagogy.partner.api.model.request

import com.google.gson.annotations.SerializedName

/**
 * All properties have defaults, so a no-argument call works; right, wrong, partial and unAnswered
 * default to the string "0", and only wrong is non-null.
 */
data class AddSectionReq (
    @SerializedName("testId")
    var testId: String? =null,
    @SerializedName("name")
    var sectionName: String? = "",
    @SerializedName("right")
    var right: String? = "0",
    @SerializedName("wrong")
    var wrong: String = "0",
    @SerializedName("partial")
    var partial: String? = "0",
    @SerializedName("unAnswered")
    var unAnswered: String?  = "0",
    @SerializedName("instruction")
    var instruction: String? = null,
    @SerializedName("instructionDelta")
    var instructionDelta: String? = null,
    @SerializedName("id")
    var id: String? = null,
    @SerializedName("sectionId")
    var sectionId: String? = null,
    @SerializedName("allowedQuestions")
    var allowedQuestions: Int? = null
)
