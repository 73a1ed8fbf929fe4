package com.torlenor.wardrobe.ui.match.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.databinding.DialogHomeListDisplaySettingsBinding
import com.torlenor.wardrobe.ui.common.dialogs.BottomSheetDialogBase
import com.torlenor.wardrobe.ui.match.MatchHomeDisplayConfig
import com.torlenor.wardrobe.ui.match.MatchHomeDisplayProperty

/**
 * 搭配首页双列布局的展示设置：卡片下方两行属性。
 */
class MatchHomeDisplaySettingsDialog : BottomSheetDialogBase<DialogHomeListDisplaySettingsBinding>() {

    private var displayConfig: MatchHomeDisplayConfig = MatchHomeDisplayConfig.DEFAULT
    /**
     * Set only through newInstance.
     */
    private var callback: ((MatchHomeDisplayConfig) -> Unit)? = null

    companion object {
        fun newInstance(
            config: MatchHomeDisplayConfig,
            callback: (MatchHomeDisplayConfig) -> Unit
        ): MatchHomeDisplaySettingsDialog {
            return MatchHomeDisplaySettingsDialog().apply {
                displayConfig = config
                this.callback = callback
            }
        }
    }

    override fun getContentViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): DialogHomeListDisplaySettingsBinding {
        return DialogHomeListDisplaySettingsBinding.inflate(inflater, container, false)
    }

    override fun getDialogTitle(): String = getString(R.string.remaining_display_settings)

    override fun showRightConfirmButton(): Boolean = false

    override fun showRightClearButton(): Boolean = false

    override fun showLeftSettingsButton(): Boolean = false

    override fun useAdaptiveHeight(): Boolean = true

    override fun getContentMinHeightDp(): Int = 0

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(getContentBinding()) {
            // The shared layout has more rows, but this list shows only the first two properties.
            rowProperty3.visibility = View.GONE
            rowProperty4.visibility = View.GONE
            rowShowRating.visibility = View.GONE
            rowStatusBadge.visibility = View.GONE
            rowHideWearingStatusBadge.visibility = View.GONE
            // Row index 0 maps to row1 and index 1 maps to row2 of the config.
            rowProperty1.setOnClickListener { showPropertyPicker(0) }
            rowProperty2.setOnClickListener { showPropertyPicker(1) }
        }
        render()
    }

    private fun showPropertyPicker(rowIndex: Int) {
        val properties = MatchHomeDisplayProperty.values()
        val labels = properties.map { getString(it.labelRes) }.toTypedArray()
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.ui_select_properties)
            .setSingleChoiceItems(labels, properties.indexOf(displayConfig.propertyAt(rowIndex))) { dialog, which ->
                displayConfig = displayConfig.updateRow(rowIndex, properties[which])
                // Each pick reaches the caller at once, since this sheet has no confirm button.
                callback?.invoke(displayConfig)
                render()
                dialog.dismiss()
            }
            .setNegativeButton(R.string.remaining_cancel, null)
            .show()
    }

    private fun render() {
        getContentBinding().tvProperty1Value.setText(displayConfig.row1.labelRes)
        getContentBinding().tvProperty2Value.setText(displayConfig.row2.labelRes)
        // The sheet uses adaptive height, so it is measured again after the labels change.
        refreshBottomSheetHeight()
    }
}
