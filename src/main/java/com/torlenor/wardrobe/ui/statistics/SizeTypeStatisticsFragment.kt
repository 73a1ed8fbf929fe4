/*
 * Shows the current wardrobe's size-type statistics as a list and routes a tapped row to one of
 * two screens. onCreateView inflates the binding and then runs the setup steps, so the adapter and
 * the view model exist before the observer that uses them is attached. The view model loads data
 * for the wardrobe ID from WardrobeManager, and its LiveData feeds each new list into the adapter.
 * A row whose sizeTypeId is -1 opens the statistics result screen directly; any other row opens
 * the per-size statistics screen.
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
import com.torlenor.wardrobe.data.model.SizeTypeStatistics
import com.torlenor.wardrobe.databinding.FragmentSizeTypeStatisticsBinding
import com.torlenor.wardrobe.localization.localizedSystemName
import com.torlenor.wardrobe.manager.WardrobeManager
import com.torlenor.wardrobe.ui.statistics.adapter.SizeTypeStatisticsAdapter
import com.torlenor.wardrobe.utils.ColorManager
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * 尺码类型统计Fragment
 */
@AndroidEntryPoint(Fragment::class)
class SizeTypeStatisticsFragment : Hilt_SizeTypeStatisticsFragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; reading binding outside that window
     * throws a NullPointerException.
     */
    private var _binding: FragmentSizeTypeStatisticsBinding? = null
    private val binding get() = _binding!!

    /**
     * Hilt injects this field, and it supplies the wardrobe ID both for loading and for the result
     * screen's arguments.
     */
    @Inject
    lateinit var wardrobeManager: WardrobeManager

    private lateinit var viewModel: SizeTypeStatisticsViewModel
    private lateinit var adapter: SizeTypeStatisticsAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentSizeTypeStatisticsBinding.inflate(inflater, container, false)
        
        // setupRecyclerView and setupViewModel must run before setupObservers, because the
        // observer reads the lateinit adapter and viewModel and would throw
        // UninitializedPropertyAccessException if they were unset.
        setupUI()
        setupToolbar()
        setupRecyclerView()
        setupViewModel()
        setupObservers()
        
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Insets are attached once the view exists, so the listener is registered on the inflated
        // RecyclerView.
        setupWindowInsets()
    }

    private fun setupWindowInsets() {
        binding.rvSizeTypeStatistics.applyStatisticsWindowInsets()
    }

    private fun setupUI() {
        // 设置背景颜色
        binding.root.setBackgroundColor(ColorManager.getBgColor(requireContext()))
    }

    private fun setupToolbar() {
        binding.toolbar.setBackClickListener {
            findNavController().navigateUp()
        }
    }

    private fun setupViewModel() {
        // The view model is scoped to the fragment, so it outlives view recreation.
        viewModel = ViewModelProvider(this).get(SizeTypeStatisticsViewModel::class.java)
        // The load runs every time the view is created, so returning to this screen fetches the
        // data again.
        viewModel.loadSizeTypeStatistics(wardrobeManager.getCurrentWardrobeID())
    }

    private fun setupRecyclerView() {
        adapter = SizeTypeStatisticsAdapter { statistics: SizeTypeStatistics ->
            val localizedName = localizedSystemName(requireContext(), statistics.systemKey, statistics.sizeTypeName)
            // A -1 ID skips the per-size drill-down and filters the result screen by the row's
            // localized name instead.
            if (statistics.sizeTypeId == -1L) {
                navigateToStatisticsResult(localizedName)
            } else {
                val bundle = Bundle().apply {
                    // These keys must match the argument names that the size statistics
                    // destination reads.
                    putLong("sizeTypeId", statistics.sizeTypeId)
                    putString("sizeTypeName", localizedName)
                }
                findNavController().navigate(
                    R.id.action_size_type_statistics_to_size_statistics,
                    bundle
                )
            }
        }

        binding.rvSizeTypeStatistics.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = this@SizeTypeStatisticsFragment.adapter
        }
    }

    private fun setupObservers() {
        viewModel.sizeTypeStatistics.observe(viewLifecycleOwner) { statistics ->
            adapter.submitList(statistics)
        }
    }

    /**
     * Fixes filterId and sizeTypeId at -1 and puts the same localized name in both filterValue and
     * filterName.
     */
    private fun navigateToStatisticsResult(filterName: String) {
        val bundle = bundleOf(
            "statisticsType" to "SIZE",
            "filterId" to -1L,
            "sizeTypeId" to -1L,
            "filterValue" to filterName,
            "filterName" to filterName,
            "wardrobeId" to wardrobeManager.getCurrentWardrobeID()
        )
        findNavController().navigate(R.id.action_size_type_statistics_to_statistics_result, bundle)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view hierarchy is not held while the fragment stays
        // on the back stack.
        _binding = null
    }
}
