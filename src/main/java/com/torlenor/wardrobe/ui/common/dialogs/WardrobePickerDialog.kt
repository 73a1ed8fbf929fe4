/*
 * Lets the user pick wardrobes from a bottom-sheet list, in single or multiple selection mode.
 * Configuration travels in the arguments Bundle: the factories and fluent setters write keys
 * through updateArguments, and onCreate copies them into fields. onViewCreated then builds
 * WardrobePickerAdapter from those fields, starts collecting the view model's flows, and binds
 * either a supplied list or the list the view model loads. Results leave in two ways: as a
 * Fragment Result on parentFragmentManager under resultRequestKey, and through optional in-memory
 * callbacks. Changes to a multiple selection are written back into the arguments so the
 * pre-selection can be reapplied when the list is bound again.
 */
package com.torlenor.wardrobe.ui.common.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.WardrobeModel
import com.torlenor.wardrobe.databinding.DialogWardrobePickerBinding
import com.torlenor.wardrobe.ui.common.adapters.WardrobePickerAdapter
import com.torlenor.wardrobe.ui.common.viewmodels.WardrobePickerViewModel
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch

/**
 * 将衣柜选择器的选中状态写入Bundle。
 * @param selectedWardrobeIds 已选中的衣柜ID列表。
 */
fun Bundle.putWardrobePickerSelectionState(
    selectedWardrobeIds: List<Long>
) {
    // This literal matches the value of ARG_SELECTED_WARDROBE_IDS, so onCreate reads it back. An
    // empty list stores an empty array.
    this.putLongArray("selected_wardrobe_ids", selectedWardrobeIds.toLongArray())
}

/**
 * 通用衣柜选择对话框
 *
 * 支持单选和多选模式，适用于不同场景：
 * - 选择衣柜（单选）
 * - 移动衣物到衣柜（单选）
 * - 移动多个对象到衣柜（多选）
 * - 切换衣柜（单选）
 *
 * 使用方式：
 *
 * 1. 快速创建单选对话框：
 * ```kotlin
 * WardrobePickerDialog.newInstanceForSingle(
 *     isMoveAction = true,
 *     currentWardrobeId = currentId,
 *     disabledWardrobeId = excludeId,
 *     dialogTitle = "选择目标衣柜"
 * ) { wardrobe ->
 *     // 处理选择的衣柜
 * }.show(parentFragmentManager, "WardrobePickerDialog")
 * ```
 *
 * 2. 快速创建切换衣柜对话框：
 * ```kotlin
 * WardrobePickerDialog.newInstanceForSwitch(
 *     wardrobes = wardrobeList,
 *     currentWardrobeId = currentId
 * ) { wardrobe ->
 *     // 处理切换到的衣柜
 * }.show(parentFragmentManager, "WardrobePickerDialog")
 * ```
 *
 * 3. 快速创建多选对话框：
 * ```kotlin
 * WardrobePickerDialog.newInstanceForMultiple(
 *     wardrobes = wardrobeList,
 *     isMoveAction = true,
 *     selectedWardrobes = selectedList
 * ) { selectedWardrobes ->
 *     // 处理选中的衣柜列表
 * }.show(parentFragmentManager, "WardrobePickerDialog")
 * ```
 *
 * 4. 自定义配置（使用set方法、show()方法）：
 * ```kotlin
 * WardrobePickerDialog.newInstance()
 *     .setWardrobeList(wardrobeList)
 *     .setResultRequestKey("scenario_picker_result")
 *     .setCurrentSelectedId(selectedId)
 *     .setOnWardrobeSelected { wardrobe ->
 *         // 处理选择的衣柜
 *     }
 *     .show(parentFragmentManager, "WardrobePickerDialog")
 * ```
 */
@AndroidEntryPoint(BottomSheetDialogBase::class)
class WardrobePickerDialog : Hilt_WardrobePickerDialog<DialogWardrobePickerBinding>() {

    /**
     * ARG_ keys live in the arguments. RESULT_ and ACTION_ keys live in result bundles.
     * RESULT_DISABLED_WARDROBE_ID has the same text as ARG_DISABLED_WARDROBE_ID but is used in a
     * different bundle.
     */
    companion object {
        const val ARG_RESULT_REQUEST_KEY = "result_request_key"
        const val ARG_SELECTION_MODE = "selection_mode"
        const val ARG_IS_SWITCH_ACTION = "is_switch_action"
        const val ARG_IS_MOVE_ACTION = "is_move_action"
        const val ARG_INITIAL_SELECTED_WARDROBE_ID = "initial_selected_wardrobe_id"
        const val ARG_CURRENT_WARDROBE_ID = "current_wardrobe_id"
        const val ARG_DISABLED_WARDROBE_ID = "disabled_wardrobe_id"
        const val ARG_DIALOG_TITLE = "dialog_title"
        const val ARG_SELECTED_WARDROBE_IDS = "selected_wardrobe_ids"
        const val ARG_WARDROBE_LIST_OVERRIDE = "wardrobe_list_override"
        const val ARG_RESULT_CONTEXT_ID = "result_context_id"
        const val RESULT_ACTION = "action"
        const val RESULT_WARDROBE = "wardrobe"
        const val RESULT_WARDROBE_IDS = "wardrobe_ids"
        const val RESULT_DISABLED_WARDROBE_ID = "disabled_wardrobe_id"
        const val RESULT_CONTEXT_ID = "context_id"
        const val ACTION_WARDROBE_SELECTED = "wardrobe_selected"
        const val ACTION_WARDROBES_SELECTED = "wardrobes_selected"
        const val DEFAULT_RESULT_REQUEST_KEY = "wardrobe_picker_result"
        const val RESULT_WARDROBES = "wardrobes"

        /**
         * 显示衣柜选择对话框（单选）
         */
        fun newInstanceForSingle(
            isMoveAction: Boolean = false,
            currentWardrobeId: Long = -1L,
            disabledWardrobeId: Long = -1L,
            dialogTitle: String = "",
            resultContextId: Long = -1L
        ): WardrobePickerDialog {
            // This overload passes an empty callback, so results reach the caller only through the
            // Fragment Result.
            return newInstanceForSingle(
                isMoveAction = isMoveAction,
                currentWardrobeId = currentWardrobeId,
                disabledWardrobeId = disabledWardrobeId,
                dialogTitle = dialogTitle,
                resultContextId = resultContextId,
                onSingleSelection = {}
            )
        }

        /**
         * 显示衣柜选择对话框（单选，直接回调）
         */
        fun newInstanceForSingle(
            isMoveAction: Boolean = false,
            currentWardrobeId: Long = -1L,
            disabledWardrobeId: Long = -1L,
            dialogTitle: String = "",
            resultContextId: Long = -1L,
            onSingleSelection: (WardrobeModel) -> Unit
        ): WardrobePickerDialog {
            // No list override is set, so the wardrobes always come from the view model.
            return WardrobePickerDialog().apply {
                arguments = android.os.Bundle().apply {
                    // The request key is fixed, so callers must listen on
                    // DEFAULT_RESULT_REQUEST_KEY.
                    putString(ARG_RESULT_REQUEST_KEY, DEFAULT_RESULT_REQUEST_KEY)
                    putSerializable(ARG_SELECTION_MODE, SelectionMode.SINGLE)
                    putBoolean(ARG_IS_MOVE_ACTION, isMoveAction)
                    putLong(ARG_CURRENT_WARDROBE_ID, currentWardrobeId)
                    putLong(ARG_DISABLED_WARDROBE_ID, disabledWardrobeId)
                    putString(ARG_DIALOG_TITLE, dialogTitle)
                    putLong(ARG_RESULT_CONTEXT_ID, resultContextId)
                }
                this.onSingleSelection = onSingleSelection
            }
        }

        /**
         * 显示衣柜选择对话框（切换模式）
         */
        fun newInstanceForSwitch(
            wardrobes: List<WardrobeModel>,
            currentWardrobeId: Long,
            onSingleSelection: (WardrobeModel) -> Unit
        ): WardrobePickerDialog {
            // newInstance sets switch mode and single selection. Each setter below also writes
            // into the arguments, which onCreate reads later.
            return newInstance()
                .setWardrobeList(wardrobes)
                .setCurrentSelectedId(currentWardrobeId)
                .setOnWardrobeSelected(onSingleSelection)
        }

        /**
         * 显示衣柜选择对话框（多选）
         */
        fun newInstanceForMultiple(
            wardrobes: List<WardrobeModel>? = null,
            isMoveAction: Boolean = false,
            selectedWardrobes: List<WardrobeModel> = emptyList()
        ): WardrobePickerDialog {
            return newInstanceForMultiple(
                wardrobes = wardrobes,
                isMoveAction = isMoveAction,
                selectedWardrobes = selectedWardrobes,
                onMultipleSelection = {}
            )
        }

        /**
         * 显示衣柜选择对话框（多选，直接回调）
         */
        fun newInstanceForMultiple(
            wardrobes: List<WardrobeModel>? = null,
            isMoveAction: Boolean = false,
            selectedWardrobes: List<WardrobeModel> = emptyList(),
            onMultipleSelection: (List<WardrobeModel>) -> Unit
        ): WardrobePickerDialog {
            // The ids are computed once. They go into the arguments, which onCreate reads back,
            // and into the field directly.
            val selectedIds = selectedWardrobes.map { it.ID }
            return WardrobePickerDialog().apply {
                arguments = android.os.Bundle().apply {
                    putString(ARG_RESULT_REQUEST_KEY, DEFAULT_RESULT_REQUEST_KEY)
                    putSerializable(ARG_SELECTION_MODE, SelectionMode.MULTIPLE)
                    putBoolean(ARG_IS_MOVE_ACTION, isMoveAction)
                    putLongArray(ARG_SELECTED_WARDROBE_IDS, selectedIds.toLongArray())
                }
                this.onMultipleSelection = onMultipleSelection
                // A null list removes the override key, so the view model loads the wardrobes.
                setWardrobeListOverride(wardrobes)
                preSelectedWardrobeIds = selectedIds
            }
        }

        /**
         * 创建通用跳转版衣柜选择对话框。
         * 单选和多选模式都通过跳转的当前 Fragment Result 回传结果。
         */
        fun newInstance(resultRequestKey: String = DEFAULT_RESULT_REQUEST_KEY): WardrobePickerDialog {
            // Defaults to single selection with the switch flag, so the title is the switch string
            // unless one is given.
            return WardrobePickerDialog().apply {
                arguments = android.os.Bundle().apply {
                    putString(ARG_RESULT_REQUEST_KEY, resultRequestKey)
                    putSerializable(ARG_SELECTION_MODE, SelectionMode.SINGLE)
                    putBoolean(ARG_IS_SWITCH_ACTION, true)
                }
            }
        }

        /**
         * Decodes a single-mode result. Returns null when the key is missing or holds another
         * type.
         */
        fun selectedWardrobe(result: android.os.Bundle): WardrobeModel? {
            @Suppress("DEPRECATION")
            return result.getSerializable(RESULT_WARDROBE) as? WardrobeModel
        }

        @Suppress("UNCHECKED_CAST")
        fun selectedWardrobes(result: android.os.Bundle): List<WardrobeModel> {
            // Only the container type is checked. The elements are cast without a check. A missing
            // key gives an empty list.
            return result.getSerializable(RESULT_WARDROBES) as? java.util.ArrayList<WardrobeModel>
                ?: emptyList()
        }
    }

    /**
     * Scoped to this dialog fragment.
     */
    private val viewModel: WardrobePickerViewModel by viewModels()
    /**
     * Created in setupRecyclerView. bindWardrobes, confirm and clear all assume the view already
     * exists.
     */
    private lateinit var adapter: WardrobePickerAdapter
    private var onSingleSelection: ((WardrobeModel) -> Unit)? = null
    private var onMultipleSelection: ((List<WardrobeModel>) -> Unit)? = null
    private var resultRequestKey: String = DEFAULT_RESULT_REQUEST_KEY

    private var selectionMode: SelectionMode = SelectionMode.SINGLE
    private var isSwitchAction: Boolean = false
    private var isMoveAction: Boolean = false
    /**
     * These three ids are passed to the adapter unchanged. -1L is the default when none is given.
     */
    private var initialSelectedWardrobeId: Long = -1L
    private var currentWardrobeId: Long = -1L
    private var disabledWardrobeId: Long = -1L
    private var dialogTitle: String = ""
    /**
     * Sent back only in single-mode results, so the caller can match a result to the request that
     * opened the dialog.
     */
    private var resultContextId: Long = -1L
    /**
     * When null, the wardrobe list comes from the view model. When set, view model emissions are
     * ignored.
     */
    private var wardrobeListOverride: List<WardrobeModel>? = null
    /**
     * Read only in multiple mode, when a list is bound.
     */
    private var preSelectedWardrobeIds: List<Long> = emptyList()

    /**
     * Each setter writes both the field and the arguments, because onCreate overwrites these
     * fields from the arguments. The callback setter touches only its field, which onCreate leaves
     * alone.
     */
    fun setWardrobeList(wardrobes: List<WardrobeModel>): WardrobePickerDialog {
        setWardrobeListOverride(wardrobes)
        return this
    }

    fun setResultRequestKey(requestKey: String): WardrobePickerDialog {
        // A blank key falls back to the default, here and in onCreate.
        resultRequestKey = requestKey.ifBlank { DEFAULT_RESULT_REQUEST_KEY }
        updateArguments { bundle ->
            bundle.putString(ARG_RESULT_REQUEST_KEY, resultRequestKey)
        }
        return this
    }

    fun setCurrentSelectedId(wardrobeId: Long): WardrobePickerDialog {
        // This sets the initial selection, not currentWardrobeId.
        initialSelectedWardrobeId = wardrobeId
        updateArguments { bundle ->
            bundle.putLong(ARG_INITIAL_SELECTED_WARDROBE_ID, wardrobeId)
        }
        return this
    }

    fun setOnWardrobeSelected(callback: (WardrobeModel) -> Unit): WardrobePickerDialog {
        onSingleSelection = callback
        return this
    }

    // ========== 对话框抽象方法实现 ==========

    override fun getContentViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): DialogWardrobePickerBinding {
        return DialogWardrobePickerBinding.inflate(inflater, container, false)
    }

    /**
     * Title precedence is: a non-blank explicit title, then switch, then single move, then
     * multiple move, then generic. For example, newInstanceForMultiple with isMoveAction true
     * shows the select-target string.
     */
    override fun getDialogTitle(): String {
        if (dialogTitle.isNotBlank()) return dialogTitle

        return when {
            isSwitchAction -> getString(R.string.remaining_switch_wardrobe)
            isMoveAction && selectionMode == SelectionMode.SINGLE -> getString(R.string.remaining_move_to_wardrobe)
            isMoveAction && selectionMode == SelectionMode.MULTIPLE -> getString(R.string.remaining_select_target_wardrobe)
            else -> getString(R.string.remaining_select_wardrobe)
        }
    }

    override fun getSelectionMode(): SelectionMode {
        return selectionMode
    }

    override fun showRightConfirmButton(): Boolean {
        // Only multiple mode shows confirm and clear. In single mode a tap commits the choice.
        return selectionMode == SelectionMode.MULTIPLE
    }

    override fun showRightClearButton(): Boolean {
        return selectionMode == SelectionMode.MULTIPLE
    }

    // ========== Fragment生命周期 ==========

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 从 arguments 获取配置参数
        arguments?.let { bundle ->
            resultRequestKey = bundle.getString(ARG_RESULT_REQUEST_KEY).orEmpty()
                .ifBlank { DEFAULT_RESULT_REQUEST_KEY }
            // A missing or unreadable mode falls back to SINGLE.
            selectionMode =
                bundle.getSerializable(ARG_SELECTION_MODE) as? SelectionMode ?: SelectionMode.SINGLE
            isSwitchAction = bundle.getBoolean(ARG_IS_SWITCH_ACTION, false)
            isMoveAction = bundle.getBoolean(ARG_IS_MOVE_ACTION, false)
            initialSelectedWardrobeId = bundle.getLong(ARG_INITIAL_SELECTED_WARDROBE_ID, -1L)
            currentWardrobeId = bundle.getLong(ARG_CURRENT_WARDROBE_ID, -1L)
            disabledWardrobeId = bundle.getLong(ARG_DISABLED_WARDROBE_ID, -1L)
            dialogTitle = bundle.getString(ARG_DIALOG_TITLE).orEmpty()
            resultContextId = bundle.getLong(ARG_RESULT_CONTEXT_ID, -1L)
            // Stored ids are applied only in multiple mode and ignored in single mode.
            bundle.getLongArray(ARG_SELECTED_WARDROBE_IDS)?.let { ids ->
                if (selectionMode == SelectionMode.MULTIPLE) {
                    preSelectedWardrobeIds = ids.toList()
                }
            }
            @Suppress("DEPRECATION", "UNCHECKED_CAST")
            val overrideList = bundle.getSerializable(ARG_WARDROBE_LIST_OVERRIDE) as? ArrayList<WardrobeModel>
            wardrobeListOverride = overrideList?.toList()
        }
    }

    private fun setWardrobeListOverride(wardrobes: List<WardrobeModel>?) {
        // The list is copied, so later changes to the caller's list do not reach the field. The
        // bundle gets its own ArrayList.
        wardrobeListOverride = wardrobes?.toList()
        updateArguments { bundle ->
            if (wardrobes == null) {
                bundle.remove(ARG_WARDROBE_LIST_OVERRIDE)
            } else {
                bundle.putSerializable(ARG_WARDROBE_LIST_OVERRIDE, ArrayList(wardrobes))
            }
        }
    }

    private fun updateArguments(update: (Bundle) -> Unit) {
        // Creates the arguments when there are none. Fragment.setArguments throws once the
        // fragment's state is saved, so setters belong before show.
        val currentArguments = arguments ?: Bundle().also { arguments = it }
        update(currentArguments)
    }

    private fun persistSelectedWardrobes(selectedWardrobes: List<WardrobeModel>) {
        // Stores the ids, not the models, so only wardrobes present at the next bind are restored.
        preSelectedWardrobeIds = selectedWardrobes.map { it.ID }
        updateArguments { bundle ->
            bundle.putWardrobePickerSelectionState(preSelectedWardrobeIds)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Order matters: the adapter must exist before the collectors start, because a flow
        // emission calls bindWardrobes. Loading comes last so its results meet active collectors.
        super.onViewCreated(view, savedInstanceState)

        // 设置确定按钮文字（多选模式）
        if (selectionMode == SelectionMode.MULTIPLE) {
            binding.tvRightConfirm.setText(R.string.ui_save)
        }

        // 初始化RecyclerView
        setupRecyclerView()

        // 观察数据
        observeData()

        // 加载衣柜列表
        loadWardrobes()
    }

    /**
     * 设置RecyclerView
     */
    private fun setupRecyclerView() {
        // 创建适配器
        adapter = WardrobePickerAdapter(
            selectionMode = selectionMode,
            initialSelectedWardrobeId = initialSelectedWardrobeId,
            currentWardrobeId = currentWardrobeId,
            disabledWardrobeId = disabledWardrobeId,
            onItemClick = { handleItemClick(it) },
            onSelectionChanged = { selectedList ->
                handleSelectionChanged(selectedList)
            }
        )

        // 设置RecyclerView
        contentBinding.recyclerView.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = this@WardrobePickerDialog.adapter
        }
    }

    /**
     * 观察数据
     */
    private fun observeData() {
        // 观察衣柜列表
        viewLifecycleOwner.lifecycleScope.launch {
            // Skips emissions while an override exists, so view model data never replaces a
            // supplied list.
            viewModel.wardrobes.collect { wardrobes ->
                if (wardrobeListOverride == null) {
                    bindWardrobes(wardrobes)
                }
            }
        }

        // 观察加载状态
        viewLifecycleOwner.lifecycleScope.launch {
            // While loading, the list and the empty state are hidden. Hiding the progress bar does
            // not bring them back; updateUI does that on the next bind.
            viewModel.isLoading.collect { isLoading ->
                updateLoadingState(isLoading)
            }
        }

        // 观察错误消息
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.errorMessage.collect { message ->
                message?.let {
                    // The error is cleared after the toast so the same message is not shown again.
                    android.widget.Toast.makeText(requireContext(), it, android.widget.Toast.LENGTH_SHORT).show()
                    viewModel.clearError()
                }
            }
        }
    }

    /**
     * 更新 UI
     */
    private fun updateUI(wardrobes: List<WardrobeModel>) {
        if (wardrobes.isEmpty()) {
            // 显示空状态
            contentBinding.recyclerView.visibility = View.GONE
            contentBinding.llEmptyState.visibility = View.VISIBLE
        } else {
            // 显示列表
            contentBinding.recyclerView.visibility = View.VISIBLE
            contentBinding.llEmptyState.visibility = View.GONE
        }
    }

    internal fun bindWardrobes(wardrobes: List<WardrobeModel>) {
        updateUI(wardrobes)

        // The commit callback runs after the diff is applied, so the selection refers to items
        // that are actually listed. Example: pre-selected ids {1, 4} with listed ids 1, 2, 3
        // select only wardrobe 1.
        adapter.submitList(wardrobes) {
            if (selectionMode == SelectionMode.MULTIPLE) {
                val preSelectedIds = preSelectedWardrobeIds.toSet()
                val selectedList = wardrobes.filter { it.ID in preSelectedIds }
                adapter.setSelectedWardrobes(selectedList)
            }
        }
    }

    internal fun updateLoadingState(isLoading: Boolean) {
        if (isLoading) {
            contentBinding.progressBar.visibility = View.VISIBLE
            contentBinding.recyclerView.visibility = View.GONE
            contentBinding.llEmptyState.visibility = View.GONE
        } else {
            contentBinding.progressBar.visibility = View.GONE
        }
    }

    /**
     * 加载衣柜列表
     */
    private fun loadWardrobes() {
        // A supplied list is bound at once. Otherwise the view model loads, and its results arrive
        // through the wardrobes collector.
        wardrobeListOverride?.let(::bindWardrobes) ?: viewModel.loadWardrobes()
    }

    /**
     * 处理列表项点击（单选模式）
     */
    private fun handleItemClick(wardrobe: WardrobeModel) {
        // In single mode a tap commits: the Fragment Result goes out first, then the callback,
        // then the dialog dismisses.
        if (selectionMode == SelectionMode.SINGLE) {
            dispatchSingleResult(wardrobe)
            onSingleSelection?.invoke(wardrobe)
            dismiss()
        }
    }

    /**
     * 处理选择变化（多选模式）
     */
    private fun handleSelectionChanged(selectedWardrobes: List<WardrobeModel>) {
        // Each change is persisted, and the clear button shows only while something is selected.
        persistSelectedWardrobes(selectedWardrobes)

        // 更新清空按钮可见性
        binding.tvRightClear.visibility = if (selectedWardrobes.isNotEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * 处理右侧确认按钮点击事件
     */
    override fun onRightConfirmClick() {
        when (selectionMode) {
            SelectionMode.SINGLE -> {
                // 单选模式：回传当前选中的衣柜
                adapter.getSelectedWardrobe()?.let { wardrobe ->
                    dispatchSingleResult(wardrobe)
                    onSingleSelection?.invoke(wardrobe)
                }
            }
            SelectionMode.MULTIPLE -> {
                // 多选模式：回传选中的衣柜列表
                val selectedWardrobes = adapter.getSelectedWardrobes()
                persistSelectedWardrobes(selectedWardrobes)
                // The multiple-mode result carries models and ids, but no context or disabled id,
                // unlike the single result.
                val requestKey = resultRequestKey
                val resultBundle = Bundle().apply {
                    putString(RESULT_ACTION, ACTION_WARDROBES_SELECTED)
                    putSerializable(RESULT_WARDROBES, ArrayList(selectedWardrobes))
                    putLongArray(RESULT_WARDROBE_IDS, selectedWardrobes.map { it.ID }.toLongArray())
                }
                // This is delivered to a listener registered with the same key on the parent's
                // fragment manager.
                parentFragmentManager.setFragmentResult(requestKey, resultBundle)
                onMultipleSelection?.invoke(selectedWardrobes)
            }
            // NONE sends nothing, yet the dialog still dismisses.
            SelectionMode.NONE -> {}
        }
        dismiss()
    }

    override fun onRightClearClick() {
        if (selectionMode == SelectionMode.MULTIPLE) {
            adapter.clearAllSelections()
        }
    }

    /**
     * Carries the disabled and context ids back so the caller can tell the move's source and
     * purpose.
     */
    private fun dispatchSingleResult(wardrobe: WardrobeModel) {
        val requestKey = resultRequestKey
        val resultBundle = Bundle().apply {
            putString(RESULT_ACTION, ACTION_WARDROBE_SELECTED)
            putSerializable(RESULT_WARDROBE, wardrobe)
            putLongArray(RESULT_WARDROBE_IDS, longArrayOf(wardrobe.ID))
            putLong(RESULT_DISABLED_WARDROBE_ID, disabledWardrobeId)
            putLong(RESULT_CONTEXT_ID, resultContextId)
        }
        parentFragmentManager.setFragmentResult(requestKey, resultBundle)
    }

    override fun showLeftSettingsButton(): Boolean = false
}
