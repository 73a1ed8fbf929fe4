/*
 * Shows how the current wardrobe's clothes are spread across colors, as a list, and opens a
 * filtered statistics result when a color is tapped. The view model loads the statistics for the
 * wardrobe ID from the wardrobe manager and publishes them as LiveData. The fragment observes that
 * LiveData and hands each list to the adapter.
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
import com.torlenor.wardrobe.databinding.FragmentColorStatisticsBinding
import com.torlenor.wardrobe.localization.localizedSystemName
import com.torlenor.wardrobe.manager.WardrobeManager
import com.torlenor.wardrobe.ui.statistics.adapter.ColorStatisticsAdapter
import com.torlenor.wardrobe.utils.ColorManager
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * 颜色统计页面
 * 显示衣服颜色分布
 */
@AndroidEntryPoint(Fragment::class)
class ColorStatisticsFragment : Hilt_ColorStatisticsFragment() {

    private var _binding: FragmentColorStatisticsBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, because _binding is null outside
     * the view's lifetime.
     */
    private val binding get() = _binding!!

    @Inject
    lateinit var wardrobeManager: WardrobeManager

    private lateinit var viewModel: ColorStatisticsViewModel
    private lateinit var adapter: ColorStatisticsAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentColorStatisticsBinding.inflate(inflater, container, false)
        // The adapter and view model must both exist before setupObservers runs. A load that
        // finishes before the observer attaches is still delivered, because LiveData keeps its
        // latest value.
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
        // Runs once the view exists, so the inset handling is attached to a created view.
        binding.rvColorStatistics.applyStatisticsWindowInsets()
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
        // The view model is scoped to this fragment and is reused across view recreation, but the
        // load below runs again each time the view is created.
        viewModel = ViewModelProvider(this)[ColorStatisticsViewModel::class.java]
        viewModel.loadColorStatistics(wardrobeManager.getCurrentWardrobeID())
    }

    private fun setupRecyclerView() {
        // The tap handler passes the color's localized name, built from its system key with the
        // stored name as input, so the result page's title matches the displayed language.
        adapter = ColorStatisticsAdapter { stat ->
            // 点击颜色项，跳转到统计结果页面
            navigateToStatisticsResult(
                stat.colorId,
                localizedSystemName(requireContext(), stat.systemKey, stat.colorName)
            )
        }
        binding.rvColorStatistics.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = this@ColorStatisticsFragment.adapter
        }
    }

    private fun setupObservers() {
        // Bound to viewLifecycleOwner, so the observer is dropped when the view is destroyed and
        // never touches a cleared binding.
        viewModel.colorStatistics.observe(viewLifecycleOwner) { stats ->
            adapter.submitList(stats)
        }
    }

    private fun navigateToStatisticsResult(colorId: Long, colorName: String) {
        // The same localized color name goes into both filterValue and filterName. The wardrobe ID
        // is read again at navigation time rather than taken from the load.
        val bundle = bundleOf(
            "statisticsType" to "COLOR",
            "filterId" to colorId,
            "filterValue" to colorName,
            "filterName" to colorName,
            "wardrobeId" to wardrobeManager.getCurrentWardrobeID()
        )
        findNavController().navigate(R.id.action_color_statistics_to_statistics_result, bundle)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the fragment does not hold the destroyed view hierarchy.
        _binding = null
    }
}
