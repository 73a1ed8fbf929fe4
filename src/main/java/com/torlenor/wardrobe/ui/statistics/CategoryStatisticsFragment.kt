/*
 * Lists per-category statistics for the current wardrobe and routes a tap either to a subcategory
 * breakdown or straight to a result screen. onCreateView inflates the binding and then wires up
 * the background, toolbar, list, view model and observers in a fixed order. Data flows from the
 * view model's LiveData into the adapter, and taps flow back out as navigation calls that carry
 * bundles of arguments. The binding is only valid between onCreateView and onDestroyView.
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
import com.torlenor.wardrobe.data.model.CategoryStatistics
import com.torlenor.wardrobe.databinding.FragmentCategoryStatisticsBinding
import com.torlenor.wardrobe.localization.localizedSystemName
import com.torlenor.wardrobe.manager.WardrobeManager
import com.torlenor.wardrobe.ui.statistics.adapter.StatisticsAdapter
import com.torlenor.wardrobe.utils.ColorManager
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint(Fragment::class)
class CategoryStatisticsFragment : Hilt_CategoryStatisticsFragment() {

    /**
     * Null outside the view's lifetime; reading binding then fails on the non-null assertion.
     */
    private var _binding: FragmentCategoryStatisticsBinding? = null
    private val binding: FragmentCategoryStatisticsBinding
        get() = _binding!!
    private lateinit var viewModel: CategoryStatisticsViewModel
    private lateinit var adapter: StatisticsAdapter

    /**
     * Supplies the wardrobe id both for the load and for the result screen's arguments.
     */
    @Inject
    lateinit var wardrobeManager: WardrobeManager

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentCategoryStatisticsBinding.inflate(inflater, container, false)

        // Order matters: setupObservers calls adapter.submitList and reads viewModel, so
        // setupRecyclerView and setupViewModel must run first or the lateinit fields throw.
        setupUI()
        setupToolbar()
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
        // Inset handling is attached to the list itself rather than the root.
        binding.rvCategoryStatistics.applyStatisticsWindowInsets()
    }

    private fun setupUI() {
        binding.root.setBackgroundColor(ColorManager.getBgColor(requireContext()))
    }

    private fun setupToolbar() {
        binding.toolbar.setBackClickListener {
            findNavController().navigateUp()
        }
    }

    private fun setupViewModel() {
        // Scoped to this fragment, so the view model outlives view recreation, yet a reload is
        // started on every onCreateView.
        viewModel = ViewModelProvider(this)[CategoryStatisticsViewModel::class.java]
        viewModel.loadCategoryStatistics(wardrobeManager.currentWardrobeID)
    }

    private fun setupRecyclerView() {
        // The display name is resolved through localizedSystemName from the category's systemKey
        // and stored categoryName, and the same name is passed on to either target screen.
        adapter = StatisticsAdapter { category ->
            val localizedCategoryName = requireContext().localizedSystemName(
                category.systemKey,
                category.categoryName
            )
            // An id of -1 opens the result list directly instead of the subcategory breakdown
            if (category.categoryId == -1L) {
                navigateToStatisticsResult(category, localizedCategoryName)
                return@StatisticsAdapter
            }
            // For example, categoryId 5 yields a bundle with categoryId 5L and the localized name
            // for the subcategory screen.
            val bundle = bundleOf(
                "categoryId" to category.categoryId,
                "categoryName" to localizedCategoryName
            )
            findNavController().navigate(
                R.id.action_category_statistics_to_subcategory_statistics,
                bundle
            )
        }

        binding.rvCategoryStatistics.layoutManager = LinearLayoutManager(requireContext())
        binding.rvCategoryStatistics.adapter = adapter
    }

    private fun setupObservers() {
        // Tied to the view lifecycle, and LiveData delivers its latest value to a new observer, so
        // a recreated view repopulates before the reload finishes.
        viewModel.categoryStatistics.observe(viewLifecycleOwner) { categories ->
            adapter.submitList(categories)
        }
    }

    private fun navigateToStatisticsResult(category: CategoryStatistics, localizedCategoryName: String) {
        // filterId carries the id as a Long and filterValue as its text, so -1L becomes "-1"; the
        // wardrobe id is read at tap time.
        val bundle = bundleOf(
            "statisticsType" to "CATEGORY",  // 统计类型为分类
            "filterId" to category.categoryId,
            "filterValue" to category.categoryId.toString(),
            "filterName" to localizedCategoryName,
            "wardrobeId" to wardrobeManager.currentWardrobeID
        )
        findNavController().navigate(R.id.action_category_statistics_to_statistics_result, bundle)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references so the fragment does not keep a destroyed view hierarchy
        // alive.
        _binding = null
    }
}
