package com.torlenor.wardrobe.ui.wardrobe

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.localization.localizedSystemName
import com.torlenor.wardrobe.manager.WardrobeManager
import com.torlenor.wardrobe.ui.common.widgets.CategoryCardView
import com.torlenor.wardrobe.ui.wardrobe.adapter.CategoryAdapter
import com.torlenor.wardrobe.ui.wardrobe.adapter.HomeFilterChipAdapter
import com.torlenor.wardrobe.ui.wardrobe.adapter.HomeItemListAdapter
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.Logger
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch

@AndroidEntryPoint
class WardrobeFragment : Fragment(), CategoryCardView.OnCategoryCardListener {
    @Inject
    lateinit var wardrobeManager: WardrobeManager

    private lateinit var wardrobeViewModel: WardrobeViewModel
    private lateinit var categoryAdapter: CategoryAdapter
    private lateinit var homeItemAdapter: HomeItemListAdapter
    private lateinit var mainCategoryAdapter: HomeFilterChipAdapter
    private lateinit var subCategoryAdapter: HomeFilterChipAdapter

    private fun updateToolbarTitle() {
        // Runs in the fragment's lifecycle scope, so the lookup is cancelled when the fragment is
        // destroyed.
        lifecycleScope.launch {
            try {
                when (val wardrobeResult = wardrobeManager.getCurrentWardrobe()) {
                    is DataResult.Success -> {
                        val wardrobe = wardrobeResult.data
                        // A successful result may carry no wardrobe; that case gets the same
                        // default title as an error.
                        if (wardrobe == null) {
                            binding.toolbar.setTitleText(getString(R.string.builtin_wardrobe_default))
                        } else {
                            // Uses the localized name rather than a raw stored name, so the
                            // toolbar title follows the app language.
                            val displayTitle = localizedSystemName(requireContext(), wardrobe)
                            binding.toolbar.setTitleText(displayTitle)
                        }
                    }
                    is DataResult.Error -> {
                        binding.toolbar.setTitleText(getString(R.string.builtin_wardrobe_default))
                    }
                    is DataResult.Loading -> {
                        // 不更新标题
                    }
                }
            } catch (e: Exception) {
                // Any exception while reading the wardrobe still leaves the toolbar with the
                // built-in default title, so the title is never left blank after a failure.
                Logger.e("WardrobeFragment", "更新工具栏标题失败", e)
                binding.toolbar.setTitleText(getString(R.string.builtin_wardrobe_default))
            }
        }
    }

    /**
     * Every container gets the same page background, so no strip of a different color shows
     * between the filter rows and the lists.
     */
    private fun setupUI() {
        val pageBg = ColorManager.getPageBackgroundColor(requireContext())
        binding.root.setBackgroundColor(pageBg)
        binding.swipeRefresh.setBackgroundColor(pageBg)
        binding.layoutListFilters.setBackgroundColor(pageBg)
        binding.rvMainCategories.setBackgroundColor(pageBg)
        binding.rvSubCategories.setBackgroundColor(pageBg)
        binding.rvCategories.setBackgroundColor(pageBg)
        binding.swipeRefresh.setColorSchemeColors(
            ColorManager.getAccentTextColor(requireContext())
        )
        // Applied last, after the backgrounds are set.
        bindListEmptyAppearance()
    }

    private fun setupRecyclerView() {
        categoryAdapter = CategoryAdapter(this)
        homeItemAdapter = HomeItemListAdapter(
            onItemClick = { item -> onHomeListItemClick(item) },
            onWearIncrementClick = { item -> onHomeWearIncrementClick(item) },
            onItemLongClick = { anchor, item -> onHomeListItemLongClick(anchor, item) }
        )
        // The two chip rows use separate adapters. Main chips set the category and sub chips set
        // the sub-category, each by the option's id.
        mainCategoryAdapter = HomeFilterChipAdapter(
            onChipClick = { option ->
                requestHomeListResetToTop()
                wardrobeViewModel.setSelectedCategory(option.id)
            },
            onChipLongClick = { _, option ->
                onMainCategoryChipLongClick(option)
            }
        )
        subCategoryAdapter = HomeFilterChipAdapter(
            onChipClick = { option ->
                requestHomeListResetToTop()
                wardrobeViewModel.setSelectedSubCategory(option.id)
            },
            onChipLongClick = { _, option ->
                onSubCategoryChipLongClick(option)
            }
        )
        binding.rvCategories.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = categoryAdapter
        }
        // Both chip rows scroll horizontally, left to right (not reversed).
        binding.rvMainCategories.apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = mainCategoryAdapter
        }
        binding.rvSubCategories.apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = subCategoryAdapter
        }
    }
}
