/*
 * Data for the save confirmation: an item count and a list of field title string resources.
 */
package com.torlenor.wardrobe.ui.batchedit

data class BatchSaveConfirmation(
    val itemCount: Int,
    val fieldTitleResIds: List<Int>
)
