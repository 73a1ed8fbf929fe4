/*
 * One menu row: its title, text colour resource and click action.
 */
package com.torlenor.wardrobe.ui.common.menu

import com.torlenor.wardrobe.R

data class AttachActionMenuItem(
    val title: String,
    val textColorRes: Int = R.color.primary_text_color,
    val onClick: () -> Unit
)
