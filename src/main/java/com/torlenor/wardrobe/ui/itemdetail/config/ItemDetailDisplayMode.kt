/*
 * Three visibility choices, each with a display label; next() cycles ALWAYS to WHEN_HAS_CONTENT to
 * NEVER, then back to ALWAYS.
 */
package com.torlenor.wardrobe.ui.itemdetail.config

import com.torlenor.wardrobe.R

enum class ItemDetailDisplayMode(val labelRes: Int) {
    ALWAYS(R.string.item_flow_display_always),
    WHEN_HAS_CONTENT(R.string.item_flow_display_when_content),
    NEVER(R.string.item_flow_display_hidden);

    fun next(): ItemDetailDisplayMode {
        return when (this) {
            ALWAYS -> WHEN_HAS_CONTENT
            WHEN_HAS_CONTENT -> NEVER
            NEVER -> ALWAYS
        }
    }
}
