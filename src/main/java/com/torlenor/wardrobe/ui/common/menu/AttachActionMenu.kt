/*
 * Shows a flat list of actions as an XPopup attached to an anchor view. It wraps the items in an
 * AttachActionMenuPopup and returns that popup so callers can keep a handle to it.
 */
package com.torlenor.wardrobe.ui.common.menu

import android.view.View
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupAnimation
import com.torlenor.wardrobe.extensions.dp2px

object AttachActionMenu {
    private const val DEFAULT_OFFSET_Y_DP = 2
    private const val DEFAULT_ANIMATION_DURATION = 140

    fun show(
        anchorView: View,
        items: List<AttachActionMenuItem>,
        widthDp: Int = AttachActionMenuPopup.DEFAULT_WIDTH_DP,
        offsetYDp: Int = DEFAULT_OFFSET_Y_DP,
        animationDuration: Int = DEFAULT_ANIMATION_DURATION
    ): AttachActionMenuPopup? {
        // An empty list shows nothing and returns null, so callers must handle a null result.
        if (items.isEmpty()) return null

        val context = anchorView.context

        val attachPopup= AttachActionMenuPopup(
            context = context,
            items = items,
            widthDp = widthDp
        )

        // Each call builds a new popup, and isDestroyOnDismiss tells XPopup to destroy it once it
        // is dismissed. The dp offset is converted to pixels here, 2dp by default.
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
