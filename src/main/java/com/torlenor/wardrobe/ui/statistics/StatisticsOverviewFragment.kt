/*
 * Shows a fixed list of statistics entries. Tapping an entry opens the matching detail statistics
 * screen. onCreateView inflates the binding and then, in order, sets the background color, wires
 * the toolbar, attaches a layout manager and adapter to the RecyclerView, and submits the item
 * list. Window insets are applied later, in onViewCreated. Entries fall into two groups by
 * groupId: per-attribute breakdowns in group 0, and range statistics in group 1 that share one
 * destination and differ only by a "rangeType" argument.
 */
package com.torlenor.wardrobe.ui.statistics

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.StatisticsOverviewItem
import com.torlenor.wardrobe.databinding.FragmentStatisticsOverviewBinding
import com.torlenor.wardrobe.ui.statistics.adapter.StatisticsOverviewAdapter
import com.torlenor.wardrobe.utils.ColorManager

class StatisticsOverviewFragment : Fragment() {

    /**
     * Holds the view binding only between onCreateView and onDestroyView, so the fragment does not
     * keep the view hierarchy alive after its view is destroyed.
     */
    private var _binding: FragmentStatisticsOverviewBinding? = null
    /**
     * Throws NullPointerException if read before onCreateView or after onDestroyView, so only use
     * it while the view exists.
     */
    private val binding get() = _binding!!
    /**
     * Must be assigned in setupRecyclerView before setupStatisticsItems calls submitList, or
     * access throws UninitializedPropertyAccessException.
     */
    private lateinit var adapter: StatisticsOverviewAdapter

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = FragmentStatisticsOverviewBinding.inflate(inflater, container, false)
        setupUI()
        setupToolbar()
        // The order of these two calls matters: setupStatisticsItems submits to the adapter that
        // setupRecyclerView creates.
        setupRecyclerView()
        setupStatisticsItems()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs once the view returned by onCreateView exists, rather than during inflation.
        setupWindowInsets()
    }

    private fun setupWindowInsets() {
        binding.rvStatisticsOverview.applyStatisticsWindowInsets()
    }

    private fun setupUI() {
        // 设置背景颜色
        binding.root.setBackgroundColor(ColorManager.getBgColor(requireContext()))
    }

    private fun setupToolbar() {
        // 设置工具栏按钮
        binding.toolbar.setRightButton1Icon(R.drawable.ic_profile_statistics)
        // The button shows only an icon, so screen readers need this description to announce it.
        binding.toolbar.getRightButton1View().setContentDescription(
            getString(R.string.statistics_chart_entry_content_description)
        )

        // 设置返回按钮点击事件
        binding.toolbar.setBackClickListener {
            findNavController().navigateUp()
        }

        // 设置右侧按钮点击事件
        binding.toolbar.setRightButton1ClickListener {
            // 验证当前目标是否是预期的源Fragment，避免意外的导航
            val currentDestination = findNavController().currentDestination
            // A repeated tap can arrive after navigation has already left this screen. The action
            // is then not defined on the current destination, and navigate would throw
            // IllegalArgumentException, so it is skipped.
            if (currentDestination?.id == R.id.navigation_statistics_overview) {
                findNavController().navigate(R.id.action_statistics_overview_to_statistics_chart_container)
            }
        }
    }

    private fun setupRecyclerView() {
        adapter = StatisticsOverviewAdapter()
        binding.rvStatisticsOverview.layoutManager = LinearLayoutManager(requireContext())
        binding.rvStatisticsOverview.adapter = adapter
    }

    private fun setupStatisticsItems() {
        // Each entry carries an id string, a title from resources and a groupId. The trailing
        // lambda is the navigation to run for that entry. All ten entries here use groupId 0 and
        // each has its own action.
        val categoryItems = listOf(
            StatisticsOverviewItem(
                id = "category",
                title = getString(R.string.ui_statistics_by_category),
                groupId = 0
            ) {
                findNavController().navigate(R.id.action_statistics_overview_to_category_statistics)
            },
            StatisticsOverviewItem(
                id = "season",
                title = getString(R.string.ui_statistics_by_season),
                groupId = 0
            ) {
                findNavController().navigate(R.id.action_statistics_overview_to_season_statistics)
            },
            StatisticsOverviewItem(
                id = "color",
                title = getString(R.string.ui_statistics_by_color),
                groupId = 0
            ) {
                findNavController().navigate(R.id.action_statistics_overview_to_color_statistics)
            },
            StatisticsOverviewItem(
                id = "price",
                title = getString(R.string.ui_statistics_by_price),
                groupId = 0
            ) {
                findNavController().navigate(R.id.action_statistics_overview_to_price_statistics)
            },
            StatisticsOverviewItem(
                id = "brand",
                title = getString(R.string.ui_statistics_by_brand),
                groupId = 0
            ) {
                findNavController().navigate(R.id.action_statistics_overview_to_brand_statistics)
            },
            StatisticsOverviewItem(
                id = "purchase_date",
                title = getString(R.string.ui_statistics_by_purchase_date),
                groupId = 0
            ) {
                findNavController().navigate(R.id.action_statistics_overview_to_purchase_date_statistics)
            },
            StatisticsOverviewItem(
                id = "tags",
                title = getString(R.string.ui_statistics_by_tag),
                groupId = 0
            ) {
                findNavController().navigate(R.id.action_statistics_overview_to_tag_type_statistics)
            },
            StatisticsOverviewItem(
                id = "location",
                title = getString(R.string.ui_statistics_by_location),
                groupId = 0
            ) {
                findNavController().navigate(R.id.action_statistics_overview_to_location_statistics)
            },
            StatisticsOverviewItem(
                id = "size",
                title = getString(R.string.ui_statistics_by_size),
                groupId = 0
            ) {
                findNavController().navigate(R.id.action_statistics_overview_to_size_type_statistics)
            },
            StatisticsOverviewItem(
                id = "rating",
                title = getString(R.string.ui_statistics_by_rating),
                groupId = 0
            ) {
                findNavController().navigate(R.id.action_statistics_overview_to_rating_statistics)
            }
        )

        // 创建范围统计项目
        val rangeItems = listOf(
            StatisticsOverviewItem(
                id = "match_count",
                title = getString(R.string.ui_statistics_by_match_count),
                groupId = 1
            ) {
                // All three range entries use the same action, and the destination tells them
                // apart only by the "rangeType" string. Values such as "MATCH_COUNT" must match
                // exactly what that screen reads.
                findNavController().navigate(
                    R.id.action_statistics_overview_to_range_statistics,
                    bundleOf(
                        "rangeType" to "MATCH_COUNT"
                    )
                )
            },
            StatisticsOverviewItem(
                id = "wear_count",
                title = getString(R.string.ui_statistics_by_wear_count),
                groupId = 1
            ) {
                findNavController().navigate(
                    R.id.action_statistics_overview_to_range_statistics,
                    bundleOf(
                        "rangeType" to "WEAR_FREQUENCY"
                    )
                )
            },
            StatisticsOverviewItem(
                id = "avg_price",
                title = getString(R.string.ui_statistics_by_average_price),
                groupId = 1
            ) {
                findNavController().navigate(
                    R.id.action_statistics_overview_to_range_statistics,
                    bundleOf(
                        "rangeType" to "AVG_PRICE"
                    )
                )
            }
        )

        // 合并所有项目
        val allItems = mutableListOf<StatisticsOverviewItem>().apply {
            // Category entries are added first, so every group 0 row comes before the group 1
            // rows.
            addAll(categoryItems)
            addAll(rangeItems)
        }
        // A new list is built and submitted each time onCreateView runs, for example when the view
        // is recreated after returning from a detail screen.
        adapter.submitList(allItems)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the reference to the destroyed view. Any later use of binding fails until
        // onCreateView inflates a new one.
        _binding = null
    }
}
