/*
 * Shows a bottom sheet for picking one of two sort orders for the inspiration list, and reports
 * the outcome to the parent fragment through fragment results. newInstance stores the clamped
 * current index in the arguments. onViewCreated reads that index back to set the adapter's
 * highlighted row and to seed a selection guard. A tap goes through the guard, and only a changed
 * choice is published under REQUEST_SORT_SELECTED, followed by a short preview delay and then
 * dismissal.
 */
package com.torlenor.wardrobe.ui.inspiration

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager

import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.databinding.LayoutSortOptionsBinding
import com.torlenor.wardrobe.ui.common.dialogs.BottomSheetDialogBase
import com.torlenor.wardrobe.ui.common.dialogs.GeneralSortAdapter
import com.torlenor.wardrobe.ui.common.dialogs.SelectionMode
import com.torlenor.wardrobe.ui.common.dialogs.SortOptionRows
import com.torlenor.wardrobe.ui.common.dialogs.SortSelectionDecision
import com.torlenor.wardrobe.ui.common.dialogs.SortSelectionGuard
import com.torlenor.wardrobe.utils.HapticFeedbackUtils

class InspirationSortDialog : BottomSheetDialogBase<LayoutSortOptionsBinding>() {
    private data class SortOption(val index: Int, val labelRes: Int)

    /**
     * Falls back to SORT_RECENT_ADDED when there are no arguments or no stored key, and clamps any
     * other value into 0..1, so a stored 4 reads as 1.
     */
    private val currentSortIndex: Int
        get() = (arguments?.getInt(ARG_CURRENT_SORT_INDEX, SORT_RECENT_ADDED)
            ?: SORT_RECENT_ADDED).coerceIn(SORT_RECENT_ADDED, SORT_ADDED_TIME_ASC)
    private lateinit var sortAdapter: GeneralSortAdapter
    /**
     * Seeded with the starting index in onViewCreated; its decision sets whether a tap is ignored,
     * just closes the sheet, or commits a new order.
     */
    private lateinit var selectionGuard: SortSelectionGuard<Int>

    override fun getDialogTitle(): String {
        return getString(R.string.remaining_sort_method)
    }

    override fun getSelectionMode(): SelectionMode {
        return SelectionMode.SINGLE
    }

    override fun getAdaptiveMaxHeightRatio(): Float {
        return 0.45f
    }

    override fun getAdaptiveMinHeightRatio(): Float {
        return 0.2f
    }

    override fun getContentMinHeightDp(): Int {
        return 112
    }

    override fun showLeftSettingsButton(): Boolean {
        return false
    }

    override fun showRightClearButton(): Boolean {
        return false
    }

    override fun showRightConfirmButton(): Boolean {
        return false
    }

    override fun getContentViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): LayoutSortOptionsBinding = LayoutSortOptionsBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        selectionGuard = SortSelectionGuard(currentSortIndex)
        sortAdapter = GeneralSortAdapter(
            selectedValues = currentSortIndex.toString(),
            onOptionSelected = { value, selectedView ->
                val selectedIndex = value.toIntOrNull()
                    ?.coerceIn(SORT_RECENT_ADDED, SORT_ADDED_TIME_ASC)
                if (selectedIndex != null) {
                    // The row value arrives as a string: a value that fails to parse is dropped,
                    // and an out-of-range number such as 5 is clamped to 1 before it reaches the
                    // guard.
                    when (selectionGuard.trySelect(selectedIndex)) {
                        SortSelectionDecision.BLOCKED -> Unit
                        // Tapping the order that is already active closes the sheet without
                        // publishing a selection result.
                        SortSelectionDecision.CURRENT -> dismiss()
                        SortSelectionDecision.CHANGED ->
                            commitSelection(selectedIndex, selectedView)
                    }
                }
            }
        )

        getContentBinding().rvSortOptions.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = sortAdapter
        }
        sortAdapter.submitList(SortOptionRows.inspiration())
    }

    private fun commitSelection(sortIndex: Int, selectedView: View) {
        sortAdapter.updateCurrentChoice(sortIndex.toString())
        // Disabling rows and making the sheet non-cancelable keep further taps and cancel gestures
        // from acting while the chosen row is shown before closing.
        sortAdapter.setInteractionEnabled(false)
        preventDismissDuringSelectionPreview()
        HapticFeedbackUtils.performSelection(selectedView)
        // Published before the sheet closes, so the parent receives the new index ahead of the
        // REQUEST_DISMISSED result sent from onDismiss.
        parentFragmentManager.setFragmentResult(
            REQUEST_SORT_SELECTED,
            bundleOf(KEY_SORT_INDEX to sortIndex)
        )
        // Keep the new choice visible briefly before closing
        getContentBinding().rvSortOptions.postDelayed({
            // The fragment may already be detached when the 300 ms delay ends, in which case
            // dismiss is skipped.
            if (isAdded) {
                dismiss()
            }
        }, SELECTION_PREVIEW_DURATION_MS)
    }

    private fun preventDismissDuringSelectionPreview() {
        isCancelable = false
        dialog?.setCanceledOnTouchOutside(false)
        // Clearing the touch listeners on the drag handle and title stops them reacting to touches
        // while the preview runs.
        binding.viewHeaderDragHandle.setOnTouchListener(null)
        binding.tvTitle.setOnTouchListener(null)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Sent with an empty bundle on every dismissal, including after a committed choice, so the
        // parent learns the sheet closed whatever the outcome.
        parentFragmentManager.setFragmentResult(REQUEST_DISMISSED, Bundle.EMPTY)
    }

    companion object {
        private const val ARG_CURRENT_SORT_INDEX = "current_sort_index"
        const val KEY_SORT_INDEX = "sort_index"
        const val REQUEST_DISMISSED = "inspiration_sort_dismissed"
        const val REQUEST_SORT_SELECTED = "inspiration_sort_selected"
        private const val SELECTION_PREVIEW_DURATION_MS = 300L
        const val SORT_ADDED_TIME_ASC = 1
        const val SORT_RECENT_ADDED = 0

        private val SORT_OPTIONS = listOf(
            SortOption(SORT_RECENT_ADDED, R.string.remaining_sort_recent_added),
            SortOption(SORT_ADDED_TIME_ASC, R.string.remaining_sort_added_time_ascending)
        )

        /**
         * Looks up the label for an index and falls back to the first option's label, so an
         * unknown index such as 7 shows the recent-added label.
         */
        fun sortLabel(context: Context, index: Int): String {
            val option = SORT_OPTIONS.firstOrNull { it.index == index }
            return context.getString(option?.labelRes ?: SORT_OPTIONS.first().labelRes)
        }

        /**
         * Clamps the index before storing it, so -2 is stored as 0 and 3 as 1.
         */
        fun newInstance(currentSortIndex: Int): InspirationSortDialog {
            return InspirationSortDialog().apply {
                arguments = bundleOf(
                    ARG_CURRENT_SORT_INDEX to currentSortIndex.coerceIn(SORT_RECENT_ADDED, SORT_ADDED_TIME_ASC)
                )
            }
        }
    }
}
