/*
 * Maps stored or system language values onto a fixed set of app languages and limits which of them
 * each distribution channel offers. Each entry pairs a language tag with a string resource for its
 * display name. fromLanguageTags keeps only the first tag of a comma-separated list, tries an
 * exact tag match, then falls back to fromLegacyValue, which parses the value as a locale and maps
 * it by language code. isSupportedLocale also goes through fromLegacyValue and then checks the
 * channel's list.
 */
package com.torlenor.wardrobe.localization

import androidx.annotation.StringRes
import com.torlenor.wardrobe.R
import java.util.Locale

enum class SupportedAppLanguage(
    val languageTag: String,
    @StringRes val displayNameRes: Int
) {
    /**
     * The empty tag marks no explicit language: fromLanguageTags returns this entry for an empty
     * primary tag, and isSupportedLocale never accepts it.
     */
    FOLLOW_SYSTEM("", R.string.language_follow_system),
    SIMPLIFIED_CHINESE("zh-Hans", R.string.language_simplified_chinese),
    TRADITIONAL_CHINESE("zh-Hant", R.string.language_traditional_chinese),
    ENGLISH("en", R.string.language_english),
    JAPANESE("ja", R.string.language_japanese),
    FRENCH("fr", R.string.language_french),
    GERMAN("de", R.string.language_german),
    SPANISH("es", R.string.language_spanish),
    RUSSIAN("ru", R.string.language_russian);

    companion object {
        private val CHINA_LANGUAGES = listOf(
            FOLLOW_SYSTEM,
            SIMPLIFIED_CHINESE,
            TRADITIONAL_CHINESE,
            ENGLISH
        )

        private val GOOGLE_PLAY_LANGUAGES = listOf(
            FOLLOW_SYSTEM,
            SIMPLIFIED_CHINESE,
            TRADITIONAL_CHINESE,
            ENGLISH,
            JAPANESE,
            FRENCH,
            GERMAN,
            SPANISH,
            RUSSIAN
        )

        /**
         * The channel name is compared ignoring case, so "GOOGLEPLAY" selects the nine-entry list,
         * while any other string, including an empty one, gets the four-entry list.
         */
        fun languagesForChannel(channel: String = "china"): List<SupportedAppLanguage> {
            return when {
                channel.equals("googlePlay", ignoreCase = true) -> GOOGLE_PLAY_LANGUAGES
                else -> CHINA_LANGUAGES
            }
        }

        fun isSupportedLocale(
            value: String,
            languages: List<SupportedAppLanguage> = languagesForChannel()
        ): Boolean {
            // Underscores are accepted, so "zh_TW" maps to TRADITIONAL_CHINESE. A blank value,
            // "system" or "auto" maps to FOLLOW_SYSTEM and is rejected.
            val language = fromLegacyValue(value)
            return language != null && language != FOLLOW_SYSTEM && language in languages
        }

        fun fromLanguageTags(languageTags: String): SupportedAppLanguage {
            // Only the first entry counts: "fr,en" gives "fr" and so FRENCH.
            val primaryTag = languageTags.substringBefore(',').trim()
            if (primaryTag.isEmpty()) {
                return FOLLOW_SYSTEM
            }
            // "zh-Hant" matches a tag directly. "zh-TW" has no exact entry, so fromLegacyValue
            // maps it by region. An unknown language ends as FOLLOW_SYSTEM.
            return values().firstOrNull { it.languageTag.equals(primaryTag, ignoreCase = true) }
                ?: fromLegacyValue(primaryTag)
                ?: FOLLOW_SYSTEM
        }

        fun fromLegacyValue(value: String): SupportedAppLanguage? {
            val normalized = value.trim().replace('_', '-')
            if (normalized.isEmpty() || normalized.equals("system", ignoreCase = true) || normalized.equals("auto", ignoreCase = true)) {
                return FOLLOW_SYSTEM
            }

            val locale = Locale.forLanguageTag(normalized)
            // When no language subtag can be parsed, the language is blank and the method returns
            // null.
            val language = locale.language.takeIf { it.isNotBlank() }?.lowercase(Locale.ROOT) ?: return null
            return when (language) {
                "zh" -> {
                    // Traditional script or a region that uses traditional characters
                    val script = locale.script.lowercase(Locale.ROOT)
                    val country = locale.country.uppercase(Locale.ROOT)
                    // For example, "zh-Hant-CN" counts as traditional by its script and "zh-HK" by
                    // its region, while "zh-CN" and plain "zh" are simplified.
                    val isTraditional = script == "hant" || country in setOf("TW", "HK", "MO")
                    if (isTraditional) TRADITIONAL_CHINESE else SIMPLIFIED_CHINESE
                }
                "en" -> ENGLISH
                "ja" -> JAPANESE
                "fr" -> FRENCH
                "de" -> GERMAN
                "es" -> SPANISH
                "ru" -> RUSSIAN
                else -> null
            }
        }
    }
}
