/*
 * Shows statistics per price range for the current wardrobe as a list, and opens a filtered result
 * screen when a row is tapped. onCreateView inflates the binding and gets the CurrencyManager,
 * then sets up the toolbar, RecyclerView, ViewModel and observers. The ViewModel's LiveData feeds
 * the adapter. A change of the current currency resubmits the rows already shown so their prices
 * display again, and a row tap turns its range id into navigation arguments. The binding exists
 * only between onCreateView and onDestroyView.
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
import com.torlenor.wardrobe.data.model.PriceRangeDefinitions
import com.torlenor.wardrobe.data.model.PriceRangeStatistics
import com.torlenor.wardrobe.databinding.FragmentPriceStatisticsBinding
import com.torlenor.wardrobe.manager.CurrencyManager
import com.torlenor.wardrobe.manager.WardrobeManager
import com.torlenor.wardrobe.ui.statistics.adapter.PriceStatisticsAdapter
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.formatPriceRangeByCurrentCurrency
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/** 价格区间统计界面。进入时按当前衣橱加载统计，并为列表应用窗口边距。 */
@AndroidEntryPoint(Fragment::class)
class PriceStatisticsFragment : Hilt_PriceStatisticsFragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; the binding getter throws if it is
     * used outside that window.
     */
    private var _binding: FragmentPriceStatisticsBinding? = null
    private val binding get() = _binding!!

    private lateinit var viewModel: PriceStatisticsViewModel
    private lateinit var adapter: PriceStatisticsAdapter
    private lateinit var currencyManager: CurrencyManager

    @Inject
    lateinit var wardrobeManager: WardrobeManager

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentPriceStatisticsBinding.inflate(inflater, container, false)

        // 初始化货币管理器
        currencyManager = CurrencyManager.getInstance(requireContext())

        // Order matters: the adapter needs currencyManager, and setupObservers needs both the
        // adapter and viewModel to be initialised.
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
        binding.rvPriceStatistics.applyStatisticsWindowInsets()
    }

    private fun setupUI() {
        // 根据context获取背景色并应用
        binding.root.setBackgroundColor(ColorManager.getBgColor(requireContext()))
    }

    private fun setupToolbar() {
        // 设置返回按钮点击事件
        binding.toolbar.setBackClickListener {
            findNavController().navigateUp()
        }
    }

    private fun setupViewModel() {
        viewModel = ViewModelProvider(this).get(PriceStatisticsViewModel::class.java)
        // Runs on every view creation, so coming back to this screen loads the statistics again
        // for whichever wardrobe is current at that moment.
        viewModel.loadPriceStatistics(wardrobeManager.getCurrentWardrobeID())
    }

    private fun setupRecyclerView() {
        adapter = PriceStatisticsAdapter(
            onItemClick = { stats ->
                navigateToStatisticsResult(stats)
            },
            currencyManager = currencyManager
        )

        binding.rvPriceStatistics.apply {
            layoutManager = LinearLayoutManager(requireContext())
            this.adapter = this@PriceStatisticsFragment.adapter
        }
    }

    private fun setupObservers() {
        viewModel.priceStatistics.observe(viewLifecycleOwner) { statistics ->
            adapter.submitList(statistics)
        }

        // The emitted currency value is not read; each emission only triggers a refresh of the
        // rows already shown.
        currencyManager.currentCurrency.observe(viewLifecycleOwner) { currency ->
            // 列表非空时重新提交，使价格按当前币种重新显示
            val currentList = adapter.currentList
            if (currentList.isNotEmpty()) {
                // Clearing the list and then submitting a copy makes the adapter treat the rows as
                // new and bind them again, instead of seeing an unchanged list.
                adapter.submitList(null) // 清空
                adapter.submitList(currentList.toList()) // 重新提交以触发转换
            }
        }
    }

    private fun navigateToStatisticsResult(stats: PriceRangeStatistics) {
        // If the range id has no definition, the tap does nothing.
        val rangeDefinition = PriceRangeDefinitions.fromId(stats.rangeId) ?: return
        val currentWardrobeId = wardrobeManager.getCurrentWardrobeID()

        // 使用Bundle进行导航
        val bundle = bundleOf(
            "statisticsType" to "PRICE_RANGE",
            "filterId" to stats.rangeId.toLong(),
            "filterValue" to rangeDefinition.defaultLabel(),
            "filterName" to requireContext().formatPriceRangeByCurrentCurrency(stats.rangeId),
            "wardrobeId" to currentWardrobeId
        )

        findNavController().navigate(R.id.action_price_statistics_to_statistics_result, bundle)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
