/*
 * Shows tag type statistics for the current wardrobe in a list, and sends taps to deeper
 * statistics screens. onCreateView inflates the binding and runs the setup steps in a fixed order.
 * The view model loads data for the wardrobe ID read from WardrobeManager, and its LiveData fills
 * the adapter. A tapped row opens the tag statistics screen with its type ID and display name. A
 * row whose ID is -1 opens the statistics result screen instead.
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
import com.torlenor.wardrobe.data.model.TagTypeStatistics
import com.torlenor.wardrobe.databinding.FragmentTagTypeStatisticsBinding
import com.torlenor.wardrobe.localization.localizedSystemName
import com.torlenor.wardrobe.manager.WardrobeManager
import com.torlenor.wardrobe.ui.statistics.adapter.TagTypeStatisticsAdapter
import com.torlenor.wardrobe.utils.ColorManager
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * 标签类型统计页面Fragment
 */
@AndroidEntryPoint(Fragment::class)
class TagTypeStatisticsFragment : Hilt_TagTypeStatisticsFragment() {

    /**
     * Holds the view binding only between onCreateView and onDestroyView; it is set back to null
     * afterwards so the view tree is not retained.
     */
    private var _binding: FragmentTagTypeStatisticsBinding? = null
    /**
     * Non-null accessor; it throws if used before onCreateView or after onDestroyView.
     */
    private val binding get() = _binding!!
    
    private lateinit var viewModel: TagTypeStatisticsViewModel
    private lateinit var adapter: TagTypeStatisticsAdapter
    @Inject
    lateinit var wardrobeManager: WardrobeManager

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentTagTypeStatisticsBinding.inflate(inflater, container, false)
        
        // The order matters: setupObservers reads both the adapter and viewModel lateinit fields,
        // so it must run after setupRecyclerView and setupViewModel.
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
        binding.rvTagTypeStatistics.applyStatisticsWindowInsets()
    }
    
    private fun setupUI() {
        // 设置背景色
        binding.root.setBackgroundColor(ColorManager.getBgColor(requireContext()))
    }
    
    private fun setupToolbar() {
        // 设置返回按钮点击监听
        binding.toolbar.setBackClickListener {
            findNavController().navigateUp()
        }
    }
    
    private fun setupViewModel() {
        // Scoped to this fragment, so the same instance comes back when only the view is
        // recreated; the load below still runs on every onCreateView.
        viewModel = ViewModelProvider(this)[TagTypeStatisticsViewModel::class.java]
        
        // 加载标签类型统计数据
        viewModel.loadTagTypeStatistics(wardrobeManager.getCurrentWardrobeID())
    }
    
    private fun setupRecyclerView() {
        adapter = TagTypeStatisticsAdapter { tagTypeStatistics ->
            val displayName = requireContext().localizedSystemName(
                tagTypeStatistics.systemKey,
                tagTypeStatistics.tagTypeName
            )
            // An entry with tagTypeId -1 skips the tag list and opens the statistics result
            // screen, filtered by its display name. Any other ID opens the tag statistics screen
            // for that type.
            if (tagTypeStatistics.tagTypeId == -1L) {
                navigateToStatisticsResult(displayName)
            } else {
                // 跳转到标签统计页面
                val args = Bundle().apply {
                    putLong("tagTypeId", tagTypeStatistics.tagTypeId)
                    // The localized display name is passed here, not the raw tagTypeName.
                    putString("tagTypeName", displayName)
                }
                findNavController().navigate(R.id.action_tag_type_statistics_to_tag_statistics, args)
            }
        }
        
        binding.rvTagTypeStatistics.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = this@TagTypeStatisticsFragment.adapter
        }
    }
    

    
    /**
     * Uses viewLifecycleOwner, so updates stop when the view is destroyed. A recreated view gets
     * the latest stored list as soon as it observes again.
     */
    private fun setupObservers() {
        // 观察标签类型统计数据
        viewModel.tagTypeStatistics.observe(viewLifecycleOwner) { statistics ->
            adapter.submitList(statistics)
        }
    }
    
    /**
     * 跳转到统计结果页面
     */
    private fun navigateToStatisticsResult(filterName: String) {
        // filterValue and filterName both carry the localized display name, and both IDs are -1.
        // wardrobeId is read again from WardrobeManager at tap time.
        val args = bundleOf(
            "statisticsType" to "TAG",
            "filterId" to -1L,
            "tagTypeId" to -1L,
            "filterValue" to filterName,
            "filterName" to filterName,
            "wardrobeId" to wardrobeManager.getCurrentWardrobeID()
        )
        
        findNavController().navigate(R.id.action_tag_type_statistics_to_statistics_result, args)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding after the view is destroyed, so later access through binding throws
        // rather than touching a stale view.
        _binding = null
    }
}
