/*
 * Gson model of a per-question record holding status, mark, partial count, running total, section
 * and time, each keyed by its lowercase JSON name and nullable.
 */
package study.pedagogy.partner.response

import com.google.gson.annotations.SerializedName

data class Event(
        @SerializedName("answerstatus")
        var answerstatus : String?,
        @SerializedName("mark")
        var mark : String?,
        @SerializedName("partialcount")
        var partialcount : Double?,
        @SerializedName("questionid")
        var questionid : String?,
        @SerializedName("runningtotal")
        var runningtotal: Double?,
        @SerializedName("sectionid")
        var sectionid : String?,
        @SerializedName("time")
        var time : Int?
)
