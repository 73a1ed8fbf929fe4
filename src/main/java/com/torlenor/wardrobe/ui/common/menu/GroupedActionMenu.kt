/*
 * Shows actions split into sections as an XPopup attached to an anchor view. Empty sections are
 * filtered out first, the rest go to a GroupedActionMenuPopup for layout, and the popup is
 * returned to the caller.
 */
package com.torlenor.wardrobe.ui.common.menu

import android.view.View
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupAnimation
import com.torlenor.wardrobe.extensions.dp2px

object GroupedActionMenu {
    private const val DEFAULT_OFFSET_Y_DP = 2
    private const val DEFAULT_ANIMATION_DURATION = 140

    fun show(
        anchorView: View,
        sections: List<GroupedActionMenuSection>,
        widthDp: Int = GroupedActionMenuPopup.DEFAULT_WIDTH_DP,
        offsetYDp: Int = DEFAULT_OFFSET_Y_DP,
        animationDuration: Int = DEFAULT_ANIMATION_DURATION
    ): GroupedActionMenuPopup? {
        // Dropping empty sections keeps two dividers from appearing next to each other. If no
        // section remains, null is returned and nothing is shown.
        val validSections = sections.filter { it.items.isNotEmpty() }
        if (validSections.isEmpty()) return null

        val context = anchorView.context
        val attachPopup = GroupedActionMenuPopup(context, validSections, widthDp)

        // Same XPopup setup as the flat menu: a new popup on each call, destroyed on dismiss, with
        // the dp offset converted to pixels.
        XPopup.Builder(context)
            .atView(anchorView)
            .hasShadowBg(false)
            .isViewMode(true)
            .isDestroyOnDismiss(true)
            .animationDuration(animationDuration)
            .popupAnimation(PopupAnimation.ScaleAlphaFromRightTop)
            .offsetY(context.dp2px(offsetYDp))
            .asCustom(attachPopup)
            .show()

        return attachPopup
    }
}
