/*
 * A mapped field is either matched or needs a selection.
 */
package com.torlenor.wardrobe.utils.smartinput

enum class MappedFieldStatus {
    Matched,
    NeedsSelection
}
