package com.torlenor.wardrobe.utils.smartinput

import com.torlenor.wardrobe.data.model.ClassModel
import com.torlenor.wardrobe.data.model.ColorModel
import com.torlenor.wardrobe.data.model.ItemBrandModel
import com.torlenor.wardrobe.data.model.ItemLocationModel
import com.torlenor.wardrobe.data.model.SubClassModel

/**
 * The wardrobe's own options that recognised text is matched against.
 */
data class SmartInputLocalOptions(
    val classes: List<ClassModel>,
    val subClasses: List<SubClassModel>,
    val brands: List<ItemBrandModel>,
    val colors: List<ColorModel>,
    val locations: List<ItemLocationModel>,
    val tagGroups: List<SmartInputTagGroup>
)

/** Identifies a mapped field in the selection, as the batch suggestions' key does. */
fun MappedField.selectionKey(): String = "$propertyId:$displayText:${typedValue.hashCode()}:$confidence"
