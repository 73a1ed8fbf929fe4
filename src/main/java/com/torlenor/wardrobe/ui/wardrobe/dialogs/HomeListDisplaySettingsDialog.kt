/*
 * A bottom sheet that edits a HomeListDisplayConfig: the user picks which property appears in each
 * of four list rows and flips switches for the status badge, hiding the wearing badge and showing
 * the rating. Every edit goes through updateConfig, which stores the new config, passes it to the
 * caller's callback and then calls render to copy the config back into the views. render detaches
 * each switch listener before setting isChecked, so a programmatic update does not loop back into
 * updateConfig. Config, mode and callback are set only through newInstance, which is why a
 * recreated instance closes itself.
 */
package com.torlenor.wardrobe.ui.wardrobe.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.databinding.DialogHomeListDisplaySettingsBinding
import com.torlenor.wardrobe.ui.common.dialogs.BottomSheetDialogBase
import com.torlenor.wardrobe.ui.wardrobe.HomeListDisplayConfig
import com.torlenor.wardrobe.ui.wardrobe.HomeListDisplayProperty

class HomeListDisplaySettingsDialog : BottomSheetDialogBase<DialogHomeListDisplaySettingsBinding>() {

    /**
     * Never changed in place; each edit stores a fresh copy produced by copy or updateRow.
     */
    private var displayConfig: HomeListDisplayConfig = HomeListDisplayConfig.DEFAULT
    /**
     * Reduced mode: the four property rows are hidden, the rating row is shown and the minimum
     * height ratio drops.
     */
    private var statusBadgeOnly: Boolean = false
    private var onConfigChanged: ((HomeListDisplayConfig) -> Unit)? = null

    override fun getContentViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): DialogHomeListDisplaySettingsBinding {
        return DialogHomeListDisplaySettingsBinding.inflate(inflater, container, false)
    }

    override fun getDialogTitle(): String {
        return getString(R.string.remaining_display_settings)
    }

    override fun showRightConfirmButton(): Boolean = false

    override fun showRightClearButton(): Boolean = false

    override fun showLeftSettingsButton(): Boolean = false

    override fun useAdaptiveHeight(): Boolean = true

    /**
     * Badge-only mode has fewer visible rows, so it asks for a 0.20 minimum ratio instead of 0.40;
     * the maximum stays 0.80 either way.
     */
    override fun getAdaptiveMinHeightRatio(): Float = if (statusBadgeOnly) 0.20f else 0.40f

    override fun getAdaptiveMaxHeightRatio(): Float = 0.80f

    override fun getContentMinHeightDp(): Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A dialog recreated by the system has lost its config, mode and callback, so it closes.
        if (savedInstanceState != null && onConfigChanged == null) dismissAllowingStateLoss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindListeners()
        render()
    }

    private fun bindListeners() {
        // Rows 1 to 4 map to the zero-based indices 0 to 3 that propertyAt and updateRow take.
        getContentBinding().rowProperty1.setOnClickListener { showPropertyPicker(0) }
        getContentBinding().rowProperty2.setOnClickListener { showPropertyPicker(1) }
        getContentBinding().rowProperty3.setOnClickListener { showPropertyPicker(2) }
        getContentBinding().rowProperty4.setOnClickListener { showPropertyPicker(3) }
        // Tapping the row only toggles the switch; the switch's change listener then performs the
        // update.
        getContentBinding().rowStatusBadge.setOnClickListener {
            getContentBinding().switchStatusBadge.toggle()
        }
        getContentBinding().rowHideWearingStatusBadge.setOnClickListener {
            // Ignored while the badge is off, matching the disabled state that render gives this
            // row.
            if (displayConfig.showStatusBadge) {
                getContentBinding().switchHideWearingStatusBadge.toggle()
            }
        }
        getContentBinding().rowShowRating.setOnClickListener {
            getContentBinding().switchShowRating.toggle()
        }
        // The rating switch gets its listener only in render, which onViewCreated calls right
        // after this method.
        bindStatusBadgeSwitchListener()
        bindHideWearingStatusBadgeSwitchListener()
    }

    private fun showPropertyPicker(rowIndex: Int) {
        val properties = HomeListDisplayProperty.entries
        val labels = properties
            .map { getString(it.labelRes) }
            .toTypedArray()
        // Preselects the current property; if indexOf finds nothing it returns -1 and no item is
        // checked.
        val checkedIndex = properties.indexOf(displayConfig.propertyAt(rowIndex))
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.ui_select_properties)
            .setSingleChoiceItems(labels, checkedIndex) { dialog, which ->
                updateConfig(
                    displayConfig.updateRow(rowIndex, properties[which])
                )
                // Closing on the first tap makes a single selection commit the change without a
                // confirm step.
                dialog.dismiss()
            }
            .setNegativeButton(R.string.remaining_cancel, null)
            .show()
    }

    private fun updateConfig(newConfig: HomeListDisplayConfig) {
        displayConfig = newConfig
        // The caller is told about every change immediately, before the views are refreshed.
        onConfigChanged?.invoke(newConfig)
        render()
    }

    private fun render() {
        getContentBinding().tvProperty1Value.setText(displayConfig.row1.labelRes)
        getContentBinding().tvProperty2Value.setText(displayConfig.row2.labelRes)
        getContentBinding().tvProperty3Value.setText(displayConfig.row3.labelRes)
        getContentBinding().tvProperty4Value.setText(displayConfig.row4.labelRes)
        // Property rows and the rating row are shown in opposite modes: full mode shows the four
        // property rows, badge-only mode shows only the rating row.
        val configRowVisibility = if (statusBadgeOnly) View.GONE else View.VISIBLE
        getContentBinding().rowProperty1.visibility = configRowVisibility
        getContentBinding().rowProperty2.visibility = configRowVisibility
        getContentBinding().rowProperty3.visibility = configRowVisibility
        getContentBinding().rowProperty4.visibility = configRowVisibility
        getContentBinding().rowShowRating.visibility = if (statusBadgeOnly) View.VISIBLE else View.GONE
        // Detach listeners while syncing switch states so they don't fire updateConfig
        getContentBinding().switchShowRating.setOnCheckedChangeListener(null)
        getContentBinding().switchShowRating.isChecked = displayConfig.showRating
        getContentBinding().switchShowRating.setOnCheckedChangeListener { _, isChecked ->
            updateConfig(displayConfig.copy(showRating = isChecked))
        }
        // Same detach, set and rebind sequence as the rating switch, using the shared binder
        // method.
        getContentBinding().switchStatusBadge.setOnCheckedChangeListener(null)
        getContentBinding().switchStatusBadge.isChecked = displayConfig.showStatusBadge
        bindStatusBadgeSwitchListener()
        getContentBinding().switchHideWearingStatusBadge.setOnCheckedChangeListener(null)
        getContentBinding().switchHideWearingStatusBadge.isChecked = displayConfig.hideWearingStatusBadge
        // With the badge off, the hide-wearing row and switch are disabled and the row is dimmed
        // to 0.45 alpha, while its stored value stays unchanged.
        getContentBinding().rowHideWearingStatusBadge.isEnabled = displayConfig.showStatusBadge
        getContentBinding().switchHideWearingStatusBadge.isEnabled = displayConfig.showStatusBadge
        getContentBinding().rowHideWearingStatusBadge.alpha = if (displayConfig.showStatusBadge) {
            1f
        } else {
            0.45f
        }
        bindHideWearingStatusBadgeSwitchListener()
        // Called last so the sheet height accounts for the row visibility set just above.
        refreshBottomSheetHeight()
    }

    private fun bindStatusBadgeSwitchListener() {
        getContentBinding().switchStatusBadge.setOnCheckedChangeListener { _, isChecked ->
            updateConfig(displayConfig.copy(showStatusBadge = isChecked))
        }
    }

    private fun bindHideWearingStatusBadgeSwitchListener() {
        getContentBinding().switchHideWearingStatusBadge.setOnCheckedChangeListener { _, isChecked ->
            updateConfig(displayConfig.copy(hideWearingStatusBadge = isChecked))
        }
    }

    companion object {
        private const val DISABLED_ROW_ALPHA = 0.45f

        /**
         * Fields are assigned directly on the new instance; statusBadgeOnly defaults to the full
         * mode with all four property rows.
         */
        fun newInstance(
            currentConfig: HomeListDisplayConfig,
            statusBadgeOnly: Boolean = false,
            onConfigChanged: (HomeListDisplayConfig) -> Unit
        ): HomeListDisplaySettingsDialog {
            return HomeListDisplaySettingsDialog().apply {
                displayConfig = currentConfig
                this.statusBadgeOnly = statusBadgeOnly
                this.onConfigChanged = onConfigChanged
            }
        }
    }
}
