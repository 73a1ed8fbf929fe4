/*
 * Shows a bottom sheet where the user toggles any number of options and then saves them.
 * newInstance packs the title, option ids, titles and initial selection into the arguments bundle
 * as string lists, and keeps the callback in a field. onViewCreated reloads the selection from the
 * bundle and builds the list. Each tap toggles one id in selectedIds and pushes the whole set to
 * ExportSelectionAdapter. Clear empties the set, and save hands the ids to the callback before
 * dismissing.
 */
package com.torlenor.wardrobe.ui.itemexport

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.databinding.LayoutExportOptionsBinding
import com.torlenor.wardrobe.ui.common.dialogs.BottomSheetDialogBase
import com.torlenor.wardrobe.ui.common.dialogs.SelectionMode

/**
 * 导出相关的多选弹窗。
 */
class ExportMultiSelectDialog : BottomSheetDialogBase<LayoutExportOptionsBinding>() {
    private lateinit var adapter: ExportSelectionAdapter
    private var onConfirmed: ((List<String>) -> Unit)? = null
    /**
     * A linked set keeps ids in the order they were first chosen, which is the order onConfirmed
     * receives, and it collapses duplicates from the arguments.
     */
    private val selectedIds = linkedSetOf<String>()

    override fun getContentViewBinding(inflater: LayoutInflater, container: ViewGroup?): LayoutExportOptionsBinding {
        return LayoutExportOptionsBinding.inflate(inflater, container, false)
    }

    override fun getDialogTitle(): String = requireArguments().getString(ARG_TITLE).orEmpty()

    override fun getSelectionMode(): SelectionMode = SelectionMode.MULTIPLE

    override fun showRightConfirmButton(): Boolean = true

    override fun showRightClearButton(): Boolean = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.tvRightConfirm.setText(R.string.ui_save)
        binding.tvRightConfirm.setBackgroundColor(Color.TRANSPARENT)
        binding.tvRightClear.setBackgroundColor(Color.TRANSPARENT)
        // Cleared before refilling, so a second onViewCreated on the same instance starts from the
        // bundle's selection rather than adding to what is left over.
        selectedIds.clear()
        selectedIds += requireArguments().getStringArrayList(ARG_SELECTED_IDS).orEmpty()
        setupRecyclerView()
    }

    override fun onRightClearClick() {
        selectedIds.clear()
        adapter.setSelectedIds(selectedIds)
    }

    override fun onRightConfirmClick() {
        // toList copies the set, so the list passed to the callback is not affected by later
        // clears.
        onConfirmed?.invoke(selectedIds.toList())
        dismiss()
    }

    private fun setupRecyclerView() {
        adapter = ExportSelectionAdapter { option ->
            if (!selectedIds.add(option.id)) {
                selectedIds.remove(option.id)
            }
            adapter.setSelectedIds(selectedIds)
        }
        val rvExportOptions = contentBinding.rvExportOptions
        rvExportOptions.layoutManager = LinearLayoutManager(requireContext())
        rvExportOptions.adapter = adapter
        adapter.submitList(readOptions())
        // The initial selection is applied after the list is submitted, and setSelectedIds copies
        // the set and redraws every row.
        adapter.setSelectedIds(selectedIds)
    }

    private fun readOptions(): List<ExportSelectionOption> {
        val ids = requireArguments().getStringArrayList(ARG_OPTION_IDS).orEmpty()
        val titles = requireArguments().getStringArrayList(ARG_OPTION_TITLES).orEmpty()
        // Titles are paired with ids by index. A missing title becomes empty, and extra titles
        // beyond the id count are dropped.
        return ids.mapIndexed { index, id ->
            ExportSelectionOption(id = id, title = titles.getOrNull(index) ?: "")
        }
    }

    companion object {
        private const val ARG_TITLE = "title"
        private const val ARG_OPTION_IDS = "option_ids"
        private const val ARG_OPTION_TITLES = "option_titles"
        private const val ARG_SELECTED_IDS = "selected_ids"

        fun newInstance(
            title: String,
            options: List<ExportSelectionOption>,
            selectedIds: Collection<String>,
            onConfirmed: (List<String>) -> Unit
        ): ExportMultiSelectDialog {
            return ExportMultiSelectDialog().apply {
                arguments = Bundle().apply {
                    putString(ARG_TITLE, title)
                    putStringArrayList(ARG_OPTION_IDS, ArrayList(options.map(ExportSelectionOption::id)))
                    putStringArrayList(ARG_OPTION_TITLES, ArrayList(options.map(ExportSelectionOption::title)))
                    putStringArrayList(ARG_SELECTED_IDS, ArrayList(selectedIds))
                }
                // The callback is kept only on the instance, because the bundle holds just the
                // title and string lists.
                this.onConfirmed = onConfirmed
            }
        }
    }

    override fun getAdaptiveMinHeightRatio(): Float = 0.35f
    override fun getAdaptiveMaxHeightRatio(): Float = 0.75f
}
