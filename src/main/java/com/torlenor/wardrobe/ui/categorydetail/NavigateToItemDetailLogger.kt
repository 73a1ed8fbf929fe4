/*
 * Logs a warning when add-item navigation from category detail is cancelled, with the current
 * destination id, which may be null, and the expected one.
 */
package com.torlenor.wardrobe.ui.categorydetail

import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.utils.Logger

internal object NavigateToItemDetailLogger : (Int?) -> Unit {
    override fun invoke(destinationId: Int?) {
        Logger.w(
            "CategoryDetailFragment",
            "分类详情新增单品跳转取消: currentDestination=$destinationId, expected=${R.id.navigation_category_detail}"
        )
    }
}
