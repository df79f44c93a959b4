/*
 * Gson body carrying a single course mapping id under key mappingId.
 */
package study.pedagogy.partner.request

import com.google.gson.annotations.SerializedName

data class MapingID (

    @SerializedName("mappingId") var mappingId : String?
)
