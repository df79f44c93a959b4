/*
 * Event object carrying a list of questions passed along as the chosen selection.
 */
package study.pedagogy.partner.eventbus

import study.pedagogy.partner.api.model.Question

data class SelectedQuestionListEvent(var questionList: List<Question>)
