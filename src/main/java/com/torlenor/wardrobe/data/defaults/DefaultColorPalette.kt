/*
 * Defines the built-in color palette as a base list plus a version-1 supplement, and decides
 * whether a wardrobe's stored colors still lack that supplement. needsVersion1Supplement runs
 * stored colors through normalizedHexes, then checks them against the supplement's hexes.
 * versionSettingKey builds a setting name separate for each wardrobe.
 */
package com.torlenor.wardrobe.data.defaults

import com.torlenor.wardrobe.data.model.ColorModel

object DefaultColorPalette {
    const val CURRENT_VERSION: Int = 1

    val baseColors: List<DefaultColorDefinition> = listOf(
        DefaultColorDefinition("黑色系", "builtin_color_black", "#000000"),
        DefaultColorDefinition("白色系", "builtin_color_white", "#FFFFFF"),
        DefaultColorDefinition("灰色系", "builtin_color_gray", "#808080"),
        DefaultColorDefinition("肤色系", "builtin_color_skin", "#FDF3DA"),
        DefaultColorDefinition("橙色系", "builtin_color_orange", "#FFA500"),
        DefaultColorDefinition("粉色系", "builtin_color_pink", "#FFC0CB"),
        DefaultColorDefinition("红色系", "builtin_color_red", "#FF3B30"),
        DefaultColorDefinition("海军蓝", "builtin_color_navy", "#003366"),
        DefaultColorDefinition("蓝色系", "builtin_color_blue", "#007AFF"),
        DefaultColorDefinition("浅蓝系", "builtin_color_light_blue", "#ADD8E6"),
        DefaultColorDefinition("黄色系", "builtin_color_yellow", "#FFCC00"),
        DefaultColorDefinition("紫色系", "builtin_color_purple", "#5856D6"),
        DefaultColorDefinition("绿色系", "builtin_color_green", "#4CD964")
    )

    val version1SupplementalColors: List<DefaultColorDefinition> = listOf(
        DefaultColorDefinition("深紫色", "builtin_color_deep_purple", "#800080"),
        DefaultColorDefinition("银灰", "builtin_color_silver", "#C0C0C0"),
        DefaultColorDefinition("米白", "builtin_color_off_white", "#F5F5DC"),
        DefaultColorDefinition("卡其色", "builtin_color_khaki", "#D2B48C"),
        DefaultColorDefinition("棕色", "builtin_color_brown", "#A52A2A"),
        DefaultColorDefinition("深海军蓝", "builtin_color_deep_navy", "#000080"),
        DefaultColorDefinition("牛仔蓝", "builtin_color_denim", "#4682B4"),
        DefaultColorDefinition("酒红色", "builtin_color_burgundy", "#8B0000"),
        DefaultColorDefinition("墨绿色", "builtin_color_dark_green", "#228B22")
    )

    /**
     * Base colors come first, then the supplement, giving 13 + 9 = 22 entries.
     */
    val allColors: List<DefaultColorDefinition> = baseColors + version1SupplementalColors

    /**
     * For wardrobe 7 this gives default_color_palette_version_7.
     */
    fun versionSettingKey(wardrobeId: Long): String = "default_color_palette_version_$wardrobeId"

    fun normalizedHexes(colors: List<ColorModel>): Set<String> {
        // Null hexes are dropped, and trimming plus uppercasing make " #800080" and "#800080" the
        // same set entry.
        val normalized = colors.mapNotNull { model -> model.hex?.trim()?.uppercase() }.toMutableSet()
        // A stored #FF00CB counts as the deep purple supplemental color.
        if ("#FF00CB" in normalized) {
            normalized += "#800080"
        }
        return normalized
    }

    /**
     * Example: the stored colors are the 13 base hexes plus #FF00CB. Normalizing adds #800080, but
     * none of the other eight supplement hexes is present and not all nine are, so this returns
     * true. Adding #C0C0C0 alone makes it false.
     */
    fun needsVersion1Supplement(colors: List<ColorModel>): Boolean {
        val existing = normalizedHexes(colors)
        // Any supplemental color other than deep purple shows the supplement was already applied.
        val completionEvidence =
            version1SupplementalColors
                .map(DefaultColorDefinition::hex)
                .map(String::uppercase)
                .filterNot { it == "#800080" }
                .any(existing::contains)
        // This needs every one of the nine supplement hexes. Uppercasing matches the normalized
        // set.
        val supplementComplete = version1SupplementalColors.all { it.hex.uppercase() in existing }
        return !completionEvidence && !supplementComplete
    }
}
