/*
 * Pairs one occasion with whether the picker has it selected.
 */
package com.torlenor.wardrobe.ui.common.dialogs

import com.torlenor.wardrobe.data.model.OccassionModel

data class OccasionWithSelection(
    val occasion: OccassionModel,
    val isSelected: Boolean // 是否被选中
)
