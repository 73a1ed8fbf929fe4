/*
 * Lists per-season statistics for the current wardrobe and opens the statistics result screen when
 * a season row is tapped. onCreateView wires everything in a fixed order: the ViewModel and
 * adapter must both exist before setupObservers reads the one and submits to the other. The
 * injected WardrobeManager supplies the wardrobe ID both for the load and for the navigation
 * arguments. The view binding is usable only between onCreateView and onDestroyView.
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
import com.torlenor.wardrobe.data.model.SeasonStatistics
import com.torlenor.wardrobe.databinding.FragmentSeasonStatisticsBinding
import com.torlenor.wardrobe.localization.localizedSeasonMask
import com.torlenor.wardrobe.manager.WardrobeManager
import com.torlenor.wardrobe.ui.statistics.adapter.SeasonStatisticsAdapter
import com.torlenor.wardrobe.utils.ColorManager
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint(Fragment::class)
class SeasonStatisticsFragment : Hilt_SeasonStatisticsFragment() {
    
    private var _binding: FragmentSeasonStatisticsBinding? = null
    /**
     * Throws if read after onDestroyView has set the backing field to null, so use it only while
     * the view exists.
     */
    private val binding get() = _binding!!
    
    private lateinit var viewModel: SeasonStatisticsViewModel
    private lateinit var adapter: SeasonStatisticsAdapter
    
    /**
     * Hilt injects this field during onAttach, so it is ready when onCreateView asks for the
     * current wardrobe ID.
     */
    @Inject
    lateinit var wardrobeManager: WardrobeManager
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentSeasonStatisticsBinding.inflate(inflater, container, false)
        
        // Order matters here because setupObservers dereferences the lateinit viewModel and
        // adapter, which are assigned by setupViewModel and setupRecyclerView.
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
        binding.rvSeasonStatistics.applyStatisticsWindowInsets()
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
        // The ViewModel is scoped to this fragment, so it survives a rebuilt view. Even so, the
        // load below runs every time onCreateView runs, for example when returning from the result
        // screen.
        viewModel = ViewModelProvider(this)[SeasonStatisticsViewModel::class.java]
        viewModel.loadSeasonStatistics(wardrobeManager.getCurrentWardrobeID())
    }
    
    private fun setupRecyclerView() {
        // A tapped row's seasonValue is used as the season mask for the result screen.
        adapter = SeasonStatisticsAdapter { seasonStats ->
                    navigateToStatisticsResult(seasonStats.seasonValue)
        }
        
        binding.rvSeasonStatistics.apply {
            layoutManager = LinearLayoutManager(requireContext())
            // The qualifier is needed because inside apply a bare adapter would mean the
            // RecyclerView's own property.
            adapter = this@SeasonStatisticsFragment.adapter
        }
    }
    
    private fun setupObservers() {
        // Tied to viewLifecycleOwner, so updates stop at onDestroyView and the callback never
        // reaches a released binding. A new view is sent the last list again.
        viewModel.seasonStatistics.observe(viewLifecycleOwner) { statistics ->
            adapter.submitList(statistics)
        }
    }
    
    private fun navigateToStatisticsResult(seasonMask: Long) {
        // The same mask goes out twice, as the numeric filterId and as its decimal string
        // filterValue, with its localized label as filterName. For example, a mask of 3 gives
        // filterId 3L and filterValue "3".
        val bundle = bundleOf(
            "statisticsType" to "SEASON",
            "filterId" to seasonMask,
            "filterValue" to seasonMask.toString(),
            "filterName" to requireContext().localizedSeasonMask(seasonMask),
            "wardrobeId" to wardrobeManager.getCurrentWardrobeID()
        )
        findNavController().navigate(
            R.id.action_season_statistics_to_statistics_result,
            bundle
        )
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the fragment holds no destroyed views while it sits on the back
        // stack.
        _binding = null
    }
}
