/*
 * Maps each item status to capsule colors, decides whether an overview badge is shown, and builds
 * rounded capsule backgrounds. Both public color getters go through colors(), which reads the
 * night-mode bit from the given context on each call. A caller would typically get a
 * CapsuleColors, then pass its backgroundColor to createCapsuleBackground.
 */
package com.torlenor.wardrobe.utils

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import com.torlenor.wardrobe.constants.enums.ItemStatus

object ItemStatusStyle {

    /**
     * Pairs a capsule fill with its text color, both as packed ARGB ints.
     */
    data class CapsuleColors(
        val backgroundColor: Int,
        val textColor: Int
    )

    fun detailColors(
        context: Context,
        status: ItemStatus
    ): CapsuleColors {
        return colors(
            context = context,
            status = status
        )
    }

    /**
     * Currently returns exactly what detailColors returns for the same context and status.
     */
    fun overviewColors(
        context: Context,
        status: ItemStatus
    ): CapsuleColors {
        return colors(
            context = context,
            status = status
        )
    }

    /**
     * For example, (WEARING, true, true) gives false, while (SOLD, true, true) gives true;
     * showStatusBadge = false hides every status.
     */
    fun shouldShowOverviewBadge(
        status: ItemStatus,
        showStatusBadge: Boolean,
        hideWearingStatusBadge: Boolean
    ): Boolean {
        if (!showStatusBadge) return false
        if (hideWearingStatusBadge && status == ItemStatus.WEARING) return false
        return true
    }

    private fun colors(
        context: Context,
        status: ItemStatus
    ): CapsuleColors {
        // Masks uiMode down to its night bits, so a NIGHT_UNDEFINED configuration counts as light.
        val isDark =
            (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
                Configuration.UI_MODE_NIGHT_YES
        // The when has no else branch, so it must cover every ItemStatus, and adding a status will
        // not compile until it gets a pair here. In each pair the first hex string is for night
        // mode.
        val hex = when (status) {
            ItemStatus.WAIT_RECEIVE -> if (isDark) "#2B7EAE" else "#2F8FC7"
            ItemStatus.WAIT_WEAR -> if (isDark) "#7C4DE0" else "#8B5CF6"
            ItemStatus.WEARING -> if (isDark) "#238E5F" else "#2AA86F"
            ItemStatus.WAIT_SELL -> if (isDark) "#C7771C" else "#E58B20"
            ItemStatus.SOLD -> if (isDark) "#5F6672" else "#6B7280"
        }
        // Text is white for every status and mode, and only the fill varies.
        return CapsuleColors(
            backgroundColor = Color.parseColor(hex),
            textColor = Color.WHITE
        )
    }

    fun createCapsuleBackground(
        context: Context,
        color: Int,
        radiusDp: Float
    ): GradientDrawable {
        return GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = dpToPx(context, radiusDp)
            setColor(color)
        }
    }

    /**
     * Converts with the display density. For example, 8 dp at density 2.0 gives 16 px, and the
     * result stays a fractional float.
     */
    private fun dpToPx(context: Context, dp: Float): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp,
            context.resources.displayMetrics
        )
    }
}
