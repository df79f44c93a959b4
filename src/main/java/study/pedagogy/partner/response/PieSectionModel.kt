package study.pedagogy.partner.response

/**
 * One toggle of the analysis screen's section list (item 0 stands for all sections) with the
 * section's answer counts for the pie.
 */
data class PieSectionModel(
    var name: String?,
    var selected: Boolean,
    var right: Int = 0,
    var wrong: Int = 0,
    var partial: Int = 0,
    var notAnswered: Int = 0
)
