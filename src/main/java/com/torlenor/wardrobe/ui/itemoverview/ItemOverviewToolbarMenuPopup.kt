/*
 * Shows a small menu attached to an anchor view that offers three grid densities, a select-items
 * action and an optional display-settings action. The companion's show builds the popup, attaches
 * it to the anchor with XPopup and returns it to the caller. When XPopup initialises the content,
 * initPopupContent wires each row: density rows highlight the one equal to currentDensity, and
 * every row dismisses the popup before running its callback. Passing no display-settings callback
 * hides that row and its divider.
 */
package com.torlenor.wardrobe.ui.itemoverview

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import androidx.core.view.ViewCompat
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.AttachPopupView
import com.lxj.xpopup.enums.PopupAnimation
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.extensions.dp2px
import com.torlenor.wardrobe.utils.ColorManager

class ItemOverviewToolbarMenuPopup(
    context: Context,
    private val currentDensity: ItemOverviewGridDensity,
    private val onDensitySelected: (ItemOverviewGridDensity) -> Unit,
    private val onSelectItems: () -> Unit,
    private val onDisplaySettings: (() -> Unit)?
) : AttachPopupView(context) {

    companion object {
        private const val ANIMATION_DURATION = 140
        private const val POPUP_WIDTH_DP = 236
        private const val OFFSET_Y_DP = 2
        private const val SELECTED_CORNER_RADIUS_DP = 12

        /**
         * Builds a new popup for every call and returns it, so the caller can keep a reference,
         * for example to dismiss it later.
         */
        fun show(
            anchorView: View,
            currentDensity: ItemOverviewGridDensity,
            onDensitySelected: (ItemOverviewGridDensity) -> Unit,
            onSelectItems: () -> Unit,
            onDisplaySettings: (() -> Unit)? = null
        ): ItemOverviewToolbarMenuPopup {
            val popup = ItemOverviewToolbarMenuPopup(
                context = anchorView.context,
                currentDensity = currentDensity,
                onDensitySelected = onDensitySelected,
                onSelectItems = onSelectItems,
                onDisplaySettings = onDisplaySettings
            )
            // No dimmed shadow behind the menu; isDestroyOnDismiss means a closed popup is not
            // reused, so each menu needs a fresh call to show.
            XPopup.Builder(anchorView.context)
                .atView(anchorView)
                .hasShadowBg(false)
                .isViewMode(true)
                .isDestroyOnDismiss(true)
                .animationDuration(ANIMATION_DURATION)
                .popupAnimation(PopupAnimation.ScaleAlphaFromRightTop)
                .offsetY(anchorView.context.dp2px(OFFSET_Y_DP))
                .asCustom(popup)
                .show()
            return popup
        }
    }

    /**
     * The layout must contain every view id looked up in initPopupContent, or findViewById returns
     * null and binding fails.
     */
    override fun getImplLayoutId(): Int {
        return R.layout.popup_item_overview_toolbar_menu
    }

    override fun initPopupContent() {
        super.initPopupContent()
        bindDensityOption(R.id.button_grid_one_column, ItemOverviewGridDensity.LARGE)
        bindDensityOption(R.id.button_grid_three_columns, ItemOverviewGridDensity.STANDARD)
        bindDensityOption(R.id.button_grid_five_columns, ItemOverviewGridDensity.COMPACT)
        bindAction(R.id.button_select_items, onSelectItems)
        // Copied to a local so the else branch can pass it as a non-null () -> Unit.
        val displaySettings = onDisplaySettings
        if (displaySettings == null) {
            findViewById<View>(R.id.divider_display_settings).visibility = GONE
            findViewById<View>(R.id.button_display_settings).visibility = GONE
        } else {
            bindAction(R.id.button_display_settings, displaySettings)
        }
    }

    override fun getPopupWidth(): Int {
        return context.dp2px(POPUP_WIDTH_DP)
    }

    private fun bindDensityOption(viewId: Int, density: ItemOverviewGridDensity) {
        val button = findViewById<View>(viewId)
        // Only a row whose density equals currentDensity gets the rounded highlight; the other
        // rows get a transparent background.
        val isSelected = density == currentDensity
        button.isSelected = isSelected
        button.background = if (isSelected) {
            selectedBackground()
        } else {
            ColorDrawable(Color.TRANSPARENT)
        }
        // Screen readers announce the selected string for the current density; passing null clears
        // any state description on the other rows.
        ViewCompat.setStateDescription(
            button,
            if (isSelected) button.context.getString(R.string.xml_selected) else null
        )
        // The popup is dismissed before the callback runs, and the same order holds in bindAction.
        button.setOnClickListener {
            dismiss()
            onDensitySelected(density)
        }
    }

    private fun bindAction(viewId: Int, action: () -> Unit) {
        findViewById<View>(viewId).setOnClickListener {
            dismiss()
            action()
        }
    }

    /**
     * Builds a new drawable on each call, so highlighted rows never share one instance; the 12 dp
     * corner radius is converted to pixels for the current screen.
     */
    private fun selectedBackground(): GradientDrawable {
        return GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = context.dp2px(SELECTED_CORNER_RADIUS_DP).toFloat()
            setColor(ColorManager.getLightGrayBgColor(context))
        }
    }
}
