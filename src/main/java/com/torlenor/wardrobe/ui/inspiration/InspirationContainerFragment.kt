/*
 * Shows a set of inspiration drafts, one detail page each, in a ViewPager2, and saves them all
 * together from the toolbar. onCreate builds the drafts list from the fragment arguments. The
 * pager adapter, the title and saveAll all read that list, and the pages write their edits back
 * through updateDraft. Each page fragment the adapter creates is recorded in pageFragments, so
 * saveAll can ask the live pages to sync before it checks that every draft has an image. The view
 * model does the saving, and the observer either navigates back on success or re-enables saving on
 * error.
 */
package com.torlenor.wardrobe.ui.inspiration

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.InspirationModel
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.databinding.FragmentInspirationContainerBinding
import com.torlenor.wardrobe.manager.RefreshEventManager
import com.torlenor.wardrobe.ui.common.widgets.NavigationBarStyle
import com.torlenor.wardrobe.utils.ColorManager
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint(Fragment::class)
class InspirationContainerFragment : Hilt_InspirationContainerFragment() {
    private val viewModel: InspirationContainerViewModel by viewModels()
    @Inject lateinit var refreshEventManager: RefreshEventManager

    private var _binding: FragmentInspirationContainerBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws a
     * NullPointerException.
     */
    private val binding get() = _binding!!

    /**
     * Keyed by pager position. Entries are added in createFragment and removed only through
     * detachDraftFragment, and the linked map keeps creation order when saveAll syncs the pages.
     */
    internal val pageFragments = linkedMapOf<Int, InspirationDetailFragment>()
    internal val drafts = mutableListOf<InspirationModel>()
    private var collectionId: Long = 0L
    private var currentIndex: Int = 0
    /**
     * Blocks repeated saves while one is running. It is set just before saveDrafts and reset only
     * on error, because success leaves the screen.
     */
    private var isSaving = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing or negative id becomes 0.
        collectionId = arguments?.getLong(ARG_COLLECTION_ID, 0L)?.coerceAtLeast(0L) ?: 0L
        // Image names arrive as one comma-separated argument
        val imageNames = arguments?.getString(ARG_DRAFT_IMAGE_NAMES).orEmpty()
            .split(",")
            .map(String::trim)
            .filter(String::isNotEmpty)
        // For the argument "a.jpg, ,b.jpg", trimming and filtering leave two names, so two drafts
        // are created, each with this collectionId.
        drafts.clear()
        drafts += imageNames.map { InspirationModel(imgName = it, collectionID = collectionId) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentInspirationContainerBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupUI()
        setupToolbar()
        setupViewPager()
        setupObservers()
        updateTitle()
    }

    private fun setupUI() {
        binding.root.setBackgroundColor(ColorManager.getBgColor(requireContext()))
    }

    private fun setupToolbar() {
        binding.toolbar.apply {
            setNavigationStyle(NavigationBarStyle.SECONDARY)
            setBackClickListener { findNavController().popBackStack() }
            setRightButtonText(getString(R.string.remaining_save))
            setRightTextClickListener { saveAll() }
        }
    }

    private fun setupViewPager() {
        binding.viewPager.adapter = object : FragmentStateAdapter(this) {
            // The page count follows drafts, which the shown code fills only in onCreate.
            override fun getItemCount(): Int = drafts.size

            override fun createFragment(position: Int): Fragment {
                // The also call records the new page so that saveAll can reach it later.
                return InspirationDetailFragment.newEmbeddedDraft(
                    position,
                    drafts[position].imgName.orEmpty(),
                    drafts[position].collectionID
                ).also { pageFragments[position] = it }
            }
        }
        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                currentIndex = position
                updateTitle()
            }
        })
    }

    private fun setupObservers() {
        viewModel.saveResult.observe(viewLifecycleOwner) { result ->
            when (result) {
                is DataResult.Success -> {
                    // The result is cleared before acting on it, so each save outcome is handled
                    // once.
                    viewModel.clearSaveResult()
                    refreshEventManager.onDataChanged("inspiration_container", "灵感已保存")
                    Toast.makeText(requireContext(), R.string.remaining_save_succeeded, Toast.LENGTH_SHORT).show()
                    findNavController().popBackStack()
                }

                is DataResult.Error -> {
                    viewModel.clearSaveResult()
                    isSaving = false
                    Toast.makeText(requireContext(), R.string.remaining_save_failed, Toast.LENGTH_SHORT).show()
                }

                else -> Unit
            }
        }
    }

    fun updateDraft(index: Int, model: InspirationModel) {
        // An index outside the list is ignored without error.
        if (index in drafts.indices) {
            drafts[index] = model
        }
    }

    fun detachDraftFragment(index: Int, fragment: InspirationDetailFragment) {
        // The identity check keeps a stale page that detaches late from removing a newer fragment
        // already registered at the same position.
        if (pageFragments[index] === fragment) {
            pageFragments.remove(index)
        }
    }

    private fun saveAll() {
        if (isSaving) return
        // Pull pending edits from the live pages before validating
        pageFragments.values.forEach { it.syncDraftIfActive() }
        // For drafts with image names [a, blank, c], this gives 1: the pager scrolls to the second
        // page, a toast is shown, and nothing is saved.
        val firstMissingIndex = drafts.indexOfFirst { it.imgName.isNullOrBlank() }
        if (firstMissingIndex >= 0) {
            binding.viewPager.setCurrentItem(firstMissingIndex, true)
            Toast.makeText(requireContext(), R.string.remaining_select_inspiration_cover, Toast.LENGTH_SHORT).show()
            return
        }
        isSaving = true
        viewModel.saveDrafts(drafts)
    }

    private fun updateTitle() {
        // A single draft gets the plain title. With three drafts on the second page, the progress
        // title gets the arguments 2 and 3.
        val title = if (drafts.size <= 1) {
            getString(R.string.remaining_add_inspiration)
        } else {
            getString(R.string.remaining_add_inspiration_progress, currentIndex + 1, drafts.size)
        }
        binding.toolbar.setTitleText(title)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment can outlive its view, so the binding is dropped here to avoid holding the
        // destroyed view hierarchy.
        _binding = null
    }

    companion object {
        private const val ARG_COLLECTION_ID = "collectionId"
        private const val ARG_DRAFT_IMAGE_NAMES = "draftImageNames"
    }
}
