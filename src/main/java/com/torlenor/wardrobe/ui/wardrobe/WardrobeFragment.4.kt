package com.torlenor.wardrobe.ui.wardrobe

import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.ClassModel
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.localization.localizedSystemName
import com.torlenor.wardrobe.manager.WardrobeManager
import com.torlenor.wardrobe.ui.common.dialogs.WardrobePickerDialog
import com.torlenor.wardrobe.ui.common.menu.GroupedActionMenu
import com.torlenor.wardrobe.ui.common.menu.GroupedActionMenuPopup
import com.torlenor.wardrobe.ui.common.widgets.CategoryCardView
import com.torlenor.wardrobe.utils.Logger
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import javax.inject.Inject

@AndroidEntryPoint
class WardrobeFragment : Fragment(), CategoryCardView.OnCategoryCardListener {

    companion object

    private var _toolbarMenuPopup: GroupedActionMenuPopup? = null

    @Inject
    lateinit var wardrobeManager: WardrobeManager

    private lateinit var wardrobeViewModel: WardrobeViewModel

    private fun setupClickListeners() {
        // 浮动按钮点击事件
        binding.fabAdd.setOnClickListener {
            onFabAddClick()
        }


        binding.swipeRefresh.setOnRefreshListener {
            // Each refresh source passes its own label, so the logs show which control triggered
            // it.
            refreshEventManager.onUserRefresh("下拉刷新")
        }

        // 空状态按钮点击事件
        binding.btnRefreshEmpty.setOnClickListener {
            refreshEventManager.onUserRefresh("点击空状态刷新按钮")
        }

        binding.btnCreateItemEmpty.setOnClickListener {
            onFabAddClick()
        }

        // 错误状态按钮点击事件
        binding.btnRetry.setOnClickListener {
            refreshEventManager.onUserRefresh("点击错误重试按钮")
        }
    }

    override fun onAddItemClick(categoryId: Long) {
        // A new item starts with no preset item, so 0 is passed as the second argument.
        showAddItemActionSheet(categoryId, 0L)
    }

    override fun onMoreClick(categoryId: Long) {
        lifecycleScope.launch {
            try {
                // This reads the current snapshot of loaded data; if nothing is loaded yet or the
                // category is absent, the tap is logged and ignored rather than navigating with an
                // incomplete bundle.
                val categoryWithItems = wardrobeViewModel.categoriesWithItems.value
                if (categoryWithItems.isNullOrEmpty()) {
                    Logger.w("WardrobeFragment", "分类数据未准备好，无法导航")
                    return@launch
                }

                val category = categoryWithItems.firstOrNull { it.first.ID == categoryId }?.first
                if (category == null) {
                    Logger.w("WardrobeFragment", "未找到categoryId=${categoryId}的分类信息")
                    return@launch
                }

                val bundle = bundleOf(
                    "categoryId" to categoryId,
                    "categoryName" to localizedSystemName(requireContext(), category)
                )

                navigateFromWardrobe(
                    R.id.action_wardrobe_to_category_detail,
                    bundle,
                    "跳转分类详情取消"
                )
            } catch (error: Exception) {
                Logger.e("WardrobeFragment", "导航到分类详情页面失败", error)
            }
        }
    }

    override fun onItemClick(item: ItemModel) {
        // A non-positive classID is normalised to -1, so the item screen receives a single
        // sentinel for "no class" instead of 0 or other negative values.
        val classID = if (item.classID <= 0L) -1L else item.classID
        val bundle = bundleOf(
            "itemId" to item.ID,
            "classID" to classID
        )
        // Navigation failures are caught so that a failed transition only logs the error and shows
        // a retry toast.
        try {
            navigateFromWardrobe(
                R.id.action_wardrobe_to_item_container,
                bundle,
                "跳转单品详情取消"
            )
        } catch (error: Exception) {
            Logger.e("WardrobeFragment", "跳转到单品详情失败", error)
            showToast(getString(R.string.remaining_navigation_failed_retry))
        }
    }

    override fun onCategoryTitleClick(category: ClassModel) {
        navigateToItemOverview(
            HomeOverviewTarget(
                if (category.ID == -1L) 0L else category.ID,
                category.name,
                category.systemKey
            )
        )
    }

    private fun onWardrobeSelectorClick() {
        lifecycleScope.launch {
            try {
                // 获取衣橱列表
                when (val result = wardrobeManager.getAllWardrobes()) {
                    is DataResult.Success -> {
                        val wardrobes = result.data
                        // An empty list shows a toast instead of opening an empty picker.
                        if (wardrobes.isNotEmpty()) {
                            // 获取当前选中的衣橱ID
                            val currentWardrobeId = wardrobeManager.getCurrentWardrobeID()

                            // 创建衣橱切换弹窗
                            val dialog = WardrobePickerDialog.newInstance()
                                .setResultRequestKey("wardrobe_home_picker_result")
                                .setWardrobeList(wardrobes)
                                .setCurrentSelectedId(currentWardrobeId)

                            // 显示弹窗
                            dialog.show(parentFragmentManager, "WardrobeSwitchDialog")
                        } else {
                            Toast.makeText(requireContext(), R.string.remaining_no_available_wardrobe, Toast.LENGTH_SHORT).show()
                        }
                    }
                    is DataResult.Error -> {
                        Logger.e("WardrobeFragment", "获取衣橱列表失败", result.exception)
                        Toast.makeText(requireContext(), R.string.remaining_wardrobe_list_load_failed, Toast.LENGTH_SHORT).show()
                    }
                    is DataResult.Loading -> {
                        // 加载中无需处理
                    }
                }
            } catch (e: Exception) {
                Logger.e("WardrobeFragment", "显示衣橱切换弹窗失败", e)
                Toast.makeText(requireContext(), R.string.remaining_operation_failed, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * 处理总览按钮点击事件
     * 跳转到单品总览页面
     */
    private fun onOverviewButtonClick() {
        try {
            navigateToItemOverview(HomeOverviewTarget())
        } catch (error: Exception) {
            Logger.e("WardrobeFragment", "导航到单品总览页面失败", error)
            Toast.makeText(requireContext(), R.string.remaining_page_navigation_failed, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 处理设置按钮点击事件
     * 跳转到分类管理页面
     */
    private fun onSettingsButtonClick() {
        try {
            navigateFromWardrobe(
                R.id.action_wardrobe_to_category_management,
                skippedMessage = "跳转分类管理取消"
            )
        } catch (error: Exception) {
            Logger.e("WardrobeFragment", "导航到分类管理页面失败", error)
            Toast.makeText(requireContext(), R.string.remaining_page_navigation_failed, Toast.LENGTH_SHORT).show()
        }
    }

    private fun showToolbarMenu() {
        val anchor = binding.toolbar.getRightButton2View()
        // When the layout mode has not been emitted yet, the menu is built for the card layout.
        val layoutMode = wardrobeViewModel.layoutMode.value ?: HomeLayoutMode.CARD
        // Any popup that is still open is dismissed first, so tapping the button repeatedly never
        // stacks menus and the old reference is not lost while still showing.
        _toolbarMenuPopup?.dismiss()
        _toolbarMenuPopup = GroupedActionMenu.show(
            anchor,
            buildToolbarMenuSections(layoutMode)
        )
    }
}
