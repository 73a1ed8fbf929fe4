package com.torlenor.wardrobe.ui.mark

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

/** 圆角矩形轮廓，配合 clipToOutline 裁出圆角。 */
class RoundedOutlineProvider(private val radius: Float) : ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {
        // Uses the view's size at each call, with the corners rounded by radius.
        outline.setRoundRect(0, 0, view.width, view.height, radius)
    }
}
