/*
 * Shows inspirations as a grid: all of them when the collection id is -1, uncategorized ones when
 * it is 0, or one collection when it is positive. onCreate reads the arguments, and onViewCreated
 * wires the toolbar, grid, buttons and observers before asking the view model to load. The view
 * model's LiveData drives the adapter and the empty state. The editMode flag is shared state that
 * the toolbar, bottom bars, FAB and grid transitions all read. The sort dialog reports back
 * through child fragment results, and adding a photo saves the image first, then navigates with
 * its saved name.
 */
package com.torlenor.wardrobe.ui.inspiration

import android.app.AlertDialog
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.InspirationModel
import com.torlenor.wardrobe.data.prefs.PreferenceManager
import com.torlenor.wardrobe.databinding.FragmentInspirationOverviewBinding
import com.torlenor.wardrobe.manager.RefreshEventManager
import com.torlenor.wardrobe.ui.common.actionsheet.ActionSheetOption
import com.torlenor.wardrobe.ui.common.actionsheet.ActionSheetUtils
import com.torlenor.wardrobe.ui.common.widgets.NavigationBarStyle
import com.torlenor.wardrobe.ui.inspiration.adapter.InspirationOverviewAdapter
import com.torlenor.wardrobe.ui.itemoverview.ItemOverviewGridDensity
import com.torlenor.wardrobe.ui.itemoverview.ItemOverviewGridTransitionController
import com.torlenor.wardrobe.ui.itemoverview.ItemOverviewToolbarMenuPopup
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.ImagePickerHelper
import com.torlenor.wardrobe.utils.ImageStorageUtils
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.launch

@AndroidEntryPoint(Fragment::class)
class InspirationOverviewFragment : Hilt_InspirationOverviewFragment() {

    /**
     * Set only between onCreateView and onDestroyView; binding throws IllegalStateException
     * outside that window, so late callbacks read _binding instead.
     */
    private var _binding: FragmentInspirationOverviewBinding? = null
    private val binding get() = checkNotNull(_binding)

    private val viewModel: InspirationOverviewViewModel by viewModels()
    private lateinit var adapter: InspirationOverviewAdapter
    private lateinit var gridLayoutManager: GridLayoutManager
    /**
     * Kept so a previous popup can be dismissed before a new one opens, and again when the view is
     * destroyed.
     */
    private var toolbarMenuPopup: ItemOverviewToolbarMenuPopup? = null
    /**
     * Placeholder until setupRecyclerView reads the stored column count.
     */
    private var currentGridDensity: ItemOverviewGridDensity = ItemOverviewGridDensity.STANDARD
    private lateinit var gridTransitionController: ItemOverviewGridTransitionController

    @Inject
    lateinit var preferenceManager: PreferenceManager

    @Inject
    lateinit var refreshEventManager: RefreshEventManager

    /**
     * -1 means all inspirations, 0 uncategorized and a positive value one collection; a missing
     * argument falls back to -1.
     */
    private var collectionId: Long = -1L
    private var collectionName: String? = null
    /**
     * Selection mode; it toggles the sort bar, multi-action bar, FAB, toolbar buttons and adapter
     * selection together.
     */
    private var editMode = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getLong returns -1 when the key is absent, and the elvis covers a null arguments bundle.
        collectionId = arguments?.getLong(ARG_COLLECTION_ID, -1L) ?: -1L
        collectionName = arguments?.getString(ARG_COLLECTION_NAME)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentInspirationOverviewBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupRecyclerView must run before the listeners and observers because they use the
        // lateinit adapter. load comes last, so its results reach observers that are already
        // attached.
        setupUI()
        setupToolbar()
        setupRecyclerView()
        setupClickListeners()
        setupObservers()
        viewModel.load(collectionId)
    }

    private fun setupUI() {
        binding.root.setBackgroundColor(ColorManager.getBgColor(requireContext()))
        binding.ivSortIcon.clearColorFilter()
    }

    private fun setupToolbar() {
        binding.toolbar.apply {
            setNavigationStyle(NavigationBarStyle.SECONDARY)
            // For example, id 5 with name "Summer" shows "Summer", while id 5 with a blank name
            // shows the generic collection title.
            setTitleText(
                when (collectionId) {
                    -1L -> getString(R.string.remaining_all_inspirations)
                    0L -> getString(R.string.remaining_uncategorized)
                    else -> collectionName?.takeUnless { it.isNullOrBlank() }
                        ?: getString(R.string.remaining_inspiration_collection)
                }
            )
            // In selection mode, back only leaves selection and stays on this screen.
            setBackClickListener {
                if (editMode) {
                    toggleEditMode()
                } else {
                    findNavController().popBackStack()
                }
            }
        }
        renderToolbarState()
    }

    private fun setupRecyclerView() {
        currentGridDensity = ItemOverviewGridDensity.fromColumnCount(
            preferenceManager.inspirationOverviewGridColumnCount
        )
        adapter = InspirationOverviewAdapter { inspiration ->
            openDetail(inspiration)
        }
        adapter.updateGridDensity(currentGridDensity)
        gridLayoutManager = GridLayoutManager(requireContext(), currentGridDensity.columnCount)
        binding.rvInspirations.layoutManager = gridLayoutManager
        binding.rvInspirations.adapter = adapter
        // The controller gets lambdas rather than values, so every switch reads the current
        // density and edit state. Position is kept only outside edit mode and with a non-empty
        // list.
        gridTransitionController = ItemOverviewGridTransitionController(
            recyclerView = binding.rvInspirations,
            currentDensity = { currentGridDensity },
            canPreservePosition = { !editMode && adapter.itemCount > 0 },
            findCurrentAnchorPosition = adapter::findPositionByItemId,
            onApplyDensity = ::installGridDensity
        )
    }

    /**
     * Applies a density chosen through the controller and stores its column count, so the next
     * setupRecyclerView restores it.
     */
    private fun installGridDensity(
        density: ItemOverviewGridDensity,
        anchorPosition: Int,
        anchorOffset: Int
    ) {
        currentGridDensity = density
        preferenceManager.inspirationOverviewGridColumnCount = density.columnCount
        adapter.updateGridDensity(density)
        // The span count changes only when it differs, and the span index cache is cleared so
        // cached spans are recomputed for the new column count.
        if (gridLayoutManager.spanCount != density.columnCount) {
            gridLayoutManager.spanCount = density.columnCount
            gridLayoutManager.spanSizeLookup.invalidateSpanIndexCache()
        }
        // The anchor is used only if it still exists; for example, anchor 12 with 10 items is
        // skipped rather than scrolling out of range.
        if (
            anchorPosition != RecyclerView.NO_POSITION &&
            anchorPosition < adapter.itemCount
        ) {
            gridLayoutManager.scrollToPositionWithOffset(anchorPosition, anchorOffset)
        }
        binding.rvInspirations.requestLayout()
    }

    private fun setupClickListeners() {
        binding.btnSort.setOnClickListener { showSortDialog() }
        binding.btnSelectAll.setOnClickListener {
            adapter.toggleSelectAll()
            updateSelectAllText()
        }
        binding.btnMove.setOnClickListener { moveSelected() }
        binding.btnDelete.setOnClickListener { deleteSelected() }
        binding.fabAdd.setOnClickListener { showAddDialog() }
    }

    private fun setupObservers() {
        // The empty layout and the list swap visibility, and the select-all label is refreshed
        // because a new list can change whether everything is selected.
        viewModel.items.observe(viewLifecycleOwner) { items ->
            adapter.submitItems(items)
            binding.layoutEmpty.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
            binding.rvInspirations.visibility = if (items.isEmpty()) View.GONE else View.VISIBLE
            updateSelectAllText()
        }
        viewModel.sortIndex.observe(viewLifecycleOwner) { index ->
            binding.tvSortText.text = InspirationSortDialog.sortLabel(requireContext(), index)
        }
        // These keys must match what InspirationSortDialog sends; a missing sort_index falls back
        // to 0.
        childFragmentManager.setFragmentResultListener(
            "inspiration_sort_selected",
            viewLifecycleOwner
        ) { _, result ->
            viewModel.setSortIndex(result.getInt("sort_index", 0))
        }
        // Restores the FAB that showSortDialog hid, unless selection mode is on; it does nothing
        // if the view is already gone.
        childFragmentManager.setFragmentResultListener(
            "inspiration_sort_dismissed",
            viewLifecycleOwner
        ) { _, _ ->
            val fabAdd = _binding?.fabAdd ?: return@setFragmentResultListener
            fabAdd.visibility = if (editMode) View.GONE else View.VISIBLE
        }
        // A home refresh event makes this list reload as well.
        refreshEventManager.homeRefreshEvent.observe(viewLifecycleOwner) {
            viewModel.refresh()
        }
    }

    private fun toggleEditMode() {
        editMode = !editMode
        adapter.setSelectionMode(editMode)
        renderToolbarState()
        binding.layoutSortBar.visibility = if (editMode) View.GONE else View.VISIBLE
        binding.layoutMultiActionBar.visibility = if (editMode) View.VISIBLE else View.GONE
        binding.fabAdd.visibility = if (editMode) View.GONE else View.VISIBLE
        updateSelectAllText()
    }

    private fun enterEditMode() {
        // Selection mode is refused on an empty list, with the same hint that the move and delete
        // actions show.
        if (adapter.itemCount == 0) {
            Toast.makeText(requireContext(), R.string.remaining_select_inspiration_first, Toast.LENGTH_SHORT).show()
            return
        }
        toggleEditMode()
    }

    /**
     * Edit mode shows a Done text button; otherwise the more icon opens the menu. The return
     * inside apply leaves the whole method, so the second branch runs only outside edit mode.
     */
    private fun renderToolbarState() {
        binding.toolbar.apply {
            if (editMode) {
                hideRightButton1()
                setRightButtonText(getString(R.string.remaining_done))
                setRightTextClickListener { toggleEditMode() }
                return
            }

            hideRightTextButton()
            setRightButton1Icon(R.drawable.ic_more_circle)
            setRightButton1ClickListener { showToolbarMenu() }
        }
    }

    private fun showToolbarMenu() {
        // Only one popup is open at a time.
        toolbarMenuPopup?.dismiss()
        // Density choices go to the transition controller, and the edit entry goes to
        // enterEditMode, which checks for an empty list.
        toolbarMenuPopup = ItemOverviewToolbarMenuPopup.show(
            binding.toolbar.getRightButton1View(),
            currentGridDensity,
            gridTransitionController::switchTo,
            ::enterEditMode,
            null
        )
    }

    private fun updateSelectAllText() {
        binding.btnSelectAll.setText(
            if (adapter.isAllSelected()) R.string.remaining_deselect_all else R.string.remaining_select_all
        )
    }

    private fun showSortDialog() {
        // Hidden while the dialog is open; the dismissed result listener shows it again.
        binding.fabAdd.visibility = View.GONE
        // Defaults to sort index 0 if the view model has not emitted one yet.
        InspirationSortDialog.newInstance(viewModel.sortIndex.value ?: 0)
            .show(childFragmentManager, "InspirationSortDialog")
    }

    private fun moveSelected() {
        val selected = adapter.selectedIds()
        if (selected.isEmpty()) {
            Toast.makeText(requireContext(), R.string.remaining_select_inspiration_first, Toast.LENGTH_SHORT).show()
            return
        }
        // The snapshot is taken when the dialog opens, so label positions stay aligned with
        // collections even if the LiveData changes. Index 0 is Uncategorized, so choice 2 maps to
        // collections[1].
        val collections = viewModel.collections.value.orEmpty()
        val labels = mutableListOf(getString(R.string.remaining_uncategorized)).apply {
            addAll(collections.map { it.name?.takeIf { name -> name.isNotBlank() } ?: getString(R.string.remaining_unnamed_inspiration_collection) })
        }.toTypedArray()
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.remaining_move_to)
            .setItems(labels) { _, which ->
                val targetId = if (which == 0) 0L else collections[which - 1].ID
                // Exits selection mode only when the move succeeded.
                viewModel.moveInspirations(selected, targetId) { success ->
                    Toast.makeText(requireContext(), if (success) R.string.remaining_move_succeeded else R.string.remaining_move_failed, Toast.LENGTH_SHORT).show()
                    if (success && editMode) toggleEditMode()
                }
            }
            .show()
    }

    private fun deleteSelected() {
        val selected = adapter.selectedIds()
        if (selected.isEmpty()) {
            Toast.makeText(requireContext(), R.string.remaining_select_inspiration_first, Toast.LENGTH_SHORT).show()
            return
        }
        // Image names are gathered from the current list before deletion, because the rows are
        // gone afterwards. For example, imgName "a" and remarkImgs "a, b" give [a, b]; distinct
        // avoids deleting a file twice.
        val selectedItems = viewModel.items.value.orEmpty().filter { it.ID in selected }
        val imageNames = selectedItems
            .flatMap { inspiration ->
                buildList {
                    inspiration.imgName?.takeIf { it.isNotBlank() }?.let(::add)
                    parseStringList(inspiration.remarkImgs).forEach(::add)
                }
            }
            .distinct()
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.remaining_delete_inspiration)
            .setMessage(getString(R.string.remaining_delete_inspirations_message, selected.size))
            .setPositiveButton(R.string.remaining_delete) { _, _ ->
                viewModel.deleteInspirations(selected) { success ->
                    Toast.makeText(
                        requireContext(),
                        if (success) R.string.remaining_delete_succeeded else R.string.ui_delete_failed,
                        Toast.LENGTH_SHORT
                    ).show()
                    if (success) {
                        // Files are removed only after the records were deleted successfully, so a
                        // failed delete leaves every image in place.
                        lifecycleScope.launch {
                            imageNames.forEach { imageName ->
                                ImageStorageUtils.deleteImageWithName(requireContext(), imageName)
                            }
                        }
                    }
                    if (success && editMode) {
                        toggleEditMode()
                    }
                }
            }
            .setNegativeButton(R.string.remaining_cancel, null)
            .show()
    }

    /**
     * Opens the detail for an existing inspiration by id; new drafts instead pass collectionId and
     * image names.
     */
    private fun openDetail(inspiration: InspirationModel) {
        navigateIfCurrent(
            R.id.action_inspiration_overview_to_inspiration_detail,
            bundleOf("inspirationId" to inspiration.ID)
        )
    }

    private fun showAddDialog() {
        // "All" (-1) and "uncategorized" (0) both add into the uncategorized bucket
        val targetCollectionId = collectionId.takeIf { it > 0 } ?: 0L
        // Both options pass the resolved target so new inspirations land in the bucket this screen
        // shows, or uncategorized for the all view.
        ActionSheetUtils.showCustomActionSheet(
            context = requireContext(),
            title = getString(R.string.remaining_add_inspiration),
            options = listOf(
                ActionSheetOption(R.drawable.ic_image, getString(R.string.remaining_import_from_photos)) {
                    pickSingleImage(targetCollectionId)
                },
                ActionSheetOption(R.drawable.ic_collections, getString(R.string.remaining_import_multiple_from_photos)) {
                    pickMultipleImages(targetCollectionId)
                }
            )
        )
    }

    private fun pickSingleImage(targetCollectionId: Long) {
        // A null uri means the picker returned nothing, so nothing happens.
        ImagePickerHelper.launchSingleImagePickerNew(this) { uri ->
            if (uri == null) return@launchSingleImagePickerNew
            lifecycleScope.launch {
                // The image is copied into app storage first, and the detail screen gets the saved
                // name rather than the picker uri; a null or blank name shows a toast.
                val imageName = ImageStorageUtils.saveInspirationImageFromUri(requireContext(), uri)
                if (!imageName.isNullOrBlank()) {
                    navigateIfCurrent(
                        R.id.action_inspiration_overview_to_inspiration_detail,
                        bundleOf(
                            "collectionId" to targetCollectionId,
                            "draftImageName" to imageName
                        )
                    )
                } else {
                    Toast.makeText(
                        requireContext(),
                        R.string.remaining_image_save_failed,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    private fun pickMultipleImages(targetCollectionId: Long) {
        ImagePickerHelper.launchMultipleImagePickerNew(this, maxCount = 999) { sources ->
            if (sources.isEmpty()) return@launchMultipleImagePickerNew
            lifecycleScope.launch {
                // One timestamp is shared by the whole batch, and the index makes each file name
                // distinct within it.
                val batchId = System.currentTimeMillis()
                // Failed saves are dropped, but indexes keep their original positions. With three
                // sources and the second failing, two names remain, built from indexes 0 and 2.
                val savedImageNames = sources.mapIndexedNotNull { index, source ->
                    ImageStorageUtils.saveInspirationImageFromUri(
                        context = requireContext(),
                        uri = source.toImageUri(),
                        fileName = ImageStorageUtils.buildIndexedImageFileName(
                            context = requireContext(),
                            source = source,
                            baseTimestamp = batchId,
                            index = index
                        )
                    )
                }
                if (savedImageNames.isEmpty()) {
                    Toast.makeText(
                        requireContext(),
                        R.string.remaining_image_save_failed,
                        Toast.LENGTH_SHORT
                    ).show()
                    return@launch
                }
                // Continues with whatever saved; only a batch where everything failed stops with a
                // toast.
                navigateIfCurrent(
                    R.id.action_inspiration_overview_to_inspiration_container,
                    bundleOf(
                        "collectionId" to targetCollectionId,
                        "draftImageNames" to savedImageNames.joinToString(",")
                    )
                )
            }
        }
    }

    /**
     * Picker and coroutine callbacks can finish after the user has left this screen. Navigation
     * throws when an action is not reachable from the current destination, so it navigates only
     * from the overview.
     */
    private fun navigateIfCurrent(actionId: Int, args: Bundle? = null) {
        val navController = findNavController()
        if (
            navController.currentDestination?.id == R.id.navigation_inspiration_overview
        ) {
            navController.navigate(actionId, args)
        }
    }

    // Picker sources are either URI strings or plain file paths
    private fun String.toImageUri(): Uri {
        return if (contains("://")) {
            Uri.parse(this)
        } else {
            Uri.fromFile(File(this))
        }
    }

    /**
     * Turns a comma-separated field into names. For example, " a, ,b,a" gives [a, b], and null
     * gives an empty list.
     */
    private fun parseStringList(value: String?): List<String> {
        return value
            ?.split(",")
            ?.map { it.trim() }
            ?.filter { it.isNotEmpty() }
            ?.distinct()
            ?: emptyList()
    }

    override fun onDestroyView() {
        // The popup is anchored to a toolbar view that is about to go away, so it is closed here.
        toolbarMenuPopup?.dismiss()
        toolbarMenuPopup = null
        // Guarded because the lateinit controller is set only once setupRecyclerView has run.
        if (::gridTransitionController.isInitialized) {
            gridTransitionController.detach()
        }
        super.onDestroyView()
        // Cleared after super so views are released; binding throws from here until the next
        // onCreateView.
        _binding = null
    }

    companion object {
        /**
         * Must match the argument names the navigation bundles use.
         */
        private const val ARG_COLLECTION_ID = "collectionId"
        private const val ARG_COLLECTION_NAME = "collectionName"
    }
}
