/*
 * Gson model whose JSON "responseObject" member becomes a nullable CreateTestModel.
 */
package study.pedagogy.partner.api.model

import com.google.gson.annotations.SerializedName

data class CreateTestRes(
        @field:SerializedName("responseObject") var createTestModel: CreateTestModel?
) : BaseResponse()
