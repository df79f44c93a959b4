/*
 * Gson fills questionList from the responseObject array, leaving it null when that key is absent.
 */
package study.pedagogy.partner.api.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class QuestionListRes(

    @SerializedName("responseObject")
    var questionList: ArrayList<Question>?
    ) : BaseResponse()
