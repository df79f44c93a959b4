/*
 * Gives a ViewPager2 one QuestionListFragment page per inner list of questions, so the page count
 * equals the number of groups.
 */
package study.pedagogy.partner.createtest.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

import study.pedagogy.partner.api.model.Question
import study.pedagogy.partner.createtest.fragment.QuestionListFragment

class QuestionListFragStateAdapter(
    fragmentActivity: FragmentActivity,
    private val questionList: List<List<Question>>,
) :
    FragmentStateAdapter(fragmentActivity) {

    override fun getItemCount(): Int {
        return questionList.size
    }

    override fun createFragment(position: Int): Fragment {
        // Each inner list must be an ArrayList at runtime, because it reaches getInstance through
        // a cast.
        return QuestionListFragment.getInstance(questionList[position] as ArrayList<Question>)
    }
}
