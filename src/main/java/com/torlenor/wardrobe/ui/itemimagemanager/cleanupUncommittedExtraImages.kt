/*
 * Deletes every named image file in list order, so files created before a database commit do not
 * linger.
 */
package com.torlenor.wardrobe.ui.itemimagemanager

import android.content.Context
import com.torlenor.wardrobe.utils.ImageStorageUtils
import com.torlenor.wardrobe.utils.Logger

/** 清理本轮在数据库提交前生成的失效附图文件。 */
internal suspend fun cleanupUncommittedExtraImages(
    imageNames: List<String>,
    appContext: Context
) {
    for (imageName in imageNames) {
        // A false result is only logged; the loop still tries the remaining names.
        if (!ImageStorageUtils.deleteImageWithName(appContext, imageName)) {
            Logger.w(
                "ItemImageManagerFragment",
                "\u6e05\u7406\u672a\u63d0\u4ea4\u9644\u56fe\u5931\u8d25: $imageName"
            )
        }
    }
}
