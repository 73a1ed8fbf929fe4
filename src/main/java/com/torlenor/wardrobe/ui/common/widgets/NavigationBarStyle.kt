package com.torlenor.wardrobe.ui.common.widgets

/**
 * PRIMARY: root page (dropdown title); SECONDARY: sub page (centered title). Values match the
 * WardrobeToolbar navigationStyle attribute.
 */
enum class NavigationBarStyle(val value: Int) {
    PRIMARY(0),
    SECONDARY(1);

    companion object {
        /**
         * Unknown attribute values fall back to PRIMARY instead of throwing.
         */
        fun fromValue(value: Int): NavigationBarStyle = entries.firstOrNull { it.value == value } ?: PRIMARY
    }
}
