/*
 * Shared sizing and drawing helpers for the size details screens, built on ViewUtils and
 * ColorManager. applySectionRow and sectionBackground make consecutive rows look like one rounded
 * card. The first row rounds its top corners and takes the top margin, the last row rounds its
 * bottom corners and takes the bottom margin, and middle rows are square with no vertical margin.
 * The other helpers return a separator view, a rounded search background and a fixed danger color.
 */
package com.torlenor.wardrobe.ui.sizedetails

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.ViewUtils

object SizeDetailsUiStyle {
    private const val CARD_RADIUS_DP = 12f

    fun dp(context: Context, value: Float): Int = ViewUtils.dpToPx(context, value)

    /**
     * Expects index in 0 until total. With total 3, index 0 gets topPadding above it, index 2 gets
     * bottomPadding below it, and index 1 gets neither. With total 1, the row gets both.
     */
    fun applySectionRow(
        target: View,
        index: Int,
        total: Int,
        topPadding: Int,
        bottomPadding: Int = 0
    ) {
        val view = target
        val topMargin = topPadding
        val bottomMargin = bottomPadding
        view.background = sectionBackground(view.context, index, total)
        // Reuses the existing margin params so their other fields survive; otherwise it creates
        // RecyclerView params. Here -1 is MATCH_PARENT and -2 is WRAP_CONTENT.
        val params = (view.layoutParams as? ViewGroup.MarginLayoutParams)
            ?: RecyclerView.LayoutParams(-1, -2)
        params.width = -1
        params.height = -2
        // Adds a 16dp inset on each side. topPadding and bottomPadding are already in pixels, not
        // dp.
        params.setMargins(
            dp(view.context, 16f),
            if (index == 0) topMargin else 0,
            dp(view.context, 16f),
            if (index == total - 1) bottomMargin else 0
        )
        view.layoutParams = params
    }

    /**
     * Only the color is set, so the caller must give the view its size.
     */
    fun sectionDivider(context: Context): View {
        return View(context).apply {
            setBackgroundColor(ColorManager.getSeparatorColor(context))
        }
    }

    fun sectionBackground(context: Context, index: Int, total: Int): GradientDrawable {
        val radius = dp(context, CARD_RADIUS_DP).toFloat()
        // The array holds x and y radius pairs for the top-left, top-right, bottom-right and
        // bottom-left corners. When total is 1 or less, all four corners are rounded.
        val radii = when {
            total <= 1 -> floatArrayOf(radius, radius, radius, radius, radius, radius, radius, radius)
            index == 0 -> floatArrayOf(radius, radius, radius, radius, 0f, 0f, 0f, 0f)
            index == total - 1 -> floatArrayOf(0f, 0f, 0f, 0f, radius, radius, radius, radius)
            else -> floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f)
        }
        // Builds a new drawable on every call, so rows never share one mutable background.
        return GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(ColorManager.getWhiteBgColor(context))
            cornerRadii = radii
        }
    }

    fun searchBackground(context: Context): GradientDrawable {
        return GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = dp(context, 10f).toFloat()
            setColor(ColorManager.getLightGrayBgColor(context))
        }
    }

    fun dangerColor(): Int = 0xFFFF3B30.toInt()
}
