/*
 * Integer codes for a try-on record's mode, with -1 meaning unknown.
 */
package com.torlenor.wardrobe.ui.tryon

internal object TryOnHistoryMode {
    const val UNKNOWN = -1
    const val SEPARATE = 0
    const val DRESS = 1
}
