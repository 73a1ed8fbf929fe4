/*
 * Supplies the six rating labels, from unrated to five stars, out of string resources. It returns
 * them either in the app's current language or as a lookup that maps every supported language's
 * labels to star counts. Labels are normalized, so the lookup ignores case and extra whitespace.
 */
package com.torlenor.wardrobe.ui.itemimport

import android.content.Context
import android.content.res.Configuration
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.localization.SupportedAppLanguage
import com.torlenor.wardrobe.localization.localizedContext
import java.util.Locale

object ExcelRatingOptions {
    /**
     * Order matters: a label's index is its star count, so unrated is 0 and five stars is 5.
     */
    private val optionResources = intArrayOf(
        R.string.excel_import_rating_unrated,
        R.string.excel_import_rating_1_star,
        R.string.excel_import_rating_2_stars,
        R.string.excel_import_rating_3_stars,
        R.string.excel_import_rating_4_stars,
        R.string.excel_import_rating_5_stars
    )

    /**
     * Returns the labels in star order, resolved through localizedContext.
     */
    fun current(context: Context): List<String> {
        val localized = context.localizedContext()
        return optionResources.map { resId -> localized.getString(resId) }
    }

    // Maps the normalized label of every rating option in every supported language to its star count.
    fun allLocalized(context: Context): Map<String, Int> {
        return buildMap {
            SupportedAppLanguage
                .languagesForChannel()
                .filterNot { language -> language == SupportedAppLanguage.FOLLOW_SYSTEM }
                .forEach { language ->
                    val localized = context.forLanguage(language)
                    // If two languages share a normalized label, the language iterated later
                    // overwrites the earlier count.
                    optionResources.forEachIndexed { rating, resId ->
                        this[normalize(localized.getString(resId))] = rating
                    }
                }
        }
    }

    /**
     * For example, "  4   Stars " becomes "4 stars".
     */
    fun normalize(value: String): String = value.trim().replace(Regex("\\s+"), " ").lowercase()

    private fun Context.forLanguage(language: SupportedAppLanguage): Context {
        // Copies the existing configuration so that only the locale changes before the resource
        // context is built.
        val configuration = Configuration(resources.configuration).apply {
            setLocale(Locale.forLanguageTag(language.languageTag))
        }
        return createConfigurationContext(configuration)
    }
}
