/*
 * Gson-mapped record of one section, holding ids, name, instruction text, created and modified
 * times as both String and Long, and four Float tallies: right, wrong, partial and unAnswered.
 */
package study.pedagogy.partner.response

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-arg constructor for Gson: a missing key
 * keeps its default, while an explicit JSON null sets null.
 */
data class Section(
    @SerializedName("created")
    var created: String? = "",
    @SerializedName("createdDate")
    var createdDate: Long? = 0L,
    @SerializedName("id")
    var id: String? = "",
    @SerializedName("instruction")
    var instruction: String? = "",
    @SerializedName("instructionDelta")
    var instructionDelta: String? = "",
    @SerializedName("lastModified")
    var lastModified: String? = "",
    @SerializedName("lastModifiedDate")
    var lastModifiedDate: Long? = 0L,
    @SerializedName("name")
    var name: String? = "",
    @SerializedName("partial")
    var partial: Float? = 0.0f,
    @SerializedName("right")
    var right: Float? = 0.0f,
    @SerializedName("status")
    var status: String? = "",
    @SerializedName("testId")
    var testId: String? = "",
    @SerializedName("unAnswered")
    var unAnswered: Float? = 0.0f,
    @SerializedName("wrong")
    var wrong: Float? = 0.0f
)
