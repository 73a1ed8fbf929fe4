/*
 * Warns when web product import navigation is cancelled, logging the current destination id, which
 * may be null.
 */
package com.torlenor.wardrobe.ui.categorydetail

import com.torlenor.wardrobe.utils.Logger

internal object NavigateToWebProductImportLogger : (Int?) -> Unit {
    override fun invoke(destinationId: Int?) {
        Logger.w(
            "CategoryDetailFragment",
            "分类详情淘宝导入页跳转取消: currentDestination=$destinationId"
        )
    }
}
