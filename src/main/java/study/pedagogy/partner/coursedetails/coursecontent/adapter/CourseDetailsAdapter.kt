/*
 * Pages a ViewPager through a fixed list of fragments and their titles, resuming only the page on
 * screen.
 */
package study.pedagogy.partner.coursedetails.coursecontent.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class CourseDetailsAdapter(
    fm: FragmentManager,
    val list: ArrayList<Fragment>,
    private val pageTitles: Array<String>
) :
    FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getItem(position: Int): Fragment {
        return list[position]
    }

    override fun getCount(): Int {
        return list.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        // pageTitles must have an entry for every fragment in list, because a shorter array throws
        // here at the extra positions.
        return pageTitles[position]
    }
}
