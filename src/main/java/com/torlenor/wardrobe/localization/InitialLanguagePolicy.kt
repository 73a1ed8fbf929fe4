/*
 * Pure rules, with no Android calls, deciding whether to seed a default language and which tag to
 * suggest.
 */
package com.torlenor.wardrobe.localization

object InitialLanguagePolicy {
    /**
     * True only on a clean start, meaning every flag in the state is false.
     */
    fun shouldInitializeDefault(state: InitialLanguageState): Boolean =
        !state.hasDatabase &&
            !state.hasApplicationLocale &&
            !state.hasLegacySelection &&
            !state.hasUserSelection &&
            !state.hasDefaultInitialized

    // Null when a system language is already supported; otherwise English is suggested.
    fun fallbackLanguageTag(
        systemLanguageTags: List<String>,
        supportedLanguages: List<SupportedAppLanguage> = SupportedAppLanguage.languagesForChannel()
    ): String? {
        return if (systemLanguageTags.any { SupportedAppLanguage.isSupportedLocale(it, supportedLanguages) }) {
            null
        } else {
            SupportedAppLanguage.ENGLISH.languageTag
        }
    }
}
