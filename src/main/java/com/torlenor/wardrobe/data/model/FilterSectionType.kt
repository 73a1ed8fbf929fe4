/*
 * The kinds of filter section; FilterSection.type holds one of these.
 */
package com.torlenor.wardrobe.data.model

enum class FilterSectionType {
    SEASON,
    STATUS,
    SUITABLE_TEMPERATURE,
    RATING,
    OCCASION,
    COLOR,
    BRAND,
    LOCATION,
    TAG,
    SIZE,
    PRICE_RANGE,
    DATE_RANGE,
    MANAGEMENT_ENTRY
}
