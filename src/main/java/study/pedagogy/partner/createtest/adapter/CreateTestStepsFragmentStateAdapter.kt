/*
 * Supplies the test-creation steps to a ViewPager2: the pager shows noOfTabs pages, and the page
 * index decides which fragment is built, each one receiving the course and the edit flag.
 */
package study.pedagogy.partner.createtest.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

import study.pedagogy.partner.api.model.Course
import study.pedagogy.partner.createtest.fragment.CreateTestDetailFragment
import study.pedagogy.partner.createtest.fragment.CreateTestQuestionFragment
import study.pedagogy.partner.createtest.fragment.CreateTestScheduleListFragment

class CreateTestStepsFragmentStateAdapter(
    fragmentActivity: FragmentActivity,
    private val course: Course?,
    private val indexId: String,
    private val noOfTabs: Int,
    private val isEdit: Boolean = false
) :
    FragmentStateAdapter(fragmentActivity) {

    override fun getItemCount(): Int = noOfTabs

    /**
     * Position 0 is the detail step, the only one given indexId; 1 is the question step; every
     * higher position builds a schedule list.
     */
    override fun createFragment(position: Int): Fragment {
        return when (position) {
            0 -> {
                CreateTestDetailFragment.getInstance(course, indexId, isEdit)
            }
            1 -> {
                CreateTestQuestionFragment.getInstance(course, isEdit)
            }
            else -> CreateTestScheduleListFragment.getInstance(course, isEdit)
        }
    }
}
