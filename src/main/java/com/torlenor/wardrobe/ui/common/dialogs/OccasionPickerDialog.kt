/*
 * Shows a bottom sheet where the user can tick several occasions for one wardrobe and reports the
 * chosen ids and localized names through a callback. newInstance stores the wardrobe id, the ids
 * to preselect and the callback in fields. onViewCreated builds the multi-select list, asks the
 * view model to load occasions, and observes its LiveData to fill the adapter and switch the empty
 * state. Confirm reads the selection from the adapter, passes it to the callback and closes the
 * dialog, while clear empties the selection.
 */
package com.torlenor.wardrobe.ui.common.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.OccassionModel
import com.torlenor.wardrobe.databinding.DialogOccasionPickerBinding
import com.torlenor.wardrobe.localization.localizedSystemName
import com.torlenor.wardrobe.ui.common.adapters.CommonSelectionAdapter
import com.torlenor.wardrobe.utils.Logger
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch

/**
 * 场合选择对话框
 */
@AndroidEntryPoint(BottomSheetDialogBase::class)
class OccasionPickerDialog : Hilt_OccasionPickerDialog<DialogOccasionPickerBinding>() {

    /**
     * Assigned in setupRecyclerView during onViewCreated, so the confirm and clear handlers need
     * the view to have been created first.
     */
    private lateinit var adapter: CommonSelectionAdapter<OccassionModel>

    private var onOccasionSelected: ((List<Long>, List<String>) -> Unit)? = null
    private var initialSelectedIds: List<Long> = emptyList()
    /**
     * Stays -1 unless newInstance sets it, and is passed unchanged to loadOccasions.
     */
    private var currentWardrobeId: Long = -1
    
    private val viewModel: OccasionPickerViewModel by viewModels()

    override fun getContentViewBinding(inflater: LayoutInflater, container: ViewGroup?): DialogOccasionPickerBinding {
        return DialogOccasionPickerBinding.inflate(inflater, container, false)
    }

    override fun getDialogTitle(): String = getString(R.string.remaining_select_occasion)

    override fun getSelectionMode(): SelectionMode = SelectionMode.MULTIPLE

    /**
     * The base class starts with nothing selected; the preselection comes from initialSelectedIds,
     * which is applied to the adapter instead.
     */
    override fun getInitialSelectedItems(): Set<Any> = emptySet()

    override fun showRightConfirmButton(): Boolean = true

    override fun showRightClearButton(): Boolean = true

    override fun showLeftSettingsButton(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recreated by the system without its callback, a confirmed choice would be lost, so the dialog closes.
        if (savedInstanceState != null && onOccasionSelected == null) dismissAllowingStateLoss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupRecyclerView()
        loadOccasionData()
    }

    private fun setupRecyclerView() {
        // The click callback does nothing because the adapter keeps the selection itself, and it
        // is only read when confirm is pressed.
        adapter = CommonSelectionAdapter(CommonSelectionAdapter.SelectionMode.MULTIPLE) { _, _ ->
        }

        contentBinding.rvOccasions.apply {
            layoutManager = LinearLayoutManager(requireContext())
            this.adapter = this@OccasionPickerDialog.adapter
        }
    }

    private fun loadOccasionData() {
        lifecycleScope.launch {
            try {
                // 通过ViewModel加载数据
                viewModel.loadOccasions(currentWardrobeId, initialSelectedIds)
                
                // 观察场合列表
                viewModel.occasionsWithSelection.observe(viewLifecycleOwner) { occasionsWithSelection ->
                    val occasionList = occasionsWithSelection.map { it.occasion }
                    // Each emission replaces every item and then applies initialSelectedIds as the
                    // selection again, so ids that are not in the new list match no row.
                    adapter.updateItems(occasionList)
                    adapter.setSelectedIds(initialSelectedIds.toSet())
                    
                    // 更新空状态
                    updateEmptyState(occasionList.isEmpty())
                }
                
                // 观察加载状态（当前不做处理）
                viewModel.isLoading.observe(viewLifecycleOwner) { _ ->
                }
                
                // 观察错误信息
                viewModel.errorMessage.observe(viewLifecycleOwner) { errorMessage ->
                    errorMessage?.let {
                        // Each message is shown once in a long toast, and then clearError is
                        // called on the view model.
                        Toast.makeText(requireContext(), it, Toast.LENGTH_LONG).show()
                        viewModel.clearError()
                    }
                }
                
            } catch (e: Exception) {
                // Only exceptions thrown while loading starts or while the observers are
                // registered reach this handler; later errors come through errorMessage.
                Logger.e("OccasionPickerDialog", "加载场合数据失败", e)
                Toast.makeText(
                    requireContext(),
                    R.string.remaining_occasion_load_failed,
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    /**
     * The empty-state layout and the list are never visible together: zero occasions shows
     * layoutEmptyState and hides rvOccasions, and one or more does the opposite.
     */
    private fun updateEmptyState(isEmpty: Boolean) {
        contentBinding.layoutEmptyState.visibility = if (isEmpty) {
            View.VISIBLE
        } else {
            View.GONE
        }

        contentBinding.rvOccasions.visibility = if (isEmpty) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    override fun onSelectionChanged(selectedItems: Set<Any>) {
        super.onSelectionChanged(selectedItems)
    }

    override fun onRightConfirmClick() {
        val selectedItems = adapter.getSelectedItems()
        val selectedIds = selectedItems.map { it.id }
        // Both lists are built from the same selectedItems in the same order, so index i of the
        // ids and index i of the names refer to the same occasion.
        val selectedNames = selectedItems.map { localizedSystemName(requireContext(), it) }

        // If there is no callback, the selection is dropped, but the dialog still closes.
        onOccasionSelected?.invoke(selectedIds, selectedNames)
        dismiss()
    }

    override fun onRightClearClick() {
        super.onRightClearClick()
        // The base clear handling runs first, and then the adapter's selection is emptied while
        // the dialog stays open.
        adapter.setSelectedIds(emptySet())
    }

    companion object {
        /**
         * The only place that sets the wardrobe id, preselection and callback, so the dialog must
         * be created through this method for confirm to report anything.
         */
        fun newInstance(
            wardrobeId: Long,
            initialSelectedIds: List<Long> = emptyList(),
            onOccasionSelected: (List<Long>, List<String>) -> Unit
        ): OccasionPickerDialog {
            // Arguments are stored in plain fields, not in a Bundle, so a dialog recreated by the
            // system after a configuration change or process death gets the defaults: wardrobe id
            // -1, no initial selection and no callback; onCreate then closes it.
            val dialog = OccasionPickerDialog()
            dialog.currentWardrobeId = wardrobeId
            dialog.initialSelectedIds = initialSelectedIds
            dialog.onOccasionSelected = onOccasionSelected
            return dialog
        }
    }
}
