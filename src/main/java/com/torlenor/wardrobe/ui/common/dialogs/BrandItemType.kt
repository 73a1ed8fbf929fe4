/*
 * Tags each brand list row as either a section header or a brand entry.
 */
package com.torlenor.wardrobe.ui.common.dialogs

enum class BrandItemType {
    SECTION_HEADER,
    BRAND_ITEM
}
