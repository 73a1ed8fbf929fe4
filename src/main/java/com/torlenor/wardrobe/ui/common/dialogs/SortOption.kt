/*
 * Sort choice shown in a selectable list; key identifies it, name is its label.
 */
package com.torlenor.wardrobe.ui.common.dialogs

import com.torlenor.wardrobe.ui.common.adapters.SelectableItem

/**
 * 排序选项
 */
data class SortOption(
    val key: String,
    private val name: String,
    val isSelected: Boolean = false
) : SelectableItem {
    /**
     * Derived from the key's hash, so equal keys share an id.
     */
    override val id: Long get() = key.hashCode().toLong()
    override val displayName: String get() = name
}
