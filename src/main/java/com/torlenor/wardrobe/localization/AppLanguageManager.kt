/*
 * Reads and writes the app-wide locale list through AppCompatDelegate, limited to
 * SupportedAppLanguage.languagesForChannel(), with FOLLOW_SYSTEM standing for an empty list.
 */
package com.torlenor.wardrobe.localization

import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat

object AppLanguageManager {
    val supportedLanguages: List<SupportedAppLanguage>
        get() = SupportedAppLanguage.languagesForChannel()

    val currentLanguage: SupportedAppLanguage
        get() {
            val tag = AppCompatDelegate.getApplicationLocales().toLanguageTags()
            // A stored locale outside the supported list is reported as FOLLOW_SYSTEM.
            return SupportedAppLanguage.fromLanguageTags(tag).takeIf {
                it == SupportedAppLanguage.FOLLOW_SYSTEM || it in supportedLanguages
            } ?: SupportedAppLanguage.FOLLOW_SYSTEM
        }

    fun setApplicationLanguage(language: SupportedAppLanguage) {
        // Unsupported languages are ignored silently and leave the locales unchanged.
        if (language != SupportedAppLanguage.FOLLOW_SYSTEM && language !in supportedLanguages) return
        val locales = if (language == SupportedAppLanguage.FOLLOW_SYSTEM) {
            LocaleListCompat.getEmptyLocaleList()
        } else {
            LocaleListCompat.forLanguageTags(language.languageTag)
        }
        AppCompatDelegate.setApplicationLocales(locales)
    }

    /**
     * Returns true on every path. The legacy value is applied only when no app locale is set and
     * it maps to a language.
     */
    fun migrateLegacyLanguageIfNeeded(legacyValue: String): Boolean {
        if (!AppCompatDelegate.getApplicationLocales().isEmpty) return true
        val legacyLanguage = SupportedAppLanguage.fromLegacyValue(legacyValue) ?: return true
        setApplicationLanguage(legacyLanguage)
        return true
    }
}
