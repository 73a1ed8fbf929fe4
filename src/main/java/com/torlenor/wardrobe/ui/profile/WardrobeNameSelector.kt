/*
 * As an object, it is one shared instance that keeps no state and returns each info's name
 * unchanged.
 */
package com.torlenor.wardrobe.ui.profile

import com.torlenor.wardrobe.data.repository.RestoredWardrobeInfo

/**
 * 恢复结果对话框中取恢复的衣橱名称
 */
internal object WardrobeNameSelector : (RestoredWardrobeInfo) -> CharSequence {
    override fun invoke(info: RestoredWardrobeInfo): CharSequence = info.name
}
