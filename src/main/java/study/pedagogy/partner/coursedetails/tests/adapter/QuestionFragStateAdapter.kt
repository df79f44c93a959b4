/*
 * Feeds a ViewPager2 with one question-and-answer fragment per question in questionList, all tied
 * to one testId. The page count follows the list size.
 */
package study.pedagogy.partner.coursedetails.tests.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import study.pedagogy.partner.coursedetails.tests.fragment.QuestionAnswerFragment
import study.pedagogy.partner.response.Question

class QuestionFragStateAdapter(
    fragmentActivity: FragmentActivity,
    private val testId: String,
    private val questionList: List<Question>
) : FragmentStateAdapter(fragmentActivity) {

    override fun getItemCount(): Int {
        return questionList.size
    }

    /**
     * The fragment gets a 1-based question number while the list is read with the 0-based
     * position: position 0 becomes question 1.
     */
    override fun createFragment(position: Int): Fragment {
        return QuestionAnswerFragment.newInstance(testId, position + 1, questionList[position])
    }
}
