package com.torlenor.wardrobe.ui.common.dialogs

/**
 * One of the two direction buttons of a directional sort row; id is the choice sent on tap.
 */
internal data class DirectionChoice(
    val id: String,
    val labelRes: Int
)
