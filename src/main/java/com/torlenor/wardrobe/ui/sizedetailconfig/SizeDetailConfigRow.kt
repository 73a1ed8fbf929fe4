/*
 * Holds one row's data for SizeDetailConfigRowView, which reads title, detail and showsChevron.
 */
package com.torlenor.wardrobe.ui.sizedetailconfig

data class SizeDetailConfigRow(
    val id: Long,
    val title: String,
    val detail: String = "",
    val type: Int = 0,
    val extraId: Long = 0,
    val showsChevron: Boolean = true
)
