package study.pedagogy.partner.api.model

import android.annotation.SuppressLint
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

/**
 * A student group of a course (mappingid is the course id). Callers build it positionally
 * (4th = groupName, 5th = groupid, 10th = type, 12th = deleted) and by name, so every parameter
 * has a default. type 1 marks a course-name header row in group lists.
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class Group(
    @SerializedName("created")
    var created: String? = null,
    @SerializedName("createdDate")
    var createdDate: Long? = null,
    @SerializedName("mappingid")
    var mappingid: String? = null,
    @SerializedName("groupName")
    var groupName: String? = null,
    @SerializedName("groupid")
    var groupid: Int? = null,
    @SerializedName("instituteId")
    var instituteId: Int? = null,
    @SerializedName("lastModified")
    var lastModified: String? = null,
    @SerializedName("lastModifiedDate")
    var lastModifiedDate: Long? = null,
    @SerializedName("studentMappingTbl")
    var studentMappingTbl: List<StudentMappingTbl>? = null,
    @SerializedName("type")
    var type: Int? = null,
    @SerializedName("createdBy")
    var createdBy: String? = null,
    @SerializedName("deleted")
    var deleted: Boolean? = null
) : Parcelable
