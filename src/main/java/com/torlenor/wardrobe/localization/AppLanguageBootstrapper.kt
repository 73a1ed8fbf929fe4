/*
 * Decides on first launch whether to seed a default app language, then applies it in a second
 * step. The two steps share state through a private preferences file.
 * prepareInitialLanguageIfNeeded looks for signs of an existing install or an earlier choice; on a
 * clean start it stores a pending language tag. applyPreparedLanguageIfNeeded later hands that tag
 * to AppLanguageManager and clears it. Until then, initialDataLocalizedContext lets code that
 * builds initial data render in the pending language.
 */
package com.torlenor.wardrobe.localization

import android.content.Context
import android.content.res.Configuration

import androidx.appcompat.app.AppCompatDelegate

import java.util.Locale

object AppLanguageBootstrapper {
    private const val LEGACY_DATABASE_NAME = "wardrobe.db"
    private const val PREFS_NAME = "wardrobe_prefs"
    private const val DATABASE_NAME = "wardrobe_.db"
    private const val KEY_APP_LANGUAGE_USER_SELECTED = "app_language_user_selected"
    private const val KEY_APP_LANGUAGE_DEFAULT_INITIALIZED = "app_language_default_initialized"
    private const val KEY_PENDING_INITIAL_APP_LANGUAGE = "pending_initial_app_language"

    fun prepareInitialLanguageIfNeeded(context: Context) {
        val preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Any of these stops the defaulting: a database file under the current or legacy name, an
        // app locale, the old "language" preference, a user choice or an earlier run.
        val state = InitialLanguageState(
            hasDatabase = context.getDatabasePath(DATABASE_NAME).exists() ||
                context.getDatabasePath(LEGACY_DATABASE_NAME).exists(),
            hasApplicationLocale = !AppCompatDelegate.getApplicationLocales().isEmpty,
            hasLegacySelection = preferences.contains("language"),
            hasUserSelection = preferences.getBoolean(KEY_APP_LANGUAGE_USER_SELECTED, false),
            hasDefaultInitialized = preferences.getBoolean(KEY_APP_LANGUAGE_DEFAULT_INITIALIZED, false)
        )
        if (!InitialLanguagePolicy.shouldInitializeDefault(state)) return

        val systemLanguageTags = context.resources.configuration.locales.let { locales ->
            List(locales.size()) { index -> locales[index].toLanguageTag() }
        }
        val fallbackTag = InitialLanguagePolicy.fallbackLanguageTag(systemLanguageTags)
        // The initialized flag is set even when no tag is stored, so this runs only once. For
        // example, a system list of only unsupported languages stores the English tag, while one
        // supported system language stores nothing.
        val editor = preferences.edit().putBoolean(KEY_APP_LANGUAGE_DEFAULT_INITIALIZED, true)
        if (fallbackTag == null) {
            editor.remove(KEY_PENDING_INITIAL_APP_LANGUAGE)
        } else {
            editor.putString(KEY_PENDING_INITIAL_APP_LANGUAGE, fallbackTag)
        }
        // commit writes synchronously, unlike apply, so the flag and the tag are on disk before
        // this returns.
        editor.commit()
    }

    fun applyPreparedLanguageIfNeeded(context: Context) {
        val preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val pendingTag = preferences.getString(KEY_PENDING_INITIAL_APP_LANGUAGE, null) ?: return
        // An app locale set in the meantime takes precedence, and the pending tag is only dropped.
        if (!AppCompatDelegate.getApplicationLocales().isEmpty) {
            preferences.edit().remove(KEY_PENDING_INITIAL_APP_LANGUAGE).apply()
            return
        }

        val language = SupportedAppLanguage.fromLanguageTags(pendingTag)
        // A tag that resolves to FOLLOW_SYSTEM would only set an empty locale list, so it is
        // discarded instead.
        if (language == SupportedAppLanguage.FOLLOW_SYSTEM) {
            preferences.edit().remove(KEY_PENDING_INITIAL_APP_LANGUAGE).apply()
            return
        }

        AppLanguageManager.setApplicationLanguage(language)
        preferences.edit().remove(KEY_PENDING_INITIAL_APP_LANGUAGE).apply()
    }

    fun initialDataLocalizedContext(context: Context): Context {
        val pendingTag = context
            .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getString(KEY_PENDING_INITIAL_APP_LANGUAGE, null)
            ?: return context.localizedContext()
        val locale = Locale.forLanguageTag(pendingTag)
        val configuration = Configuration(context.resources.configuration).also { it.setLocale(locale) }
        return context.createConfigurationContext(configuration)
    }
}
