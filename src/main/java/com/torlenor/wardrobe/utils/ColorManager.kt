/*
 * Resolves the app's UI colors from two inputs: the accent theme stored in preferences and the
 * night-mode bit of a context's configuration. `init` must run first, because it stores the
 * application context and preferences that every lookup falls back on. The theme is re-read from
 * preferences on every call, with nothing cached, so a change from `setCurrentTheme` shows up in
 * the next getter call or overlay. Getters choose the dark or light field of the current
 * `AccentTheme`, or a dark or light color resource, and some blend that result with the accent.
 * `CLASSIC_BLUE` is special-cased to keep the plain base colors.
 */
package com.torlenor.wardrobe.utils

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import androidx.annotation.StyleRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.prefs.PreferenceManager

/**
 * 应用级颜色管理器。
 * 统一处理深浅色场景，并将主题色基线、容器色、文本色和相关语义色集中在一个地方。
 */
object ColorManager {

    /**
     * Alpha on the 0–255 scale, so the accent surface is about 12% opaque (31 / 255 ≈ 0.12).
     */
    private const val ACCENT_SURFACE_ALPHA = 31

    /**
     * Both fields stay null until `init` runs, and reading them earlier through
     * `getPreferenceManager` or `getContext` throws `IllegalStateException` from `error`.
     */
    private var preferenceManager: PreferenceManager? = null
    private var applicationContext: Context? = null

    /**
     * Stores the application context rather than the passed object, so the singleton does not hold
     * on to an activity; calling this again replaces both references.
     */
    fun init(application: Application, preferences: PreferenceManager) {
        applicationContext = application.applicationContext
        preferenceManager = preferences
    }

    fun getAvailableThemes(): List<AccentTheme> = AccentTheme.entries

    /**
     * Looks up the identifier stored in preferences on each call, so every getter reflects the
     * latest saved choice.
     */
    fun getCurrentTheme(): AccentTheme = AccentTheme.fromIdentifier(getPreferenceManager().accentThemeIdentifier)

    fun isClassicTheme(): Boolean = getCurrentTheme() == AccentTheme.CLASSIC_BLUE

    /**
     * Passes the input through `fromIdentifier`, so only an enum entry's own identifier is ever
     * saved; returns true only when the saved value actually changes, and an identifier that
     * resolves to the current theme writes nothing and returns false.
     */
    fun setCurrentTheme(identifier: String?): Boolean {
        val nextTheme = AccentTheme.fromIdentifier(identifier)
        val manager = getPreferenceManager()
        return if (nextTheme.identifier != manager.accentThemeIdentifier) {
            manager.accentThemeIdentifier = nextTheme.identifier
            true
        } else {
            false
        }
    }

    /**
     * With force set to true, the overlay's attributes replace any already in the activity theme;
     * views read theme attributes when they are inflated, so views created before this call keep
     * their old colors.
     */
    fun applyAccentThemeOverlay(activity: Activity) {
        activity.theme.applyStyle(getAccentThemeOverlay(), true)
    }

    @StyleRes
    private fun getAccentThemeOverlay(): Int = when (getCurrentTheme()) {
        AccentTheme.CLASSIC_BLUE -> R.style.ThemeOverlay_Wardrobe_Accent_ClassicBlue
        AccentTheme.DUSTY_ROSE -> R.style.ThemeOverlay_Wardrobe_Accent_DustyRose
        AccentTheme.SAGE_GREEN -> R.style.ThemeOverlay_Wardrobe_Accent_SageGreen
        AccentTheme.MIST_TEAL -> R.style.ThemeOverlay_Wardrobe_Accent_MistTeal
        AccentTheme.CLAY_BROWN -> R.style.ThemeOverlay_Wardrobe_Accent_ClayBrown
        AccentTheme.MUTED_MAUVE -> R.style.ThemeOverlay_Wardrobe_Accent_MutedMauve
        AccentTheme.FOG_BLUE -> R.style.ThemeOverlay_Wardrobe_Accent_FogBlue
        AccentTheme.CREAM_YELLOW -> R.style.ThemeOverlay_Wardrobe_Accent_CreamYellow
        AccentTheme.CORAL_ORANGE -> R.style.ThemeOverlay_Wardrobe_Accent_CoralOrange
        AccentTheme.AVOCADO_GREEN -> R.style.ThemeOverlay_Wardrobe_Accent_AvocadoGreen
        AccentTheme.BERRY_RED -> R.style.ThemeOverlay_Wardrobe_Accent_BerryRed
        AccentTheme.OAT_GRAY -> R.style.ThemeOverlay_Wardrobe_Accent_OatGray
    }

    /**
     * In dark mode, fill and text share the single `darkAccent` value; only light mode separates
     * them.
     */
    fun getAccentFillColor(context: Context? = null): Int {
        return if (isDarkMode(getContext(context))) {
            getCurrentTheme().darkAccent
        } else {
            getCurrentTheme().lightAccentFill
        }
    }

    /**
     * Picks the theme's content-fill pair, meant as a fill behind light content, instead of the
     * plain accent pair.
     */
    fun getAccentFillForLightContentColor(context: Context? = null): Int {
        return if (isDarkMode(getContext(context))) {
            getCurrentTheme().darkContentFill
        } else {
            getCurrentTheme().lightContentFill
        }
    }

    fun getAccentTextColor(context: Context? = null): Int {
        return if (isDarkMode(getContext(context))) {
            getCurrentTheme().darkAccent
        } else {
            getCurrentTheme().lightAccentText
        }
    }

    fun getOnAccentColor(context: Context? = null): Int {
        return if (isDarkMode(getContext(context))) {
            getCurrentTheme().darkOnAccent
        } else {
            getCurrentTheme().lightOnAccent
        }
    }

    /**
     * Keeps the accent text color's RGB but replaces its alpha with 31, giving a faint tint of the
     * same hue.
     */
    fun getAccentSurfaceColor(context: Context? = null): Int {
        return ColorUtils.setAlphaComponent(getAccentTextColor(context), ACCENT_SURFACE_ALPHA)
    }

    /**
     * The classic theme tints navigation with the ordinary text color, and every other theme uses
     * the accent text color.
     */
    fun getNavigationTintColor(context: Context? = null): Int {
        return if (isClassicTheme()) {
            getTextColor(context)
        } else {
            getAccentTextColor(context)
        }
    }

    fun getNavigationBackgroundColor(context: Context? = null): Int {
        return getPageBackgroundColor(context)
    }

    /**
     * In light mode with a non-classic theme, the result is 85% accent text and 15% text color.
     * With a ratio of 0.15, each channel works out to accent × 0.85 + text × 0.15, which pulls the
     * icon slightly toward the body text.
     */
    fun getSettingsIconColor(context: Context? = null): Int {
        val appContext = getContext(context)
        return when {
            isClassicTheme() -> getTextColor(appContext)
            isDarkMode(appContext) -> getAccentTextColor(appContext)
            else -> ColorUtils.blendARGB(
                    getAccentTextColor(appContext),
                    getTextColor(appContext),
                    0.15f
            )
        }
    }

    /**
     * The classic theme gets no icon backdrop. Dark mode mixes the card background 74% with 26%
     * accent text, and light mode reuses the accent fill unchanged.
     */
    fun getSettingsIconBackgroundColor(context: Context? = null): Int {
        val appContext = getContext(context)
        return when {
            isClassicTheme() -> Color.TRANSPARENT
            isDarkMode(appContext) -> ColorUtils.blendARGB(
                    getWhiteBgColor(appContext),
                    getAccentTextColor(appContext),
                    0.26f
            )
            else -> getAccentFillColor(appContext)
        }
    }

    /**
     * Blends the base background toward the accent fill by 30% in light mode but only 6% in dark
     * mode, so dark pages stay close to the base color.
     */
    fun getPageBackgroundColor(context: Context? = null): Int {
        val appContext = getContext(context)
        val dark = isDarkMode(appContext)
        val base = ContextCompat.getColor(appContext, if (dark) R.color.bg_dark else R.color.bg_light)
        return when (getCurrentTheme()) {
            AccentTheme.CLASSIC_BLUE -> base
            else -> ColorUtils.blendARGB(base, getAccentFillColor(appContext), if (dark) 0.06f else 0.30f)
        }
    }

    /**
     * Starts from the card background rather than the page background and blends 18% toward the
     * accent fill in dark mode and 20% in light mode, so this color differs from
     * `getPageBackgroundColor` for non-classic themes.
     */
    fun getChromeBackgroundColor(context: Context? = null): Int {
        val appContext = getContext(context)
        val base = getWhiteBgColor(appContext)
        return when (getCurrentTheme()) {
            AccentTheme.CLASSIC_BLUE -> base
            else -> ColorUtils.blendARGB(base, getAccentFillColor(appContext), if (isDarkMode(appContext)) 0.18f else 0.20f)
        }
    }

    fun getLightGrayBgColor(context: Context? = null): Int {
        return ContextCompat.getColor(getContext(context), R.color.light_gray_bg_color)
    }

    fun getWhiteBgColor(context: Context? = null): Int {
        val appContext = getContext(context)
        return ContextCompat.getColor(
                appContext,
                if (isDarkMode(appContext)) R.color.white_bg_dark else R.color.white_bg_light
        )
    }

    fun getWhiteBg2Color(context: Context? = null): Int {
        val appContext = getContext(context)
        return ContextCompat.getColor(
                appContext,
                if (isDarkMode(appContext)) R.color.white_bg2_dark else R.color.white_bg2_light
        )
    }

    /**
     * Kept as an alias, so it follows every theme blending applied by `getPageBackgroundColor`.
     */
    fun getBgColor(context: Context? = null): Int {
        return getPageBackgroundColor(context)
    }

    fun getTagBgColor(context: Context? = null): Int {
        val appContext = getContext(context)
        return ContextCompat.getColor(
                appContext,
                if (isDarkMode(appContext)) R.color.tag_bg_dark else R.color.tag_bg_light
        )
    }

    fun getTextColor(context: Context? = null): Int {
        val appContext = getContext(context)
        return ContextCompat.getColor(
                appContext,
                if (isDarkMode(appContext)) R.color.text_dark else R.color.text_light
        )
    }

    fun getDetailTextColor(context: Context? = null): Int {
        val appContext = getContext(context)
        return ContextCompat.getColor(
                appContext,
                if (isDarkMode(appContext)) R.color.detail_text_dark else R.color.detail_text_light
        )
    }

    fun getGrayColor(context: Context? = null): Int {
        return ContextCompat.getColor(getContext(context), R.color.gray_color)
    }

    fun getGray666Color(context: Context? = null): Int {
        return ContextCompat.getColor(getContext(context), R.color.gray_666)
    }

    fun getGray999Color(context: Context? = null): Int {
        return ContextCompat.getColor(getContext(context), R.color.gray_999)
    }

    fun getGrayE8Color(context: Context? = null): Int {
        return ContextCompat.getColor(getContext(context), R.color.gray_e8)
    }

    fun getSeparatorColor(context: Context? = null): Int {
        val appContext = getContext(context)
        return ContextCompat.getColor(
                appContext,
                if (isDarkMode(appContext)) R.color.separator_dark else R.color.separator_light
        )
    }

    fun getNotificationDotColor(context: Context? = null): Int {
        return ContextCompat.getColor(getContext(context), R.color.error_color)
    }

    fun getBottomNavSelectedColor(context: Context? = null): Int {
        return getAccentTextColor(context)
    }

    fun getBottomNavUnselectedColor(context: Context? = null): Int {
        return ContextCompat.getColor(getContext(context), R.color.bottom_nav_unselected)
    }

    /**
     * Passes straight through to `ContextCompat` and ignores the theme, dark mode and the stored
     * context.
     */
    fun getColor(context: Context, colorRes: Int): Int {
        return ContextCompat.getColor(context, colorRes)
    }

    fun getSecondaryTextColor(context: Context? = null): Int {
        return getDetailTextColor(context)
    }

    /**
     * Cards share the unblended card background, which has no accent tint.
     */
    fun getCardBackgroundColor(context: Context? = null): Int {
        return getWhiteBgColor(context)
    }

    /**
     * Reads only the night bits of `uiMode` from the resolved context. A context with an
     * overridden configuration can therefore give a different answer from the stored application
     * context.
     */
    fun isDarkMode(context: Context? = null): Boolean {
        return getContext(context).resources.configuration.uiMode and
            Configuration.UI_MODE_NIGHT_MASK ==
            Configuration.UI_MODE_NIGHT_YES
    }

    /**
     * A context passed by the caller always wins, and the stored application context is used only
     * when the argument is null.
     */
    private fun getContext(context: Context? = null): Context {
        return context ?: applicationContext ?: error(
            "ColorManager 尚未初始化，请先在 Application 中调用 init。"
        )
    }

    private fun getPreferenceManager(): PreferenceManager {
        return preferenceManager ?: error("ColorManager 尚未初始化，请先在 Application 中调用 init。")
    }
}
