/*
 * Converts between loose hex text, Android colour ints and canonical "#RRGGBB" strings. normalize
 * is the gate that parse relies on before calling Color.parseColor. The two formatters round or
 * clamp channel values into 0..255.
 */
package com.torlenor.wardrobe.utils.color

import android.graphics.Color
import java.util.Locale
import kotlin.math.roundToInt

object HexColorUtils {
    fun normalize(raw: String?): String? {
        val value = raw?.trim()?.removePrefix("#")
            ?.let { rgb ->
                when (rgb.length) {
                    // Shorthand doubles each digit, so "abc" becomes "aabbcc". The 8-digit form
                    // keeps only its last six digits.
                    3 -> rgb.map { "$it$it" }.joinToString("")
                    6 -> rgb
                    8 -> rgb.takeLast(6)
                    else -> return null
                }
            }
            ?: return null
        // Digits are validated only after the length handling, so "12G" is rejected here. The
        // output is always upper-case with a leading '#'.
        if (!value.all { it in '0'..'9' || it in 'a'..'f' || it in 'A'..'F' }) return null
        return "#${value.uppercase(Locale.ROOT)}"
    }

    fun parse(raw: String?): Int? {
        val normalized = normalize(raw) ?: return null
        // runCatching turns a parse exception into null.
        return runCatching { Color.parseColor(normalized) }.getOrNull()
    }

    fun fromColorInt(color: Int): String {
        return "#%02X%02X%02X".format(Color.red(color), Color.green(color), Color.blue(color))
    }

    fun fromRgb(red: Double, green: Double, blue: Double): String {
        // Rounding and then clamping keeps averaged values valid, e.g. 255.6 becomes 255.
        val safeRed = red.roundToInt().coerceIn(0, 255)
        val safeGreen = green.roundToInt().coerceIn(0, 255)
        val safeBlue = blue.roundToInt().coerceIn(0, 255)
        return "#%02X%02X%02X".format(safeRed, safeGreen, safeBlue)
    }
}
