/*
 * Shows the items matching one statistics filter in a three-column grid. Navigation arguments are
 * read lazily and packed into filter params for the view model, and its LiveData streams drive the
 * adapter, the empty state, the progress bar and the error text. onCreateView builds the binding
 * and wires the toolbar, grid and observers before onViewCreated starts the load. In full-range
 * mode, the toolbar sort button and the items observer share the shouldScrollToTopOnSortChange
 * flag. Tapping an item opens the detail screen with the view model's current result list and that
 * item's ID.
 */
package com.torlenor.wardrobe.ui.statistics

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.constants.enums.SortType
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.databinding.FragmentStatisticsResultBinding
import com.torlenor.wardrobe.ui.common.adapter.ItemGridAdapter
import com.torlenor.wardrobe.ui.common.decoration.GridSpacingItemDecoration
import com.torlenor.wardrobe.ui.itemoverview.ItemOverviewDisplayConfig
import com.torlenor.wardrobe.ui.itemoverview.ItemOverviewDisplayMode
import com.torlenor.wardrobe.ui.itemoverview.ItemOverviewFixedProperty
import com.torlenor.wardrobe.utils.ColorManager
import dagger.hilt.android.AndroidEntryPoint

/**
 * 统计结果页面
 * 显示符合特定统计范围/统计属性的单品列表
 *
 * 【功能定位】
 * - 展示符合统计指标范围的单品列表
 * - 支持点击单品跳转到详情页
 * - 支持升序/降序切换（全范围模式）
 *
 * 【显示属性】
 * - 使用固定属性展示模式
 * - 展示字段由统计类型决定：
 *   - AVG_PRICE → AVG_PRICE
 *   - WEAR_FREQUENCY → WEAR_COUNT
 *   - SUITABLE_TEMPERATURE → SUITABLE_TEMPERATURE
 *   - PRICE_RANGE → PRICE
 *   - MATCH_COUNT → MATCH_COUNT
 *   - 其他类型不展示固定属性
 *
 * 【导航参数】
 * - statisticsType: 统计类型（默认空字符串）
 * - filterId: 筛选值 ID（默认 -1）
 * - tagTypeId: 标签类型 ID（默认 -1）
 * - sizeTypeId: 尺码类型 ID（默认 -1）
 * - filterValue: 统计值（默认空字符串）
 * - filterName: 显示名称（用于标题）
 * - wardrobeId: 衣橱 ID（默认 -1）
 * - isFullRange: 是否为全范围模式（默认 false）
 * - sortType: 排序方式（默认 RECENT_ADDED）
 */
@AndroidEntryPoint(Fragment::class)
class StatisticsResultFragment : Hilt_StatisticsResultFragment() {

    companion object {
        private const val TAG = "StatisticsResultFragment"

        // 网格布局列数
        private const val GRID_SPAN_COUNT = 3
        // 网格间距（dp）
        private const val GRID_SPACING = 8
    }

    /**
     * Non-null only from onCreateView until onDestroyView; the binding getter throws outside that
     * window, so every observer is tied to viewLifecycleOwner.
     */
    private var _binding: FragmentStatisticsResultBinding? = null
    private val binding get() = _binding!!

    private val viewModel: StatisticsResultViewModel by viewModels()

    // 导航参数
    private val statisticsType: String by lazy {
        // A missing type gives an empty string, which matches no branch of the fixedProperty
        // mapping, so the grid falls back to the NONE display mode.
        arguments?.getString("statisticsType") ?: ""
    }
    private val filterId: Long by lazy {
        // -1 marks an absent ID; the elvis also covers a fragment created with no arguments at
        // all.
        arguments?.getLong("filterId", -1L) ?: -1L
    }
    private val tagTypeId: Long by lazy {
        arguments?.getLong("tagTypeId", -1L) ?: -1L
    }
    private val sizeTypeId: Long by lazy {
        arguments?.getLong("sizeTypeId", -1L) ?: -1L
    }
    private val filterValue: String by lazy {
        arguments?.getString("filterValue") ?: ""
    }
    private val filterName: String by lazy {
        // A missing or blank name falls back to the generic result title. The getString call needs
        // an attached fragment, and the first read happens in setupToolbar during onCreateView.
        arguments?.getString("filterName")?.takeIf { it.isNotBlank() } ?: getString(R.string.ui_statistics_result)
    }
    private val wardrobeId: Long by lazy {
        arguments?.getLong("wardrobeId", -1L) ?: -1L
    }
    // 是否为全范围模式
    private val isFullRange: Boolean by lazy {
        arguments?.getBoolean("isFullRange", false) ?: false
    }
    // 排序方式
    private val initialSortType: String by lazy {
        // Held as a SortType name string; the sort observer later reads direction only from the
        // "_DESC" suffix of the current value.
        arguments?.getString("sortType") ?: SortType.RECENT_ADDED.name
    }

    /**
     * Set in setupRecyclerView, so that call must come before setupObservers, whose items observer
     * calls adapter.submitList.
     */
    private lateinit var adapter: ItemGridAdapter

    /** 是否在下一次排序列表变化后滚动到顶部 */
    private var shouldScrollToTopOnSortChange = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Every setup call below goes through binding, so the binding has to exist before them.
        _binding = FragmentStatisticsResultBinding.inflate(inflater, container, false)
        setupUI()
        setupToolbar()
        setupRecyclerView()
        setupObservers()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupWindowInsets()
        // The load starts only after the observers are registered in onCreateView, so its first
        // emissions reach the UI.
        loadData()
    }

    /**
     * 设置 WindowInsets，处理导航栏的侧面和底部间距
     */
    private fun setupWindowInsets() {
        binding.rvItems.applyStatisticsWindowInsets()
    }

    private fun setupUI() {
        binding.root.setBackgroundColor(ColorManager.getBgColor(requireContext()))
    }

    private fun setupToolbar() {
        // In full-range mode this title is replaced by the ascending or descending label once
        // currentSortType emits.
        binding.toolbar.configureAsSecondaryPage(filterName)
        binding.toolbar.setBackClickListener {
            findNavController().navigateUp()
        }

        // 全范围模式下设置右侧按钮
        if (isFullRange) {
            // The text button is hidden and an icon button is used instead; the color filter is
            // cleared so the sort icon keeps its own colors.
            binding.toolbar.hideRightTextButton()
            binding.toolbar.setRightButton1Icon(R.drawable.ic_sort_order)
            binding.toolbar.getRightButton1View().contentDescription = getString(R.string.ui_switch_sort_order)
            // 清除颜色过滤器
            (binding.toolbar.getRightButton1View() as? ImageView)?.clearColorFilter()
            binding.toolbar.setRightButton1ClickListener {
                // The flag is set before the toggle so that only the list emission caused by this
                // click scrolls back to the top.
                shouldScrollToTopOnSortChange = true
                viewModel.toggleSortOrder()
            }
        }
    }

    private fun setupRecyclerView() {
        // The second callback is deliberately a no-op; only item clicks are handled.
        adapter = ItemGridAdapter(
            onItemClick = { item -> navigateToItemDetail(item) },
            { }
        )

        // 配置固定属性展示模式
        // 根据统计类型确定展示的字段
        val fixedProperty = when (statisticsType) {
            "AVG_PRICE" -> ItemOverviewFixedProperty.AVG_PRICE
            "WEAR_FREQUENCY" -> ItemOverviewFixedProperty.WEAR_COUNT
            "SUITABLE_TEMPERATURE" -> ItemOverviewFixedProperty.SUITABLE_TEMPERATURE
            "PRICE_RANGE" -> ItemOverviewFixedProperty.PRICE
            "MATCH_COUNT" -> ItemOverviewFixedProperty.MATCH_COUNT
            else -> null
        }

        // 根据是否有固定属性决定使用哪种显示模式
        val displayConfig = if (fixedProperty != null) {
            // FIXED mode shows one property under each item, e.g. statisticsType "WEAR_FREQUENCY"
            // shows WEAR_COUNT.
            ItemOverviewDisplayConfig(
                mode = ItemOverviewDisplayMode.FIXED,
                fixedProperty = fixedProperty
            )
        } else {
            // With no mapped statistic, NONE mode is used; NAME only fills the required field.
            ItemOverviewDisplayConfig(
                mode = ItemOverviewDisplayMode.NONE,
                fixedProperty = ItemOverviewFixedProperty.NAME
            )
        }
        adapter.updateDisplayConfig(displayConfig, SortType.RECENT_ADDED)

        // 配置 RecyclerView
        binding.rvItems.apply {
            layoutManager = GridLayoutManager(requireContext(), GRID_SPAN_COUNT)
            adapter = this@StatisticsResultFragment.adapter

            // 添加网格间距装饰（16dp，正方形间距）
            val spacingPx = (16 * resources.displayMetrics.density).toInt()
            addItemDecoration(GridSpacingItemDecoration(
                spanCount = GRID_SPAN_COUNT,
                spacingPx = spacingPx,
                includeEdge = false
            ))
        }
    }

    private fun setupObservers() {
        viewModel.items.observe(viewLifecycleOwner) { items ->
            if (isFullRange) {
                // The flag is read and cleared at once, so a later emission that was not caused by
                // a sort click will not scroll.
                val shouldScrollToTop = shouldScrollToTopOnSortChange
                shouldScrollToTopOnSortChange = false
                // 刷新期间临时关闭动画，刷新完成后恢复
                val recyclerView = binding.rvItems
                val previousItemAnimator = recyclerView.itemAnimator
                // The animator is removed so the reordered list redraws without move animations,
                // and the previous animator is kept for restoring.
                recyclerView.itemAnimator = null
                // The callback runs once the new list has been committed to the adapter, which is
                // the earliest point where scrolling to position 0 shows the new first item.
                adapter.submitList(items) {
                    if (shouldScrollToTop) {
                        recyclerView.scrollToPosition(0)
                    }
                    // Restoring is posted to run after the pending layout pass, so the reorder
                    // itself stays unanimated.
                    recyclerView.post {
                        recyclerView.itemAnimator = previousItemAnimator
                    }
                }
            } else {
                // Outside full-range mode the sort never changes, so a plain submit is enough.
                adapter.submitList(items)
            }
            // Runs right away rather than in the commit callback, so empty-state visibility
            // follows the emitted list itself.
            updateUIState(items)
        }

        // 监听排序类型变化，更新排序按钮（仅全范围模式）
        viewModel.currentSortType.observe(viewLifecycleOwner) { sortType ->
            if (isFullRange) {
                // Direction comes only from the suffix: "PRICE_DESC" gives descending, and any
                // other value, including one with no suffix, gives ascending.
                val isDescending = sortType.endsWith("_DESC")
                val contentDesc = if (isDescending) getString(R.string.ui_descending) else getString(R.string.ui_ascending)
                val titleText = if (isDescending) getString(R.string.ui_descending_statistics) else getString(R.string.ui_ascending_statistics)
                binding.toolbar.getRightButton1View().contentDescription = contentDesc
                binding.toolbar.setTitleText(titleText)
            }
        }

        viewModel.isLoading.observe(viewLifecycleOwner) { isLoading ->
            binding.progressBar.isVisible = isLoading
        }

        viewModel.errorMessage.observe(viewLifecycleOwner) { error ->
            if (error.isNotEmpty()) {
                binding.tvErrorMessage.text = error
                binding.tvErrorMessage.isVisible = true
            } else {
                binding.tvErrorMessage.isVisible = false
            }
        }
    }

    private fun loadData() {
        // filterName here is the resolved value, so the view model gets the fallback title when
        // none was passed.
        val params = StatisticsResultViewModel.StatisticsFilterParams(
            wardrobeId = wardrobeId,
            statisticsType = statisticsType,
            filterId = filterId,
            tagTypeId = tagTypeId,
            sizeTypeId = sizeTypeId,
            filterValue = filterValue,
            filterName = filterName,
            isFullRange = isFullRange,
            sortType = initialSortType
        )
        viewModel.loadItemsByStatistics(params)
    }

    private fun updateUIState(items: List<ItemModel>) {
        val isEmpty = items.isEmpty()
        // The grid and the empty layout are mutually exclusive: exactly one of them is visible at
        // a time.
        binding.rvItems.isVisible = !isEmpty
        binding.layoutEmpty.isVisible = isEmpty

        if (isEmpty) {
            // The empty text embeds filterName, e.g. the chosen range's display name or the
            // generic title.
            binding.tvEmptyMessage.text = getString(R.string.ui_no_related_items_for_filter, filterName)
        }
    }

    /**
     * 导航到单品详情页面
     * 传递当前结果列表和所选单品 ID
     */
    private fun navigateToItemDetail(item: ItemModel) {
        // The whole current result list is passed so the detail screen can move between these
        // items. It is copied into an ArrayList for the bundle.
        val currentResultItems = viewModel.getCurrentResultItems()
        val args = bundleOf(
            "itemModels" to ArrayList(currentResultItems),
            "currentItemId" to item.ID
        )
        findNavController().navigate(R.id.action_statistics_result_to_item_container, args)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment can outlive its view, so the binding reference is dropped here to release
        // the old view hierarchy.
        _binding = null
    }
}
