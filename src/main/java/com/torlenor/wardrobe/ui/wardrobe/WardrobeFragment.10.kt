package com.torlenor.wardrobe.ui.wardrobe

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.core.widget.ImageViewCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.databinding.FragmentWardrobeBinding
import com.torlenor.wardrobe.localization.localizedSystemName
import com.torlenor.wardrobe.ui.common.menu.AttachActionMenu
import com.torlenor.wardrobe.ui.common.menu.AttachActionMenuItem
import com.torlenor.wardrobe.ui.common.widgets.CategoryCardView
import com.torlenor.wardrobe.ui.wardrobe.adapter.CategoryAdapter
import com.torlenor.wardrobe.ui.wardrobe.adapter.HomeFilterChipAdapter
import com.torlenor.wardrobe.ui.wardrobe.adapter.HomeItemListAdapter
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.Logger
import dagger.hilt.android.AndroidEntryPoint

// This file is one part of the WardrobeFragment class. It holds the home list,
// category chip and navigation handling, with these members from the other parts:
//   private fun navigateFromWardrobe(actionId: Int, args: Bundle?, skippedMessage: String): Boolean
//   private fun showToast(message: String)
@AndroidEntryPoint
class WardrobeFragment : Fragment(), CategoryCardView.OnCategoryCardListener {

    private var _binding: FragmentWardrobeBinding? = null
    private val binding: FragmentWardrobeBinding
        get() = _binding!!

    companion object {
        private const val TAG = "WardrobeFragment"
    }

    private lateinit var wardrobeViewModel: WardrobeViewModel
    private lateinit var categoryAdapter: CategoryAdapter
    private lateinit var homeItemAdapter: HomeItemListAdapter
    private lateinit var mainCategoryAdapter: HomeFilterChipAdapter
    private lateinit var subCategoryAdapter: HomeFilterChipAdapter
    private var pendingHomeListResetToTop = false

    /**
     * 根据当前模式切换主内容区布局与 Adapter。
     * 列表模式额外显示筛选栏，首页卡片模式隐藏筛选栏。
     */
    private fun applyLayoutMode(mode: HomeLayoutMode) {
        // The filter bar is shown only in list modes; both list modes share homeItemAdapter and
        // differ only in the layout manager (one column versus a two-column grid).
        binding.layoutListFilters.isVisible = mode.isListMode
        when (mode) {
            HomeLayoutMode.CARD -> {
                binding.rvCategories.layoutManager = LinearLayoutManager(requireContext())
                binding.rvCategories.adapter = categoryAdapter
            }

            HomeLayoutMode.LIST_SINGLE -> {
                binding.rvCategories.layoutManager = LinearLayoutManager(requireContext())
                binding.rvCategories.adapter = homeItemAdapter
            }

            HomeLayoutMode.LIST_DOUBLE -> {
                binding.rvCategories.layoutManager = GridLayoutManager(requireContext(), 2)
                binding.rvCategories.adapter = homeItemAdapter
            }
        }
    }

    /**
     * 仅首页卡片模式下调整空状态文案，列表模式交由独立空视图处理。
     */
    private fun updateEmptyStateCopy(mode: HomeLayoutMode) {
        // In list modes the card empty-state copy is left unchanged, because list modes use the
        // separate home-list empty view.
        if (!mode.isListMode) {
            binding.tvEmptyTitle.setText(R.string.remaining_no_categories)
            binding.tvEmptyDesc.setText(R.string.remaining_no_categories_hint)
        }
    }

    /**
     * 列表模式空状态需要区分“整个衣橱为空”和“当前分类暂无单品”。
     */
    private fun updateListEmptyStateCopy() {
        // Ids are treated as real filters only when greater than zero; a null selection falls back
        // to -1 and, like 0 or any negative value, means "whole wardrobe".
        val hasCategoryFilter = (wardrobeViewModel.selectedCategoryId.value ?: -1L) > 0L ||
            (wardrobeViewModel.selectedSubCategoryId.value ?: -1L) > 0L
        binding.tvHomeListEmptyTitle.setText(
            if (hasCategoryFilter) {
                R.string.home_list_empty_title_category
            } else {
                R.string.home_list_empty_title_wardrobe
            }
        )
        binding.tvHomeListEmptyDesc.setText(R.string.home_list_empty_desc)
    }

    /**
     * 统一首页列表空状态的插画、文字和按钮配色。
     */
    private fun bindListEmptyAppearance() {
        val context = requireContext()
        ImageViewCompat.setImageTintList(
            binding.ivHomeListEmptyIllustration,
            ColorStateList.valueOf(
                ColorManager.getAccentTextColor(context)
            )
        )
        binding.tvHomeListEmptyTitle.setTextColor(ColorManager.getTextColor(context))
        binding.tvHomeListEmptyDesc.setTextColor(ColorManager.getDetailTextColor(context))
        binding.btnCreateItemEmpty.backgroundTintList =
            android.content.res.ColorStateList.valueOf(
                ColorManager.getAccentFillColor(context)
            )
        binding.btnCreateItemEmpty.setTextColor(ColorManager.getOnAccentColor(context))
    }

    /**
     * 首页列表点击后携带当前列表进入单品详情浏览。
     */
    private fun onHomeListItemClick(item: ItemModel) {
        val items = wardrobeViewModel.getCurrentListItems()
        // An empty current list means there is nothing to page through, so the click shows a toast
        // instead of opening the detail page.
        if (items.isEmpty()) {
            showToast(getString(R.string.remaining_no_browsable_items))
            return
        }

        // The whole current list is passed as an ArrayList along with the tapped id so the detail
        // page can page through siblings starting at this item.
        val bundle = bundleOf(
            "itemModels" to ArrayList(items),
            "currentItemId" to item.id
        )
        // Navigation exceptions are caught, logged, and turned into a retry toast so a failed
        // transition leaves the fragment usable.
        try {
            navigateFromWardrobe(
                R.id.action_wardrobe_to_item_container,
                bundle,
                "跳转列表单品详情取消"
            )
        } catch (e: Exception) {
            Logger.e(TAG, "跳转到列表单品详情失败", e)
            showToast(getString(R.string.remaining_navigation_failed_retry))
        }
    }

    /**
     * 列表模式下快速 +1 穿搭次数。
     */
    private fun onHomeWearIncrementClick(item: ItemModel) {
        wardrobeViewModel.increaseManualWearCount(item.id)
    }

    /**
     * 长按列表单品弹出穿搭次数加减菜单。
     */
    private fun onHomeListItemLongClick(anchorView: View, item: ItemModel) {
        AttachActionMenu.show(
            anchorView = anchorView,
            items = listOf(
                AttachActionMenuItem(
                    title = getString(R.string.remaining_wear_count_increment),
                    onClick = {
                        wardrobeViewModel.increaseManualWearCount(item.id)
                    }
                ),
                AttachActionMenuItem(
                    title = getString(R.string.remaining_wear_count_decrement),
                    onClick = {
                        wardrobeViewModel.decreaseManualWearCount(item.id)
                    }
                )
            ),
            popupWidth = 138
        )
    }

    /**
     * 长按主分类筛选芯片时，直接跳转到该分类下的单品总览。
     */
    private fun onMainCategoryChipLongClick(option: HomeFilterChipOption) {
        navigateToItemOverview(wardrobeViewModel.resolveMainCategoryOverviewTarget(option))
    }

    /**
     * 长按子分类筛选芯片时，跳转到该子分类的单品总览。
     */
    private fun onSubCategoryChipLongClick(option: HomeFilterChipOption) {
        navigateToItemOverview(wardrobeViewModel.resolveSubCategoryOverviewTarget(option))
    }

    /**
     * 统一处理主分类与子分类长按跳转，参数为空时不携带参数。
     */
    private fun navigateToItemOverview(target: HomeOverviewTarget) {
        val args = buildOverviewArgs(target)
        // An empty bundle means the target carried no category or subcategory, so the overview is
        // opened without arguments rather than with an empty Bundle.
        if (args.isEmpty) {
            navigateFromWardrobe(
                R.id.action_wardrobe_to_item_overview,
                skippedMessage = "跳转单品总览取消"
            )
            return
        }

        navigateFromWardrobe(
            R.id.action_wardrobe_to_item_overview,
            args,
            skippedMessage = "跳转单品总览取消"
        )
    }

    /**
     * 根据目标分类构造总览页参数，分类名按系统键本地化。
     */
    private fun buildOverviewArgs(target: HomeOverviewTarget): Bundle {
        return Bundle().apply {
            // Each key is written only when its value is non-null, so the overview page can tell
            // "no category" apart from a default id; names are localized through their system key
            // with the stored name as the fallback argument.
            target.categoryId?.let { putLong("categoryId", it) }
            target.categoryName?.let {
                putString("categoryName", localizedSystemName(requireContext(), target.categorySystemKey, it))
            }
            target.subCategoryId?.let { putLong("subCategoryId", it) }
            target.subCategoryName?.let {
                putString("subCategoryName", localizedSystemName(requireContext(), target.subCategorySystemKey, it))
            }
        }
    }

    /**
     * 预留入口，暂为空实现。
     */
    @Suppress("EmptyFunctionBlock")
    private fun onGridClick() {
    }

    /**
     * 预留入口，暂为空实现。
     */
    private fun onMoreClick() {
    }

    /**
     * 提交主分类筛选芯片选项，默认选中当前主分类。
     */
    private fun submitMainCategoryOptions(
        options: List<HomeFilterChipOption>,
        selectedId: Long = wardrobeViewModel.selectedCategoryId.value ?: -1L
    ) {
        mainCategoryAdapter.submitOptions(options, selectedId)
    }

    /**
     * 提交子分类筛选芯片选项，默认选中当前子分类。
     */
    private fun submitSubCategoryOptions(
        options: List<HomeFilterChipOption>,
        selectedId: Long = wardrobeViewModel.selectedSubCategoryId.value ?: -1L
    ) {
        subCategoryAdapter.submitOptions(options, selectedId)
    }

    /**
     * 列表模式下标记一次待处理的回到顶部请求。
     */
    private fun requestHomeListResetToTop() {
        // A missing layout mode counts as CARD, so no reset is queued when the mode is unknown or
        // in card mode; a later switch to list mode will not inherit a stale request.
        if ((wardrobeViewModel.layoutMode.value ?: HomeLayoutMode.CARD).isListMode) {
            pendingHomeListResetToTop = true
        }
    }

    /**
     * Read-and-clear: returns true at most once per request, so a reset queued by
     * requestHomeListResetToTop is applied only on the next consumer call and never repeated.
     */
    private fun consumePendingHomeListResetToTop(): Boolean {
        val shouldReset = pendingHomeListResetToTop
        pendingHomeListResetToTop = false
        return shouldReset
    }

    /**
     * 列表模式下停止滚动并回到列表顶部。
     */
    internal fun scrollHomeListToTop() {
        if ((wardrobeViewModel.layoutMode.value ?: HomeLayoutMode.CARD).isListMode) {
            binding.rvCategories.stopScroll()
            binding.rvCategories.post {
                // Runs after stopScroll via post so any in-flight layout or fling finishes first;
                // GridLayoutManager is checked before LinearLayoutManager because it is a
                // subclass, and both branches pin item 0 flush to the top with offset 0.
                when (val layoutManager = binding.rvCategories.layoutManager) {
                    is GridLayoutManager -> layoutManager.scrollToPositionWithOffset(0, 0)
                    is LinearLayoutManager -> layoutManager.scrollToPositionWithOffset(0, 0)
                    else -> binding.rvCategories.scrollToPosition(0)
                }
            }
        }
    }
}
