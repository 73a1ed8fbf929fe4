/*
 * Shows a bottom sheet where the user picks a match overview display mode and, in FIXED mode, the
 * property to fix. Each row click opens a single-choice AlertDialog listing every enum value. A
 * pick copies the stored config with that one field changed, reports it through the callback at
 * once and re-renders. render derives all row texts and visibilities from the stored config, so it
 * runs once when the view is created and again after each change.
 */
package com.torlenor.wardrobe.ui.matchoverview.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.databinding.DialogItemOverviewDisplaySettingsBinding
import com.torlenor.wardrobe.ui.common.dialogs.BottomSheetDialogBase
import com.torlenor.wardrobe.ui.matchoverview.MatchOverviewDisplayConfig
import com.torlenor.wardrobe.ui.matchoverview.MatchOverviewDisplayMode
import com.torlenor.wardrobe.ui.matchoverview.MatchOverviewFixedProperty

class MatchOverviewDisplaySettingsDialog : BottomSheetDialogBase<DialogItemOverviewDisplaySettingsBinding>() {

    /**
     * Placeholder used only when the dialog is built without newInstance; the factory overwrites
     * it.
     */
    private var displayConfig: MatchOverviewDisplayConfig = MatchOverviewDisplayConfig(
        mode = MatchOverviewDisplayMode.NONE,
        fixedProperty = MatchOverviewFixedProperty.TOTAL_PRICE,
    )
    /**
     * While this is null, updateConfig's safe call skips reporting, so picks only change what the
     * sheet shows.
     */
    private var onConfigChanged: ((MatchOverviewDisplayConfig) -> Unit)? = null

    companion object {
        fun newInstance(
            currentConfig: MatchOverviewDisplayConfig,
            onConfigChanged: (MatchOverviewDisplayConfig) -> Unit
        ): MatchOverviewDisplaySettingsDialog {
            return MatchOverviewDisplaySettingsDialog().apply {
                // State set in newInstance lives only in fields, not in arguments, so a dialog the
                // system re-creates after a configuration change or process death falls back to
                // the NONE / TOTAL_PRICE defaults and has no onConfigChanged callback; onCreate then
                // closes it.
                displayConfig = currentConfig
                this.onConfigChanged = onConfigChanged
            }
        }
    }

    override fun getContentViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): DialogItemOverviewDisplaySettingsBinding {
        return DialogItemOverviewDisplaySettingsBinding.inflate(inflater, container, false)
    }

    override fun getDialogTitle(): String = getString(R.string.leftovers_display_settings)

    /**
     * A pick is reported as soon as it is made, so the sheet has no confirm step.
     */
    override fun showRightConfirmButton(): Boolean = false

    override fun showRightClearButton(): Boolean = false

    override fun showLeftSettingsButton(): Boolean = false

    override fun useAdaptiveHeight(): Boolean = true

    override fun getAdaptiveMinHeightRatio(): Float = 0.35f

    override fun getAdaptiveMaxHeightRatio(): Float = 0.75f

    override fun getContentMinHeightDp(): Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recreated by the system without its callback, a changed config would be lost, so the sheet closes.
        if (savedInstanceState != null && onConfigChanged == null) dismissAllowingStateLoss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs before any click so the rows first show the config passed to newInstance.
        render()
        bindListeners()
    }

    private fun bindListeners() {
        getContentBinding().rowDisplayMode.setOnClickListener {
            val modes = MatchOverviewDisplayMode.values()
            val labels = modes.map { getString(it.labelRes) }.toTypedArray()
            // Pre-checks the current choice: if the mode is the second constant, current is 1 and
            // that radio starts selected.
            val current = modes.indexOf(displayConfig.mode)

            AlertDialog.Builder(requireContext())
                .setTitle(R.string.leftovers_property_display_mode)
                .setSingleChoiceItems(labels, current) { dialog, which ->
                    updateConfig(displayConfig.copy(mode = modes[which]))
                    // Closes only the chooser; the sheet stays open and shows the new value
                    // through render.
                    dialog.dismiss()
                }
                .setNegativeButton(R.string.cancel, null)
                .show()
        }

        getContentBinding().rowFixedProperty.setOnClickListener {
            val props = MatchOverviewFixedProperty.values()
            val labels = props.map { getString(it.labelRes) }.toTypedArray()
            val current = props.indexOf(displayConfig.fixedProperty)

            AlertDialog.Builder(requireContext())
                .setTitle(R.string.leftovers_select_property)
                .setSingleChoiceItems(labels, current) { dialog, which ->
                    updateConfig(displayConfig.copy(fixedProperty = props[which]))
                    dialog.dismiss()
                }
                .setNegativeButton(R.string.cancel, null)
                .show()
        }
    }

    /**
     * The config is stored before the callback and render, so both see the new value and later
     * copies build on it.
     */
    private fun updateConfig(newConfig: MatchOverviewDisplayConfig) {
        displayConfig = newConfig
        onConfigChanged?.invoke(newConfig)
        render()
    }

    private fun render() {
        getContentBinding().tvDisplayModeValue.setText(displayConfig.mode.labelRes)
        getContentBinding().tvFixedPropertyValue.setText(displayConfig.fixedProperty.labelRes)

        // 仅固定模式展示指定属性
        getContentBinding().rowFixedProperty.visibility =
            if (displayConfig.mode == MatchOverviewDisplayMode.FIXED) View.VISIBLE else View.GONE

        // Both status badge rows stay hidden here whatever the config.
        getContentBinding().rowStatusBadge.visibility = View.GONE
        getContentBinding().rowHideWearingStatusBadge.visibility = View.GONE
        // Showing or hiding rowFixedProperty changes the content height, so the sheet is resized
        // on every render, for example when leaving FIXED drops that row.
        refreshBottomSheetHeight()
    }
}
