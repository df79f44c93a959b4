/*
 * Callback contract that hands one answer's result, whether it was correct, the tab position, and
 * nullable time taken and bookmark flag to its implementer.
 */
package study.pedagogy.partner.coursedetails.tests.listeners

import study.pedagogy.partner.response.UsersEachAnswer

interface resultFromQuestionAnswerFragmentListener {
    fun resultFromQuestionAnswerFragment(
        isFor: Int,
        buttonVisibilityOption: Int,
        usersEachAnswer: UsersEachAnswer,
        isAnswerCorrect: Boolean,
        tabPosition: Int,
        timeTaken: Int?,
        isBookmarked: Boolean?
    )
}
