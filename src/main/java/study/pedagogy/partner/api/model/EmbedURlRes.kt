/*
 * Gson model that maps an embed-description JSON object's snake_case keys onto camelCase
 * properties; unlike the other models here it extends no BaseResponse, so it reads the bare object
 * rather than a wrapped response.
 */
package study.pedagogy.partner.api.model

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so an absent key is left null; sizes are Int? so a missing height or
 * width reads as null, never 0.
 */
data class EmbedURlRes(
        @field:SerializedName("author_name") var authorName: String?,
        @field:SerializedName("author_url") var authorUrl: String?,
        @field:SerializedName("height") var height: Int?,
        @field:SerializedName("html") var html: String?,
        @field:SerializedName("provider_name") var providerName: String?,
        @field:SerializedName("provider_url") var providerUrl: String?,
        @field:SerializedName("thumbnail_height") var thumbnailHeight: Int?,
        @field:SerializedName("thumbnail_url") var thumbnailUrl: String?,
        @field:SerializedName("thumbnail_width") var thumbnailWidth: Int?,
        @field:SerializedName("title") var title: String?,
        @field:SerializedName("type") var type: String?,
        @field:SerializedName("url") var url: String?,
        @field:SerializedName("version") var version: String?,
        @field:SerializedName("width") var width: Int?
)
