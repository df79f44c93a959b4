/*
 * Maps one JSON object of course, pricing, publishing and content-count fields onto a single
 * Kotlin data class, which Gson fills or writes field by field through the `@SerializedName` keys.
 * No logic runs here: values pass straight between JSON and the properties. Every property is
 * nullable, so a key missing from the JSON leaves its property null instead of failing. With
 * Gson's default settings, null properties are left out when an instance is serialized, so only
 * the keys that were set appear in the output.
 */
package study.pedagogy.partner.api.model

import com.google.gson.annotations.SerializedName

/**
 * The primary constructor gives no defaults, so Kotlin callers must pass every argument, even if
 * only as null. Some values use two JSON types for related data, so they need care when read.
 * Several times are `Long` (`createdDate`, `lastModifiedDate`, `activatedOn`), while others are
 * `String` (`created`, `lastModified`, `expireOn`). Likewise, `price` and `displayPrice` are
 * `Double`, but the hard-copy and coupon-holder prices are `String`. Because Gson reads JSON
 * numbers into the `String` fields as their text, price math on those fields needs an explicit
 * parse first. The property named `public` is written in backticks so it keeps the same name as
 * its JSON key. Since this is a data class, `equals`, `hashCode` and `copy` cover all constructor
 * properties, including the mutable lists.
 */
data class UpdateVideoObj(
    @SerializedName("activatedOn")
    var activatedOn: Long?,
    @SerializedName("archived")
    var archived: Boolean?,
    @SerializedName("book")
    var book: Boolean?,
    @SerializedName("categories")
    var categories: List<String>?,
    @SerializedName("contentPackIds")
    var contentPackIds: String?,
    @SerializedName("courseConfig")
    var courseConfig: String?,
    @SerializedName("courseName")
    var courseName: String?,
    @SerializedName("courseNameForHardCopy")
    var courseNameForHardCopy: String?,
    @SerializedName("coursePackName")
    var coursePackName: String?,
    @SerializedName("coursePacket")
    var coursePacket: String?,
    @SerializedName("coursePreviewable")
    var coursePreviewable: Boolean?,
    @SerializedName("courseTemplateId")
    var courseTemplateId: String?,
    @SerializedName("courseType")
    var courseType: Int?,
    @SerializedName("courserank")
    var courserank: String?,
    @SerializedName("coverImage")
    var coverImage: CoverImage?,
    @SerializedName("created")
    var created: String?,
    @SerializedName("createdDate")
    var createdDate: Long?,
    @SerializedName("deactivated")
    var deactivated: Boolean?,
    @SerializedName("deactivatedBy")
    var deactivatedBy: String?,
    @SerializedName("description")
    var description: String?,
    @SerializedName("displayPrice")
    var displayPrice: Double?,
    @SerializedName("displayPriceForBookPlusCouponHolder")
    var displayPriceForBookPlusCouponHolder: String?,
    @SerializedName("displayPriceWithHardCopy")
    var displayPriceWithHardCopy: String?,
    @SerializedName("enabledContentNotification")
    var enabledContentNotification: Boolean?,
    @SerializedName("expireOn")
    var expireOn: String?,
    @SerializedName("expired")
    var expired: Boolean?,
    @SerializedName("id")
    var id: String?,
    @SerializedName("isbnNo")
    var isbnNo: String?,
    @SerializedName("lastChangedDate")
    var lastChangedDate: String?,
    @SerializedName("lastChangedEntity")
    var lastChangedEntity: String?,
    @SerializedName("lastExamMarks")
    var lastExamMarks: String?,
    @SerializedName("lastExamTime")
    var lastExamTime: String?,
    @SerializedName("lastExamTotalMarks")
    var lastExamTotalMarks: String?,
    @SerializedName("lastModified")
    var lastModified: String?,
    @SerializedName("lastModifiedDate")
    var lastModifiedDate: Long?,
    @SerializedName("lastPublishedDate")
    var lastPublishedDate: String?,
    @SerializedName("learningCompletion")
    var learningCompletion: Double?,
    @SerializedName("liveClassRoomEnable")
    var liveClassRoomEnable: Boolean?,
    @SerializedName("mcqCount")
    var mcqCount: Int?,
    @SerializedName("noOfDuration")
    var noOfDuration: Int?,
    @SerializedName("noOfPages")
    var noOfPages: Int?,
    @SerializedName("objectives")
    var objectives: String?,
    @SerializedName("partnerName")
    var partnerName: String?,
    @SerializedName("partnerType")
    var partnerType: Int?,
    @SerializedName("performanceLevel")
    var performanceLevel: Double?,
    @SerializedName("practiceEnable")
    var practiceEnable: Boolean?,
    @SerializedName("previewExpiryDays")
    var previewExpiryDays: Int?,
    @SerializedName("price")
    var price: Double?,
    @SerializedName("priceForBookPlusCouponHolder")
    var priceForBookPlusCouponHolder: String?,
    @SerializedName("priceWithHardCopy")
    var priceWithHardCopy: String?,
    @SerializedName("public")
    var `public`: Boolean?,
    @SerializedName("standardChapters")
    var standardChapters: String?,
    @SerializedName("standardExams")
    var standardExams: List<Int>?,
    @SerializedName("standardSubTopics")
    var standardSubTopics: String?,
    @SerializedName("standardSubjects")
    var standardSubjects: String?,
    @SerializedName("standardTopics")
    var standardTopics: String?,
    @SerializedName("status")
    var status: String?,
    @SerializedName("studyEnable")
    var studyEnable: Boolean?,
    @SerializedName("subjectIds")
    var subjectIds: List<String>?,
    @SerializedName("subscriptionType")
    var subscriptionType: String?,
    @SerializedName("tags")
    var tags: String?,
    @SerializedName("taxConfigGroupId")
    var taxConfigGroupId: String?,
    @SerializedName("testCount")
    var testCount: Int?,
    @SerializedName("testEnable")
    var testEnable: Boolean?,
    @SerializedName("unPublished")
    var unPublished: Boolean?,
    @SerializedName("validityAfterPurchase")
    var validityAfterPurchase: Int?,
    @SerializedName("visibility")
    var visibility: String?,
    @SerializedName("withHardCopy")
    var withHardCopy: Boolean?
)
