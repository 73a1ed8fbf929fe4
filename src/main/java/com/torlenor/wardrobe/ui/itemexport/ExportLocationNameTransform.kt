/*
 * Maps an item location to localized display text using the exporter's context, and can be passed
 * as a plain function because it implements the Kotlin function type.
 */
package com.torlenor.wardrobe.ui.itemexport

import com.torlenor.wardrobe.data.model.ItemLocationModel
import com.torlenor.wardrobe.localization.localizedSystemName

internal class ExportLocationNameTransform(
    private val exporter: ItemExcelExporter
) : (ItemLocationModel) -> CharSequence {

    override fun invoke(model: ItemLocationModel): CharSequence {
        return localizedSystemName(exporter.context, model)
    }
}
