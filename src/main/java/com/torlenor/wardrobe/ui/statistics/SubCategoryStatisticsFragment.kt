/*
 * Shows per-subcategory statistics for one top-level category, whose id and name come from the
 * fragment arguments. onCreateView builds the view, gets the ViewModel, starts the load and
 * observes its LiveData, passing each new list to the RecyclerView adapter. Tapping a row opens
 * the statistics result screen with a bundle that holds the category pair and the current wardrobe
 * id. A row whose subcategory id is -1 takes its own path and sends -1 as the second-level value.
 */
package com.torlenor.wardrobe.ui.statistics

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.databinding.FragmentSubcategoryStatisticsBinding
import com.torlenor.wardrobe.localization.localizedSystemName
import com.torlenor.wardrobe.manager.WardrobeManager
import com.torlenor.wardrobe.ui.statistics.adapter.SubCategoryStatisticsAdapter
import com.torlenor.wardrobe.utils.ColorManager
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * 子分类统计页面
 */
@AndroidEntryPoint(Fragment::class)
class SubCategoryStatisticsFragment : Hilt_SubCategoryStatisticsFragment() {
    
    /**
     * Supplies the current wardrobe id that goes into both navigation bundles.
     */
    @Inject
    lateinit var wardrobeManager: WardrobeManager
    
    private var _binding: FragmentSubcategoryStatisticsBinding? = null
    /**
     * Throws if used before onCreateView or after onDestroyView, so only touch the view between
     * those two calls.
     */
    private val binding get() = _binding!!
    
    private lateinit var viewModel: SubCategoryStatisticsViewModel
    private lateinit var adapter: SubCategoryStatisticsAdapter
    
    /**
     * -1 means no categoryId argument was given; setupViewModel then skips the load and the list
     * stays empty.
     */
    private var categoryId: Long = -1L
    private var categoryName: String = ""
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Read in onCreate so both values are set before onCreateView uses them for the title
            // and the load.
            categoryId = it.getLong("categoryId", -1)
            categoryName = it.getString("categoryName", "")
        }
    }
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentSubcategoryStatisticsBinding.inflate(inflater, container, false)
        setupUI()
        setupToolbar()
        // setupRecyclerView must run before setupObservers, and setupViewModel before
        // setupObservers, because the observer uses both lateinit fields.
        setupRecyclerView()
        setupViewModel()
        setupObservers()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupWindowInsets()
    }

    private fun setupWindowInsets() {
        binding.rvSubcategoryStatistics.applyStatisticsWindowInsets()
    }
    
    private fun setupUI() {
        // 应用统计页背景色
        binding.root.setBackgroundColor(ColorManager.getBgColor(requireContext()))
    }
    
    private fun setupToolbar() {
        // The category name fills a placeholder in the title string; it is empty if the argument
        // was missing.
        binding.toolbar.setTitleText(getString(R.string.ui_named_statistics, categoryName))
        binding.toolbar.setBackClickListener {
            findNavController().navigateUp()
        }
    }
    
    private fun setupViewModel() {
        viewModel = ViewModelProvider(this)[SubCategoryStatisticsViewModel::class.java]
        // ViewModelProvider(this) returns the same instance for this fragment, so a recreated view
        // calls the load again on the existing ViewModel.
        if (categoryId != -1L) {
            viewModel.loadSubCategoryStatistics(categoryId)
        }
    }
    
    private fun setupRecyclerView() {
        // The click handler turns the row's systemKey and subCategoryName into the display name
        // that is passed on as filterName.
        adapter = SubCategoryStatisticsAdapter { subCategoryStats ->
            // 点击子分类，查看该子分类下的单品统计
            val subCategoryName = requireContext().localizedSystemName(
                subCategoryStats.systemKey,
                subCategoryStats.subCategoryName
            )
            // A subcategory id of -1 marks the uncategorized row, which gets its own bundle.
            if (subCategoryStats.subCategoryId == -1L) {
                // "未分类"项
                navigateToStatisticsResultWithoutSubCategory(subCategoryName)
            } else {
                navigateToStatisticsResult(subCategoryStats.subCategoryId, subCategoryName)
            }
        }
        
        binding.rvSubcategoryStatistics.apply {
            layoutManager = LinearLayoutManager(requireContext())
            // The qualified this is needed because a plain adapter here would mean the
            // RecyclerView's own property.
            adapter = this@SubCategoryStatisticsFragment.adapter
        }
    }
    
    private fun setupObservers() {
        // viewLifecycleOwner stops updates when the view is destroyed, so submitList never runs
        // against a released binding.
        viewModel.subCategoryStatistics.observe(viewLifecycleOwner) { statistics ->
            adapter.submitList(statistics)
        }
    }
    
    private fun navigateToStatisticsResult(subCategoryId: Long, subCategoryName: String) {
        // filterValue joins both ids with a comma; categoryId 3 and subCategoryId 7 give "3,7".
        val bundle = bundleOf(
            "statisticsType" to "SUB_CATEGORY",
            "filterId" to subCategoryId,
            "filterValue" to "$categoryId,$subCategoryId",  // 传递"一级,二级"
            "filterName" to subCategoryName,
            "wardrobeId" to wardrobeManager.getCurrentWardrobeID()
        )
        findNavController().navigate(R.id.action_subcategory_statistics_to_statistics_result, bundle)
    }
    
    /**
     * Same bundle keys as the method above, with filterId -1; categoryId 3 gives filterValue
     * "3,-1".
     */
    private fun navigateToStatisticsResultWithoutSubCategory(subCategoryName: String) {
        // "未分类"项：传递 -1 作为二级class值
        val bundle = bundleOf(
            "statisticsType" to "SUB_CATEGORY",
            "filterId" to -1L,
            "filterValue" to "$categoryId,-1",
            "filterName" to subCategoryName,
            "wardrobeId" to wardrobeManager.getCurrentWardrobeID()
        )
        findNavController().navigate(R.id.action_subcategory_statistics_to_statistics_result, bundle)
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view binding so the destroyed view hierarchy is not held while the fragment
        // stays alive.
        _binding = null
    }
}
