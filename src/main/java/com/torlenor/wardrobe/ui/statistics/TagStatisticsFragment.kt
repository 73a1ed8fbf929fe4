/*
 * Shows the tags of one tag type in the current wardrobe as a list of statistics, and opens a
 * result screen for the tag the user taps. onCreateView reads the tag type arguments, then wires
 * the background, toolbar, list, ViewModel and observer in that order. The ViewModel is asked to
 * load data for the current wardrobe and tag type, and its LiveData list is passed to the adapter.
 * A tapped row's tag id and display name are bundled with the tag type and wardrobe id for
 * navigation.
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
import com.torlenor.wardrobe.databinding.FragmentTagStatisticsBinding
import com.torlenor.wardrobe.localization.localizedSystemName
import com.torlenor.wardrobe.manager.WardrobeManager
import com.torlenor.wardrobe.ui.statistics.adapter.TagStatisticsAdapter
import com.torlenor.wardrobe.utils.ColorManager
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * 标签统计页面
 * 显示指定标签类型下的所有标签统计信息
 */
@AndroidEntryPoint(Fragment::class)
class TagStatisticsFragment : Hilt_TagStatisticsFragment() {
    
    @Inject
    lateinit var wardrobeManager: WardrobeManager
    
    private var _binding: FragmentTagStatisticsBinding? = null
    /**
     * Throws if used before onCreateView sets the binding or after onDestroyView clears it.
     */
    private val binding get() = _binding!!
    
    private lateinit var viewModel: TagStatisticsViewModel
    private lateinit var adapter: TagStatisticsAdapter
    
    /**
     * Stays -1 when no "tagTypeId" argument was passed, and is then sent as-is to the load call
     * and the navigation bundle.
     */
    private var tagTypeId: Long = -1L
    private var tagTypeName: String = ""
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentTagStatisticsBinding.inflate(inflater, container, false)
        
        // 获取传入的参数
        arguments?.let { bundle ->
            tagTypeId = bundle.getLong("tagTypeId", -1L)
            // Read here but not used anywhere else in this class.
            tagTypeName = bundle.getString("tagTypeName", "")
        }
        
        // Order matters: the adapter must exist before setupObservers submits lists to it, and the
        // ViewModel must exist before it is observed. The arguments must be read before
        // setupViewModel so the load uses the right tag type.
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
        binding.rvTagStatistics.applyStatisticsWindowInsets()
    }
    
    private fun setupUI() {
        binding.root.setBackgroundColor(ColorManager.getBgColor(requireContext()))
    }
    
    private fun setupToolbar() {
        binding.toolbar.setBackClickListener { findNavController().navigateUp() }
    }
    
    private fun setupViewModel() {
        viewModel = ViewModelProvider(this)[TagStatisticsViewModel::class.java]
        
        // 加载标签统计数据，显示当前衣橱的统计
        val currentWardrobeId = wardrobeManager.getCurrentWardrobeID()
        // Runs on every onCreateView, so each recreation of the view starts a new load.
        viewModel.loadTagStatistics(currentWardrobeId, tagTypeId)
    }
    
    private fun setupRecyclerView() {
        // A tap on a row passes that tag's id and its localized name (systemKey, falling back to
        // tagName) to navigation.
        adapter = TagStatisticsAdapter { tagStatistics ->
            navigateToStatisticsResult(tagStatistics.tagId, localizedSystemName(requireContext(), tagStatistics.systemKey, tagStatistics.tagName))
        }
        binding.rvTagStatistics.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = this@TagStatisticsFragment.adapter
        }
    }
    
    private fun setupObservers() {
        // Tied to viewLifecycleOwner so the observer stops when the view is destroyed and never
        // touches the cleared binding.
        viewModel.tagStatistics.observe(viewLifecycleOwner) { tagStatistics ->
            adapter.submitList(tagStatistics)
        }
    }
    
    private fun navigateToStatisticsResult(tagId: Long, tagName: String) {
        // filterValue and filterName both hold the display name. The wardrobe id is read again
        // here, so it reflects the current wardrobe at tap time.
        val bundle = bundleOf(
            "statisticsType" to "TAG",
            "filterId" to tagId,
            "tagTypeId" to tagTypeId,
            "filterValue" to tagName,
            "filterName" to tagName,
            "wardrobeId" to wardrobeManager.getCurrentWardrobeID()
        )
        findNavController().navigate(R.id.action_tag_statistics_to_statistics_result, bundle)
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view binding so the destroyed view hierarchy is not kept alive by the
        // fragment.
        _binding = null
    }
}
