/*
 * Event carrying an optional test section, plus a flag that marks it as deleted.
 */
package study.pedagogy.partner.eventbus

import study.pedagogy.partner.api.model.TestSection

data class TestSectionUpdateEvent(
    var testSection: TestSection? = null,
    var isDelete: Boolean = false
)
