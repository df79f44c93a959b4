package study.pedagogy.partner.api.model

import com.google.gson.annotations.SerializedName

/**
 * responseObject holds the group array; it is null when the key is absent.
 */
data class GroupListRes(
    @SerializedName("responseObject")
    var listGroup: List<Group>?
) : BaseResponse()
