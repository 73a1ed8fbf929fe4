/*
 * Names three selection modes; the season picker dialog reports MULTIPLE to its bottom sheet base.
 */
package com.torlenor.wardrobe.ui.common.dialogs

enum class SelectionMode {
    SINGLE,
    MULTIPLE,
    NONE
}
