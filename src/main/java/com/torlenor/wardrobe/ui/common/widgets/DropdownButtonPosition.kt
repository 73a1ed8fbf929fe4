package com.torlenor.wardrobe.ui.common.widgets

/**
 * Where WardrobeToolbar puts its dropdown title in the PRIMARY style.
 */
enum class DropdownButtonPosition {
    /**
     * Only PRIMARY style reads this; SECONDARY centres its title regardless.
     */
    LEFT,
    CENTER
}
