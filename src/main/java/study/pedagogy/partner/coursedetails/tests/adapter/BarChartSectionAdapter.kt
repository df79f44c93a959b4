/*
 * Supplies the pages of a tab pager, with one bar-chart fragment for each entry in tabTitles. Each
 * page's title and fragment come from the same index. Every page gets the same testId and
 * isCustomTest, so the pages differ only by position.
 */
package study.pedagogy.partner.coursedetails.tests.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import study.pedagogy.partner.coursedetails.tests.AnalysisActivity
import study.pedagogy.partner.coursedetails.tests.fragment.BarChartFragment

/**
 * fm must be non-null, because the !! throws a NullPointerException at construction otherwise.
 * Only the fragment of the page being shown is resumed.
 */
@Suppress("DEPRECATION")
class BarChartSectionAdapter(
    private val mContext: AnalysisActivity,
    fm: FragmentManager?,
    private val tabTitles: Array<String>,
    private val testId: String,
    private val isCustomTest: Boolean
) : FragmentStatePagerAdapter(fm!!, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getPageTitle(position: Int): CharSequence {
        return tabTitles[position]
    }

    override fun getItem(position: Int): Fragment {
        return BarChartFragment.newInstance(position, testId, isCustomTest)
    }

    override fun getCount(): Int {
        return tabTitles.size
    }

    /**
     * Reporting every page as gone makes notifyDataSetChanged drop each fragment and rebuild it
     * through getItem, instead of keeping the old instances.
     */
    override fun getItemPosition(`object`: Any): Int {
        return PagerAdapter.POSITION_NONE
    }
}
