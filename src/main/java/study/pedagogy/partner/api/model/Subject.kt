/*
 * Holds one subject record as Gson reads it from JSON, with each field bound to its JSON key by
 * SerializedName, so a field can be renamed without breaking parsing. Every field is nullable, so
 * a missing key leaves null.
 */
package study.pedagogy.partner.api.model

import com.google.gson.annotations.SerializedName

/**
 * Description is typed Any?, so Gson fills it with whatever shape the JSON value has. Indexes
 * holds a nested list of Indexes records.
 */
data class Subject(

    @SerializedName("created")
    var created: String?,
    @SerializedName("createdDate")
    var createdDate: Long?,
    @SerializedName("description")
    var description: Any?,
    @SerializedName("id")
    var id: String?,

    @SerializedName("subjectId")
    var subjectId: String?,
    @SerializedName("indexes")
    var indexes: List<Indexes>?,

    @SerializedName("lastModified")
    var lastModified: String?,
    @SerializedName("lastModifiedDate")
    var lastModifiedDate: Long?,
    @SerializedName("subjectName")
    var subjectName: String?

)
