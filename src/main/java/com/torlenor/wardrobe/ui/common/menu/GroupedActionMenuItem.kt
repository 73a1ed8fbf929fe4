/*
 * One grouped-menu row. isChecked decides whether its check mark is visible.
 */
package com.torlenor.wardrobe.ui.common.menu

import com.torlenor.wardrobe.R

data class GroupedActionMenuItem(
    val title: String,
    val isChecked: Boolean = false,
    val textColorRes: Int = R.color.primary_text_color,
    val onClick: () -> Unit
)
