/*
 * Converts colors between RGB triples, HSB triples, Android ARGB ints and hex strings, and derives
 * contrast ratios, a text-color choice and hue-family labels from them. Hex parsing in hexToHsb
 * and hexToColor goes through hexToRgb, so its null result for bad input passes straight out of
 * both. The conversions lean on Android's Color helpers, while contrast is computed from
 * getLuminance and then reused by shouldUseBlackText. The object keeps no state, so its functions
 * can be called in any order.
 */
package com.torlenor.wardrobe.utils

import android.graphics.Color

/**
 * 颜色工具类
 * 提供颜色转换、比较和处理功能
 */
object ColorUtils {

    /**
     * RGB颜色数据类
     */
    data class RGBColor(
        val red: Int,
        val green: Int,
        val blue: Int
    )

    /**
     * HSB颜色数据类
     */
    data class HSBColor(
        val hue: Float,        // 0-360
        val saturation: Float, // 0-1
        val brightness: Float  // 0-1
    )

    /**
     * RGB转HSB
     */
    fun rgbToHsb(rgbColor: RGBColor): HSBColor {
        /**
         * Android fills the array in place as hue, saturation, value; HSV value is the same
         * quantity stored here as brightness.
         */
        val hsv = FloatArray(3)
        Color.RGBToHSV(rgbColor.red, rgbColor.green, rgbColor.blue, hsv)
        return HSBColor(hsv[0], hsv[1], hsv[2])
    }

    /**
     * HSB转RGB
     */
    fun hsbToRgb(hsbColor: HSBColor): RGBColor {
        // HSVToColor returns an opaque ARGB int, and only its three color channels are kept.
        val color = Color.HSVToColor(floatArrayOf(hsbColor.hue, hsbColor.saturation, hsbColor.brightness))
        return RGBColor(Color.red(color), Color.green(color), Color.blue(color))
    }

    /**
     * HSB转Android Color int
     */
    fun hsbToColor(hsbColor: HSBColor): Int {
        // The returned int always has alpha 0xFF, so an HSB round trip cannot express
        // transparency.
        return Color.HSVToColor(floatArrayOf(hsbColor.hue, hsbColor.saturation, hsbColor.brightness))
    }

    /**
     * Android Color int转HSB
     */
    fun colorToHsb(color: Int): HSBColor {
        val hsv = FloatArray(3)
        // colorToHSV reads only the RGB channels, so the alpha of the input is ignored.
        Color.colorToHSV(color, hsv)
        return HSBColor(hsv[0], hsv[1], hsv[2])
    }

    /**
     * 16进制颜色字符串转RGB
     * @param hex 16进制颜色字符串，格式为#RRGGBB或#RGB
     * @return RGB颜色对象，如果格式不正确则返回null
     */
    fun hexToRgb(hex: String): RGBColor? {
        // Only one leading '#' is stripped, and input without '#' is accepted the same way.
        val cleanHex = hex.removePrefix("#")
        
        return try {
            // Lengths other than 3 or 6, including alpha forms of 4 or 8 digits and the empty
            // string, return null.
            when (cleanHex.length) {
                // Each digit is doubled before parsing, e.g. "#abc" gives "aa", "bb", "cc", which
                // parse to 170, 187, 204.
                3 -> {
                    // #RGB 格式，扩展为 #RRGGBB
                    val r = cleanHex[0].toString().repeat(2).toInt(16)
                    val g = cleanHex[1].toString().repeat(2).toInt(16)
                    val b = cleanHex[2].toString().repeat(2).toInt(16)
                    RGBColor(r, g, b)
                }
                // Two digits per channel, e.g. "1A2B3C" gives 26, 43, 60.
                6 -> {
                    // #RRGGBB 格式
                    val r = cleanHex.substring(0, 2).toInt(16)
                    val g = cleanHex.substring(2, 4).toInt(16)
                    val b = cleanHex.substring(4, 6).toInt(16)
                    RGBColor(r, g, b)
                }
                else -> null
            }
        } catch (e: NumberFormatException) {
            // A non-hex character anywhere makes toInt throw, so the whole call yields null, never
            // a partial color.
            null
        }
    }

    /**
     * RGB转16进制颜色字符串
     * @param rgb RGB颜色对象
     * @return 16进制颜色字符串，格式为#RRGGBB
     */
    fun rgbToHex(rgb: RGBColor): String {
        // Each channel becomes two uppercase digits, e.g. (255, 128, 0) gives "#FF8000".
        return "#%02X%02X%02X".format(rgb.red, rgb.green, rgb.blue)
    }

    /**
     * HSB转16进制颜色字符串
     * @param hsb HSB颜色对象
     * @return 16进制颜色字符串，格式为#RRGGBB
     */
    fun hsbToHex(hsb: HSBColor): String {
        // Going through RGB rounds to 8-bit channels, so nearby HSB values can produce the same
        // hex.
        val rgb = hsbToRgb(hsb)
        return rgbToHex(rgb)
    }

    /**
     * 16进制颜色字符串转HSB
     * @param hex 16进制颜色字符串，格式为#RRGGBB或#RGB
     * @return HSB颜色对象，如果格式不正确则返回null
     */
    fun hexToHsb(hex: String): HSBColor? {
        val rgb = hexToRgb(hex) ?: return null
        return rgbToHsb(rgb)
    }

    /**
     * Android Color int转16进制颜色字符串
     * @param color Android Color int
     * @return 16进制颜色字符串，格式为#RRGGBB
     */
    fun colorToHex(color: Int): String {
        // Masking drops the alpha byte, e.g. 0x80FF0000 gives "#FF0000".
        return "#%06X".format(0xFFFFFF and color)
    }

    /**
     * 16进制颜色字符串转Android Color int
     * @param hex 16进制颜色字符串，格式为#RRGGBB或#RGB
     * @return Android Color int，如果格式不正确则返回null
     */
    fun hexToColor(hex: String): Int? {
        val rgb = hexToRgb(hex) ?: return null
        // Color.rgb sets alpha to 0xFF, so the result is always opaque.
        return Color.rgb(rgb.red, rgb.green, rgb.blue)
    }

    /**
     * 验证16进制颜色字符串是否有效
     * @param hex 要验证的16进制颜色字符串
     * @return 如果有效返回true，否则返回false
     */
    fun isValidHex(hex: String): Boolean {
        val cleanHex = hex.removePrefix("#")
        return when (cleanHex.length) {
            // Uses the same length rules as hexToRgb but checks characters without parsing them.
            3 -> cleanHex.all { it.isDigit() || it.uppercaseChar() in 'A'..'F' }
            6 -> cleanHex.all { it.isDigit() || it.uppercaseChar() in 'A'..'F' }
            else -> false
        }
    }

    /**
     * 标准化16进制颜色字符串
     * 将#RGB格式转换为#RRGGBB格式
     * @param hex 原始16进制颜色字符串
     * @return 标准化后的16进制颜色字符串
     */
    fun normalizeHex(hex: String): String {
        // Uppercasing happens first, so "#abc" expands to "#AABBCC" and "fff" becomes "#FFFFFF".
        val cleanHex = hex.removePrefix("#").uppercase()
        return when (cleanHex.length) {
            3 -> {
                val expanded = cleanHex.map { "$it$it" }.joinToString("")
                "#$expanded"
            }
            6 -> "#$cleanHex"
            else -> hex // 如果格式不正确，返回原始字符串
        }
    }

    /**
     * 计算颜色的对比度
     * @param color1 第一个颜色
     * @param color2 第二个颜色
     * @return 对比度值 (1-21)
     */
    fun getContrastRatio(color1: Int, color2: Int): Double {
        val luminance1 = getLuminance(color1)
        val luminance2 = getLuminance(color2)
        val lighter = maxOf(luminance1, luminance2)
        val darker = minOf(luminance1, luminance2)
        // The 0.05 offset keeps the division finite for black; white against black gives 1.05 /
        // 0.05 = 21, and equal colors give 1.
        return (lighter + 0.05) / (darker + 0.05)
    }

    /**
     * 计算颜色的亮度
     * @param color 颜色值
     * @return 亮度值 (0-1)
     */
    private fun getLuminance(color: Int): Double {
        // Channels are scaled to 0..1, then each is linearized by the piecewise curve below before
        // weighting.
        val r = Color.red(color) / 255.0
        val g = Color.green(color) / 255.0
        val b = Color.blue(color) / 255.0
        
        // Very dark channels take the linear branch; for example 10/255 ≈ 0.0392 is just under
        // 0.03928 and is divided by 12.92.
        val rLinear = if (r <= 0.03928) r / 12.92 else Math.pow((r + 0.055) / 1.055, 2.4)
        val gLinear = if (g <= 0.03928) g / 12.92 else Math.pow((g + 0.055) / 1.055, 2.4)
        val bLinear = if (b <= 0.03928) b / 12.92 else Math.pow((b + 0.055) / 1.055, 2.4)
        
        // The weights sum to 1, so white gives 1.0 and black gives 0, with green counting most.
        return 0.2126 * rLinear + 0.7152 * gLinear + 0.0722 * bLinear
    }

    /**
     * 判断颜色是否应该使用深色文字
     * @param backgroundColor 背景颜色
     * @return 如果应该使用深色文字返回true，否则返回false
     */
    fun shouldUseBlackText(backgroundColor: Int): Boolean {
        val whiteContrast = getContrastRatio(backgroundColor, Color.WHITE)
        val blackContrast = getContrastRatio(backgroundColor, Color.BLACK)
        // Black wins only when the background luminance is above about 0.179, where both ratios
        // meet; a tie picks white text.
        return blackContrast > whiteContrast
    }

    /**
     * 获取颜色的中文名称描述
     * @param hsbColor HSB颜色对象
     * @return 颜色描述
     */
    fun getColorDescription(hsbColor: HSBColor): String {
        val hue = hsbColor.hue
        val saturation = hsbColor.saturation
        val brightness = hsbColor.brightness

        // 根据亮度判断
        if (brightness < 0.2) return "黑色系"
        // Brightness is tested first, so a dark color reads as black even when its saturation is
        // low; bright low-saturation colors read as white, the rest as gray.
        if (saturation < 0.2) return if (brightness > 0.8) "白色系" else "灰色系"

        // 根据色相判断
        return when {
            // Hues fall into 30° bands; hues from 315 up to 345 reach the else branch, so red
            // covers 315–360 and 0–15, while 200 lands in blue.
            hue < 15 || hue >= 345 -> "红色系"
            hue < 45 -> "橙色系"
            hue < 75 -> "黄色系"
            hue < 105 -> "黄绿色系"
            hue < 135 -> "绿色系"
            hue < 165 -> "青绿色系"
            hue < 195 -> "青色系"
            hue < 225 -> "蓝色系"
            hue < 255 -> "蓝紫色系"
            hue < 285 -> "紫色系"
            hue < 315 -> "紫红色系"
            else -> "红色系"
        }
    }
}
