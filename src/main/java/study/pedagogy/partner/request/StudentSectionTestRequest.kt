/*
 * Gson request body sending one partner test id as partnerTestId.
 */
package study.pedagogy.partner.request

import com.google.gson.annotations.SerializedName

data class StudentSectionTestRequest(

    @field:SerializedName("partnerTestId")
    var partnerTestId: String?,
)
