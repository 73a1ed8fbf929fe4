/*
 * Closed set of row kinds for a size-detail editing list, from an inherit toggle and headers to
 * definition keys, actions, a preserved-config count and an empty placeholder.
 */
package com.torlenor.wardrobe.ui.sizedetailconfig

sealed class SizeDetailEditRow {
    data class InheritSwitch(val checked: Boolean) : SizeDetailEditRow()
    data class Header(val title: String) : SizeDetailEditRow()
    data class Definition(val key: String, val editable: Boolean) : SizeDetailEditRow()
    data class Action(val action: EditAction, val title: String) : SizeDetailEditRow()
    data class PreservedConfig(val count: Int) : SizeDetailEditRow()
    data object Empty : SizeDetailEditRow()
}
