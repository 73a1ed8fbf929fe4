/*
 * Shows a three-column grid of matches related to one item, loaded one of two ways. If the
 * arguments carry an explicit list of match ids, each id is looked up through the DAO on an IO
 * thread. If that list is empty, the view model's flows are observed for the item id instead. Both
 * paths end in updateUIState, which switches between the list, empty, error and progress views and
 * writes the count into the title. Home refresh events rerun whichever path is active, and tapping
 * a cell opens the match viewer with the whole id list.
 */
package com.torlenor.wardrobe.ui.relatedmatches

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.dao.MatchItemDao
import com.torlenor.wardrobe.data.model.MatchItemModel
import com.torlenor.wardrobe.databinding.FragmentRelatedMatchesBinding
import com.torlenor.wardrobe.manager.RefreshEventManager
import com.torlenor.wardrobe.ui.common.decoration.GridSpacingItemDecoration
import com.torlenor.wardrobe.ui.relatedmatches.adapter.MatchGridAdapter
import com.torlenor.wardrobe.utils.ColorManager
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 关联搭配明细页
 *
 * 以 3 列 Grid 展示当前单品全部关联搭配，并进入独立 Viewer 逐套浏览。
 */
@AndroidEntryPoint(Fragment::class)
class RelatedMatchesFragment : Hilt_RelatedMatchesFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView, so binding throws outside that window; the
     * async load checks this field before touching views.
     */
    private var _binding: FragmentRelatedMatchesBinding? = null
    private val binding get() = _binding!!

    private val viewModel: RelatedMatchesViewModel by viewModels()

    @Inject
    lateinit var matchItemDao: MatchItemDao

    @Inject
    lateinit var refreshEventManager: RefreshEventManager

    private lateinit var adapter: MatchGridAdapter

    /**
     * A value of 0 means no usable item, and loadData then shows an error instead of loading.
     */
    private var itemId: Long = 0L
    /**
     * When empty, the fragment runs in view-model mode; when not empty, it runs in direct DAO
     * mode.
     */
    private var relatedMatchIds: List<Long> = emptyList()

    companion object {
        private const val TAG = "RelatedMatchesFragment"
        private const val GRID_SPAN_COUNT = 3
        private const val GRID_SPACING = 8
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getLong returns 0 when the key is absent, which loadData treats as an invalid item.
        itemId = arguments?.getLong("itemId") ?: 0L
        // Only positive ids are kept, duplicates are removed and first-seen order is kept, so [3,
        // 0, 3, 5] becomes [3, 5]; a missing or non-list argument gives an empty list.
        @Suppress("UNCHECKED_CAST")
        relatedMatchIds = (arguments?.getSerializable("matchIds") as? ArrayList<Long>)
            ?.filter { it > 0L }
            ?.distinct()
            .orEmpty()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = FragmentRelatedMatchesBinding.inflate(inflater, container, false)
        // The adapter must exist before setupObservers runs, because the collectors call
        // submitList on it.
        setupUI()
        setupToolbar()
        setupRecyclerView()
        setupObservers()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadData()
        // Retry follows the same mode choice as the first load.
        binding.btnRetry.setOnClickListener {
            if (relatedMatchIds.isNotEmpty()) {
                loadData()
            } else {
                viewModel.retry()
            }
        }
    }

    private fun setupUI() {
        val ctx = requireContext()
        binding.root.setBackgroundColor(ColorManager.getBgColor(ctx))
    }

    private fun setupToolbar() {
        binding.toolbar.configureAsSecondaryPage(getString(R.string.ui_related_matches))
        binding.toolbar.setBackClickListener { findNavController().navigateUp() }
    }

    private fun setupRecyclerView() {
        adapter = MatchGridAdapter(
            onMatchClick = ::navigateToMatchDetail
        )
        binding.rvMatches.layoutManager = GridLayoutManager(requireContext(), GRID_SPAN_COUNT)
        binding.rvMatches.adapter = adapter
        binding.rvMatches.addItemDecoration(
            GridSpacingItemDecoration(
                GRID_SPAN_COUNT,
                (GRID_SPACING * binding.rvMatches.resources.displayMetrics.density).toInt(),
                false
            )
        )
    }

    private fun setupObservers() {
        // Collectors run only in view-model mode, so in id-list mode the view model's state cannot
        // overwrite the DAO result.
        if (relatedMatchIds.isEmpty()) {
            viewLifecycleOwner.lifecycleScope.launch {
                // Collection stops when the view drops below STARTED and restarts on return, which
                // re-applies the latest state.
                viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                    launch {
                        viewModel.relatedMatches.collectLatest { matches ->
                            adapter.submitList(matches.toList())
                            updateUIState(matches)
                        }
                    }

                    launch {
                        viewModel.isLoading.collectLatest { loading ->
                            binding.progressBar.visibility =
                                if (loading) View.VISIBLE else View.GONE
                        }
                    }

                    launch {
                        // An empty message hides the error layout.
                        viewModel.errorMessage.collectLatest { error ->
                            if (error.isNotEmpty()) {
                                binding.tvErrorMessage.text = error
                                binding.layoutError.visibility = View.VISIBLE
                            } else {
                                binding.layoutError.visibility = View.GONE
                            }
                        }
                    }
                }
            }
        }

        // Other trigger sources are ignored, and observation ends with the view lifecycle.
        refreshEventManager.homeRefreshEvent.observe(viewLifecycleOwner) { event ->
            when (event.triggerSource) {
                "data_change",
                "wardrobe_switch",
                "app_initialization" -> {
                    if (relatedMatchIds.isNotEmpty()) {
                        loadData()
                    } else {
                        viewModel.retry()
                    }
                }
            }
        }
    }

    private fun loadData() {
        // Chooses the source: the explicit ids first, then the item id, and otherwise an error for
        // a missing item.
        if (relatedMatchIds.isNotEmpty()) {
            loadMatchesByIds()
        } else if (itemId > 0) {
            viewModel.loadRelatedMatches(itemId)
        } else {
            binding.tvErrorMessage.setText(R.string.remaining_invalid_item_id)
            binding.layoutError.visibility = View.VISIBLE
        }
    }

    private fun loadMatchesByIds() {
        // Resets every view to the loading state before the query starts.
        binding.progressBar.visibility = View.VISIBLE
        binding.rvMatches.visibility = View.GONE
        binding.layoutEmpty.visibility = View.GONE
        binding.layoutError.visibility = View.GONE
        binding.toolbar.setTitle(getString(R.string.ui_related_matches))

        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val matches = withContext(Dispatchers.IO) {
                    // Makes one lookup per id; ids with no stored match are dropped, and the rest
                    // keep the argument order.
                    relatedMatchIds.mapNotNull { id -> matchItemDao.getById(id) }
                }
                // The fragment may have been detached, or its view destroyed, while the IO work
                // ran.
                if (!isAdded || _binding == null) return@launch
                adapter.submitList(matches.toList())
                updateUIState(matches)
            } catch (e: Exception) {
                if (!isAdded || _binding == null) return@launch
                binding.progressBar.visibility = View.GONE
                binding.rvMatches.visibility = View.GONE
                binding.layoutEmpty.visibility = View.GONE
                binding.layoutError.visibility = View.VISIBLE
                binding.tvErrorMessage.setText(R.string.remaining_related_matches_load_failed)
                binding.toolbar.setTitle(getString(R.string.ui_related_matches))
            }
        }
    }

    private fun updateUIState(matches: List<MatchItemModel>) {
        val isEmpty = matches.isEmpty()
        binding.rvMatches.visibility = if (isEmpty) View.GONE else View.VISIBLE
        binding.layoutEmpty.visibility = if (isEmpty) View.VISIBLE else View.GONE
        binding.layoutError.visibility = View.GONE
        binding.progressBar.visibility = View.GONE
        if (isEmpty) {
            binding.tvEmptyMessage.setText(R.string.remaining_no_related_matches)
        }
        val count = matches.size
        // The title always shows the count, including 0 when the list is empty.
        binding.toolbar.setTitle(getString(R.string.remaining_related_matches_count, count))
    }

    private fun navigateToMatchDetail(match: MatchItemModel) {
        val args = Bundle().apply {
            // In view-model mode the viewer receives the ids of the grid as currently displayed,
            // in the same order.
            val currentMatchIds = relatedMatchIds.ifEmpty { adapter.currentList.map { it.ID } }
            putSerializable("matchIds", ArrayList(currentMatchIds))
            putLong("currentMatchId", match.ID)
        }
        findNavController().navigate(R.id.action_related_matches_to_match_detail, args)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
