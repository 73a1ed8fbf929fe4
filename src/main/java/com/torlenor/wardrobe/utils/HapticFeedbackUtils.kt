/*
 * Plays haptic feedback for long press, context click and selection by combining
 * View.performHapticFeedback with direct Vibrator calls. Long press and context click try the
 * vibrator first and fall back to the view. Selection tries the view's CLOCK_TICK first and
 * vibrates only when that returns false. vibrate plays a predefined effect on Q and later, or a
 * fixed-length one-shot below Q, and getVibrator resolves the device vibrator for the running API
 * level.
 */
package com.torlenor.wardrobe.utils

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.view.HapticFeedbackConstants
import android.view.View

object HapticFeedbackUtils {

    fun performLongPress(view: View): Boolean {
        return performFeedback(
            view = view,
            hapticConstant = HapticFeedbackConstants.LONG_PRESS,
            vibrationType = VibrationType.LongPress,
        )
    }

    fun performContextClick(view: View): Boolean {
        return performFeedback(
            view = view,
            hapticConstant = HapticFeedbackConstants.CONTEXT_CLICK,
            vibrationType = VibrationType.ContextClick,
        )
    }

    fun performSelection(view: View): Boolean {
        val viewPerformed = view.performHapticFeedback(
            HapticFeedbackConstants.CLOCK_TICK
        )
        if (viewPerformed) {
            return true
        }
        return vibrate(view.context, VibrationType.Selection)
    }

    private fun performFeedback(
        view: View,
        hapticConstant: Int,
        vibrationType: VibrationType,
    ): Boolean {
        // The || short-circuits: when vibrate returns true, the view feedback is skipped, so only
        // one of the two fires.
        return vibrate(view.context, vibrationType) ||
            view.performHapticFeedback(hapticConstant)
    }

    private fun vibrate(
        context: Context,
        vibrationType: VibrationType,
    ): Boolean {
        // Returning false when there is no service or no vibrator hardware lets callers fall back
        // to view feedback.
        val vibrator = getVibrator(context) ?: return false
        if (!vibrator.hasVibrator()) {
            return false
        }
        // On Q and later, the predefined effect is played and durationMillis is unused. Below Q,
        // only the duration is used, at default amplitude.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            vibrator.vibrate(
                VibrationEffect.createPredefined(
                    vibrationType.predefinedEffect
                )
            )
        } else {
            @Suppress("DEPRECATION")
            vibrator.vibrate(
                VibrationEffect.createOneShot(
                    vibrationType.durationMillis,
                    VibrationEffect.DEFAULT_AMPLITUDE
                )
            )
        }
        // True means a vibrate call was issued, not that the user felt it.
        return true
    }

    private fun getVibrator(context: Context): Vibrator? {
        // On S and later, the default vibrator comes from VibratorManager. Older versions use the
        // legacy service, and as? yields null instead of throwing on a wrong type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return context.getSystemService(VibratorManager::class.java)
                ?.defaultVibrator
        }
        @Suppress("DEPRECATION")
        val service = context.getSystemService(Context.VIBRATOR_SERVICE)
        return service as? Vibrator
    }

    /**
     * Each entry pairs a pre-Q duration with a Q-and-later effect. For example, LongPress is 22 ms
     * below Q and EFFECT_HEAVY_CLICK on Q and later.
     */
    private enum class VibrationType(
        val durationMillis: Long,
        val predefinedEffect: Int,
    ) {
        LongPress(
            durationMillis = 22L,
            predefinedEffect = VibrationEffect.EFFECT_HEAVY_CLICK,
        ),
        ContextClick(
            durationMillis = 14L,
            predefinedEffect = VibrationEffect.EFFECT_CLICK,
        ),
        Selection(
            durationMillis = 8L,
            predefinedEffect = VibrationEffect.EFFECT_TICK,
        ),
    }
}
