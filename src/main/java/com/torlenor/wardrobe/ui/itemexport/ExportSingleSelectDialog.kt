/*
 * Shows a bottom sheet where tapping an option picks it and closes the sheet at once, with no
 * confirm or clear button. newInstance stores the title, option ids, titles and current id in the
 * arguments and keeps the callback in a field. onViewCreated reads the current id and builds the
 * list through ExportSelectionAdapter, which checkmarks that single id.
 */
package com.torlenor.wardrobe.ui.itemexport

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.torlenor.wardrobe.databinding.LayoutExportOptionsBinding
import com.torlenor.wardrobe.ui.common.dialogs.BottomSheetDialogBase
import com.torlenor.wardrobe.ui.common.dialogs.SelectionMode

/**
 * 导出相关的单选弹窗。
 */
class ExportSingleSelectDialog : BottomSheetDialogBase<LayoutExportOptionsBinding>() {
    private lateinit var adapter: ExportSelectionAdapter
    private var onSelected: ((String) -> Unit)? = null
    /**
     * Stays empty until onViewCreated loads it from the arguments, and stays empty if that
     * argument is missing.
     */
    private var selectedId: String = ""

    override fun getContentViewBinding(inflater: LayoutInflater, container: ViewGroup?): LayoutExportOptionsBinding {
        return LayoutExportOptionsBinding.inflate(inflater, container, false)
    }

    override fun getDialogTitle(): String = requireArguments().getString(ARG_TITLE).orEmpty()

    override fun getSelectionMode(): SelectionMode = SelectionMode.SINGLE

    override fun showRightConfirmButton(): Boolean = false

    override fun showRightClearButton(): Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        selectedId = requireArguments().getString(ARG_SELECTED_ID).orEmpty()
        setupRecyclerView()
    }

    private fun setupRecyclerView() {
        adapter = ExportSelectionAdapter { option ->
            selectedId = option.id
            // The order is to mark the tapped row, report its id, then dismiss. If onSelected is
            // null, the sheet still closes without reporting anything.
            adapter.setSelectedIds(setOf(selectedId))
            onSelected?.invoke(option.id)
            dismiss()
        }
        val rvExportOptions = contentBinding.rvExportOptions
        rvExportOptions.layoutManager = LinearLayoutManager(requireContext())
        rvExportOptions.adapter = adapter
        adapter.submitList(readOptions())
        // The initial selection is a one-element set, so at most one row shows a checkmark.
        adapter.setSelectedIds(setOf(selectedId))
    }

    private fun readOptions(): List<ExportSelectionOption> {
        val ids = requireArguments().getStringArrayList(ARG_OPTION_IDS).orEmpty()
        val titles = requireArguments().getStringArrayList(ARG_OPTION_TITLES).orEmpty()
        // Ids and titles are paired by index, the same as in the multi-select dialog, and missing
        // titles become empty.
        return ids.mapIndexed { index, id ->
            ExportSelectionOption(id = id, title = titles.getOrNull(index) ?: "")
        }
    }

    companion object {
        private const val ARG_TITLE = "title"
        private const val ARG_OPTION_IDS = "option_ids"
        private const val ARG_OPTION_TITLES = "option_titles"
        private const val ARG_SELECTED_ID = "selected_id"

        fun newInstance(
            title: String,
            options: List<ExportSelectionOption>,
            selectedId: String,
            onSelected: (String) -> Unit
        ): ExportSingleSelectDialog {
            return ExportSingleSelectDialog().apply {
                arguments = Bundle().apply {
                    putString(ARG_TITLE, title)
                    putStringArrayList(ARG_OPTION_IDS, ArrayList(options.map(ExportSelectionOption::id)))
                    putStringArrayList(ARG_OPTION_TITLES, ArrayList(options.map(ExportSelectionOption::title)))
                    // The current choice is stored as a single string, unlike the multi-select
                    // dialog, which stores a list.
                    putString(ARG_SELECTED_ID, selectedId)
                }
                this.onSelected = onSelected
            }
        }
    }

    override fun getAdaptiveMinHeightRatio(): Float = 0.28f
}
