/*
 * Turns a resolved rule's category models into display labels, replacing blank localized names
 * with a fallback string.
 */
package com.torlenor.wardrobe.ui.randommatch

import android.content.Context

import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.repository.ResolvedMatchRule
import com.torlenor.wardrobe.localization.localizedString
import com.torlenor.wardrobe.localization.localizedSystemName

/**
 * Class labels come first, then subclass labels, each keeping the rule's order. Duplicates are
 * kept, and empty model lists give an empty result.
 */
internal fun Context.localizedCategoryLabels(rule: ResolvedMatchRule): List<String> {
    val classLabels = rule.classModels.map {
        localizedSystemName(it).ifBlank { localizedString(R.string.ui_unnamed_category) }
    }
    val subClassLabels = rule.subClassModels.map {
        localizedSystemName(it).ifBlank { localizedString(R.string.remaining_unnamed_subcategory) }
    }
    return classLabels + subClassLabels
}
