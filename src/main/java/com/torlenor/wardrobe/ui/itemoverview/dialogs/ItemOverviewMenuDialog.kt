/*
 * A bottom sheet menu with two entries, selection and display settings. A tap on either one runs
 * the matching callback given to newInstance and then dismisses the sheet. The title comes from a
 * string resource, and the base class's settings, confirm and clear buttons are hidden.
 */
package com.torlenor.wardrobe.ui.itemoverview.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.databinding.LayoutItemOverviewMenuBinding
import com.torlenor.wardrobe.ui.common.dialogs.BottomSheetDialogBase

/**
 * 物品总览页面底部菜单对话框
 */
class ItemOverviewMenuDialog : BottomSheetDialogBase<LayoutItemOverviewMenuBinding>() {

    companion object {
        /**
         * 创建菜单对话框实例
         * @param onSelectionClick 选择模式点击回调
         * @param onDisplaySettingsClick 显示设置点击回调
         */
        fun newInstance(
            onSelectionClick: () -> Unit,
            onDisplaySettingsClick: () -> Unit
        ): ItemOverviewMenuDialog {
            return ItemOverviewMenuDialog().apply {
                this.onSelectionClick = onSelectionClick
                this.onDisplaySettingsClick = onDisplaySettingsClick
            }
        }
    }

    /**
     * These callbacks stay null unless set through newInstance; a tap then only dismisses the
     * sheet.
     */
    private var onSelectionClick: (() -> Unit)? = null
    private var onDisplaySettingsClick: (() -> Unit)? = null

    override fun getContentViewBinding(inflater: LayoutInflater, container: ViewGroup?): LayoutItemOverviewMenuBinding {
        return LayoutItemOverviewMenuBinding.inflate(inflater, container, false)
    }

    override fun getDialogTitle(): String {
        return getString(R.string.item_flow_actions)
    }

    override fun showLeftSettingsButton(): Boolean = false

    override fun showRightConfirmButton(): Boolean = false

    override fun showRightClearButton(): Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: android.os.Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupClickListeners()
    }

    private fun setupClickListeners() {
        // The callback runs before dismiss is requested, so it executes while this dialog is still
        // shown.
        getContentBinding().llSelection.setOnClickListener {
            onSelectionClick?.invoke()
            dismiss()
        }
        getContentBinding().llDisplaySettings.setOnClickListener {
            onDisplaySettingsClick?.invoke()
            dismiss()
        }
    }
}
