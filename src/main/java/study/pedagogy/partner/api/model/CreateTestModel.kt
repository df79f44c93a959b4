/*
 * Describes a test as Gson maps it to and from JSON: its settings, timestamps, sections,
 * questions, course mappings and student group schedules, all nullable so a missing field can be
 * held as null.
 */
package study.pedagogy.partner.api.model

import com.google.gson.annotations.SerializedName

/**
 * Every property is a mutable var, so callers can edit a parsed test in place; courseMapList and
 * studentGroupPublishList use the JSON names courses and studentGroupPublish instead of their
 * property names.
 */
data class CreateTestModel(
    @SerializedName("allowResume")
    var allowResume: Boolean?,
    @SerializedName("showResultToStudents")
    var showResultToStudents: Boolean?,
    @SerializedName("courses")
    var courseMapList: List<CourseMapping>?,
    @SerializedName("created")
    var created: String?,
    @SerializedName("createdDate")
    var createdDate: Long?,
    @SerializedName("duration")
    var duration: Int?,
    @SerializedName("id")
    var id: String?,
    @SerializedName("lastModified")
    var lastModified: String?,
    @SerializedName("lastModifiedDate")
    var lastModifiedDate: Long?,
    @SerializedName("retakeAttempt")
    var retakeAttempt: Int?,
    @SerializedName("showAnswer")
    var showAnswer: Boolean?,
    @SerializedName("status")
    var status: String?,
    @SerializedName("testName")
    var testName: String?,
    @SerializedName("messageForResultDisplay")
    var messageForResultDisplay: String?,
    @SerializedName("instruction")
    var instruction: String?,
    @SerializedName("type")
    var type: String?,
    @SerializedName("sections")
    var sections: ArrayList<TestSection>?,
    @SerializedName("questions")
    var questions: ArrayList<Question>?,
    @SerializedName("studentGroupPublish")
    var studentGroupPublishList: ArrayList<ScheduleGroup>?
)
