package com.torlenor.wardrobe.ui.wardrobe

import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.constants.enums.SortType
import com.torlenor.wardrobe.data.model.WardrobeModel
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.localization.localizedSystemName
import com.torlenor.wardrobe.ui.common.dialogs.GeneralSortDialog
import com.torlenor.wardrobe.ui.common.menu.GroupedActionMenuItem
import com.torlenor.wardrobe.ui.common.menu.GroupedActionMenuSection
import com.torlenor.wardrobe.ui.common.widgets.CategoryCardView
import com.torlenor.wardrobe.ui.wardrobe.dialogs.HomeListDisplaySettingsDialog
import com.torlenor.wardrobe.utils.Logger
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch

@AndroidEntryPoint
class WardrobeFragment : Fragment(), CategoryCardView.OnCategoryCardListener {

    @Inject
    lateinit var wardrobeManager: com.torlenor.wardrobe.manager.WardrobeManager

    private lateinit var wardrobeViewModel: WardrobeViewModel

    companion object

    /**
     * Rebuilt from the given layout mode each time, so the checked state of the three layout items
     * always reflects that mode.
     */
    private fun buildToolbarMenuSections(layoutMode: HomeLayoutMode): List<GroupedActionMenuSection> {
        val sections = mutableListOf<GroupedActionMenuSection>()

        // 区块 1：排列方式选择
        sections.add(
            GroupedActionMenuSection(
                items = listOf(
                    GroupedActionMenuItem(
                        label = getString(HomeLayoutMode.CARD.labelRes),
                        checked = layoutMode == HomeLayoutMode.CARD,
                        onClick = { wardrobeViewModel.setLayoutMode(HomeLayoutMode.CARD) }
                    ),
                    GroupedActionMenuItem(
                        label = getString(HomeLayoutMode.LIST_SINGLE.labelRes),
                        checked = layoutMode == HomeLayoutMode.LIST_SINGLE,
                        onClick = { wardrobeViewModel.setLayoutMode(HomeLayoutMode.LIST_SINGLE) }
                    ),
                    GroupedActionMenuItem(
                        label = getString(HomeLayoutMode.LIST_DOUBLE.labelRes),
                        checked = layoutMode == HomeLayoutMode.LIST_DOUBLE,
                        onClick = { wardrobeViewModel.setLayoutMode(HomeLayoutMode.LIST_DOUBLE) }
                    )
                )
            )
        )

        // 区块 2：其余设置（仅列表模式显示显示设置）
        if (layoutMode.isListMode) {
            // Display settings only apply to list layouts, so this section is left out entirely in
            // card mode rather than shown disabled.
            sections.add(
                GroupedActionMenuSection(
                    items = listOf(
                        GroupedActionMenuItem(
                            label = getString(R.string.remaining_display_settings),
                            onClick = { showDisplaySettingsDialog() }
                        )
                    )
                )
            )
        }

        // 区块 3：管理和排序
        sections.add(
            GroupedActionMenuSection(
                items = listOf(
                    GroupedActionMenuItem(
                        label = getString(R.string.remaining_manage_categories),
                        onClick = { onSettingsButtonClick() }
                    ),
                    GroupedActionMenuItem(
                        label = getString(R.string.remaining_change_sorting),
                        onClick = { showSortOptionsDialog() }
                    )
                )
            )
        )

        // Sections are returned in display order: layout choice, optional display settings, then
        // management and sorting.
        return sections
    }

    /**
     * 显示分类排序选项
     */
    private fun showSortOptionsDialog() {
        // Falls back to RECENT_ADDED while the sort LiveData has no value yet, so the dialog
        // always has a checked option.
        val currentSortType = wardrobeViewModel.getCurrentSortType().value ?: SortType.RECENT_ADDED
        GeneralSortDialog.newInstanceForItems(
            currentSortType = currentSortType,
            onSortSelected = { sortType ->
                wardrobeViewModel.setSortType(sortType)
            }
        ).show(childFragmentManager, "HomeSortOptions")
    }

    private fun showDisplaySettingsDialog() {
        // Before the view model publishes a config or layout, the dialog opens with the default
        // config and the card layout, which also makes it single-column.
        val currentConfig = wardrobeViewModel.getDisplayConfig().value ?: HomeListDisplayConfig.DEFAULT
        val currentLayoutMode = wardrobeViewModel.getLayoutMode().value ?: HomeLayoutMode.CARD
        HomeListDisplaySettingsDialog.newInstance(
            currentConfig = currentConfig,
            isDoubleColumn = currentLayoutMode == HomeLayoutMode.LIST_DOUBLE,
            onConfirm = { newConfig ->
                wardrobeViewModel.updateDisplayConfig(newConfig)
            }
        ).show(childFragmentManager, "HomeListDisplaySettingsDialog")
    }

    /**
     * 点击衣橱切换事件处理
     * @param wardrobe 被选中的衣橱
     */
    private fun onWardrobeSelected(wardrobe: WardrobeModel) {
        // Runs in the fragment's lifecycle scope so the switch is cancelled if the view owner is
        // destroyed before it completes.
        lifecycleScope.launch {
            try {
                val result = wardrobeManager.switchToWardrobe(wardrobe.getID())

                // Loading results are ignored here; only a final success or error changes the
                // title or shows a toast.
                when (result) {
                    is DataResult.Success -> {
                        // 更新工具栏标题显示当前衣橱
                        updateToolbarTitle()
                        // 提示切换成功
                        Toast.makeText(
                            requireContext(),
                            getString(R.string.remaining_switched_to_wardrobe, requireContext().localizedSystemName(wardrobe)),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    is DataResult.Error -> {
                        // Error results are logged with their exception but the user only sees a
                        // generic failure message.
                        Logger.e("WardrobeFragment", "切换衣橱失败", result.exception)
                        Toast.makeText(requireContext(), getString(R.string.remaining_switch_failed), Toast.LENGTH_SHORT).show()
                    }
                    else -> {
                        // 加载状态处理
                    }
                }

            } catch (e: Exception) {
                // Catches failures thrown by the switch itself, separately from Error results, and
                // reports them with the same message.
                Logger.e("WardrobeFragment", "切换衣橱时发生异常", e)
                Toast.makeText(requireContext(), R.string.remaining_switch_failed, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * 搜索按钮点击事件
     * 跳转到搜索页面
     */
    private fun onSearchClick() {
        // Navigation failures are caught so a bad destination shows a toast instead of crashing
        // the fragment.
        try {
            navigateFromWardrobe(
                R.id.action_wardrobe_to_wardrobe_search,
                sourceName = "跳转衣橱搜索取消"
            )
        } catch (e: Exception) {
            Logger.e("WardrobeFragment", "导航到搜索页面失败", e)
            showToast(getString(R.string.remaining_page_navigation_failed))
        }
    }

    /**
     * 悬浮按钮（+）点击事件
     * 显示物品添加操作面板
     */
    private fun onFabAddClick() {
        // The add target is resolved from the view model only in list modes; card mode passes no
        // class, so the sheet opens without a preselected category.
        val layoutMode = wardrobeViewModel.getLayoutMode().value ?: HomeLayoutMode.CARD
        if (layoutMode.isListMode) {
            val target = wardrobeViewModel.resolveCurrentAddTarget()
            showAddItemActionSheet(target.classId, target.subClassId)
        } else {
            showAddItemActionSheet()
        }
    }

    private fun showAddItemActionSheet() {
        // Passing 0L for both ids means no class or subclass is preselected, matching the
        // card-mode call in onFabAddClick.
        showAddItemActionSheet(0L, 0L)
    }

}
