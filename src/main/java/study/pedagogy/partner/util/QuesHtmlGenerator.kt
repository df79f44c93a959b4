/*
 * Builds one HTML page for a list of questions by filling placeholder tokens in two asset
 * templates. The list template wraps the page. The per-question template is filled once for each
 * question, in list order, with its order number, difficulty label, question text, answer block
 * and any explanation. Fill-blank questions show one answer section; other questions show one
 * disabled checkbox row per choice, with the right answers pre-checked.
 */
package study.pedagogy.partner.util

import android.content.Context
import android.text.TextUtils
import study.pedagogy.partner.api.model.Question
import study.pedagogy.partner.util.FullQuesPaper.removeLastUnclosedTag

object QuesHtmlGenerator {

    private const val QUES_DIFFICULTY_EASY = 0
    private const val QUES_DIFFICULTY_MEDIUM = 1
    private const val QUES_DIFFICULTY_HARD = 2

    private const val QUES_DIFFICULTY_CLASS_EASY = "Easy"
    private const val QUES_DIFFICULTY_CLASS_MEDIUM = "Medium"
    private const val QUES_DIFFICULTY_CLASS_HARD = "Hard"

    private val explanationHtml =
        "<div><b>Explanation :</b></div>\n##ExplanationText##"

    private val ansTypeInHtml =
        "<div><b>Answer :</b></div>\n##AnsText##"


    /**
     * The same difficulty word fills both the label's class attribute and its visible text.
     */
    private val quesDifficulty =
        "<label class=\"##QuesDifficulty##\">##QuesDifficulty##</label>"

    /**
     * Holds a single pre-selected option, so each question's dropdown shows only its own position.
     */
    private val selectionItemHtml =
        "<option value=\"##OrderNo##\" selected>##OrderNo##</option>"

    private val ansChoiceHtml =
        "<div class=\"checkbox-container\">\n" +
                "                ##AnsText##\n" +
                "                <input type=\"checkbox\" id=\"##AnsId##\" ##checked## disabled>\n" +
                "                <label for=\"##AnsId##\" class=\"checkmark\"></label>\n" +
                "            </div>"


    suspend fun generateQuesHtmlFromListOfQues(
        context: Context,
        secretKey: String,
        listQuesData: List<Question>
    ): String {
        // Both templates are read before the loop and reused unchanged for every question.
        val listHtml = readFileFromAssets(context, "QuestionList.html")

        val questionHtml = readFileFromAssets(context, "Question.html")

        val questionListSb = StringBuilder()

        listQuesData.forEachIndexed { index, question ->
            var orderNo = index + 1

            val selectionItemHtmlSb = StringBuilder()
            selectionItemHtmlSb.append(selectionItemHtml.replace("##OrderNo##", "$orderNo"))

            // Maps the numeric level to a label, e.g. 1 gives "Medium"; any value outside 0 to 2
            // falls back to "Hard".
            val queDiff = when (question.difficultyLevel.nullSafe()) {
                QUES_DIFFICULTY_EASY -> {
                    QUES_DIFFICULTY_CLASS_EASY
                }
                QUES_DIFFICULTY_MEDIUM -> {
                    QUES_DIFFICULTY_CLASS_MEDIUM
                }
                QUES_DIFFICULTY_HARD -> {
                    QUES_DIFFICULTY_CLASS_HARD
                }
                else -> {
                    QUES_DIFFICULTY_CLASS_HARD
                }

            }


            val queDiffHtml = quesDifficulty.replace("##QuesDifficulty##", queDiff)

            val questionForDisplaySb = StringBuilder()
            val ansHtmlSb = StringBuilder()
            // Only these two type strings get the typed-answer block; every other type, including
            // null, is rendered from its choices.
            if (question.type == "FILL-BLANK-TEXT" || question.type == "FILL-BLANK-NUMBER") {
                ansHtmlSb.append(
                    ansTypeInHtml.replace("##AnsText##", question.answer.nullSafe().removeLastUnclosedTag())
                )

            } else {


                // When choices is null, the answer block stays empty.
                question.choices?.forEach { choice ->
                    var checkedString = ""
                    // A null rightAnswers list leaves the box unchecked.
                    if (question.rightAnswers?.contains(choice.id).nullSafe()) {
                        checkedString = "checked"
                    }
                    ansHtmlSb.append(
                        ansChoiceHtml.replace("##AnsId##", question.id + "_" + choice.id)
                            .replace("##AnsText##", choice.text.nullSafe().removeLastUnclosedTag())
                            .replace("##checked##", checkedString)
                    )

                }

            }

            var explanationHtmlString = ""
            // An empty or null explanation leaves the token replaced by an empty string, so no
            // heading appears.
            if (!TextUtils.isEmpty(question.explanation)) {
                explanationHtmlString = explanationHtml.replace(
                    "##ExplanationText##",
                    question.explanation.nullSafe().removeLastUnclosedTag()
                )
            }

            questionForDisplaySb.append(
                "\n" + questionHtml.replace("##QuesId##", question.id.nullSafe())
                    .replace("##QuesOrderId##", question.id + "_" + "quesNo")
                    .replace(
                        "##QuesOrderList##",
                        selectionItemHtmlSb.toString()
                    )
                    .replace("##QuesDifficulty##", queDiffHtml)
                    .replace(
                        "##QuesText##",
                        question.question.nullSafe()
                    )
                    .replace(
                        "##Answers##",
                        ansHtmlSb.toString()
                    )
                    .replace(
                        "##Explanation##",
                        explanationHtmlString
                    )
            )



            questionListSb.append(questionForDisplaySb.toString())

            // This changes the caller's Question objects in place, so the cleared flag stays set
            // after this returns.
            question.enct = false
        }


        // Questions with an empty input list yield the list template with an empty body.
        return listHtml.replace("##QuesBody##", questionListSb.toString());
    }

}
