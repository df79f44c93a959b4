/*
 * Response wrapper extending BaseResponse that maps the responseObject key onto a Studntdata page.
 */
package study.pedagogy.partner.response

import com.google.gson.annotations.SerializedName

import study.pedagogy.partner.api.model.BaseResponse

data class StudentData @JvmOverloads constructor(
    @SerializedName("responseObject")
    var studntdata: Studntdata?): BaseResponse() {
}
