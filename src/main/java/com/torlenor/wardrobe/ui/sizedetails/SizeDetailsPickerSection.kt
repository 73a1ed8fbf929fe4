/*
 * Describes one block of the size detail picker: either a titled group of definitions, or a
 * placeholder that carries the current search text.
 */
package com.torlenor.wardrobe.ui.sizedetails

import com.torlenor.wardrobe.utils.SizeDetailDefinition

internal sealed class SizeDetailsPickerSection {
    data class Items(
        val title: String,
        val items: List<SizeDetailDefinition>
    ) : SizeDetailsPickerSection()

    data class Empty(val searchText: String) : SizeDetailsPickerSection()
}
