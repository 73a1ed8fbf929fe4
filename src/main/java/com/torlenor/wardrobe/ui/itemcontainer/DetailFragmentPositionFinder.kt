/*
 * Recovers the list position that a detail fragment was created for from its arguments bundle.
 */
package com.torlenor.wardrobe.ui.itemcontainer

import com.torlenor.wardrobe.ui.itemdetail.ItemDetailFragment

// 读取详情 Fragment 参数中的 position，缺失或无效时返回 null
internal class DetailFragmentPositionFinder : (ItemDetailFragment) -> Int? {
    override fun invoke(fragment: ItemDetailFragment): Int? {
        // A missing key reads as the default -1, which takeIf drops; position 0 is kept.
        return fragment.arguments
            ?.getInt("position", -1)
            ?.takeIf { pos: Int -> pos >= 0 }
    }
}
