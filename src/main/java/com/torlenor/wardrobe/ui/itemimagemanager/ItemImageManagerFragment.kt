package com.torlenor.wardrobe.ui.itemimagemanager

import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

/**
 * 不可中断地提交删除：先更新数据库，再删除文件。
 */
suspend fun commitExtraImageDeletion(
    updateDatabase: suspend () -> Unit,
    deleteFile: suspend () -> Unit
) = withContext(NonCancellable) {
    // Runs under NonCancellable so a cancelled caller cannot leave the record updated but the file
    // kept. The database goes first, so the record never points at a deleted file.
    updateDatabase()
    deleteFile()
}
