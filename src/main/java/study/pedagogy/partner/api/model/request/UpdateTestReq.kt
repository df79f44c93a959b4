/*
 * JSON body sent to update a test's settings, name, duration and publish groups. Gson writes each
 * property under its @SerializedName key.
 */
package study.pedagogy.partner.api.model.request

import com.google.gson.annotations.SerializedName

import study.pedagogy.partner.api.model.ScheduleGroup

/**
 * Only duration and testName lack defaults, so callers must supply them. The rest fall back, for
 * example retakeAttempt to 1 and id to "".
 */
data class UpdateTestReq(
    @SerializedName("allowResume") var allowResume: Boolean = false,
    @SerializedName("duration") var duration: Int,
    @SerializedName("id") var id: String? = "",
    @SerializedName("instruction") var instruction: String? = null,
    @SerializedName("messageForResultDisplay") var messageForResultDisplay: String? = null,
    @SerializedName("messageForResultDisplayDelta") var messageForResultDisplayDelta: String? = null,
    @SerializedName("retakeAttempt") var retakeAttempt: Int = 1,
    @SerializedName("showResultToStudents") var showResultToStudents: Boolean = false,
    @SerializedName("testName") var testName: String,
    @SerializedName("studentGroupPublish") var studentGroupPublish: List<ScheduleGroup>? = null
)
