/*
 * Maps one class-session record between JSON and Kotlin through Gson, with each property bound to
 * a JSON key by @SerializedName. Sessions carry course, schedule and subject identifiers, timing
 * as both strings and Long values, meeting-status strings, a list of CourseStudentGrpRel entries,
 * and several media and meeting URLs. The type has no methods of its own.
 */
package study.pedagogy.partner.api.model

import com.google.gson.annotations.SerializedName

/**
 * Every property is a nullable var, so a key missing from the JSON leaves that field null and
 * callers must null-check each read. Only playbackURLOld has a Kotlin name that differs from its
 * key, "playbackURL_old", so renaming any other property must keep its annotation. As a data
 * class, equals, hashCode and copy cover all properties.
 */
data class ClassUpdateInfo(

    @SerializedName("accountId")
    var accountId: Int?,
    @SerializedName("configuredOnZoom")
    var configuredOnZoom: Boolean?,
    @SerializedName("courseId")
    var courseId: String?,
    @SerializedName("courseStudentGrpRels")
    var courseStudentGrpRels: List<CourseStudentGrpRel>?,
    @SerializedName("created")
    var created: String?,
    @SerializedName("createdDate")
    var createdDate: Long?,
    @SerializedName("currentTime")
    var currentTime: String?,
    @SerializedName("endTime")
    var endTime: String?,
    @SerializedName("groups")
    var groups: String?,
    @SerializedName("hlsPlaybackUrl")
    var hlsPlaybackUrl: String?,
    @SerializedName("id")
    var id: String?,
    @SerializedName("lastModified")
    var lastModified: String?,
    @SerializedName("lastModifiedDate")
    var lastModifiedDate: Long?,
    @SerializedName("liveClassType")
    var liveClassType: Int?,
    @SerializedName("liveStreamUrl")
    var liveStreamUrl: String?,
    @SerializedName("meetingStatusFromZoom")
    var meetingStatusFromZoom: String?,
    @SerializedName("meetingStatusOnLocal")
    var meetingStatusOnLocal: String?,
    @SerializedName("playbackURL_old")
    var playbackURLOld: String?,
    @SerializedName("playbackUrl")
    var playbackUrl: String?,
    @SerializedName("pptUrl")
    var pptUrl: String?,
    @SerializedName("scheduleId")
    var scheduleId: String?,
    @SerializedName("startTime")
    var startTime: String?,
    @SerializedName("status")
    var status: String?,
    @SerializedName("subjectId")
    var subjectId: String?,
    @SerializedName("topic")
    var topic: String?,
    @SerializedName("vimeoUrl")
    var vimeoUrl: String?,
    @SerializedName("zoomJoinUrl")
    var zoomJoinUrl: String?,
    @SerializedName("zoomMeetingId")
    var zoomMeetingId: Long?,
    @SerializedName("zoomMeetingPassword")
    var zoomMeetingPassword: String?,
    @SerializedName("zoomMeetingUUID")
    var zoomMeetingUUID: String?,
    @SerializedName("zoomStartUrl")
    var zoomStartUrl: String?,
    @SerializedName("zoomUserUUID")
    var zoomUserUUID: String?
)
