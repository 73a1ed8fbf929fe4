/*
 * Lets the user edit several wardrobe items at once. loadArguments passes the selected ids to the
 * view model. The view model's items fill a horizontal preview list, and its rows fill an
 * attribute list. Each attribute row opens a picker or takes typed text, and every picker writes
 * back through setFieldValue, setClear or setNoChange. Saving runs through a confirmation dialog
 * and, for status changes, at most one archive or restore prompt before confirmSave; on success a
 * flag goes to the previous back stack entry. Much of the code manages the soft keyboard, using
 * shared fields that onDestroyView resets: it pads the scroll view's bottom and removes that
 * padding only when the scroll position stays valid.
 */
package com.torlenor.wardrobe.ui.batchedit

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.PopupMenu
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.constants.enums.ItemStatus
import com.torlenor.wardrobe.data.prefs.PreferenceManager
import com.torlenor.wardrobe.databinding.FragmentBatchItemEditBinding
import com.torlenor.wardrobe.localization.localizedSystemName
import com.torlenor.wardrobe.ui.auth.AuthActivity
import com.torlenor.wardrobe.ui.batchedit.smartinput.BatchSmartInputDialogFragment
import com.torlenor.wardrobe.ui.common.dialogs.BrandPickerDialog
import com.torlenor.wardrobe.ui.common.dialogs.CategoryPickerDialog
import com.torlenor.wardrobe.ui.common.dialogs.ColorPickerDialog
import com.torlenor.wardrobe.ui.common.dialogs.CustomDatePickerDialog
import com.torlenor.wardrobe.ui.common.dialogs.LocationPickerDialog
import com.torlenor.wardrobe.ui.common.dialogs.SeasonPickerDialog
import com.torlenor.wardrobe.ui.common.dialogs.SizePickerDialog
import com.torlenor.wardrobe.ui.common.dialogs.SuitableTemperaturePickerDialog
import com.torlenor.wardrobe.ui.optionsmanagement.OptionsManagementDialogFragment
import com.torlenor.wardrobe.ui.sizedetails.SizeDetailsEditorDialogFragment
import com.torlenor.wardrobe.utils.DistributionChannel
import com.torlenor.wardrobe.utils.SizeDetailsUtils
import com.torlenor.wardrobe.utils.SuitableTemperatureHelper
import com.torlenor.wardrobe.utils.TimeUtils
import com.torlenor.wardrobe.utils.ViewUtils
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint(Fragment::class)
class BatchItemEditFragment : Hilt_BatchItemEditFragment() {

    /**
     * Non-null only between onCreateView and onDestroyView. The binding getter throws outside that
     * window, so delayed callbacks check _binding before touching views.
     */
    private var _binding: FragmentBatchItemEditBinding? = null
    private val binding get() = _binding!!
    private val viewModel: BatchItemEditViewModel by viewModels()
    private lateinit var selectedAdapter: BatchSelectedItemsAdapter
    private lateinit var editAdapter: BatchItemEditAdapter
    @Inject
    lateinit var preferenceManager: PreferenceManager
    /**
     * Keyboard visibility seen on the previous global layout pass. The layout listener uses it to
     * detect the moment the keyboard goes from shown to hidden.
     */
    private var wasKeyboardVisible = false
    /**
     * Kept so onDestroyView can unregister the same listener instance from the root view's tree
     * observer.
     */
    private var keyboardLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    /**
     * Set when bottom padding could not be removed because scrollY lies beyond the maximum scroll
     * without padding. The scroll listener retries the reset while this is true.
     */
    private var pendingScrollContentPaddingReset = false
    /**
     * Largest height seen for scrollContent, used as the viewport height with the keyboard closed.
     * It only grows until onDestroyView sets it back to 0.
     */
    private var expandedScrollContentHeight = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentBatchItemEditBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * setupLists must run before setupObservers because the observers use the lateinit adapters.
     * loadArguments comes last and may leave the screen at once when no ids were passed.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
        setupLists()
        setupClicks()
        setupKeyboardVisibilityObserver()
        setupSizeDetailsResultListener()
        setupLocationPickerResultListener()
        setupObservers()
        loadArguments()
    }

    private fun setupToolbar() {
        binding.toolbar.configureAsSecondaryPage(getString(R.string.item_flow_batch_edit))
        binding.toolbar.setBackClickListener { findNavController().navigateUp() }
    }

    private fun setupLists() {
        selectedAdapter = BatchSelectedItemsAdapter()
        binding.rvSelectedItems.apply {
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
            adapter = selectedAdapter
        }
        // Typed text goes straight to the view model for each change. Focus changes feed the
        // keyboard padding logic below.
        editAdapter = BatchItemEditAdapter(
            onChoiceClick = { fieldId -> showPicker(fieldId) },
            onInputChanged = { fieldId, text -> viewModel.setInputText(fieldId, text) },
            onInputActionClick = { anchor, fieldId -> showInputActionMenu(anchor, fieldId) },
            onInputFocusChanged = { focusedView, hasFocus -> handleInputFocusChanged(focusedView, hasFocus) }
        )
        binding.rvAttributes.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = editAdapter
            // Removes item animations, so rows replaced through submitRows update in place.
            itemAnimator = null
        }
        // Retries a deferred padding reset as the user scrolls. Once scrollY falls within the
        // range that is valid without padding, the padding is dropped, but not while an EditText
        // holds focus.
        binding.scrollContent.setOnScrollChangeListener(View.OnScrollChangeListener { _: View?, _, _, _, _ ->
            if (pendingScrollContentPaddingReset && view?.findFocus() !is android.widget.EditText) {
                resetScrollContentBottomPaddingIfPossible()
            }
        })
        // Posted so the height is read after the first layout pass has measured the scroll view.
        binding.scrollContent.post { rememberExpandedScrollContentHeight() }
    }

    private fun setupClicks() {
        // Starts hidden, disabled and dimmed; the items observer decides the real state once items
        // arrive. A long press offers to hide the entry for good.
        binding.btnSmartInput.visibility = View.GONE
        binding.btnSmartInput.isEnabled = false
        binding.btnSmartInput.alpha = 0.45f
        binding.btnSmartInput.setOnClickListener { showBatchSmartInput() }
        binding.btnSmartInput.setOnLongClickListener {
            hideSmartInputEntry()
            true
        }
        binding.btnSave.setOnClickListener { requestSave() }
    }

    private fun setupObservers() {
        viewModel.items.observe(viewLifecycleOwner) { items ->
            binding.tvSelectedTitle.text = getString(R.string.item_flow_selected_count, items.size)
            selectedAdapter.submitList(items)
            // The button shows only when the distribution channel supports a domestic account, the
            // preference allows it and at least one item is loaded. The save button's margin
            // follows the same flag.
            val smartInputVisible = DistributionChannel.supportsDomesticAccount &&
                preferenceManager.showSmartInputEntry &&
                items.isNotEmpty()
            binding.btnSmartInput.visibility = if (smartInputVisible) View.VISIBLE else View.GONE
            binding.btnSmartInput.isEnabled = smartInputVisible
            binding.btnSmartInput.alpha = if (smartInputVisible) 1f else 0.45f
            applySmartInputBottomReserve(smartInputVisible)
        }
        viewModel.rows.observe(viewLifecycleOwner) { rows -> editAdapter.submitRows(rows) }
        viewModel.isSaving.observe(viewLifecycleOwner) { saving ->
            binding.btnSave.isEnabled = !saving
            binding.btnSave.alpha = if (saving) 0.5f else 1f
        }
        viewModel.toastMessage.observe(viewLifecycleOwner) { message ->
            if (message == null) return@observe
            Toast.makeText(requireContext(), message.resolve(requireContext()), Toast.LENGTH_SHORT).show()
            viewModel.clearToast()
        }
        viewModel.saveConfirmation.observe(viewLifecycleOwner) { confirmation ->
            if (confirmation == null) return@observe
            showSaveConfirmation(confirmation)
            viewModel.clearSaveConfirmation()
        }
        viewModel.saveSuccess.observe(viewLifecycleOwner) { success ->
            if (success != true) return@observe
            // Written into the previous entry's saved state before navigating up, so the calling
            // screen can read KEY_BATCH_ITEM_EDIT_SAVED when it resumes.
            findNavController().previousBackStackEntry?.savedStateHandle?.set(KEY_BATCH_ITEM_EDIT_SAVED, true)
            findNavController().navigateUp()
        }
    }

    /**
     * Keeps the save button clear of the smart input button. The base margin is 28dp, and 48dp is
     * added when smart input shows, giving 76dp in total; for example, 228px at density 3.
     */
    private fun applySmartInputBottomReserve(smartInputVisible: Boolean) {
        val baseMarginPx = ViewUtils.dpToPx(requireContext(), 28f)
        val smartInputReservePx = ViewUtils.dpToPx(requireContext(), 48f)
        binding.btnSave.updateLayoutParams<ViewGroup.MarginLayoutParams> {
            bottomMargin = baseMarginPx + if (smartInputVisible) smartInputReservePx else 0
        }
    }

    /**
     * Asks for confirmation first. Confirming turns the preference off, so later item updates keep
     * the button hidden, and removes the extra save-button margin.
     */
    private fun hideSmartInputEntry() {
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.account_hide_smart_input_entry_confirm)
            .setPositiveButton(R.string.confirm) { _, _ ->
                preferenceManager.showSmartInputEntry = false
                binding.btnSmartInput.visibility = View.GONE
                applySmartInputBottomReserve(false)
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    private fun loadArguments() {
        // A missing or empty id array shows a toast and navigates up without ever calling
        // viewModel.load.
        val itemIds = arguments?.getLongArray(ARG_ITEM_IDS) ?: longArrayOf()
        if (itemIds.isEmpty()) {
            Toast.makeText(requireContext(), R.string.item_flow_select_items_to_edit, Toast.LENGTH_SHORT).show()
            findNavController().navigateUp()
            return
        }
        viewModel.load(itemIds)
    }

    private fun requestSave() {
        // Hides the keyboard and schedules the padding reset before the view model decides whether
        // a confirmation is needed.
        clearFocusAndHideKeyboard()
        viewModel.requestSave()
    }

    private fun showBatchSmartInput() {
        clearFocusAndHideKeyboard()
        // Smart input needs a logged-in account; otherwise a dialog offers to open AuthActivity
        // instead.
        if (!preferenceManager.isLoggedIn) {
            showLoginRequiredDialog()
            return
        }
        BatchSmartInputDialogFragment.show(childFragmentManager)
    }

    private fun showLoginRequiredDialog() {
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.item_flow_login_for_smart_recognition)
            .setPositiveButton(R.string.item_flow_go_to_login) { _, _ ->
                startActivity(Intent(requireContext(), AuthActivity::class.java))
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    /**
     * Detects the soft keyboard from layout changes. The keyboard height is the full window height
     * minus the bottom of the visible frame. For example, a 2400px window with its visible bottom
     * at 1500 gives 900px, above 120dp (360px at density 3), so the keyboard counts as visible.
     */
    private fun setupKeyboardVisibilityObserver() {
        val rootView = binding.root
        keyboardLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            // The listener can still fire after the view is gone, so it bails out once the binding
            // is null.
            if (_binding == null) return@OnGlobalLayoutListener
            val visibleFrame = Rect()
            rootView.getWindowVisibleDisplayFrame(visibleFrame)
            // rootView.rootView is the top view of the window, so its height covers the area the
            // keyboard overlaps.
            val keyboardHeight = rootView.rootView.height - visibleFrame.bottom
            // Anything covering more than 120dp of the window is treated as the soft keyboard
            val threshold = ViewUtils.dpToPx(requireContext(), 120f)
            val keyboardVisible = keyboardHeight > threshold
            if (keyboardVisible) {
                // While the keyboard shows, bottom padding is only ever grown so the current
                // scroll offset stays reachable. With the keyboard hidden, the scroll view has its
                // full height, which is recorded.
                ensureScrollContentPaddingCanSurviveKeyboardClose()
            } else {
                rememberExpandedScrollContentHeight()
            }
            // On the shown-to-hidden transition the focused input loses focus, so hiding the
            // keyboard also ends editing, and the padding reset is scheduled.
            if (wasKeyboardVisible && !keyboardVisible) {
                val focusedInput = view?.findFocus() as? EditText
                focusedInput?.clearFocus()
                resetScrollContentBottomPaddingIfNoInputFocus()
            }
            wasKeyboardVisible = keyboardVisible
        }
        rootView.viewTreeObserver.addOnGlobalLayoutListener(keyboardLayoutListener)
    }

    private fun handleInputFocusChanged(
        focusedView: View,
        hasFocus: Boolean
    ) {
        // On focus gain, the full height is captured before the keyboard shrinks the view, any
        // deferred reset is cancelled, and 280dp of padding is added so even the last input can
        // scroll above the keyboard. On focus loss, the reset waits briefly in case another input
        // takes focus.
        if (hasFocus) {
            rememberExpandedScrollContentHeight()
            pendingScrollContentPaddingReset = false
            setScrollContentBottomPadding(ViewUtils.dpToPx(requireContext(), 280f))
            scrollInputAboveKeyboard(focusedView)
        } else {
            resetScrollContentBottomPaddingIfNoInputFocus()
        }
    }

    private fun scrollInputAboveKeyboard(focusedView: View) {
        // Scrolls again at four delays, so the position is checked again as the window resizes
        // while the keyboard opens. Each pass also re-checks that the padding still covers the
        // scroll offset.
        listOf(80L, 260L, 520L, 800L).forEach { delayMs ->
            binding.scrollContent.postDelayed({
                scrollFocusedInputIntoView(focusedView)
                ensureScrollContentPaddingCanSurviveKeyboardClose()
            }, delayMs)
        }
    }

    /**
     * Scrolls only when the focused input's bottom plus 32dp lies below the visible bottom. For
     * example, with scrollY 400, the view's screen top at 200 and the frame bottom at 1400, the
     * visible bottom is 400 + 1200 = 1600. An input bottom of 1650 plus 96px (density 3) gives
     * 1746, so the view scrolls by 146.
     */
    private fun scrollFocusedInputIntoView(focusedView: View) {
        val currentBinding = _binding ?: return
        // Delayed passes do nothing once the input has lost focus, so a stale request cannot move
        // the list.
        if (!focusedView.hasFocus()) return
        val focusedRect = Rect().also(focusedView::getDrawingRect)
        // Converts the input's bounds into the scroll view's content coordinates, which do not
        // include its own scroll. That is why the visible bottom below adds scrollY.
        currentBinding.scrollContent.offsetDescendantRectToMyCoords(focusedView, focusedRect)
        val scrollContentLocation = IntArray(2)
        currentBinding.scrollContent.getLocationOnScreen(scrollContentLocation)
        val visibleFrame = Rect()
        currentBinding.scrollContent.getWindowVisibleDisplayFrame(visibleFrame)
        val maxVisibleBottom = currentBinding.scrollContent.height.coerceAtLeast(1)
        // Clamped to between 1 and the view height, so a frame bottom above the view or below it
        // cannot give a negative or oversized visible area.
        val visibleBottomInContent = (visibleFrame.bottom - scrollContentLocation[1])
            .coerceIn(1, maxVisibleBottom)
        val visibleBottom = currentBinding.scrollContent.scrollY + visibleBottomInContent
        val desiredInputBottom = focusedRect.bottom + ViewUtils.dpToPx(requireContext(), 32f)
        val dy = desiredInputBottom - visibleBottom
        if (dy > 0) {
            currentBinding.scrollContent.smoothScrollBy(0, dy)
        }
    }

    private fun setScrollContentBottomPadding(bottomPadding: Int) {
        val currentBinding = _binding ?: return
        val scrollContent = currentBinding.scrollContent
        // Skips the call when the padding already matches, avoiding a needless relayout.
        if (scrollContent.paddingBottom == bottomPadding) return
        scrollContent.setPadding(
            scrollContent.paddingLeft,
            scrollContent.paddingTop,
            scrollContent.paddingRight,
            bottomPadding
        )
    }

    private fun resetScrollContentBottomPaddingIfNoInputFocus() {
        if (_binding == null) return
        // The 120ms wait lets focus move to the next input first. If an EditText holds focus by
        // then, the padding stays.
        binding.scrollContent.postDelayed({
            if (_binding == null) return@postDelayed
            if (view?.findFocus() !is android.widget.EditText) {
                resetScrollContentBottomPaddingIfPossible()
            }
        }, 120L)
    }

    private fun rememberExpandedScrollContentHeight() {
        val currentBinding = _binding ?: return
        val scrollContent = currentBinding.scrollContent
        // Keeps the maximum because the current height may be shrunk by the keyboard; the largest
        // value stands for the closed-keyboard viewport.
        if (scrollContent.height > expandedScrollContentHeight) {
            expandedScrollContentHeight = scrollContent.height
        }
    }

    // Keeps enough bottom padding so the current scroll position stays valid once the keyboard hides
    private fun ensureScrollContentPaddingCanSurviveKeyboardClose() {
        // Only applies while an EditText is focused. The needed padding is scrollY +
        // viewportHeight - contentHeight - paddingTop, which keeps scrollY within the maximum
        // scroll once the viewport returns to its full height. For example, content 2000, full
        // viewport 1800 and scrollY 900 need 700px; the 280dp floor (840px at density 3) wins.
        // Padding never shrinks here.
        val currentBinding = _binding ?: return
        if (view?.findFocus() !is android.widget.EditText) return
        val scrollContent = currentBinding.scrollContent
        val contentChild = scrollContent.getChildAt(0) ?: return
        val viewportHeight = expandedScrollContentHeight.coerceAtLeast(scrollContent.height)
        val targetScroll = (
            scrollContent.scrollY +
                viewportHeight -
                contentChild.height -
                scrollContent.paddingTop
            ).coerceAtLeast(0)
        val targetPadding = targetScroll.coerceAtLeast(ViewUtils.dpToPx(requireContext(), 280f))
        if (scrollContent.paddingBottom < targetPadding) {
            setScrollContentBottomPadding(targetPadding)
        }
    }

    /**
     * Removes the bottom padding only if doing so cannot leave scrollY beyond the maximum scroll,
     * which would make the content jump. If the padding is already 0, any pending retry is
     * cancelled.
     */
    private fun resetScrollContentBottomPaddingIfPossible() {
        val currentBinding = _binding ?: return
        val scrollContent = currentBinding.scrollContent
        if (scrollContent.paddingBottom == 0) {
            pendingScrollContentPaddingReset = false
            return
        }
        val maxScrollAfterReset = calculateScrollContentMaxScroll(bottomPadding = 0)
        // For example, content 2000 in a 1800 viewport allows a scroll of 200 without padding. At
        // scrollY 500 the reset is deferred until the scroll listener sees the user back within
        // range.
        if (scrollContent.scrollY > maxScrollAfterReset) {
            pendingScrollContentPaddingReset = true
            return
        }
        pendingScrollContentPaddingReset = false
        scrollContent.setPadding(
            scrollContent.paddingLeft,
            scrollContent.paddingTop,
            scrollContent.paddingRight,
            0
        )
    }

    /**
     * The maximum scroll is content height + top padding + the given bottom padding - viewport
     * height, floored at 0. It also returns 0 when the binding or content child is missing.
     */
    private fun calculateScrollContentMaxScroll(bottomPadding: Int): Int {
        val currentBinding = _binding ?: return 0
        val scrollContent = currentBinding.scrollContent
        val contentChild = scrollContent.getChildAt(0) ?: return 0
        return (
            contentChild.height +
                scrollContent.paddingTop +
                bottomPadding -
                scrollContent.height
            ).coerceAtLeast(0)
    }

    private fun showSaveConfirmation(confirmation: BatchSaveConfirmation) {
        // Field titles are joined with a localized separator and placed with the item count into
        // one confirmation message.
        val fields = confirmation.fieldTitleResIds.joinToString(getString(R.string.item_flow_list_separator)) { getString(it) }
        val message = getString(R.string.item_flow_batch_confirm_message, confirmation.itemCount, fields)
        AlertDialog.Builder(requireContext())
            .setMessage(message)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.confirm) { _, _ -> confirmSaveWithStatusPrompts() }
            .show()
    }

    /**
     * At most one extra prompt runs. Selling with the archive prompt enabled asks whether to
     * archive. Moving to a non-sold status asks whether to restore archived sold items. Otherwise
     * the save goes ahead directly. These dialogs have no cancel button, but dismissing one calls
     * no listener, so nothing is saved.
     */
    private fun confirmSaveWithStatusPrompts() {
        val selectedStatus = viewModel.selectedStatusForBatch()
        if (selectedStatus == ItemStatus.SOLD && viewModel.shouldPromptArchiveWhenBatchSold()) {
            AlertDialog.Builder(requireContext())
                .setMessage(getString(R.string.item_status_batch_archive_when_sold_message))
                .setNegativeButton(getString(R.string.item_status_do_not_archive)) { _, _ ->
                    viewModel.confirmSave(archiveWhenSold = false)
                }
                .setPositiveButton(getString(R.string.item_status_archive)) { _, _ ->
                    viewModel.confirmSave(archiveWhenSold = true)
                }
                .show()
            return
        }
        if (selectedStatus != null &&
            selectedStatus != ItemStatus.SOLD &&
            viewModel.shouldPromptRestoreWhenLeavingBatchSoldArchive()
        ) {
            AlertDialog.Builder(requireContext())
                .setMessage(getString(R.string.item_status_batch_restore_when_leave_sold_message))
                .setNegativeButton(getString(R.string.item_status_keep_archived)) { _, _ ->
                    viewModel.confirmSave(restoreWhenLeavingSoldArchive = false)
                }
                .setPositiveButton(getString(R.string.item_status_restore_to_wardrobe)) { _, _ ->
                    viewModel.confirmSave(restoreWhenLeavingSoldArchive = true)
                }
                .show()
            return
        }
        viewModel.confirmSave()
    }

    /**
     * Hides the keyboard first, then offers "no change" and "clear" for a text field, routed by
     * the MENU_ ids to the matching view model call.
     */
    private fun showInputActionMenu(anchor: View, fieldId: BatchEditFieldId) {
        clearFocusAndHideKeyboard()
        val popup = PopupMenu(requireContext(), anchor)
        popup.menu.add(0, MENU_NO_CHANGE, 0, R.string.item_flow_restore_no_change)
        popup.menu.add(0, MENU_CLEAR, 1, R.string.item_flow_clear_value)
        popup.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                MENU_NO_CHANGE -> viewModel.setNoChange(fieldId)
                MENU_CLEAR -> viewModel.setClear(fieldId)
            }
            true
        }
        popup.show()
    }

    /**
     * SIZE and TAGS share SizePickerDialog with tag types 1 and 0. Any field not listed opens
     * nothing.
     */
    private fun showPicker(fieldId: BatchEditFieldId) {
        clearFocusAndHideKeyboard()
        when (fieldId) {
            BatchEditFieldId.CATEGORY -> showCategoryPicker()
            BatchEditFieldId.COLOR -> showColorPicker()
            BatchEditFieldId.SEASON -> showSeasonPicker()
            BatchEditFieldId.SUITABLE_TEMPERATURE -> showTemperaturePicker()
            BatchEditFieldId.LOCATION -> showLocationPicker()
            BatchEditFieldId.STATUS -> showStatusPicker()
            BatchEditFieldId.BRAND -> showBrandPicker()
            BatchEditFieldId.SIZE -> showTagPicker(fieldId, 1, "SizePicker")
            BatchEditFieldId.SIZE_DETAILS -> showSizeDetailsEditor()
            BatchEditFieldId.PURCHASE_DATE -> showDatePicker()
            BatchEditFieldId.TAGS -> showTagPicker(fieldId, 0, "TagPicker")
            else -> Unit
        }
    }

    private fun showCategoryPicker() {
        val raw = viewModel.getValue(BatchEditFieldId.CATEGORY).rawValue as? BatchCategoryRaw
        // Builds the picker's initial path: "classId-subClassId" when a subclass is set, the class
        // id alone when only a class is set, and empty otherwise. For example, BatchCategoryRaw(3,
        // 7) gives "3-7".
        val initialPath = when {
            raw == null -> ""
            raw.subClassId > 0 -> "${raw.classId}-${raw.subClassId}"
            raw.classId > 0 -> raw.classId.toString()
            else -> ""
        }
        val dialog = CategoryPickerDialog.newInstanceForSingle(
            wardrobeId = viewModel.currentWardrobeId,
            initialSelection = initialPath
        ) { parent, child ->
            val parentId = parent?.ID ?: 0L
            val childId = child?.ID ?: 0L
            val parentName = parent?.let { localizedSystemName(requireContext(), it) }.orEmpty()
            val path = if (child != null) {
                getString(R.string.item_flow_category_path, parentName, localizedSystemName(requireContext(), child))
            } else {
                parentName
            }
            // A selection without a positive parent id, or with a blank display path, counts as
            // clearing the field.
            if (parentId > 0L && path.isNotBlank()) {
                viewModel.setFieldValue(
                    BatchEditFieldId.CATEGORY,
                    BatchCategoryRaw(parentId, childId),
                    path
                )
            } else {
                viewModel.setClear(BatchEditFieldId.CATEGORY)
            }
        }
        dialog.setBatchEditActions(
            onNoChange = { viewModel.setNoChange(BatchEditFieldId.CATEGORY) },
            onClear = { viewModel.setClear(BatchEditFieldId.CATEGORY) }
        )
        dialog.show(parentFragmentManager, "BatchCategoryPicker")
    }

    private fun showColorPicker() {
        val raw = viewModel.getValue(BatchEditFieldId.COLOR).rawValue as? String
        // The stored colour value is a comma-separated id list. Tokens that do not parse are
        // dropped, so "3, x,5" gives [3, 5].
        val selectedIds = (raw.orEmpty())
            .split(",")
            .mapNotNull { it.trim().toLongOrNull() }
        val dialog = ColorPickerDialog.newInstance(
            wardrobeId = viewModel.currentWardrobeId,
            initialSelectedIds = selectedIds
        )
        dialog.setBatchEditActions(
            onNoChange = { viewModel.setNoChange(BatchEditFieldId.COLOR) },
            onClear = { viewModel.setClear(BatchEditFieldId.COLOR) }
        )
        dialog.setOnColorsSelectedListener { colorIds, colorNames ->
            if (colorIds.isEmpty()) {
                viewModel.setClear(BatchEditFieldId.COLOR)
            } else {
                viewModel.setFieldValue(
                    BatchEditFieldId.COLOR,
                    colorIds.joinToString(","),
                    colorNames.joinToString(",")
                )
            }
        }
        dialog.show(parentFragmentManager, "BatchColorPicker")
    }

    private fun showSeasonPicker() {
        val raw = viewModel.getValue(BatchEditFieldId.SEASON).rawValue as? BatchSeasonRaw
        // Seasons travel as a bitmask; with no stored value the picker starts at 0.
        val dialog = SeasonPickerDialog.newInstance()
            .setInitialBitMask(raw?.bitMask ?: 0)
        dialog.setBatchEditActions(
            onNoChange = { viewModel.setNoChange(BatchEditFieldId.SEASON) },
            onClear = { viewModel.setClear(BatchEditFieldId.SEASON) }
        )
        dialog.setOnSeasonSelected { name, mask ->
            if (mask == 0 || name.isBlank()) {
                viewModel.setClear(BatchEditFieldId.SEASON)
            } else {
                viewModel.setFieldValue(BatchEditFieldId.SEASON, BatchSeasonRaw(name, mask), name)
            }
        }
        dialog.show(parentFragmentManager, "BatchSeasonPicker")
    }

    private fun showTemperaturePicker() {
        val raw = viewModel.getValue(BatchEditFieldId.SUITABLE_TEMPERATURE)
            .rawValue as? BatchTemperatureRaw
        // A stored range is normalized before the dialog shows it; with none, the helper's default
        // selection is used.
        val selection = raw?.let { SuitableTemperatureHelper.normalize(it.min, it.max) }
            ?: SuitableTemperatureHelper.defaultSelection()
        val dialog = SuitableTemperaturePickerDialog.newInstance(
            title = getString(R.string.item_flow_batch_field_temperature),
            initialSelection = selection
        )
        dialog.setBatchEditActions(
            onNoChange = { viewModel.setNoChange(BatchEditFieldId.SUITABLE_TEMPERATURE) },
            onClear = { viewModel.setClear(BatchEditFieldId.SUITABLE_TEMPERATURE) }
        )
        dialog.onConfirmSelection = { value ->
            val temperatureRaw = BatchTemperatureRaw(value.min, value.max)
            viewModel.setFieldValue(
                BatchEditFieldId.SUITABLE_TEMPERATURE,
                temperatureRaw,
                viewModel.formatTemperature(temperatureRaw)
            )
        }
        dialog.onClearSelection = {
            viewModel.setClear(BatchEditFieldId.SUITABLE_TEMPERATURE)
        }
        dialog.show(parentFragmentManager, "BatchTemperaturePicker")
    }

    private fun showLocationPicker() {
        val current = viewModel.getValue(BatchEditFieldId.LOCATION).rawValue as? Long
        // Unlike the other pickers, this one reports back through a fragment result under
        // LOCATION_PICKER_RESULT_KEY, handled in setupLocationPickerResultListener. Passing -1
        // means nothing is preselected.
        LocationPickerDialog.newInstance(LOCATION_PICKER_RESULT_KEY)
            .setCurrentWardrobeId(viewModel.currentWardrobeId)
            .setCurrentSelectedId(current ?: -1L)
            .setBatchEditResultActions()
            .show(parentFragmentManager, "BatchLocationPicker")
    }

    private fun setupLocationPickerResultListener() {
        // Registered on the parent fragment manager with the view lifecycle, so results stop once
        // the view is destroyed. Unknown actions are ignored, a selection whose location cannot be
        // read is ignored, and an id of 0 or below clears the field.
        parentFragmentManager.setFragmentResultListener(
            LOCATION_PICKER_RESULT_KEY,
            viewLifecycleOwner
        ) { _, bundle ->
            when (bundle.getString("action")) {
                "batch_no_change" -> viewModel.setNoChange(BatchEditFieldId.LOCATION)
                "batch_clear" -> viewModel.setClear(BatchEditFieldId.LOCATION)
                "location_selected" -> {
                    LocationPickerDialog.selectedLocation(bundle)?.let { location ->
                        if (location.ID <= 0L) {
                            viewModel.setClear(BatchEditFieldId.LOCATION)
                        } else {
                            viewModel.setFieldValue(
                                BatchEditFieldId.LOCATION,
                                location.ID,
                                bundle.getString("location_path").orEmpty()
                            )
                        }
                    }
                }
                "settings" -> {
                    // The settings action opens the location management dialog in place of a
                    // selection; the field keeps its value.
                    OptionsManagementDialogFragment.show(
                        manager = parentFragmentManager,
                        navGraphId = R.navigation.location_management_dialog_nav
                    )
                }
            }
        }
    }

    private fun showStatusPicker() {
        // Lists every status in enum order, and the tapped index maps back to an entry. This
        // dialog offers "no change" but no clear option.
        val statuses = ItemStatus.entries.toTypedArray()
        val names = statuses.map { getString(it.displayNameResId) }.toTypedArray()
        AlertDialog.Builder(requireContext())
            .setTitle(getString(R.string.item_status))
            .setItems(names) { _, which ->
                val status = statuses.getOrNull(which) ?: return@setItems
                viewModel.setFieldValue(
                    BatchEditFieldId.STATUS,
                    status.value,
                    getString(status.displayNameResId)
                )
            }
            .setNegativeButton(R.string.item_flow_no_change) { _, _ ->
                viewModel.setNoChange(BatchEditFieldId.STATUS)
            }
            .show()
    }

    private fun showBrandPicker() {
        val initialId = viewModel.getValue(BatchEditFieldId.BRAND).rawValue as? Long
        val dialog = BrandPickerDialog.newInstance(viewModel.currentWardrobeId, initialId, { brand ->
            if (brand == null || brand.ID <= 0L) {
                viewModel.setClear(BatchEditFieldId.BRAND)
            } else {
                viewModel.setFieldValue(
                    BatchEditFieldId.BRAND,
                    brand.ID,
                    localizedSystemName(requireContext(), brand)
                )
            }
        })
        dialog.setBatchEditActions(
            onNoChange = { viewModel.setNoChange(BatchEditFieldId.BRAND) },
            onClear = { viewModel.setClear(BatchEditFieldId.BRAND) }
        )
        dialog.show(parentFragmentManager, "BatchBrandPicker")
    }

    /**
     * Serves both sizes and tags. A blank id string from the dialog clears the field, and tag
     * becomes the dialog's fragment tag.
     */
    private fun showTagPicker(fieldId: BatchEditFieldId, tagType: Int, tag: String) {
        val initialTags = viewModel.getValue(fieldId).rawValue as? String
        val dialog = SizePickerDialog.newInstance(
            tagType = tagType,
            wardrobeId = viewModel.currentWardrobeId,
            selectedSizeStr = initialTags
        ) { ids, names ->
            if (ids.isBlank()) {
                viewModel.setClear(fieldId)
            } else {
                viewModel.setFieldValue(fieldId, ids, names)
            }
        }
        dialog.setBatchEditActions(
            onNoChange = { viewModel.setNoChange(fieldId) },
            onClear = { viewModel.setClear(fieldId) }
        )
        dialog.show(parentFragmentManager, tag)
    }

    private fun showDatePicker() {
        val rawTime = viewModel.getValue(BatchEditFieldId.PURCHASE_DATE).rawValue as? Long
        // The stored date is in seconds and the dialog works in milliseconds. With no stored
        // value, the dialog starts at the current time.
        val initialTime = rawTime?.let(TimeUtils::secondsToMilliseconds)
            ?: System.currentTimeMillis()
        val dialog = CustomDatePickerDialog.newInstance(
            title = getString(R.string.item_flow_batch_field_purchase_date),
            initialTime = initialTime
        ) { date ->
            viewModel.setFieldValue(
                fieldId = BatchEditFieldId.PURCHASE_DATE,
                rawValue = viewModel.purchaseDateRawValue(date),
                displayText = viewModel.formatPurchaseDate(date)
            )
        }
        dialog.setBatchEditActions(
            onNoChange = { viewModel.setNoChange(BatchEditFieldId.PURCHASE_DATE) },
            onClear = { viewModel.setClear(BatchEditFieldId.PURCHASE_DATE) }
        )
        dialog.show(parentFragmentManager, "BatchDatePicker")
    }

    private fun setupSizeDetailsResultListener() {
        // Results without the changed flag are ignored. An empty value, or one whose summary comes
        // out blank, clears the field instead of storing it.
        parentFragmentManager.setFragmentResultListener(
            "size_details_editor_result",
            viewLifecycleOwner
        ) { _, bundle ->
            if (!bundle.getBoolean("changed", false)) return@setFragmentResultListener
            val value = bundle.getString("size_details").orEmpty()
            val summary = SizeDetailsUtils.summary(requireContext(), value)
            if (value.isBlank() || summary.isBlank()) {
                viewModel.setClear(BatchEditFieldId.SIZE_DETAILS)
            } else {
                viewModel.setFieldValue(
                    BatchEditFieldId.SIZE_DETAILS,
                    value,
                    summary
                )
            }
        }
    }

    private fun showSizeDetailsEditor() {
        val currentState = viewModel.getValue(BatchEditFieldId.SIZE_DETAILS)
        // An existing value is passed on only when the field state is SET, so the "no change" and
        // "clear" states open an empty editor.
        val currentValue = (currentState.rawValue as? String)
            ?.takeIf { currentState.state == BatchEditValueState.SET }
        val selectedItems = viewModel.items.value.orEmpty()
        // Class info is only passed on when every selected item shares the same class and subclass
        val firstItem = selectedItems.firstOrNull()?.takeIf { item ->
            selectedItems.all { it.classID == item.classID && it.subClassID == item.subClassID }
        }
        // Wardrobe falls back to the current wardrobe, and class ids fall back to 0 when the items
        // differ in class or none are loaded.
        SizeDetailsEditorDialogFragment.show(
            manager = parentFragmentManager,
            initialSizeDetails = currentValue,
            className = firstItem?.className,
            subClassName = firstItem?.subclassName,
            wardrobeId = firstItem?.wardrobeID ?: viewModel.currentWardrobeId,
            classId = firstItem?.classID ?: 0L,
            subClassId = firstItem?.subClassID ?: 0L
        )
    }

    private fun clearFocusAndHideKeyboard() {
        // Falls back to the fragment's root view when the activity has no focused view. The window
        // token comes from that same view.
        val currentFocus = requireActivity().currentFocus ?: view
        currentFocus?.clearFocus()
        val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(currentFocus?.windowToken, 0)
        resetScrollContentBottomPaddingIfNoInputFocus()
    }

    override fun onDestroyView() {
        // The listener must be removed while the binding is still set, since binding throws after
        // _binding is nulled. The keyboard state is reset so a recreated view starts clean.
        keyboardLayoutListener?.let { listener ->
            binding.root.viewTreeObserver.removeOnGlobalLayoutListener(listener)
        }
        keyboardLayoutListener = null
        wasKeyboardVisible = false
        pendingScrollContentPaddingReset = false
        expandedScrollContentHeight = 0
        super.onDestroyView()
        _binding = null
    }

    companion object {
        /**
         * ARG_ITEM_IDS holds a long array of item ids. KEY_BATCH_ITEM_EDIT_SAVED is the flag
         * written to the previous back stack entry after a save.
         */
        const val ARG_ITEM_IDS = "item_ids"
        const val KEY_BATCH_ITEM_EDIT_SAVED = "batch_item_edit_saved"
        private const val MENU_NO_CHANGE = 1
        private const val MENU_CLEAR = 2
        private const val LOCATION_PICKER_RESULT_KEY = "batch_item_location_picker_result"
    }
}
