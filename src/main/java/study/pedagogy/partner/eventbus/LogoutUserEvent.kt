/*
 * Event object carrying a logout reason, which stays empty unless the sender supplies one.
 */
package study.pedagogy.partner.eventbus

data class LogoutUserEvent(var logoutReason: String = "")
