/*
 * Wraps an edit row with its section position and top and bottom spacing.
 */
package com.torlenor.wardrobe.ui.sizedetailconfig

internal data class SizeDetailEditDisplayRow(
    val row: SizeDetailEditRow,
    val sectionIndex: Int = 0,
    val sectionTotal: Int = 1,
    val topMargin: Int = 0,
    val bottomMargin: Int = 0
)
