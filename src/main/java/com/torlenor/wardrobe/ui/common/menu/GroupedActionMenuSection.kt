/*
 * A group of rows; the popup places dividers between consecutive groups.
 */
package com.torlenor.wardrobe.ui.common.menu

data class GroupedActionMenuSection(
    val items: List<GroupedActionMenuItem>
)
