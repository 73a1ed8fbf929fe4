/*
 * Option kinds that an options-management item can belong to.
 */
package com.torlenor.wardrobe.ui.optionsmanagement.model

enum class OptionsType {
    CATEGORY,
    COLOR,
    BRAND,
    SIZE,
    LOCATION,
    OCCASION,
    TAG
}
