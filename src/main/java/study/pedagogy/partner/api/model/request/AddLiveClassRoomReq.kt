/*
 * Gson-serialized request for adding a live class room, with courses and student groups linked
 * through courseStudentGrpRels. Start and end times are plain strings, so their format depends on
 * the caller. Every field is nullable, including the Zoom meeting details.
 */
package study.pedagogy.partner.api.model.request

import com.google.gson.annotations.SerializedName

data class AddLiveClassRoomReq (
    @field:SerializedName("courseStudentGrpRels")
    var courseStudentGrpRels: MutableList<CourseStudentGrpRel>?,
    @field:SerializedName("endTime")
    var endTime: String?,
    @field:SerializedName("isConfiguredOnZoom")
    var isConfiguredOnZoom: Boolean?,
    @field:SerializedName("startTime")
    var startTime: String?,
    @field:SerializedName("topic")
    var topic: String?,
    @field:SerializedName("zoomMeetingId")
    var zoomMeetingId: String?,
    @field:SerializedName("zoomMeetingPassword")
    var zoomMeetingPassword: String?,
    @field:SerializedName("zoomMeetingUrl")
    var zoomMeetingUrl: String?,
    @field:SerializedName("id")
    var id: String?
)
