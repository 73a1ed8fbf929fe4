/*
 * Builds a compact, Gson-serializable background description whose color is written as uppercase
 * hex, with a fully opaque alpha prefix dropped.
 */
package com.torlenor.wardrobe.data.model

import com.google.gson.annotations.SerializedName
import java.util.Locale

data class SimpleBgInfo(
    @SerializedName("bgColor")
    var bgColor: String = "#FFFFFF",
    @SerializedName("ratioName")
    var ratioName: String? = null,
    @SerializedName("bgImgName")
    var bgImgName: String? = null
) {
    companion object {
        /**
         * Uses bgImgName when present and falls back to backgroundImagePath when it is null.
         */
        fun fromBackgroundInfo(backgroundInfo: BackgroundInfo): SimpleBgInfo {
            return SimpleBgInfo(
                bgColor = toIosColorHex(backgroundInfo.backgroundColor),
                ratioName = backgroundInfo.ratioName,
                bgImgName = backgroundInfo.bgImgName ?: backgroundInfo.backgroundImagePath
            )
        }

        fun fromColorInt(colorInt: Int): SimpleBgInfo {
            // Formats all 32 bits as eight uppercase hex digits, so 0xFF336699 gives #FF336699,
            // which becomes #336699 after normalization.
            val hex = String.format(Locale.ROOT, "#%08X", colorInt)
            return SimpleBgInfo(bgColor = toIosColorHex(hex))
        }

        /**
         * 去除空白并转为大写
         * - 完全不透明的 #FFRRGGBB 转为 #RRGGBB
         * - 其他格式原样保留
         */
        private fun toIosColorHex(colorHex: String): String {
            val normalized = colorHex.trim().uppercase(Locale.ROOT)
            // Only nine-character strings starting with #FF are shortened; #80336699 and #336699
            // pass through unchanged.
            return if (normalized.length == 9 && normalized.startsWith("#FF")) {
                "#${normalized.substring(3)}"
            } else {
                normalized
            }
        }
    }
}
