/*
 * Gson request body listing courses, each serialized as a mappingId object.
 */
package study.pedagogy.partner.request

import com.google.gson.annotations.SerializedName

data class TestRequest(

    @field:SerializedName("courses")
    var courses: List<MapingID>?,
)
