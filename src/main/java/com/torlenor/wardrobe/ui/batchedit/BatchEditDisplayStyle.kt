/*
 * How a batch edit row's value is shown: as text, color or tags.
 */
package com.torlenor.wardrobe.ui.batchedit

enum class BatchEditDisplayStyle {
    TEXT,
    COLOR,
    TAGS
}
