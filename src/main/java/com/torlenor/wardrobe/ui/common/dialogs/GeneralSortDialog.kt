/*
 * A bottom-sheet dialog that lists sort types and hands the one the user picks to a callback. The
 * factory methods store the offered sort types and the current one in the arguments Bundle as
 * value strings, and lazy properties decode them back. When the view is created, an adapter and a
 * SortSelectionGuard are built, and every click goes through the guard. Tapping the current option
 * just dismisses. A new choice locks the sheet, fires the callback and closes after a short
 * preview delay.
 */
package com.torlenor.wardrobe.ui.common.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.constants.enums.SortType
import com.torlenor.wardrobe.databinding.LayoutSortOptionsBinding
import com.torlenor.wardrobe.utils.HapticFeedbackUtils

class GeneralSortDialog : BottomSheetDialogBase<LayoutSortOptionsBinding>() {

    companion object {
        private const val ARG_SORT_OPTIONS = "sort_options"
        private const val ARG_CURRENT_SORT_TYPE = "current_sort_type"
        /**
         * Delay in milliseconds between committing a new choice and dismissing, so the updated
         * highlight stays visible.
         */
        private const val SELECTION_PREVIEW_DURATION_MS = 300L

        fun newInstance(
            sortTypes: List<SortType>? = null,
            currentSortType: SortType = SortType.RECENT_ADDED,
            onSortSelected: (SortType) -> Unit
        ): GeneralSortDialog {
            return GeneralSortDialog().apply {
                arguments = Bundle().apply {
                    // A null sortTypes falls back to the item sort types. Each type is stored by
                    // its value string and decoded later with SortType.fromValue.
                    putStringArrayList(ARG_SORT_OPTIONS, ArrayList((sortTypes ?: SortType.getItemSortTypes()).map { it.value }))
                    putString(ARG_CURRENT_SORT_TYPE, currentSortType.value)
                }
                // The callback lives only in this field, not in the arguments, so it stays null on
                // any instance not built through newInstance.
                this.onSortSelected = onSortSelected
            }
        }

        fun newInstanceForItems(
            currentSortType: SortType = SortType.RECENT_ADDED,
            onSortSelected: (SortType) -> Unit
        ): GeneralSortDialog {
            return newInstance(
                sortTypes = SortType.getItemSortTypes(),
                currentSortType = currentSortType,
                onSortSelected = onSortSelected
            )
        }

        fun newInstanceForMatches(
            currentSortType: SortType = SortType.RECENT_ADDED,
            onSortSelected: (SortType) -> Unit
        ): GeneralSortDialog {
            return newInstance(
                sortTypes = SortType.getMatchSortTypes(),
                currentSortType = currentSortType,
                onSortSelected = onSortSelected
            )
        }
    }

    /**
     * Invoked once per committed change, from commitSelection.
     */
    private var onSortSelected: ((SortType) -> Unit)? = null
    private lateinit var adapter: GeneralSortAdapter
    private lateinit var selectionGuard: SortSelectionGuard<SortType>

    /**
     * Strings that fromValue cannot map are dropped. If none remain (for example, a stored list
     * holding only an unknown value), the item sort types are used instead.
     */
    private val sortOptions: List<SortType> by lazy {
        arguments?.getStringArrayList(ARG_SORT_OPTIONS)
            ?.mapNotNull { SortType.fromValue(it) }
            ?.takeIf { it.isNotEmpty() }
            ?: SortType.getItemSortTypes()
    }

    /**
     * An unknown or missing value falls back to RECENT_ADDED, the same default the factories use.
     */
    private val currentSortType: SortType by lazy {
        arguments?.getString(ARG_CURRENT_SORT_TYPE)
            ?.let { SortType.fromValue(it) }
            ?: SortType.RECENT_ADDED
    }

    override fun getContentViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): LayoutSortOptionsBinding {
        return LayoutSortOptionsBinding.inflate(inflater, container, false)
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

    override fun getDialogTitle(): String {
        return getString(R.string.remaining_sort_method)
    }

    override fun getSelectionMode(): SelectionMode {
        return SelectionMode.SINGLE
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
    }

    private fun setupRecyclerView() {
        // The guard and the adapter both start from currentSortType. Click ids that fromValue
        // cannot map are ignored, and so is any guard decision other than CURRENT or CHANGED.
        selectionGuard = SortSelectionGuard(currentSortType)
        adapter = GeneralSortAdapter(currentSortType.value) { choiceId, clickedView ->
            SortType.fromValue(choiceId)?.let { selectedSortType ->
                when (selectionGuard.trySelect(selectedSortType)) {
                    SortSelectionDecision.CURRENT -> dismiss()
                    SortSelectionDecision.CHANGED -> commitSelection(selectedSortType, clickedView)
                    else -> Unit
                }
            }
        }

        contentBinding.rvSortOptions.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = this@GeneralSortDialog.adapter
        }

        adapter.submitList(SortOptionRows.fromSortTypes(sortOptions))
    }

    /**
     * The highlight moves first and interaction is then disabled, so no second click can reach the
     * guard. Cancellation is blocked, haptic feedback plays and the callback runs, and only after
     * that is the delayed dismiss scheduled.
     */
    private fun commitSelection(sortType: SortType, clickedView: View) {
        adapter.updateCurrentChoice(sortType.value)
        adapter.setInteractionEnabled(false)
        preventDismissDuringSelectionPreview()
        HapticFeedbackUtils.performSelection(clickedView)
        onSortSelected?.invoke(sortType)
        // Keep the new choice visible briefly before closing
        contentBinding.rvSortOptions.postDelayed({
            // The fragment may already have been removed during the delay, and dismissing it then
            // is skipped.
            if (isAdded) dismiss()
        }, SELECTION_PREVIEW_DURATION_MS)
    }

    private fun preventDismissDuringSelectionPreview() {
        isCancelable = false
        dialog?.setCanceledOnTouchOutside(false)
        // Clearing these listeners removes whatever touch handling the base class attached to the
        // header handle and title during the preview.
        binding.viewHeaderDragHandle.setOnTouchListener(null)
        binding.tvTitle.setOnTouchListener(null)
    }

    fun updateCurrentSortType(sortType: SortType) {
        // Before setupRecyclerView has run, this does nothing. The guard is assigned just before
        // the adapter, so checking the adapter covers both.
        if (::adapter.isInitialized) {
            selectionGuard.updateCurrent(sortType)
            adapter.updateCurrentChoice(sortType.value)
        }
    }
}
