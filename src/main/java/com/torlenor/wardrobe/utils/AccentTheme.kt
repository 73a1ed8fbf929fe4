/*
 * Defines the selectable accent palettes. Each one pairs a stored string identifier with a
 * display-name resource and separate light and dark values for fill, text, content and on-accent
 * colours. Callers store the identifier and resolve it back through fromIdentifier.
 * DEFAULT_IDENTIFIER names the same entry that the fallback returns.
 */
package com.torlenor.wardrobe.utils

import androidx.annotation.ColorInt
import androidx.annotation.StringRes
import com.torlenor.wardrobe.R

/**
 * 强调色主题调色板。明暗主题各自拥有独立配对。
 * 空值与未知值都回退到首个蓝色方案。
 */
enum class AccentTheme(
    val identifier: String,
    @param:StringRes val displayNameRes: Int,
    @param:ColorInt val lightAccentFill: Int,
    @param:ColorInt val lightAccentText: Int,
    @param:ColorInt val darkAccent: Int,
    @param:ColorInt val lightContentFill: Int,
    @param:ColorInt val darkContentFill: Int,
    @param:ColorInt val lightOnAccent: Int,
    @param:ColorInt val darkOnAccent: Int
) {
    /**
     * Every accent and content field here holds one identical value, so both modes render this
     * accent alike. Its on-accent value also differs from the one shared by every other entry.
     */
    CLASSIC_BLUE(
        identifier = "classic-blue",
        displayNameRes = R.string.theme_color_classic_blue,
        lightAccentFill = 0xFF44A4CE.toInt(),
        lightAccentText = 0xFF44A4CE.toInt(),
        darkAccent = 0xFF44A4CE.toInt(),
        lightContentFill = 0xFF44A4CE.toInt(),
        darkContentFill = 0xFF44A4CE.toInt(),
        lightOnAccent = 0xFFFFFFFF.toInt(),
        darkOnAccent = 0xFFFFFFFF.toInt()
    ),
    /**
     * Apart from CLASSIC_BLUE, this is the only entry whose lightAccentText and lightContentFill
     * share one value.
     */
    DUSTY_ROSE(
        identifier = "dusty-rose",
        displayNameRes = R.string.theme_color_dusty_rose,
        lightAccentFill = 0xFFF1CFD6.toInt(),
        lightAccentText = 0xFF9A5968.toInt(),
        darkAccent = 0xFFD9AAB4.toInt(),
        lightContentFill = 0xFF9A5968.toInt(),
        darkContentFill = 0xFFA25F6E.toInt(),
        lightOnAccent = 0xFF1C1C1E.toInt(),
        darkOnAccent = 0xFF1C1C1E.toInt()
    ),
    SAGE_GREEN(
        identifier = "sage-green",
        displayNameRes = R.string.theme_color_sage_green,
        lightAccentFill = 0xFFBFD6C4.toInt(),
        lightAccentText = 0xFF4D6A56.toInt(),
        darkAccent = 0xFF9ABCA3.toInt(),
        lightContentFill = 0xFF557563.toInt(),
        darkContentFill = 0xFF5B7A68.toInt(),
        lightOnAccent = 0xFF1C1C1E.toInt(),
        darkOnAccent = 0xFF1C1C1E.toInt()
    ),
    /**
     * From here on, each entry has distinct fill, text and content values per mode, and one
     * on-accent value used for both modes.
     */
    MIST_TEAL(
        identifier = "mist-teal",
        displayNameRes = R.string.theme_color_mist_teal,
        lightAccentFill = 0xFFC0D8D3.toInt(),
        lightAccentText = 0xFF456B67.toInt(),
        darkAccent = 0xFF91B8B3.toInt(),
        lightContentFill = 0xFF4E7470.toInt(),
        darkContentFill = 0xFF547B76.toInt(),
        lightOnAccent = 0xFF1C1C1E.toInt(),
        darkOnAccent = 0xFF1C1C1E.toInt()
    ),
    CLAY_BROWN(
        identifier = "clay-brown",
        displayNameRes = R.string.theme_color_clay_brown,
        lightAccentFill = 0xFFF3D8C5.toInt(),
        lightAccentText = 0xFF76513A.toInt(),
        darkAccent = 0xFFDDB89F.toInt(),
        lightContentFill = 0xFF8A6247.toInt(),
        darkContentFill = 0xFF91684C.toInt(),
        lightOnAccent = 0xFF1C1C1E.toInt(),
        darkOnAccent = 0xFF1C1C1E.toInt()
    ),
    MUTED_MAUVE(
        identifier = "muted-mauve",
        displayNameRes = R.string.theme_color_muted_mauve,
        lightAccentFill = 0xFFD8C9E2.toInt(),
        lightAccentText = 0xFF655274.toInt(),
        darkAccent = 0xFFB9A7C9.toInt(),
        lightContentFill = 0xFF735C80.toInt(),
        darkContentFill = 0xFF7A6388.toInt(),
        lightOnAccent = 0xFF1C1C1E.toInt(),
        darkOnAccent = 0xFF1C1C1E.toInt()
    ),
    /**
     * Although this entry's name also says blue, unknown input still falls back to CLASSIC_BLUE
     * rather than to this entry.
     */
    FOG_BLUE(
        identifier = "fog-blue",
        displayNameRes = R.string.theme_color_fog_blue,
        lightAccentFill = 0xFFC1CFE2.toInt(),
        lightAccentText = 0xFF4F647E.toInt(),
        darkAccent = 0xFF9FB3CE.toInt(),
        lightContentFill = 0xFF596F89.toInt(),
        darkContentFill = 0xFF607791.toInt(),
        lightOnAccent = 0xFF1C1C1E.toInt(),
        darkOnAccent = 0xFF1C1C1E.toInt()
    ),
    CREAM_YELLOW(
        identifier = "cream-yellow",
        displayNameRes = R.string.theme_color_cream_yellow,
        lightAccentFill = 0xFFE6D6B5.toInt(),
        lightAccentText = 0xFF6E593A.toInt(),
        darkAccent = 0xFFCDB982.toInt(),
        lightContentFill = 0xFF806638.toInt(),
        darkContentFill = 0xFF886E3E.toInt(),
        lightOnAccent = 0xFF1C1C1E.toInt(),
        darkOnAccent = 0xFF1C1C1E.toInt()
    ),
    CORAL_ORANGE(
        identifier = "coral-orange",
        displayNameRes = R.string.theme_color_coral_orange,
        lightAccentFill = 0xFFE7B1A4.toInt(),
        lightAccentText = 0xFF7C463C.toInt(),
        darkAccent = 0xFFC98A7C.toInt(),
        lightContentFill = 0xFF875044.toInt(),
        darkContentFill = 0xFF905548.toInt(),
        lightOnAccent = 0xFF1C1C1E.toInt(),
        darkOnAccent = 0xFF1C1C1E.toInt()
    ),
    AVOCADO_GREEN(
        identifier = "avocado-green",
        displayNameRes = R.string.theme_color_avocado_green,
        lightAccentFill = 0xFFCDD5A8.toInt(),
        lightAccentText = 0xFF5D6337.toInt(),
        darkAccent = 0xFFABB67D.toInt(),
        lightContentFill = 0xFF697143.toInt(),
        darkContentFill = 0xFF727A49.toInt(),
        lightOnAccent = 0xFF1C1C1E.toInt(),
        darkOnAccent = 0xFF1C1C1E.toInt()
    ),
    BERRY_RED(
        identifier = "berry-red",
        displayNameRes = R.string.theme_color_berry_red,
        lightAccentFill = 0xFFDFB1C3.toInt(),
        lightAccentText = 0xFF784356.toInt(),
        darkAccent = 0xFFC5889F.toInt(),
        lightContentFill = 0xFF895064.toInt(),
        darkContentFill = 0xFF92566C.toInt(),
        lightOnAccent = 0xFF1C1C1E.toInt(),
        darkOnAccent = 0xFF1C1C1E.toInt()
    ),
    /**
     * This is the last entry, and declaration order fixes the order of entries that fromIdentifier
     * scans.
     */
    OAT_GRAY(
        identifier = "oat-gray",
        displayNameRes = R.string.theme_color_oat_gray,
        lightAccentFill = 0xFFD8D0C7.toInt(),
        lightAccentText = 0xFF62584E.toInt(),
        darkAccent = 0xFFB7AA9C.toInt(),
        lightContentFill = 0xFF71665C.toInt(),
        darkContentFill = 0xFF796D62.toInt(),
        lightOnAccent = 0xFF1C1C1E.toInt(),
        darkOnAccent = 0xFF1C1C1E.toInt()
    );

    companion object {
        /**
         * Equals CLASSIC_BLUE's identifier, so storing this default and falling back on a missing
         * value both give the same entry.
         */
        const val DEFAULT_IDENTIFIER = "classic-blue"

        /**
         * Matches exactly and case-sensitively in declaration order, and since the identifiers are
         * all distinct, at most one entry can match. For example, "sage-green" gives SAGE_GREEN,
         * while "Sage-Green", "" or null match nothing and return CLASSIC_BLUE.
         */
        fun fromIdentifier(identifier: String?): AccentTheme =
            entries.firstOrNull { it.identifier == identifier } ?: CLASSIC_BLUE
    }
}
