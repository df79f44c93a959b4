/*
 * Gson target for one content item: its metadata, linked courses and thumbnail bucket key.
 * Properties typed Any? (completed, learned, thumbnailId) accept whatever JSON shape arrives. Gson
 * then yields maps, lists, doubles, strings or booleans, so callers must check the type before
 * using them.
 */
package study.pedagogy.partner.api.model

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so a key missing from the JSON leaves null instead of failing the
 * parse.
 */
data class ContentData(

    @field:SerializedName("completed")
    var completed: Any?,

    @field:SerializedName("courses")
    var courses: List<Course>?,

    @field:SerializedName("description")
    var description: String?,

    @field:SerializedName("duration")
    var duration: Int?,

    @field:SerializedName("id")
    var id: String?,

    @field:SerializedName("learned")
    var learned: Any?,

    @field:SerializedName("status")
    var status: String?,

    @field:SerializedName("thumbnailId")
    var thumbnailId: Any?,

    @field:SerializedName("thumbnailKeyNameInBucket")
    var thumbnailKeyNameInBucket: String?,

    @field:SerializedName("title")
    var title: String?,

    @field:SerializedName("type")
    var type: String?
)
