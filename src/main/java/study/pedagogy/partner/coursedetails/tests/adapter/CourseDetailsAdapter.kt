/*
 * Shows a list of fragments built by the caller as pager pages. Each page is titled from
 * pageTitles at the same index, and the page count comes from list alone.
 */
package study.pedagogy.partner.coursedetails.tests.adapter

import android.annotation.SuppressLint
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import java.util.ArrayList

/**
 * pageTitles needs an entry for each fragment in list, or getPageTitle throws
 * IndexOutOfBoundsException for the extra pages.
 */
@SuppressLint("WrongConstant")
@Suppress("DEPRECATION")
class CourseDetailsAdapter(
    fm: FragmentManager,
    val list: ArrayList<Fragment>,
    private val pageTitles: ArrayList<String>
) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    /**
     * Hands back the stored instance rather than a new one, so the pager shows the very fragments
     * the caller put in list.
     */
    override fun getItem(position: Int): Fragment {
        return list[position]
    }

    override fun getCount(): Int {
        return list.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        return pageTitles[position]
    }
}
