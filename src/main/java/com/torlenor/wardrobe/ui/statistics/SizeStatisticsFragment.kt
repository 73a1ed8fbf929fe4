/*
 * Shows how many garments fall under each size of one size type, as a list whose rows open a
 * filtered result screen. onCreateView reads the size type from the arguments, builds the adapter,
 * starts the view model load and then observes its list, so both the adapter and the view model
 * exist before the first list is delivered. Each tapped row becomes a navigation bundle for the
 * result screen.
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
import com.torlenor.wardrobe.databinding.FragmentSizeStatisticsBinding
import com.torlenor.wardrobe.localization.localizedSystemName
import com.torlenor.wardrobe.manager.WardrobeManager
import com.torlenor.wardrobe.ui.statistics.adapter.SizeStatisticsAdapter
import com.torlenor.wardrobe.utils.ColorManager
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * 尺码统计Fragment
 * 显示指定尺码类型下所有尺码的衣服数量统计
 */
@AndroidEntryPoint(Fragment::class)
class SizeStatisticsFragment : Hilt_SizeStatisticsFragment() {

    /**
     * Set only between onCreateView and onDestroyView; the binding getter below throws a
     * NullPointerException if read outside that window.
     */
    private var _binding: FragmentSizeStatisticsBinding? = null
    private val binding get() = _binding!!

    private lateinit var viewModel: SizeStatisticsViewModel
    private lateinit var adapter: SizeStatisticsAdapter
    @Inject
    lateinit var wardrobeManager: WardrobeManager
    /**
     * Stays -1 when the arguments carry no sizeTypeId, and that value is then passed unchanged to
     * the view model and to the result bundle.
     */
    private var sizeTypeId: Long = -1
    private var sizeTypeName: String = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentSizeStatisticsBinding.inflate(inflater, container, false)

        // 获取参数
        arguments?.let {
            sizeTypeId = it.getLong("sizeTypeId", -1)
            sizeTypeName = it.getString("sizeTypeName", "")
        }

        setupUI()
        setupToolbar()
        // The adapter must be created before setupObservers, because observing LiveData that
        // already holds a list hands it to adapter.submitList at once; setupObservers also needs
        // viewModel set by the previous step.
        setupRecyclerView()
        setupViewModel()
        setupObservers()

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupWindowInsets()
    }
    
    /**
     * 设置窗口边距处理
     * 使用统计样式处理列表
     */
    private fun setupWindowInsets() {
        binding.rvSizeStatistics.applyStatisticsWindowInsets()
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
        // Scoped to this fragment, so a recreated view gets the same view model, yet the load
        // below runs again on every onCreateView.
        viewModel = ViewModelProvider(this)[SizeStatisticsViewModel::class.java]
        viewModel.loadSizeStatistics(wardrobeManager.currentWardrobeID, sizeTypeId)
    }

    private fun setupRecyclerView() {
        // The row name is localized through its system key, falling back to the stored size name
        // passed alongside it.
        adapter = SizeStatisticsAdapter { sizeStatistics ->
            // 点击尺码统计项，跳转到该尺码下的衣服列表
            navigateToStatisticsResult(
                sizeStatistics.sizeId,
                localizedSystemName(
                    requireContext(),
                    sizeStatistics.systemKey,
                    sizeStatistics.sizeName
                )
            )
        }
        binding.rvSizeStatistics.layoutManager = LinearLayoutManager(requireContext())
        binding.rvSizeStatistics.adapter = adapter
    }

    private fun setupObservers() {
        viewModel.sizeStatistics.observe(viewLifecycleOwner) { statisticsList ->
            adapter.submitList(statisticsList)
        }
    }

    private fun navigateToStatisticsResult(sizeId: Long, sizeName: String) {
        // filterValue and filterName both carry the same localized size name, and the wardrobe ID
        // is read again at tap time.
        val bundle = bundleOf(
            "statisticsType" to "SIZE",
            "filterId" to sizeId,
            "sizeTypeId" to sizeTypeId,
            "filterValue" to sizeName,
            "filterName" to sizeName,
            "wardrobeId" to wardrobeManager.currentWardrobeID
        )
        findNavController().navigate(
            R.id.action_size_statistics_to_statistics_result,
            bundle
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releasing the binding lets the view hierarchy be freed while the fragment itself stays
        // alive on the back stack.
        _binding = null
    }
}
