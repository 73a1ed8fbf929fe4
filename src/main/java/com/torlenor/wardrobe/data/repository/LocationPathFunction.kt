/*
 * Exposes ClassRepository's context as a function that maps a location model to its localized
 * display name through localizedSystemName.
 */
package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.data.model.ItemLocationModel
import com.torlenor.wardrobe.localization.localizedSystemName

private class LocationPathFunction(private val repository: ClassRepository) : (ItemLocationModel) -> CharSequence {
    override fun invoke(arg: ItemLocationModel): CharSequence {
        return repository.context.localizedSystemName(arg)
    }
}
