/*
 * Shows a list of statistics entries for one range type, taken from the "rangeType" argument, and
 * opens a result screen when an entry is tapped. onCreateView inflates the binding and gets the
 * currency manager, then sets the title, builds the adapter, creates the view model and starts
 * loading, and wires the observers. This order matters: every setup step after it reads
 * currencyManager, and the observers push lists into the adapter. Entries with groupId 1 open as
 * full-range sorts, with extraData as the sort type. Other entries pass extraData as a filter
 * value.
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
import com.torlenor.wardrobe.data.repository.AnalyticsRepository
import com.torlenor.wardrobe.databinding.FragmentRangeStatisticsBinding
import com.torlenor.wardrobe.manager.CurrencyManager
import com.torlenor.wardrobe.manager.WardrobeManager
import com.torlenor.wardrobe.ui.statistics.adapter.RangeStatisticsAdapter
import com.torlenor.wardrobe.utils.ColorManager
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint(Fragment::class)
class RangeStatisticsFragment : Hilt_RangeStatisticsFragment() {

    @Inject
    lateinit var wardrobeManager: WardrobeManager

    private var _binding: FragmentRangeStatisticsBinding? = null
    /**
     * Throws if read while _binding is null, which is before onCreateView and after onDestroyView.
     * Use it only while the view exists.
     */
    private val binding get() = _binding!!

    private lateinit var viewModel: RangeStatisticsViewModel
    private lateinit var adapter: RangeStatisticsAdapter
    
    /**
     * Read once from the arguments. A missing argument gives an empty string, which matches no
     * case in setupToolbar and so gets the generic detail title.
     */
    private val rangeType: String by lazy {
        arguments?.getString("rangeType") ?: ""
    }

    private lateinit var currencyManager: CurrencyManager

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentRangeStatisticsBinding.inflate(inflater, container, false)
        // Must be assigned before the setup calls below, because setupViewModel and the adapter's
        // lambdas read this lateinit field.
        currencyManager = CurrencyManager.getInstance(requireContext())

        setupUI()
        setupToolbar()
        // Must run before setupObservers, which calls adapter.submitList and reads
        // adapter.currentList.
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
        binding.rvStatistics.applyStatisticsWindowInsets()
    }

    private fun setupUI() {
        binding.root.setBackgroundColor(ColorManager.getBgColor(requireContext()))
    }

    private fun setupToolbar() {
        val title = when (rangeType) {
            "MATCH_COUNT" -> getString(R.string.ui_match_count)
            "WEAR_FREQUENCY" -> getString(R.string.ui_property_wear_count)
            "SUITABLE_TEMPERATURE" -> getString(R.string.ui_property_suitable_temperature)
            "AVG_PRICE" -> getString(R.string.ui_property_average_price)
            else -> getString(R.string.ui_statistics_detail)
        }
        binding.toolbar.apply {
            setTitleText(title)
            setBackClickListener { findNavController().navigateUp() }
        }
    }

    private fun setupViewModel() {
        viewModel = ViewModelProvider(this).get(RangeStatisticsViewModel::class.java)
        // If the manager returns null, "¥" is used as the symbol. The same fallback is repeated at
        // every lookup in this class.
        val currentSymbol = currencyManager.getCurrentCurrencySymbol() ?: "¥"
        viewModel.loadStatistics(wardrobeManager.currentWardrobeID, rangeType, currentSymbol)
    }

    private fun setupRecyclerView() {
        // The symbol is passed as a lambda, not a value, so the adapter can read the current
        // symbol each time it asks, rather than the one in effect at construction.
        adapter = RangeStatisticsAdapter(
            rangeType,
            { currencyManager.getCurrentCurrencySymbol() ?: "¥" }
        ) { item ->
            // Group 1 holds the full-range sort entries
            if (item.groupId == 1) {
                navigateToFullSortResult(item)
            } else {
                navigateToStatisticsResult(item)
            }
        }
        binding.rvStatistics.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = this@RangeStatisticsFragment.adapter
        }
    }

    private fun navigateToFullSortResult(item: AnalyticsRepository.AnalyticsItem) {
        // A missing extraData becomes an empty sort type and navigation still happens.
        // navigateToStatisticsResult returns early in the same case instead.
        val sortType = item.extraData ?: ""
        val bundle = bundleOf(
            "statisticsType" to rangeType,
            "isFullRange" to true,
            "sortType" to sortType,
            "filterName" to item.localizedName(requireContext(), rangeType, currencyManager.getCurrentCurrencySymbol() ?: "¥"),
            "wardrobeId" to wardrobeManager.currentWardrobeID
        )
        findNavController().navigate(R.id.action_range_statistics_to_statistics_result, bundle)
    }

    private fun setupObservers() {
        // Bound to viewLifecycleOwner, so both observers stop when the view is destroyed and are
        // registered again on the next onCreateView.
        viewModel.statistics.observe(viewLifecycleOwner) { statistics ->
            adapter.submitList(statistics)
        }

        // Observe currency changes
        currencyManager.currentCurrency.observe(viewLifecycleOwner) {
            // If the current list is not empty and we are in AVG_PRICE mode, refresh
            if (adapter.currentList.isNotEmpty() && rangeType == "AVG_PRICE") {
                // Reloads only when rangeType is AVG_PRICE and the list already has entries. An
                // empty list or another range type leaves the data untouched.
                val currentSymbol = currencyManager.getCurrentCurrencySymbol() ?: "¥"
                viewModel.loadStatistics(wardrobeManager.currentWardrobeID, rangeType, currentSymbol)
            }
        }
    }

    private fun navigateToStatisticsResult(item: AnalyticsRepository.AnalyticsItem) {
        // Entries without extraData do nothing when tapped.
        val filterValue = item.extraData ?: return
        
        val bundle = bundleOf(
            "statisticsType" to rangeType,
            "filterId" to item.id,
            "filterValue" to filterValue,
            "filterName" to item.localizedName(requireContext(), rangeType, currencyManager.getCurrentCurrencySymbol() ?: "¥"),
            "wardrobeId" to wardrobeManager.currentWardrobeID
        )
        
        findNavController().navigate(R.id.action_range_statistics_to_statistics_result, bundle)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view hierarchy so the fragment does not hold it after the view is
        // destroyed.
        _binding = null
    }
}
