/*
 * Whether a batch field stays unchanged, gets a value, or is cleared.
 */
package com.torlenor.wardrobe.ui.batchedit

enum class BatchEditValueState {
    NO_CHANGE,
    SET,
    CLEAR
}
