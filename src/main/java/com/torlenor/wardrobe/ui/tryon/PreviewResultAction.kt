/*
 * Wraps a fixed item list as a no-argument callback that passes it to activity.createMatch.
 */
package com.torlenor.wardrobe.ui.tryon

import com.torlenor.wardrobe.data.model.ItemModel

/** 用试衣结果中的单品创建搭配。 */
internal class PreviewResultAction(
    private val activity: TryOnActivity,
    private val items: List<ItemModel>
) : () -> Unit {
    override fun invoke() {
        activity.createMatch(items)
    }
}
