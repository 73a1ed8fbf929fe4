/*
 * Plain snapshot of the signals checked before seeding a default language.
 */
package com.torlenor.wardrobe.localization

data class InitialLanguageState(
    val hasDatabase: Boolean,
    val hasApplicationLocale: Boolean,
    val hasLegacySelection: Boolean,
    val hasUserSelection: Boolean,
    val hasDefaultInitialized: Boolean,
)
