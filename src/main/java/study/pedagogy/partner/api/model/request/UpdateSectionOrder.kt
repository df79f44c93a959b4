/*
 * JSON body pairing a section id with its new sectionOrder.
 */
package study.pedagogy.partner.api.model.request

import com.google.gson.annotations.SerializedName

data class UpdateSectionOrder(
    @SerializedName("id")
    var id: String?,
    @SerializedName("sectionOrder")
    var sectionOrder: Int?
)
