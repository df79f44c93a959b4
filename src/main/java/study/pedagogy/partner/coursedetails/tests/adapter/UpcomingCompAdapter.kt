/*
 * Feeds a view pager fixed fragment pages and their titles, both looked up by page position.
 */
package study.pedagogy.partner.coursedetails.tests.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class UpcomingCompAdapter(fm:FragmentManager, val list:ArrayList<Fragment>, private val pageTitles:Array<String>)
    : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)  {


    override fun getItem(position: Int): Fragment {
        return list[position]
    }

    /**
     * The count follows the fragment list alone, so the title array needs an entry for each page.
     */
    override fun getCount(): Int {
        return list.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return pageTitles[position]
    }
}
