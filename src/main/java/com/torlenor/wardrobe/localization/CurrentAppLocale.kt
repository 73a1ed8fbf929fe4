/*
 * Resolves the locale the app renders in and builds Context and string helpers on top of it.
 * currentAppLocale takes the app locales, or the system locales if none are set, and picks the
 * first supported one. If none is supported it falls back to English. localizedContext and
 * localizedString apply that choice to resource lookups.
 */
package com.torlenor.wardrobe.localization

import android.content.Context
import android.content.res.Configuration

import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatDelegate

import java.util.Locale

fun Context.currentAppLocale(): Locale {
    val candidates = AppCompatDelegate.getApplicationLocales()
        .toLanguageTags()
        .split(',')
        .map { it.trim() }
        .filter { it.isNotEmpty() }
        .map(Locale::forLanguageTag)
        .ifEmpty {
            resources.configuration.locales.let { locales ->
                List(locales.size()) { index -> locales[index] }
            }
        }
    // For example, no app locales and a system list of two unsupported tags yields English.
    val effectiveLocale = candidates.firstOrNull { locale ->
        SupportedAppLanguage.isSupportedLocale(locale.toLanguageTag(), SupportedAppLanguage.languagesForChannel())
    } ?: Locale.forLanguageTag(SupportedAppLanguage.ENGLISH.languageTag)
    return effectiveLocale
}

fun Context.localizedContext(): Context {
    val locale = currentAppLocale()
    val currentPrimary = resources.configuration.locales[0]
    // Returns the same context when the first configured locale already matches, so no new
    // configuration context is created.
    if (currentPrimary.toLanguageTag().equals(locale.toLanguageTag(), ignoreCase = true)) return this
    val configuration = Configuration(resources.configuration).also { it.setLocale(locale) }
    return createConfigurationContext(configuration)
}

fun Context.localizedString(@StringRes resourceId: Int, vararg args: Any): String =
    localizedContext().getString(resourceId, *args)
