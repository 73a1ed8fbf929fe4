/*
 * A bottom sheet for editing an item overview display configuration: the display mode, the fixed
 * property, whether a status badge is shown, and whether the wearing status badge is hidden. Each
 * edit makes a copied config, stores it, passes it to the callback given at creation, and then
 * redraws the views from the stored value. render is the only place that pushes config into the
 * views. It detaches the switch listeners before setting checked state and reattaches them
 * afterwards. The fixed-property row appears only in FIXED mode, and the hide-wearing row is
 * dimmed and disabled while the badge is off.
 */
package com.torlenor.wardrobe.ui.itemoverview.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.databinding.DialogItemOverviewDisplaySettingsBinding
import com.torlenor.wardrobe.ui.common.dialogs.BottomSheetDialogBase
import com.torlenor.wardrobe.ui.itemoverview.ItemOverviewDisplayConfig
import com.torlenor.wardrobe.ui.itemoverview.ItemOverviewDisplayMode
import com.torlenor.wardrobe.ui.itemoverview.ItemOverviewFixedProperty

class ItemOverviewDisplaySettingsDialog : BottomSheetDialogBase<DialogItemOverviewDisplaySettingsBinding>() {

    companion object {

        private const val DISABLED_ROW_ALPHA = 0.45f

        /**
         * The config and callback are assigned straight into the new instance's fields, not passed
         * through a Bundle.
         */
        fun newInstance(
            currentConfig: ItemOverviewDisplayConfig,
            onConfigChanged: (ItemOverviewDisplayConfig) -> Unit
        ): ItemOverviewDisplaySettingsDialog {
            return ItemOverviewDisplaySettingsDialog().apply {
                displayConfig = currentConfig
                this.onConfigChanged = onConfigChanged
            }
        }
    }

    /**
     * This is the default until newInstance overwrites it: dynamic mode, NAME as the fixed
     * property, and both flags true.
     */
    private var displayConfig = ItemOverviewDisplayConfig(
        ItemOverviewDisplayMode.DYNAMIC,
        ItemOverviewFixedProperty.NAME,
        true,
        true
    )
    /**
     * Stays null when the dialog is built without newInstance; updateConfig then only updates
     * local state and views.
     */
    private var onConfigChanged: ((ItemOverviewDisplayConfig) -> Unit)? = null

    override fun getContentViewBinding(inflater: LayoutInflater, container: ViewGroup?): DialogItemOverviewDisplaySettingsBinding {
        return DialogItemOverviewDisplaySettingsBinding.inflate(inflater, container, false)
    }

    override fun getDialogTitle(): String {
        return getString(R.string.item_flow_display_settings)
    }

    override fun showLeftSettingsButton(): Boolean = false

    override fun showRightConfirmButton(): Boolean = false

    override fun showRightClearButton(): Boolean = false
    /**
     * Opts into the base class's adaptive height with these ratio bounds and no minimum content
     * height.
     */
    override fun useAdaptiveHeight(): Boolean = true
    override fun getAdaptiveMinHeightRatio(): Float = 0.35f
    override fun getAdaptiveMaxHeightRatio(): Float = 0.75f
    override fun getContentMinHeightDp(): Int = 0

    /**
     * Listeners are bound before render, and render detaches and reattaches the switch listeners,
     * so the first checked state it sets does not call updateConfig.
     */
    override fun onViewCreated(view: View, savedInstanceState: android.os.Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindListeners()
        render()
    }

    private fun bindListeners() {
        getContentBinding().rowDisplayMode.setOnClickListener {
            // Options follow enum declaration order, so the index of the current mode preselects
            // the matching label.
            val modes = ItemOverviewDisplayMode.entries.toTypedArray()
            val labels = modes.map { getString(it.labelRes) }.toTypedArray()
            val currentIndex = modes.indexOf(displayConfig.mode)
            AlertDialog.Builder(requireContext())
                .setTitle(R.string.item_flow_attribute_display_mode)
                .setSingleChoiceItems(labels, currentIndex) { dialog, which ->
                    updateConfig(displayConfig.copy(mode = modes[which]))
                    // Choosing any entry, including the current one, sends a copied config and
                    // then closes the picker; Cancel changes nothing.
                    dialog.dismiss()
                }
                .setNegativeButton(R.string.cancel, null)
                .show()
        }
        getContentBinding().rowFixedProperty.setOnClickListener {
            val properties = ItemOverviewFixedProperty.entries.toTypedArray()
            val labels = properties.map { getString(it.labelRes) }.toTypedArray()
            val currentIndex = properties.indexOf(displayConfig.fixedProperty)
            AlertDialog.Builder(requireContext())
                .setTitle(R.string.item_flow_select_attribute)
                .setSingleChoiceItems(labels, currentIndex) { dialog, which ->
                    updateConfig(displayConfig.copy(fixedProperty = properties[which]))
                    dialog.dismiss()
                }
                .setNegativeButton(R.string.cancel, null)
                .show()
        }
        // Tapping the row flips the switch, and the switch's own listener does the update, so row
        // and switch share one path.
        getContentBinding().rowStatusBadge.setOnClickListener {
            getContentBinding().switchStatusBadge.toggle()
        }
        getContentBinding().rowHideWearingStatusBadge.setOnClickListener {
            // This guard mirrors the disabled state render gives this row while the badge is off,
            // so the hidden flag keeps its stored value.
            if (displayConfig.showStatusBadge) {
                getContentBinding().switchHideWearingStatusBadge.toggle()
            }
        }
        bindStatusBadgeSwitchListener()
        bindHideWearingStatusBadgeSwitchListener()
    }

    /**
     * The config is stored before the callback and render run, so both read the new value.
     */
    private fun updateConfig(newConfig: ItemOverviewDisplayConfig) {
        displayConfig = newConfig
        onConfigChanged?.invoke(displayConfig)
        render()
    }

    private fun render() {
        getContentBinding().tvDisplayModeValue.setText(displayConfig.mode.labelRes)
        getContentBinding().tvFixedPropertyValue.setText(displayConfig.fixedProperty.labelRes)
        // GONE keeps the hidden row from taking space; for example, DYNAMIC mode removes it.
        getContentBinding().rowFixedProperty.visibility =
            if (displayConfig.mode == ItemOverviewDisplayMode.FIXED) View.VISIBLE else View.GONE
        // 先移除监听再设置开关状态，避免回写配置
        getContentBinding().switchStatusBadge.setOnCheckedChangeListener(null)
        getContentBinding().switchStatusBadge.isChecked = displayConfig.showStatusBadge
        bindStatusBadgeSwitchListener()
        getContentBinding().switchHideWearingStatusBadge.setOnCheckedChangeListener(null)
        getContentBinding().switchHideWearingStatusBadge.isChecked = displayConfig.hideWearingStatusBadge
        // The hide-wearing switch follows showStatusBadge; when that is false, the row and switch
        // are disabled and drawn at 0.45 alpha.
        getContentBinding().rowHideWearingStatusBadge.isEnabled = displayConfig.showStatusBadge
        getContentBinding().switchHideWearingStatusBadge.isEnabled = displayConfig.showStatusBadge
        getContentBinding().rowHideWearingStatusBadge.alpha =
            if (displayConfig.showStatusBadge) 1f else DISABLED_ROW_ALPHA
        bindHideWearingStatusBadgeSwitchListener()
        // Runs last, after the fixed-property row may have appeared or vanished.
        refreshBottomSheetHeight()
    }

    private fun bindStatusBadgeSwitchListener() {
        // Flipping the switch off also makes render disable the hide-wearing row.
        getContentBinding().switchStatusBadge.setOnCheckedChangeListener { _, isChecked ->
            updateConfig(displayConfig.copy(showStatusBadge = isChecked))
        }
    }

    private fun bindHideWearingStatusBadgeSwitchListener() {
        getContentBinding().switchHideWearingStatusBadge.setOnCheckedChangeListener { _, isChecked ->
            updateConfig(displayConfig.copy(hideWearingStatusBadge = isChecked))
        }
    }
}
