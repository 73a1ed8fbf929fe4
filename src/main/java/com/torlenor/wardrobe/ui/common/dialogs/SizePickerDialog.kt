/*
 * Shows a bottom-sheet picker where the user chooses several size tags from a flow layout and
 * returns them as two strings through a callback. newInstance stores the tag type, wardrobe,
 * preselected string, title and focused type in the arguments, and the fields read them lazily.
 * Once the view exists, the dialog collects the view model's size groups into the layout,
 * reapplies the preselected sizes and starts loading. Taps toggle an item in both the dialog's
 * selection and the layout; confirm formats the selection through the view model, passes it to the
 * callback and dismisses.
 */
package com.torlenor.wardrobe.ui.common.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.database.WardrobeDatabase
import com.torlenor.wardrobe.databinding.LayoutSizePickerContentBinding
import com.torlenor.wardrobe.manager.WardrobeManager
import com.torlenor.wardrobe.ui.common.widgets.SizeTagsFlowLayout
import com.torlenor.wardrobe.utils.Logger
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * Hilt provides Hilt_SizePickerDialog on top of BottomSheetDialogBase and injects wardrobeManager
 * before the lazy wardrobeId fallback can read it.
 */
@AndroidEntryPoint(BottomSheetDialogBase::class)
class SizePickerDialog : Hilt_SizePickerDialog<LayoutSizePickerContentBinding>() {

    // 依赖注入
    @Inject
    lateinit var wardrobeManager: WardrobeManager

    // 参数
    private val tagType: Int by lazy { arguments?.getInt(ARG_TAG_TYPE) ?: 1 }
    /**
     * Null when no preselection was passed, in which case nothing is preselected after loading.
     */
    private val selectedSizeStr: String? by lazy { arguments?.getString(ARG_SELECTED_SIZE_STR) }
    /**
     * newInstance stores a null title as a null string, so getString returns null and the default
     * title for tagType is used.
     */
    private val customDialogTitle: String by lazy {
        arguments?.getString(ARG_DIALOG_TITLE) ?: getDefaultTitle(tagType)
    }
    /**
     * The manager fallback applies only when arguments is null; newInstance always stores the id,
     * and Bundle.getLong returns 0 for a missing key rather than null.
     */
    private val wardrobeId: Long by lazy { arguments?.getLong(ARG_WARDROBE_ID) ?: wardrobeManager.currentWardrobeID }

    /**
     * Zero means no focused type; onRightClearClick checks for a value above zero to choose
     * between partial and full clearing.
     */
    private val focusedTagTypeId: Long by lazy { arguments?.getLong(ARG_FOCUSED_TAG_TYPE_ID) ?: 0L }

    // UI组件
    lateinit var sizeTagsFlowLayout: SizeTagsFlowLayout

    // ViewModel
    private val viewModel: SizePickerViewModel by viewModels {
        // The view model is created lazily on first access, so wardrobeId is read then and not at
        // construction.
        SizePickerViewModelFactory(WardrobeDatabase.getInstance(requireContext()), wardrobeId)
    }

    /**
     * Set only by newInstance; if it is null, confirming just dismisses without reporting a
     * selection.
     */
    private var onSizeSelectedCallback: ((String, String) -> Unit)? = null
    private var onSettingsClickListener: (() -> Unit)? = null


    /**
     * 根据标签类型获取默认标题
     */
    private fun getDefaultTitle(tagType: Int): String {
        // For example, tagType 1, the newInstance default, gives the size label title, and any
        // value outside 0 to 2 falls back to the generic select text.
        return when (tagType) {
            0 -> getString(R.string.xml_tags)
            1 -> getString(R.string.xml_size_label)
            2 -> getString(R.string.remaining_match_tags)
            else -> getString(R.string.ui_select)
        }
    }

    override fun getContentViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): LayoutSizePickerContentBinding {
        return LayoutSizePickerContentBinding.inflate(inflater, container, false)
    }

    override fun getDialogTitle(): String = customDialogTitle

    override fun getSelectionMode(): SelectionMode = SelectionMode.MULTIPLE

    override fun getHeightRatio(): Float = 0.45f

    override fun showRightConfirmButton(): Boolean = true

    override fun showRightClearButton(): Boolean = true

    override fun showLeftSettingsButton(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A dialog recreated by the system has lost its selection callback, so it closes.
        if (savedInstanceState != null && onSizeSelectedCallback == null) dismissAllowingStateLoss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupFlowLayout()
        observeViewModel()
        loadData()
    }

    /**
     * 设置FlowLayout
     */
    private fun setupFlowLayout() {
        // contentBinding is the binding returned by getContentViewBinding, so this must run after
        // super.onViewCreated.
        sizeTagsFlowLayout = contentBinding.sizeTagsFlowLayout
        
        // 设置点击监听器
        sizeTagsFlowLayout.setOnItemClickListener { item ->
            val newState = toggleItem(item)
            // 更新FlowLayout的选择状态
            sizeTagsFlowLayout.updateSelectionState(item, newState)
        }
    }

    /**
     * 观察ViewModel数据
     */
    private fun observeViewModel() {
        // 观察尺码数据变化
        viewLifecycleOwner.lifecycleScope.launch {
            // Each emission resubmits the groups and applies the preselected string again, and
            // collection is cancelled with the view lifecycle.
            viewModel.sizeGroupsFlow.collect { groups ->
                sizeTagsFlowLayout.submitGroups(groups)
                // 标签已加载完成，即使是空列表也要初始化已选项
                selectedSizeStr?.let { size ->
                    // 初始化已选中的项，同时更新FlowLayout状态
                    val sizeItems = viewModel.parseSizeString(size)
                    // selectItem and updateSelectionState are both called so the dialog's
                    // selection set and the layout's highlighting agree.
                    sizeItems.forEach { item ->
                        selectItem(item) // 更新Dialog的选中状态
                        sizeTagsFlowLayout.updateSelectionState(item, true) // 更新UI显示
                    }
                }
            }
        }
    }

    /**
     * 加载数据
     */
    private fun loadData() {
        // 异步加载SIZE标签数据
        viewLifecycleOwner.lifecycleScope.launch {
            // Launched after the collector in observeViewModel, which applies whatever groups the
            // view model emits.
            viewModel.loadSizeData(tagType, focusedTagTypeId)
        }
    }

    /**
     * 设置设置页面点击监听器
     */
    fun setOnSettingsClickListener(listener: () -> Unit) {
        // Like the selection callback, this listener is not restored after recreation, which
        // closes the dialog.
        onSettingsClickListener = listener
    }

    /**
     * Left empty because the tap listener in setupFlowLayout already updates the layout for each
     * toggled item.
     */
    override fun onSelectionChanged(selectedItems: Set<Any>) {
        // UI更新由FlowLayout直接处理
    }

    override fun onLeftSettingsClick() {
        // 处理左侧设置按钮点击
        try {
            // 如果外部提供了点击监听器，优先使用
            if (onSettingsClickListener != null) {
                // Any exception thrown by the listener is also caught below, logged and followed
                // by dismiss.
                onSettingsClickListener?.invoke()
                // 关闭弹窗
                dismiss()
            } else {
                // 使用默认的导航方式
                findNavController().navigate(R.id.action_options_management_to_size_type_management)
                // 导航到设置页面后关闭弹窗
                dismiss()
            }
        } catch (e: Exception) {
            // Every branch ends in dismiss, so the sheet closes whether navigation succeeded or
            // not.
            Logger.e("SizePickerDialog", "导航到尺码管理页面失败", e)
            // 导航失败时也关闭弹窗，避免UI卡住
            dismiss()
        }
    }

    override fun onRightConfirmClick() {
        // 处理右侧确定按钮点击 - 确定选择并关闭弹窗
        val selectedItems = getSelectedItems()
        // The view model returns a pair, a plain size string and one flagged with ASI, and the
        // local name shadows the preselection property.
        val (selectedSizeStr, selectedSizeStrWithASIFlag) = viewModel.formatSelectedItems(
            requireContext(),
            selectedItems
        )

        // 调用回调
        onSizeSelectedCallback?.invoke(selectedSizeStr, selectedSizeStrWithASIFlag)

        // 默认的确定按钮行为：关闭弹窗
        dismiss()
    }

    override fun onRightClearClick() {
        // 处理右侧按钮点击 - 只有在有焦点标签时才清除该类型下的所有选择项
        if (focusedTagTypeId > 0) {
            // 获取当前选中项中属于该类型的项
            val currentSelected = getSelectedItems().filterIsInstance<SizeGridAdapter.SizeItem>()
            // Only SizeItem entries whose typeID equals the focused type are deselected, so
            // selections of other types stay in the dialog's selection.
            val itemsToRemove = currentSelected.filter { it.typeID == focusedTagTypeId }
            
            // 移除该类型下的所有选择项
            itemsToRemove.forEach { item ->
                deselectItem(item)
            }
            
            // 更新FlowLayout的UI显示
            sizeTagsFlowLayout.clearAllSelections()
        } else {
            // 没有焦点标签时，使用默认行为（清空所有选择）
            super.onRightClearClick()
        }
    }

    /**
     * Resets every highlighted tag in the layout when the selection is reported as cleared.
     */
    override fun onSelectionCleared() {
        // 清空FlowLayout的所有选中状态
        sizeTagsFlowLayout.clearAllSelections()
    }

    companion object {
        // 参数键常量
        private const val ARG_TAG_TYPE = "tag_type"
        /**
         * Keys shared between newInstance and the lazy argument fields; changing one side alone
         * makes the field fall back to its default.
         */
        private const val ARG_SELECTED_SIZE_STR = "selected_size_str"
        private const val ARG_DIALOG_TITLE = "dialog_title"
        private const val ARG_WARDROBE_ID = "wardrobe_id"
        private const val ARG_FOCUSED_TAG_TYPE_ID = "focused_tag_type_id"

        /**
         * 创建SizePickerDialog实例
         * @param tagType 标签类型，默认为1
         * @param wardrobeId 衣橱ID
         * @param selectedSizeStr 已选中的尺码字符串，默认为null
         * @param title 弹窗标题，传null则使用默认标题
         * @param focusedTagTypeId 焦点标签类型ID，用于分类模式下设置默认选中标签类型
         * @param onSizeSelected 选择回调函数，返回选中的尺码字符串
         */
        fun newInstance(
            tagType: Int = 1,
            wardrobeId: Long,
            selectedSizeStr: String? = null,
            title: String? = null,
            focusedTagTypeId: Long = 0L,
            onSizeSelected: ((String, String) -> Unit)? = null
        ): SizePickerDialog {
            // A plain constructor is used so the system can recreate the fragment, with all
            // restorable state placed in args.
            val dialog = SizePickerDialog()
            val args = Bundle()
            args.putInt(ARG_TAG_TYPE, tagType)
            // Stored even when the caller passes 0, which then becomes the view model's wardrobe
            // id.
            args.putLong(ARG_WARDROBE_ID, wardrobeId)
            args.putString(ARG_SELECTED_SIZE_STR, selectedSizeStr)
            args.putString(ARG_DIALOG_TITLE, title)
            args.putLong(ARG_FOCUSED_TAG_TYPE_ID, focusedTagTypeId)
            dialog.arguments = args
            // The callback lives only on this instance and is not saved in arguments, so a dialog
            // recreated by the system after a configuration change has no callback and closes
            // itself in onCreate.
            dialog.onSizeSelectedCallback = onSizeSelected
            // The caller still has to show the returned dialog.
            return dialog
        }
    }
}
