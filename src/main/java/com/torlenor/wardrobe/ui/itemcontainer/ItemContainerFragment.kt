/*
 * Hosts a ViewPager2 of ItemDetailFragment pages, one per item model held by
 * ItemContainerViewModel, and ties the toolbar, bottom actions and dialogs to the page that is
 * currently selected. Pages do not receive data directly; each one calls pushDisplayData, which
 * loads display data for its position and hands it over through DisplayDataLoader, while a set of
 * in-flight item ids keeps a saved item from being loaded twice at once. Results from the wardrobe
 * picker, the image manager, crop and cutout activities all feed back into the view model, which
 * then updates itemModels and so drives this fragment's observers. Draft image edits share
 * editingPosition and cropOutput, which must be set before each launch.
 */
package com.torlenor.wardrobe.ui.itemcontainer

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.MatchItemModel
import com.torlenor.wardrobe.data.prefs.PreferenceManager
import com.torlenor.wardrobe.data.repository.MatchItemRepository
import com.torlenor.wardrobe.data.repository.WearLogRepository
import com.torlenor.wardrobe.databinding.FragmentItemContainerBinding
import com.torlenor.wardrobe.ui.common.dialogs.ImageEditPopupDialog
import com.torlenor.wardrobe.ui.common.dialogs.UsageCalendarDialog
import com.torlenor.wardrobe.ui.common.dialogs.WardrobePickerDialog
import com.torlenor.wardrobe.ui.itemdetail.ItemDetailFragment
import com.torlenor.wardrobe.ui.itemdetail.config.ItemDetailAttributeConfigDialogFragment
import com.torlenor.wardrobe.ui.itemdetail.config.ItemDetailAttributeConfigManager
import com.torlenor.wardrobe.ui.itemimagemanager.ItemImageManagerFragment
import com.torlenor.wardrobe.ui.wardrobe.CutoutEditorActivity
import com.torlenor.wardrobe.ui.wardrobe.WardrobeUCropActivity
import com.torlenor.wardrobe.utils.ImagePickerHelper
import com.torlenor.wardrobe.ui.smartinput.SmartInputDialogFragment
import com.torlenor.wardrobe.utils.DistributionChannel
import com.lxj.xpopup.XPopup
import com.yalantis.ucrop.UCrop
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.launch

@AndroidEntryPoint(Fragment::class)
class ItemContainerFragment : Hilt_ItemContainerFragment() {

    @Inject lateinit var wearLogRepository: WearLogRepository
    @Inject lateinit var matchItemRepository: MatchItemRepository
    @Inject lateinit var attributeConfigManager: ItemDetailAttributeConfigManager
    @Inject lateinit var preferenceManager: PreferenceManager

    internal val viewModel: ItemContainerViewModel by viewModels()
    /**
     * Item ids whose display data is being loaded. pushDisplayData adds an id and removes it when
     * the load returns null; ids of 0 or below are never added, so unsaved drafts are not held
     * back by this set.
     */
    internal val displayDataPushesInFlight = mutableSetOf<Long>()
    /**
     * Written when the user picks move or copy, and read later by the wardrobe picker result
     * listener, because the picker result carries only the chosen wardrobe.
     */
    private var pendingMove = true
    private var _binding: FragmentItemContainerBinding? = null
    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentItemContainerBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs before any observer is attached, so the first itemModels and isAddNew values
        // already come from the fragment arguments.
        viewModel.initialize(arguments)
        binding.toolbar.setBackClickListener { findNavController().navigateUp() }
        // Keeps the view model's currentIndex on the visible page; the calendar, move/copy and
        // refresh actions all read that index.
        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) = viewModel.setCurrentIndex(position)
        })
        // Add-new mode shows a save text button and hides the bottom toolbar; an existing item
        // gets the attribute settings button and the bottom toolbar instead.
        viewModel.isAddNew.observe(viewLifecycleOwner) { isAddNew ->
            binding.toolbar.configureAsSecondaryPage("", if (isAddNew) getString(R.string.ui_save) else "")
            if (isAddNew) binding.toolbar.setRightTextClickListener { saveNewItems() }
            else binding.toolbar.setRightButton1(R.drawable.ic_attribute_settings) { ItemDetailAttributeConfigDialogFragment.show(childFragmentManager) }
            binding.bottomToolbar.isVisible = !isAddNew
        }
        binding.llDelete.setOnClickListener { showDeleteOptions() }
        binding.llMoveCopy.setOnClickListener { showMoveCopyOptions() }
        binding.llCalendar.setOnClickListener { showUsageCalendar() }
        // The smart input button is shown only when the distribution channel supports domestic
        // accounts and the preference to show it is on.
        binding.btnSmartInput.isVisible = DistributionChannel.supportsDomesticAccount && preferenceManager.showSmartInputEntry
        binding.btnSmartInput.setOnClickListener { SmartInputDialogFragment.show(childFragmentManager) }
        // The picker is shown on childFragmentManager, so its result arrives there; a result with
        // no selected wardrobe is ignored. The move or copy flag comes from pendingMove.
        childFragmentManager.setFragmentResultListener(WardrobePickerDialog.DEFAULT_RESULT_REQUEST_KEY, viewLifecycleOwner) { _, result ->
            WardrobePickerDialog.selectedWardrobe(result)?.let { viewModel.transferCurrentItemToWardrobe(it.id, pendingMove) }
        }
        viewLifecycleOwner.lifecycleScope.launch { observeWardrobeOperationEvents() }
        // The image manager is opened through navigation, so its result comes back on the parent
        // fragment manager, not on this fragment's children.
        parentFragmentManager.setFragmentResultListener(ItemImageManagerFragment.RESULT_KEY, viewLifecycleOwner) { _, result ->
            viewModel.onImagesChanged(result)
        }
        // An empty list for an existing item means nothing is left to show, so the page closes; in
        // add-new mode an empty list is kept open.
        viewModel.itemModels.observe(viewLifecycleOwner) { items ->
            if (items.isEmpty() && viewModel.isAddNew.value != true) {
                findNavController().navigateUp()
                return@observe
            }
            // With an unchanged count the adapter is kept and each attached page is re-pushed its
            // data, so pages are not recreated and their scroll state survives.
            if (binding.viewPager.adapter?.itemCount == items.size) {
                childFragmentManager.fragments.filterIsInstance<ItemDetailFragment>().forEach(::pushDisplayData)
                return@observe
            }
            // The index is read before the adapter is replaced, so the restored page is the one
            // the view model held before this update.
            val index = viewModel.currentIndex
            binding.viewPager.adapter = DetailPagerAdapter(items.size)
            binding.viewPager.setCurrentItem(index, false)
        }
        // A change of attribute configuration re-pushes data to every attached page so their cards
        // are rebuilt with the new configs.
        attributeConfigManager.configVersion.observe(viewLifecycleOwner) {
            childFragmentManager.fragments.filterIsInstance<ItemDetailFragment>().forEach(::pushDisplayData)
        }
        viewModel.isLoading.observe(viewLifecycleOwner) { binding.loadingContainer.isVisible = it }
        viewModel.errorMessage.observe(viewLifecycleOwner) { message ->
            if (!message.isNullOrBlank()) {
                showError(message)
                // Cleared after showing, so the same message is not shown again when the observer
                // is re-attached and LiveData delivers its last value.
                viewModel._errorMessage.value = null
            }
        }
        viewModel.saveCompleted.observe(viewLifecycleOwner) { saved ->
            if (saved) {
                // Shows the save label as a short confirmation and then leaves the screen.
                showMessage(getString(R.string.ui_save))
                findNavController().navigateUp()
            }
        }
    }

    private fun saveNewItems() {
        // Input typed into info cards but not yet committed is handed to the view model first, so
        // the save includes it.
        childFragmentManager.fragments.filterIsInstance<ItemDetailFragment>().forEach { it.commitPendingInput() }
        viewModel.saveNewItems()
    }

    /** 详情页请求数据：按 position 取缓存或加载，加载中不重复推送。 */
    internal fun pushDisplayData(detailFragment: ItemDetailFragment) {
        // Returns when the fragment's page position cannot be found, so unattached pages get
        // nothing.
        val position = DetailFragmentPositionFinder()(detailFragment) ?: return
        val itemId = viewModel.itemIdAt(position)
        // add() returns false when the id is already present, so a second request for a saved item
        // while its load is running is dropped; e.g. two quick calls for id 42 start only one
        // load.
        if (itemId > 0L && !displayDataPushesInFlight.add(itemId)) return
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.loadDisplayDataForPosition(position) { data ->
                if (data == null) {
                    // A null result means nothing was loaded, so the id is released and a later
                    // push can try again.
                    displayDataPushesInFlight.remove(itemId)
                } else {
                    DisplayDataLoader(itemId, this@ItemContainerFragment, detailFragment)(data)
                }
            }
        }
    }

    /** 新建单品的图片打开编辑浮层（单张可抠图与换图，多张为批量模式）；已保存单品打开图片管理页。 */
    internal fun onItemImageClick(position: Int, anchor: View) {
        // An item with no draft image is a saved item, so its images go to the image manager page
        // instead of the edit popup.
        val draft = viewModel.draftImageAt(position) ?: return openImageManager(position)
        // The variant title is given only when the original and processed main paths differ; when
        // they are equal it is null.
        val variantTitle = getString(R.string.xml_use_original_image).takeIf { draft.originalMainPath != draft.processedMainPath }
        val listener = ImageEditActions(position)
        // More than one item model means the container holds several new items, so the popup opens
        // in batch mode; a single item gets both cutout options.
        if ((viewModel.itemModels.value?.size ?: 0) > 1) {
            ImageEditPopupDialog.showForBatchMode(requireActivity(), anchor, listener, variantTitle)
        } else {
            ImageEditPopupDialog.show(requireActivity(), anchor, listener, showAutoCutoutOption = true,
                showManualCutoutOption = true, imageVariantTitle = variantTitle)
        }
    }

    private var editingPosition = 0
    private var cropOutput: File? = null
    /**
     * The crop result is applied only when the activity returned RESULT_OK and the output file is
     * non-empty; otherwise the draft keeps its image.
     */
    private val cropLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val output = cropOutput?.takeIf { result.resultCode == Activity.RESULT_OK && it.length() > 0L } ?: return@registerForActivityResult
        viewModel.replaceDraftProcessedImage(editingPosition, output.absolutePath)
    }
    /**
     * The cutout activity returns the new image path as an extra; a missing path or a non-OK
     * result leaves the draft unchanged.
     */
    private val cutoutLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val path = result.data?.getStringExtra(CutoutEditorActivity.EXTRA_RESULT_PATH)
        if (result.resultCode == Activity.RESULT_OK && path != null) viewModel.replaceDraftProcessedImage(editingPosition, path)
    }

    private inner class ImageEditActions(private val position: Int) : ImageEditPopupDialog.OnImageEditActionListener {
        /**
         * A getter, so each action reads the draft as it is at click time; if the draft is gone,
         * crop and manual cutout do nothing.
         */
        private val source get() = viewModel.draftImageAt(position)

        override fun onCropRotateClick() {
            val path = source?.selectedMainPath ?: return
            editingPosition = position
            // Each crop writes to a new file in the cache directory named by the current time, and
            // the file is kept in cropOutput for the result callback.
            val output = File(requireContext().cacheDir, "crop_${System.currentTimeMillis()}.png").also { cropOutput = it }
            cropLauncher.launch(Intent(requireContext(), WardrobeUCropActivity::class.java)
                .putExtra(UCrop.EXTRA_INPUT_URI, Uri.fromFile(File(path))).putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(output)))
        }

        override fun onManualCutoutClick() {
            val path = source?.selectedMainPath ?: return
            editingPosition = position
            cutoutLauncher.launch(Intent(requireContext(), CutoutEditorActivity::class.java)
                .putExtra(CutoutEditorActivity.EXTRA_IMAGE_URI, Uri.fromFile(File(path)).toString())
                .putExtra(CutoutEditorActivity.EXTRA_SAVE_RESULT_TO_TEMP, true))
        }

        override fun onAutoCutoutClick() = viewModel.rerunAutoCutout(position)

        override fun onImageVariantClick() = viewModel.toggleDraftImageVariant(position)

        /**
         * The picker may return null when nothing is chosen; then the draft image stays as it is.
         */
        override fun onReplaceImageClick() = ImagePickerHelper.launchSingleImagePickerNew(this@ItemContainerFragment) { uri ->
            uri?.let { viewModel.replaceDraftImage(position, it) }
        }
    }

    internal fun openImageManager(position: Int) {
        // The view model returns null when no arguments can be built for that position, and then
        // no navigation happens.
        val args = viewModel.imageManagerArgs(position) ?: return
        findNavController().navigate(R.id.action_item_container_to_item_image_manager, args)
    }

    internal fun showUsageCalendar() {
        // Uses the item at the current page; with no item there the calendar is not shown. Wear
        // dates come from the loaded display data and are empty if none is loaded.
        val item = viewModel.itemModels.value?.getOrNull(viewModel.currentIndex) ?: return
        val wearDates = viewModel.currentDisplayData.value?.wearDates.orEmpty()
        UsageCalendarDialog.newInstanceForAdd(wearDates, item.price.toDouble(), CalendarSelectionHandler(this))
            .show(childFragmentManager, "usage_calendar")
    }

    internal fun handleCalendarSelectionResult(addedDates: List<String>, deletedDates: List<String>) {
        viewModel.updateWearDates(addedDates, deletedDates)
    }

    private fun showMoveCopyOptions() {
        val item = viewModel.itemModels.value?.getOrNull(viewModel.currentIndex) ?: return
        val options = arrayOf(getString(R.string.core_remaining_move_to), getString(R.string.core_remaining_copy_to))
        // Item 0 is move and item 1 is copy, which is why pendingMove is which == 0; the item's
        // own wardrobe is both the current and the disabled choice.
        AlertDialog.Builder(requireContext()).setItems(options) { _, which ->
            pendingMove = which == 0
            WardrobePickerDialog.newInstanceForSingle(isMoveAction = pendingMove, currentWardrobeId = item.wardrobeID,
                disabledWardrobeId = item.wardrobeID, dialogTitle = options[which]).show(childFragmentManager, "wardrobe_picker")
        }.show()
    }

    private fun showDeleteOptions() {
        val options = arrayOf(getString(R.string.item_flow_move_to_trash), getString(R.string.ui_archive), getString(R.string.ui_delete_permanently))
        // Index 0 moves to trash after a confirm, 1 archives at once, and any other index asks for
        // permanent deletion.
        AlertDialog.Builder(requireContext()).setItems(options) { _, which ->
            when (which) {
                // The count 1 is passed to the message because only the current item is affected.
                0 -> XPopup.Builder(requireContext()).asConfirm(options[0],
                    getString(R.string.item_flow_move_to_trash_message, 1), MoveCurrentItemToTrashAction(this)::invoke).show()
                1 -> MoveCurrentItemToMemoryAction(this)()
                else -> ShowPermanentDeleteConfirmAction(this)()
            }
        }.show()
    }

    internal fun showPermanentDeleteConfirmDialog() {
        XPopup.Builder(requireContext()).asConfirm(getString(R.string.ui_delete_permanently),
            getString(R.string.ui_delete_selected_permanently_confirm, 1)) { viewModel.deleteCurrentItemPermanently() }.show()
    }

    /** 选中已有搭配：在搭配容器中打开它。 */
    internal fun handleSelectedExistingMatch(matchItemModel: MatchItemModel) {
        findNavController().navigate(R.id.action_item_container_to_match_container, bundleOf("matchId" to matchItemModel.ID))
    }

    /** 以所选图片新建照片标注搭配，并关联当前单品。 */
    internal fun navigateToMatchContainerForNewMark(selectedImagePaths: List<String>, currentItemID: Long) {
        // The same selected paths are sent as both original and processed lists, and the current
        // item is passed so the new match starts linked to it.
        findNavController().navigate(R.id.action_item_container_to_match_container, bundleOf(
            "isAddNew" to true, "isMulti" to false, "originalImagePathList" to ArrayList(selectedImagePaths),
            "processedImagePathList" to ArrayList(selectedImagePaths), "initialRelatedItemId" to currentItemID))
    }

    internal fun refreshCurrentItemAfterMatchChange() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Refreshes the item at the current page with full rather than quick mode.
            viewModel.forceRefreshCurrentItem(quickMode = false, isBatchMode = false, currentIndex = viewModel.currentIndex)
        }
    }

    internal fun showMessage(message: String) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
    }

    internal fun showError(message: String) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show()
    }

    override fun onDestroyView() {
        // The adapter is detached from the pager before the binding is released, so the pager no
        // longer refers to this fragment's adapter once the view is gone.
        binding.viewPager.adapter = null
        _binding = null
        super.onDestroyView()
    }

    /**
     * The page count is fixed when the adapter is built, so a change in item count needs a new
     * adapter, which the itemModels observer creates. Each page gets only its position and pulls
     * its data through pushDisplayData.
     */
    private inner class DetailPagerAdapter(private val count: Int) : FragmentStateAdapter(this) {
        override fun getItemCount(): Int = count
        override fun createFragment(position: Int): Fragment =
            ItemDetailFragment().apply { arguments = bundleOf("position" to position) }
    }
}
