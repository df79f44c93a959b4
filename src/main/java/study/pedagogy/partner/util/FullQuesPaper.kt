/*
 * Builds one HTML page for a test's question paper, showing each question's text, its numbered
 * choices and the user's answer, and optionally the right answer and explanation.
 * buildFullQuesPaperHtml first sets secretKey from the test id. It then renders either one flat
 * list or one list per section through getQuestionListHtml, which calls getHtmlForQues for each
 * question. Encrypted question, choice and explanation text goes through getDecryptedText, which
 * reads the shared secretKey, so getHtmlForQues depends on that key having been set for the same
 * test. Answers are escaped, but question content is inserted as markup.
 */
package study.pedagogy.partner.util

import kotlin.jvm.JvmStatic
import study.pedagogy.partner.response.AnalysisObject
import study.pedagogy.partner.response.Question
import study.pedagogy.partner.response.QuestionInfo

object FullQuesPaper {
    private const val quesHtml = "<b>%1\$d. </b>%2\$s"
    private const val ansOptionHtml = "<b>(%1\$d) </b>%2\$s"
    private const val ansYourHtml = "<b>Your Answer: %1\$s</b>"
    private const val ansCorrectHtml = "<b>Correct Answer: %1\$s</b>"
    private const val ansExplanationHtml = "<b>Explanation: </b>%1\$s"
    private const val newLine1Html = "<br>"
    private const val newLine2Html = "<br><br>"
    private const val divider = "<hr color=\"#D8D8D8\">"
    private const val sectionHtml = "<center><h3><u>%s</u></h3></center>"
    /**
     * Written by buildFullQuesPaperHtml and read by getDecryptedText for every encrypted field.
     */
    var secretKey = ""

    @JvmStatic
    fun getHtmlForQues(quesNo: Int, question: Question, questionInfo: QuestionInfo?, showRightAns: Boolean): String {
        val result = StringBuilder()
        // The question text is not escaped, so any markup it carries renders as markup.
        result.append(String.format(quesHtml, quesNo, getDecryptedText(question.question.nullSafe(), question.enct.nullSafe())))
        result.append(newLine2Html)
        // Fill-blank questions have no choice list, and their answers are free strings rather than
        // choice numbers.
        val isTypingQues = isTypingQues(question)
        if (!isTypingQues) {
            // Choices are numbered from 1, so the first choice prints as "(1) " before its text.
            question.choices?.forEachIndexed { index, choice ->
                result.append(String.format(ansOptionHtml,
                    index + 1,
                    getDecryptedText(choice.text.nullSafe(), question.enct.nullSafe()).removeLastUnclosedTag()
                ))
                result.append(newLine1Html)
            }
            result.append(newLine1Html)
        }

        // This stays empty when there is no info or no stored answer, which prints "Your Answer: "
        // with nothing after it.
        var userAnsString: String? = ""
        if (isTypingQues) {
            if (questionInfo?.userAnswerString != null) {
                userAnsString = questionInfo.userAnswerString
            }
        } else if (questionInfo?.userAnswers != null) {
            // Choice numbers such as [2, 4] become "(2) (4)".
            userAnsString = questionInfo.userAnswers?.joinToString(separator = " ", transform = { "($it)" })
        }
        // Escaped so that a typed answer containing < or & shows literally instead of being parsed
        // as HTML.
        result.append(String.format(ansYourHtml, escapeHtml(userAnsString)))

        if (showRightAns) {
            val rightAnsString: String?
            if (isTypingQues) {
                rightAnsString = question.answer
            } else {
                // If rightAnswers is null, rightAnsString is null, escapeHtml returns null, and
                // String.format then prints "null".
                rightAnsString = question.rightAnswers?.joinToString(separator = " ", transform = { "($it)" })
            }
            result.append(newLine1Html)
            result.append(String.format(ansCorrectHtml, escapeHtml(rightAnsString)))
            // The explanation line is added only when there is explanation text.
            if (!question.explanation.isNullOrEmpty()) {
                result.append(newLine1Html)
                result.append(String.format(ansExplanationHtml,
                    getDecryptedText(question.explanation.nullSafe(), question.enct.nullSafe())
                ))
            }
        }
        return result.toString()
    }

    // Drops an opening tag left dangling at the very end of the text.
    fun String.removeLastUnclosedTag(): String {
        when {
            this.endsWith("<b>") -> {
                return replaceLast("<b>", "")
            }

            this.endsWith("<u>") -> {
                return replaceLast("<u>", "")
            }

            this.endsWith("<p>") -> {
                return replaceLast("<p>", "")
            }

            this.endsWith("<i>") -> {
                return replaceLast("<i>", "")
            }

            else -> {
                return this
            }
        }
    }

    /**
     * Only the last occurrence is replaced. For example, "a<b>x<b>" with "<b>" replaced by ""
     * gives "a<b>x". When the text is not found, the string comes back unchanged.
     */
    fun String.replaceLast(toReplace: String, replacement: String): String {
        val index: Int = this.lastIndexOf(toReplace)
        return if (index > -1) {
            this.substring(0, index) + replacement + this.substring(
                index + toReplace.length,
                this.length
            )
        } else {
            this
        }
    }

    /**
     * Replaces the five HTML-significant characters with entities, and passes null through as
     * null.
     */
    private fun escapeHtml(text: String?): String? {
        if (text == null) return null
        val out = StringBuilder(text.length)
        for (c in text) {
            when (c) {
                '&' -> out.append("&amp;")
                '<' -> out.append("&lt;")
                '>' -> out.append("&gt;")
                '"' -> out.append("&quot;")
                '\'' -> out.append("&#39;")
                else -> out.append(c)
            }
        }
        return out.toString()
    }

    private fun isTypingQues(question: Question): Boolean {
        // The comparison ignores case, so "fill-blank-text" also counts as a typing question.
        return "FILL-BLANK-NUMBER".equals(question.type, true) || "FILL-BLANK-TEXT".equals(
            question.type,
            true
        )
    }

    @JvmStatic
    fun getQuestionListHtml(listQuestion: List<Question>, listQuestionInfo: List<QuestionInfo>, showRightAns: Boolean): String {
        val result = StringBuilder()
        listQuestion.forEachIndexed { index, question ->
            result.append(getHtmlForQues(index + 1, question, listQuestionInfo.firstOrNull { it.questionId == question.id }, showRightAns))
            result.append(newLine2Html)
            result.append(divider)
            result.append(newLine1Html)
        }
        return result.toString()
    }

    @JvmStatic
    fun buildFullQuesPaperHtml(testDetail: AnalysisObject?, isCustomTest: Boolean, showRightAns: Boolean): String {
        // This must run before any question is rendered, because getDecryptedText reads the key
        // for every encrypted field.
        secretKey = EncryptionUtil.getSecret(testDetail?.id.nullSafe(), 0)
        val str = StringBuilder(HTML_HEAD)
        // Custom tests render all questions as one list numbered from 1. Other tests render a
        // heading per section, and numbering restarts at 1 in each section.
        if (isCustomTest) {
            str.append(getQuestionListHtml(testDetail?.questions.nullSafe(), testDetail?.questionInfo.nullSafe(), showRightAns))
        } else {
            testDetail?.sections?.forEach { section ->
                val sectionQues = testDetail.questions.nullSafe().filter { question -> question.courses?.firstOrNull()?.sectionId?.contentEquals(section.id.nullSafe()).nullSafe() } as ArrayList<Question>
                // Filtered separately from the questions; each question takes the entry with its
                // id.
                val sectionQuesInfo = testDetail.questionInfo.nullSafe().filter { info -> info.courses?.firstOrNull()?.sectionId?.contentEquals(section.id.nullSafe()).nullSafe() } as ArrayList<QuestionInfo>
                // The section name is escaped before it goes inside the centered heading.
                str.append(String.format(sectionHtml, escapeHtml(section.name)))
                str.append(getQuestionListHtml(sectionQues, sectionQuesInfo, showRightAns))
            }
        }
        // Closes the body and html elements after all questions are added.
        str.append("</body></html>")
        return str.toString()
    }

    private fun getDecryptedText(text: String, isEncrypted: Boolean): String {
        // Text is returned as it is unless the question's enct flag is set.
        if (isEncrypted.not()) return text
        return EncryptionUtil.decrypt(text, secretKey)
    }
}

