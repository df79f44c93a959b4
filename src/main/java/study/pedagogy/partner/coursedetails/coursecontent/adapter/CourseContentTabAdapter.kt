/*
 * Pages a ViewPager through a fixed list of fragments, one per position, with the page count taken
 * from that list alone. Only the page on screen is resumed; the others go no further than started.
 */
package study.pedagogy.partner.coursedetails.coursecontent.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/**
 * list and pageTitles are index-aligned; a page without a title shows an empty one.
 */
class CourseContentTabAdapter(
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
        return pageTitles.getOrElse(position) { "" }
    }
}
