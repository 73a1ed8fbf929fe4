package com.torlenor.wardrobe.ui.common.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.databinding.DialogSeasonPickerBinding
import com.torlenor.wardrobe.ui.common.adapters.CommonSelectionAdapter
import com.torlenor.wardrobe.ui.common.adapters.SelectableItem

/**
 * Bottom-sheet season picker that reports a display text and a season bit mask through the
 * onSeasonSelected callback, then dismisses on confirm.
 */
class SeasonPickerDialog : BottomSheetDialogBase<com.torlenor.wardrobe.databinding.DialogSeasonPickerBinding>() {

    enum class Mode {
        SELECTION, // Multi select, no 'None' option
        FILTER     // Multi select + 'None' option (Exclusive)
    }

    private var mode: Mode = Mode.SELECTION
    private var onSeasonSelected: ((String, Int) -> Unit)? = null
    private var initialBitMask: Int = 0
    private lateinit var adapter: CommonSelectionAdapter<Season>

    data class Season(
        val index: Int,
        val name: String,
        val shortName: String,
        val bitMask: Int
    ) : SelectableItem {
        override val displayName: String get() = name
        override val id: Long get() = index.toLong()
    }

    /**
     * Each season holds one distinct bit, so any mix fits in four bits: spring and winter give 1
     * or 8 = 9. Index fixes the display order and doubles as the adapter id.
     */
    private fun getBasicSeasons(): List<Season> {
        return listOf(
            Season(1, getString(R.string.i18n_season_spring), getString(R.string.i18n_season_spring_short), 1),
            Season(2, getString(R.string.i18n_season_summer), getString(R.string.i18n_season_summer_short), 2),
            Season(3, getString(R.string.i18n_season_autumn), getString(R.string.i18n_season_autumn_short), 4),
            Season(4, getString(R.string.i18n_season_winter), getString(R.string.i18n_season_winter_short), 8)
        )
    }

    /**
     * Id 0 and mask 0 never clash with a season, so "any mask bit set" tests always skip this
     * option.
     */
    private fun getUnrestrictedOption(): Season {
        // Use bitMask 0 for Unrestricted/No Season
        return Season(0, getString(R.string.i18n_unrestricted), getString(R.string.i18n_none_short), 0)
    }

    /**
     * Configure before showing; the mode is read when the list, title and initial selection are
     * built.
     */
    fun setMode(mode: Mode) = apply { this.mode = mode }

    fun setOnSeasonSelected(callback: (String, Int) -> Unit) = apply {
        this.onSeasonSelected = callback
    }

    /**
     * In FILTER mode 0 preselects the unrestricted option; in SELECTION mode 0 leaves every season
     * unselected.
     */
    fun setInitialBitMask(bitMask: Int) = apply {
        this.initialBitMask = bitMask
    }

    override fun getContentViewBinding(inflater: LayoutInflater, container: ViewGroup?): com.torlenor.wardrobe.databinding.DialogSeasonPickerBinding {
        return com.torlenor.wardrobe.databinding.DialogSeasonPickerBinding.inflate(inflater, container, false)
    }

    override fun getDialogTitle(): String {
        return getString(
            if (mode == Mode.FILTER) R.string.i18n_filter_season_title
            else R.string.i18n_select_season_title
        )
    }

    override fun getSelectionMode(): com.torlenor.wardrobe.ui.common.dialogs.SelectionMode = com.torlenor.wardrobe.ui.common.dialogs.SelectionMode.MULTIPLE

    override fun showRightClearButton(): Boolean {
        return mode == Mode.SELECTION // Only show "Clear" in selection mode, Filter mode uses "None" option logic
    }

    private fun getDisplayItems(): List<Season> {
        // FILTER mode shows "All" (Unrestricted) + Seasons. SELECTION mode hides "All".
        return if (mode == Mode.FILTER) {
            listOf(getUnrestrictedOption()) + getBasicSeasons()
        } else {
            getBasicSeasons()
        }
    }

    /**
     * Mirrors the id-based preselection in setupRecyclerView, so the two must stay in step when
     * the rules change.
     */
    override fun getInitialSelectedItems(): Set<Any> {
        val initialSet = mutableSetOf<Season>()
        val currentDisplayItems = getDisplayItems()
        
        // In FILTER mode, if bitMask is 0 (Unrestricted), we want "All" selected.
        // In SELECTION mode, 0 means no season selected.
        if (mode == Mode.FILTER && initialBitMask == 0) {
             initialSet.add(getUnrestrictedOption())
        } else {
             currentDisplayItems.forEach {
                // Skip the unrestricted option (bitMask 0)
                if (it.bitMask != 0 && (initialBitMask and it.bitMask) != 0) {
                    initialSet.add(it)
                }
            }
        }
        return initialSet
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
    }

    private fun setupRecyclerView() {
        adapter = CommonSelectionAdapter<Season>(CommonSelectionAdapter.SelectionMode.MULTIPLE) { option, isSelected ->
            if (mode == Mode.FILTER) {
                handleFilterSelectionLogic(option, isSelected)
            }
            // In SELECTION mode, option passed will never be "Unrestricted" (bitMask 0) because it's filtered out.
        }
        
        // Setup items
        adapter.updateItems(getDisplayItems())
        
        // Set initial selection
        val initialSelectedIds = mutableSetOf<Long>()
        // Only seasons are tested here because the unrestricted option's zero mask never matches
        // any bit.
        if (mode == Mode.FILTER && initialBitMask == 0) {
             initialSelectedIds.add(getUnrestrictedOption().id)
        } else {
             getBasicSeasons().forEach {
                if ((initialBitMask and it.bitMask) != 0) {
                    initialSelectedIds.add(it.id)
                }
            }
        }
        adapter.setSelectedIds(initialSelectedIds)

        contentBinding.rvSeasonList.layoutManager = LinearLayoutManager(requireContext())
        contentBinding.rvSeasonList.adapter = adapter
    }

    /**
     * Keeps FILTER selection exclusive and never empty: unrestricted alone, or one or more
     * seasons. Reads the adapter's selection after the click has applied, then overwrites it.
     */
    private fun handleFilterSelectionLogic(clickedOption: Season, isSelected: Boolean) {
        val currentSelectedIds = adapter.getSelectedIds().toMutableSet()
        
        // Check if clicked option is Unrestricted (bitMask == 0)
        if (clickedOption.bitMask == 0) {
            if (isSelected) {
                // If "Unrestricted/None" is selected, clear all seasons and retain itself
                currentSelectedIds.clear()
                currentSelectedIds.add(clickedOption.id)
            } else {
                // If they unselect None, and nothing else is selected, re-select None
                if (currentSelectedIds.isEmpty()) {
                    currentSelectedIds.add(clickedOption.id)
                }
            }
        } else {
            // If a specific season is selected/deselected
            if (isSelected) {
                // Remove "Unrestricted" from selection if it was there
                currentSelectedIds.remove(getUnrestrictedOption().id)
            } else {
                 // If no seasons are selected, default back to "Unrestricted"
                if (currentSelectedIds.isEmpty()) {
                    currentSelectedIds.add(getUnrestrictedOption().id)
                }
            }
        }
        adapter.setSelectedIds(currentSelectedIds)
    }

    /**
     * The result is built from the adapter's current items, not from initialBitMask.
     */
    override fun onRightConfirmClick() {
        val currentSelectedItems = adapter.getSelectedItems()
        val result = calculateSeasonResult(currentSelectedItems)
        onSeasonSelected?.invoke(result.first, result.second)
        dismiss()
    }

    /**
     * Unlike confirm, this reports an empty text with mask 0 and leaves dismissal to the base
     * class.
     */
    override fun onRightClearClick() {
        super.onRightClearClick()
        // SELECTION mode clear: Empty string + 0 bitmask
        onSeasonSelected?.invoke("", 0)
    }

    /**
     * Returns the label shown to the user and the OR of the chosen seasons' bits.
     */
    private fun calculateSeasonResult(selectedSeasons: List<Season>): Pair<String, Int> {
        // Handle empty selection
        if (selectedSeasons.isEmpty()) {
            return if (mode == Mode.FILTER) {
                // FILTER: Empty -> Unrestricted
                Pair(getString(R.string.i18n_unrestricted), 0)
            } else {
                // SELECTION: Empty -> No selection
                Pair("", 0)
            }
        }

        // Handle "Unrestricted" selection (only possible in FILTER mode)
        val containsUnrestricted = selectedSeasons.any { it.bitMask == 0 }
        // Unrestricted wins over any season that is also selected, giving mask 0.
        if (containsUnrestricted) {
            return Pair(getString(R.string.i18n_unrestricted), 0)
        }

        // Duplicates cannot inflate the mask because OR is idempotent: 1 or 1 or 2 = 3.
        val mask = selectedSeasons.fold(0) { acc, season -> acc or season.bitMask }

        var text = ""
        // Four items can only mean all four seasons, because SELECTION mode never lists
        // unrestricted; the mask is then 15.
        if (mode == Mode.SELECTION && selectedSeasons.size == 4) {
            // Selection mode only; FILTER mode shows the explicit list
            text = getString(R.string.i18n_season_all)
        } else {
            if (mode == Mode.FILTER) {
                // Filter mode: Use full names: "春季, 夏季"
                text = selectedSeasons.sortedBy { it.index }.joinToString(", ") { it.name }
            } else {
                // Selection mode: Use short names: "春、夏"
                text = selectedSeasons.sortedBy { it.index }.joinToString(getString(R.string.i18n_season_selection_separator)) { it.shortName }
            }
        }
        
        return Pair(text, mask)
    }

    override fun getHeightRatio(): Float = 0.4f
    override fun showLeftSettingsButton(): Boolean = false
    override fun showRightConfirmButton(): Boolean = true

    companion object {
        /**
         * 创建季节选择弹窗
         */
        fun newInstance(): SeasonPickerDialog {
            return SeasonPickerDialog()
        }
    }
}
