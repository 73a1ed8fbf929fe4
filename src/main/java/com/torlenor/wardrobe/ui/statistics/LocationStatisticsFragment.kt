/*
 * Shows the current wardrobe's location statistics as a drill-down list, one level of the
 * hierarchy at a time. Tapping an entry that has children and is not a direct entry pushes it onto
 * titleStack, sets currentParentId and asks the view model for that level. Any other tap opens the
 * statistics result screen. The toolbar back button goes up one level, or leaves the screen at the
 * root. Results reach the list adapter through the view model's LiveData.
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
import com.torlenor.wardrobe.data.model.LocationStatistics
import com.torlenor.wardrobe.databinding.FragmentLocationStatisticsBinding
import com.torlenor.wardrobe.localization.localizedSystemName
import com.torlenor.wardrobe.manager.WardrobeManager
import com.torlenor.wardrobe.ui.statistics.adapter.LocationStatisticsAdapter
import com.torlenor.wardrobe.utils.ColorManager
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint(Fragment::class)
class LocationStatisticsFragment : Hilt_LocationStatisticsFragment() {

    private var _binding: FragmentLocationStatisticsBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that span throws
     * because _binding is null.
     */
    private val binding get() = _binding!!

    @Inject
    lateinit var wardrobeManager: WardrobeManager

    private lateinit var viewModel: LocationStatisticsViewModel
    private lateinit var adapter: LocationStatisticsAdapter
    /**
     * 0L stands for the root level. It must equal the id on top of titleStack, or be 0L when the
     * stack is empty.
     */
    private var currentParentId: Long = 0L
    /**
     * Holds one entry per level entered, innermost last, so its size is the current depth. As a
     * fragment field it outlives the view, so a recreated view resumes at the same level.
     */
    private val titleStack = mutableListOf<LocationLevel>()

    private data class LocationLevel(val id: Long, val title: String)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentLocationStatisticsBinding.inflate(inflater, container, false)

        // Order matters: setupRecyclerView creates the adapter and setupViewModel creates the view
        // model, and setupObservers uses both.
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
        binding.rvLocationStatistics.applyStatisticsWindowInsets()
    }

    private fun setupUI() {
        binding.root.setBackgroundColor(
            ColorManager.getBgColor(requireContext())
        )
    }

    private fun setupToolbar() {
        binding.toolbar.apply {
            setBackClickListener {
                if (currentParentId == 0L) {
                    // 根层级：返回上一页
                    findNavController().navigateUp()
                } else {
                    // 子层级：返回父级目录
                    titleStack.removeLastOrNull()
                    // Example: with stack [A(5), B(9)], a back tap drops B and makes A current,
                    // giving id 5 and A's title. A second tap empties the stack, giving id 0 and
                    // the default title. A third tap navigates up.
                    val parentLevel = titleStack.lastOrNull()
                    currentParentId = parentLevel?.id ?: 0L
                    val titleText = parentLevel?.title ?: getString(R.string.xml_location_statistics)

                    // 更新标题
                    setTitleText(titleText)

                    // 加载父级内容
                    viewModel.loadLocationStatistics(wardrobeManager.getCurrentWardrobeID(), currentParentId)
                }
            }
        }
    }

    private fun setupViewModel() {
        viewModel = ViewModelProvider(this)[LocationStatisticsViewModel::class.java]
        // The stack is empty on first creation, so the toolbar keeps its layout title. After the
        // view is recreated, this restores the title of the level being shown.
        titleStack.lastOrNull()?.let { binding.toolbar.setTitleText(it.title) }
        viewModel.loadLocationStatistics(wardrobeManager.getCurrentWardrobeID(), currentParentId) // 从当前层级开始
    }

    private fun setupRecyclerView() {
        adapter = LocationStatisticsAdapter { locationStatistics ->
            // 如果有子位置且不是直接录入，进入下一级
            if (locationStatistics.hasChildren && !locationStatistics.isDirectEntry) {
                // The id is updated before loading so that back navigation and later loads refer
                // to this level.
                currentParentId = locationStatistics.locationId

                // 更新标题栈
                titleStack.add(LocationLevel(locationStatistics.locationId, locationStatistics.locationName))
                binding.toolbar.setTitleText(locationStatistics.locationName)

                viewModel.loadLocationStatistics(wardrobeManager.getCurrentWardrobeID(), currentParentId)
            } else {
                // 否则导航到统计结果页面
                navigateToStatisticsResult(locationStatistics)
            }
        }

        binding.rvLocationStatistics.apply {
            layoutManager = LinearLayoutManager(requireContext())
            // The qualifier is needed because inside apply a plain adapter would mean the
            // RecyclerView's own property.
            adapter = this@LocationStatisticsFragment.adapter
        }
    }

    private fun setupObservers() {
        // Tied to the view lifecycle, so the observer is removed in onDestroyView and a recreated
        // view does not add a second one.
        viewModel.locationStatistics.observe(viewLifecycleOwner) { locations ->
            adapter.submitList(locations)
        }
    }

    private fun navigateToStatisticsResult(location: LocationStatistics) {
        val displayName = requireContext().localizedSystemName(location.systemKey, location.locationName)
        // Keys read by the result screen. filterValue joins all included location ids, for example
        // [3, 7, 12] becomes "3,7,12".
        val action = bundleOf(
            "statisticsType" to "LOCATION",
            "filterId" to location.locationId,
            "filterValue" to location.includedLocationIds.joinToString(","),
            "filterName" to displayName,
            "wardrobeId" to wardrobeManager.getCurrentWardrobeID()
        )

        findNavController().navigate(R.id.action_location_statistics_to_statistics_result, action)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view hierarchy while the fragment itself may stay on the back stack.
        _binding = null
    }
}
