package com.torlenor.wardrobe.ui.wardrobe

import androidx.fragment.app.Fragment
import com.torlenor.wardrobe.ui.common.widgets.CategoryCardView
import com.torlenor.wardrobe.ui.wardrobe.adapter.CategoryAdapter
import com.torlenor.wardrobe.ui.wardrobe.adapter.HomeItemListAdapter
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class WardrobeFragment : Fragment(),
    CategoryCardView.OnCategoryCardListener {

    // ViewModel
    private lateinit var wardrobeViewModel: WardrobeViewModel

    // RecyclerView适配器
    private lateinit var categoryAdapter: CategoryAdapter
    private lateinit var homeItemAdapter: HomeItemListAdapter

    /**
     * Every observer is bound to viewLifecycleOwner, so no callback touches binding after the view
     * is destroyed.
     */
    private fun setupObservers() {
        wardrobeViewModel.categoriesWithItems.observe(viewLifecycleOwner) { categoriesWithPreview ->
            categoryAdapter.updateCategories(categoriesWithPreview)
            updateUIState()
        }

        wardrobeViewModel.listItems.observe(viewLifecycleOwner) { items ->
            val shouldResetToTop = consumePendingHomeListResetToTop()
            homeItemAdapter.submitItems(
                items,
                !shouldResetToTop,
                {
                    // 列表提交完成后按需回到顶部
                    if (shouldResetToTop) {
                        // This scroll runs in the submit-completion callback, so it happens after
                        // the new items are in the adapter; scrolling earlier would target the old
                        // list.
                        binding.rvItems.scrollToPosition(0)
                    }
                }
            )
            updateUIState()
        }

        wardrobeViewModel.layoutMode.observe(viewLifecycleOwner) { layoutMode ->
            homeItemAdapter.updateLayoutMode(layoutMode)
            // The adapter gets the new mode before the layout is applied, so rebinding uses the
            // matching item style.
            applyLayoutMode(layoutMode)
            updateEmptyStateCopy(layoutMode)
            updateUIState()
        }

        wardrobeViewModel.displayConfig.observe(viewLifecycleOwner) { displayConfig ->
            homeItemAdapter.updateDisplayConfig(displayConfig)
        }

        wardrobeViewModel.sizeNameMap.observe(viewLifecycleOwner) { sizeNameMap ->
            homeItemAdapter.updateSizeNameMap(sizeNameMap)
        }

        wardrobeViewModel.mainCategoryOptions.observe(viewLifecycleOwner) { options ->
            submitMainCategoryOptions(options)
        }

        wardrobeViewModel.subCategoryOptions.observe(viewLifecycleOwner) { options ->
            submitSubCategoryOptions(options)
        }

        // Re-submits the current main options with the new selection, so a selection change
        // redraws the chips even when the option list itself has not changed.
        wardrobeViewModel.selectedCategoryId.observe(viewLifecycleOwner) { selectedCategoryId ->
            submitMainCategoryOptions(
                options = wardrobeViewModel.mainCategoryOptions.value.orEmpty(),
                selectedId = selectedCategoryId
            )
        }

        // Same as above for sub-categories; a null option list is treated as empty.
        wardrobeViewModel.selectedSubCategoryId.observe(viewLifecycleOwner) { selectedSubCategoryId ->
            submitSubCategoryOptions(
                options = wardrobeViewModel.subCategoryOptions.value.orEmpty(),
                selectedId = selectedSubCategoryId
            )
        }

        // 观察加载状态
        wardrobeViewModel.isLoading.observe(viewLifecycleOwner) { isLoading ->
            updateUIState()
        }

        // 观察刷新状态
        wardrobeViewModel.isRefreshing.observe(viewLifecycleOwner) { isRefreshing ->
            binding.swipeRefresh.isRefreshing = isRefreshing
        }

        // 观察空状态
        wardrobeViewModel.isEmpty.observe(viewLifecycleOwner) { isEmpty ->
            updateUIState()
        }

        // 观察刷新错误
        wardrobeViewModel.refreshError.observe(viewLifecycleOwner) { error ->
            updateErrorState(error)
        }

        wardrobeViewModel.quickActionMessage.observe(viewLifecycleOwner) { message ->
            if (!message.isNullOrBlank()) {
                showToast(message)
                // The message is cleared after it is shown, so a new observer or a configuration
                // change does not show the same toast again.
                wardrobeViewModel.consumeQuickActionMessage()
            }
        }

        // 观察首页刷新事件
        refreshEventManager.homeRefreshEvent.observe(viewLifecycleOwner) { event ->
            // 如果是静默刷新，只更新数据
            if (event.silent) {
                // A silent refresh only reloads data; other events call refreshData(true) instead.
                wardrobeViewModel.silentRefresh()
            } else {
                // 普通刷新
                wardrobeViewModel.refreshData(true)
            }
        }

        // 观察应用初始化完成事件
        refreshEventManager.appInitializedEvent.observe(viewLifecycleOwner) { initialized ->
            if (initialized) {
                // 只在必要时检查数据
                wardrobeViewModel.checkAndRefreshIfEmpty()
            }
        }
    }

}
