/*
 * Supplies the two pages of the statistics chart pager: position 0 builds the overview fragment
 * and position 1 the yearly fragment.
 */
package com.torlenor.wardrobe.ui.statistics.chart

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class StatisticsChartPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {

    /**
     * PAGE_COUNT must match the branches in createFragment, because any other position throws
     * IllegalStateException through error().
     */
    override fun getItemCount(): Int = PAGE_COUNT

    override fun createFragment(position: Int): Fragment {
        return when (position) {
            PAGE_OVERVIEW -> StatisticsChartOverviewFragment()
            PAGE_YEARLY -> StatisticsChartYearlyFragment()
            else -> error("Unsupported statistics chart page: $position")
        }
    }

    private companion object {
        const val PAGE_COUNT = 2
        const val PAGE_OVERVIEW = 0
        const val PAGE_YEARLY = 1
    }
}
