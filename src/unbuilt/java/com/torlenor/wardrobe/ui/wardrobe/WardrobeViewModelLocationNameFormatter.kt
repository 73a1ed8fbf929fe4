/*
 * Turns a location into display text by asking the view model's context for its localized system
 * name. Because it implements the function type, it can be passed wherever a location formatter
 * lambda is expected.
 */
package com.torlenor.wardrobe.ui.wardrobe

import com.torlenor.wardrobe.data.model.ItemLocationModel
import com.torlenor.wardrobe.localization.localizedSystemName

internal class WardrobeViewModelLocationNameFormatter(
    private val model: WardrobeViewModel,
) : (ItemLocationModel) -> CharSequence {
    override fun invoke(it: ItemLocationModel): CharSequence {
        return model.context.localizedSystemName(it)
    }
}
