/*
 * Hosts the overview and yearly chart pages in a ViewPager2 under a toolbar with a two-segment
 * control, keeping both in sync. Tapping a segment scrolls the pager, and pageChangeCallback moves
 * the segment when the user swipes. The selected page is saved in onSaveInstanceState and
 * restored, clamped, in onViewCreated. The binding is valid only between onCreateView and
 * onDestroyView.
 */
package com.torlenor.wardrobe.ui.statistics.chart

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.viewpager2.widget.ViewPager2
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.databinding.FragmentStatisticsChartContainerBinding
import com.torlenor.wardrobe.utils.ColorManager

/**
 * 统计图表二级容器。
 *
 * 使用 ViewPager2 承载总览和年度两个图表页。
 */
class StatisticsChartContainerFragment : Fragment() {

    private var _binding: FragmentStatisticsChartContainerBinding? = null
    /**
     * Throws if used outside the view's lifetime, which is why the page callback is unregistered
     * before _binding is cleared.
     */
    private val binding get() = _binding!!

    /**
     * Kept as a field so that the same instance can be unregistered in onDestroyView.
     */
    private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            binding.toolbar.setSegmentSelectedIndex(position)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentStatisticsChartContainerBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.root.setBackgroundColor(ColorManager.getBgColor(requireContext()))

        setupToolbar()
        // getInt returns 0 when the key is absent, so this falls back to the overview page both on
        // first creation and when no page was saved.
        val initialPage = savedInstanceState?.getInt(STATE_SELECTED_PAGE) ?: PAGE_OVERVIEW
        setupViewPager(initialPage)
    }

    private fun setupToolbar() {
        binding.toolbar.apply {
            configureAsSecondaryPage(getString(R.string.statistics_chart_title))
            setShowSegmentedControl(true)
            setSegmentTexts(
                getString(R.string.statistics_chart_overview),
                getString(R.string.statistics_chart_yearly)
            )
            setBackClickListener {
                findNavController().navigateUp()
            }
            setSegmentSelectionListener { position ->
                if (binding.viewPager.currentItem != position) {
                    binding.viewPager.setCurrentItem(position, true)
                }
            }
        }
    }

    private fun setupViewPager(initialPage: Int) {
        // Guards against an out-of-range saved value: 5 becomes 1 and -1 becomes 0.
        val safePage = initialPage.coerceIn(PAGE_OVERVIEW, PAGE_YEARLY)

        binding.viewPager.adapter = StatisticsChartPagerAdapter(this)
        binding.viewPager.registerOnPageChangeCallback(pageChangeCallback)
        binding.toolbar.setSegmentSelectedIndex(safePage)
        // No animation, so a restored page appears at once instead of scrolling in.
        binding.viewPager.setCurrentItem(safePage, false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The fragment's state can be saved after its view is gone, so the page is written only
        // while the binding exists.
        _binding?.let {
            outState.putInt(STATE_SELECTED_PAGE, it.viewPager.currentItem)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onDestroyView() {
        binding.viewPager.unregisterOnPageChangeCallback(pageChangeCallback)
        // Detaching the adapter lets the pager let go of its pages together with the view.
        binding.viewPager.adapter = null
        super.onDestroyView()
        // Cleared only after super, because the callback and adapter were detached through binding
        // above.
        _binding = null
    }

    private companion object {
        const val STATE_SELECTED_PAGE = "statistics_chart_selected_page"
        const val PAGE_OVERVIEW = 0
        const val PAGE_YEARLY = 1
    }
}
