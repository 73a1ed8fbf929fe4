/*
 * Shows per-brand usage statistics for the current wardrobe and opens a filtered result screen
 * when a brand is tapped. onCreateView inflates the binding and then wires the background,
 * toolbar, RecyclerView adapter and ViewModel. The ViewModel loads statistics for the wardrobe ID
 * from the injected WardrobeManager. Its brandStatistics LiveData feeds the adapter's list. The
 * binding exists only between onCreateView and onDestroyView.
 */
package com.torlenor.wardrobe.ui.statistics

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.databinding.FragmentBrandStatisticsBinding
import com.torlenor.wardrobe.localization.localizedSystemName
import com.torlenor.wardrobe.manager.WardrobeManager
import com.torlenor.wardrobe.ui.statistics.adapter.BrandStatisticsAdapter
import com.torlenor.wardrobe.utils.ColorManager
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * 品牌使用统计 Fragment
 */
@AndroidEntryPoint(Fragment::class)
class BrandStatisticsFragment : Hilt_BrandStatisticsFragment() {

    @Inject
    lateinit var wardrobeManager: WardrobeManager

    private var _binding: FragmentBrandStatisticsBinding? = null
    /**
     * Valid only while the view exists; reading it before onCreateView or after onDestroyView
     * throws through the !! operator.
     */
    private val binding get() = _binding!!

    private lateinit var viewModel: BrandStatisticsViewModel
    private lateinit var adapter: BrandStatisticsAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentBrandStatisticsBinding.inflate(inflater, container, false)

        setupUI()
        setupToolbar()
        // Order matters here: the adapter must exist before observers submit lists to it, and
        // viewModel must be assigned before setupObservers reads it.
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
        binding.rvBrandStatistics.applyStatisticsWindowInsets()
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
        // The ViewModel is scoped to this Fragment, but the load call runs on every onCreateView,
        // so statistics are requested again each time the view is recreated.
        viewModel = ViewModelProvider(this).get(BrandStatisticsViewModel::class.java)
        viewModel.loadBrandStatistics(wardrobeManager.currentWardrobeID)
    }

    private fun setupRecyclerView() {
        // A tapped item passes its brandId and a name built by localizedSystemName from its
        // systemKey and brandName.
        adapter = BrandStatisticsAdapter { stats ->
            // 点击品牌项，跳转到详情页面查看该品牌的衣服
            navigateToStatisticsResult(stats.brandId, localizedSystemName(requireContext(), stats.systemKey, stats.brandName))
        }

        binding.rvBrandStatistics.apply {
            layoutManager = LinearLayoutManager(requireContext())
            // The qualified this is required because inside apply, adapter refers to the
            // RecyclerView's own property.
            adapter = this@BrandStatisticsFragment.adapter
        }
    }

    private fun setupObservers() {
        // Tied to viewLifecycleOwner, so updates stop once the view is destroyed and never reach a
        // stale adapter.
        viewModel.brandStatistics.observe(viewLifecycleOwner) { statisticsList ->
            adapter.submitList(statisticsList)
        }
    }

    private fun navigateToStatisticsResult(brandId: Long, brandName: String) {
        val args = Bundle().apply {
            // The localized brand name is sent as both filterValue and filterName, and the
            // wardrobe ID is read at tap time.
            putString("statisticsType", "BRAND")
            putLong("filterId", brandId)
            putString("filterValue", brandName)
            putString("filterName", brandName)
            putLong("wardrobeId", wardrobeManager.currentWardrobeID)
        }
        findNavController().navigate(R.id.action_brand_statistics_to_statistics_result, args)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding keeps the Fragment from holding the destroyed view hierarchy.
        _binding = null
    }
}
