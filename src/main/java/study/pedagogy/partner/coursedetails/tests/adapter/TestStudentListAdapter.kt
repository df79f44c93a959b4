/*
 * Pager adapter over a fixed fragment list with parallel titles; only the visible page is resumed.
 */
package study.pedagogy.partner.coursedetails.tests.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class TestStudentListAdapter(
    fm: FragmentManager,
    val list: ArrayList<Fragment>,
    private val pageTitles: Array<String>
) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT){
    override fun getItem(position: Int): Fragment {
        return list[position]
    }

    override fun getCount(): Int {
        return list.count()
    }

    /**
     * Titles are matched by index, so pageTitles must be at least as long as list.
     */
    override fun getPageTitle(position: Int): CharSequence? {
        return pageTitles[position]
    }
}
