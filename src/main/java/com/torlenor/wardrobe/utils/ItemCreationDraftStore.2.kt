package com.torlenor.wardrobe.utils

import android.content.Context
import android.graphics.Bitmap
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.yield

@Singleton
/**
 * Reads, writes, and coordinates all persistent states for item creation draft.
 */
class ItemCreationDraftStore @Inject constructor(
    @ApplicationContext private val context: Context,
    private val logoProcessDatasource: LogoProcessDatasource,
) {

    /**
     * Volatile so a replacement assigned on one thread is seen by the IO and Default threads that
     * delete files.
     */
    @Volatile
    private var fileOperations: FileOperations = object : FileOperations {}

    /**
     * All or nothing: on any failure, including cancellation, every file staged so far is deleted
     * and the error rethrown. Zero images gives an empty list.
     */
    private suspend fun stageExtraImages(
        imageCount: Int,
        bitmapProvider: suspend (Int) -> Bitmap?,
        recycleProvidedBitmaps: Boolean,
    ): List<File> {
        val stagedFiles = mutableListOf<File>()
        try {
            withContext(Dispatchers.IO) {
                val cacheDir = context.cacheDir
                repeat(imageCount) { index ->
                    yield()
                    // A null bitmap fails the whole batch; the message index is 1-based.
                    val bitmap = bitmapProvider(index)
                        ?: throw IllegalArgumentException("图片 ${index + 1} 编码失败")
                    try {
                        // Encoding is CPU work, so it leaves the IO dispatcher.
                        val file = withContext(Dispatchers.Default) {
                            logoProcessDatasource
                                .saveTempBitmapAsWebpToDirectory(
                                    trimmedBitmap = bitmap,
                                    cacheDir = cacheDir,
                                    prefix = "item_creation_extra_",
                                    quality = 88,
                                )
                        }
                        // Added only after the save returns, so cleanup deletes only files this
                        // call created.
                        stagedFiles += file
                    } finally {
                        // In finally so a bitmap the caller handed over is freed even when
                        // encoding throws.
                        if (recycleProvidedBitmaps && !bitmap.isRecycled) bitmap.recycle()
                    }
                }
            }
            return stagedFiles
        } catch (error: Throwable) {
            cleanupStagedExtraImages(stagedFiles)
            throw error
        }
    }

    internal fun moveStagedExtraImage(
        stagedFile: File,
        target: File,
    ) {
        // Rename first; if it fails, copy and then delete the staged file.
        if (stagedFile.renameTo(target)) return
        try {
            stagedFile.copyTo(target)
        } catch (error: Throwable) {
            fileOperations.delete(target)
            throw error
        }
        // If the staged file cannot be removed, the copy is dropped too, leaving one file and
        // never two.
        if (!fileOperations.delete(stagedFile)) {
            fileOperations.delete(target)
            throw IllegalStateException("\u8349\u7a3f\u9644\u56fe\u4e34\u65f6\u6587\u4ef6\u6e05\u7406\u5931\u8d25")
        }
    }

    /** 清除没有被 manifest 引用的附图文件。 */
    internal suspend fun cleanupUnregisteredExtraImages(imageFiles: List<File>) {
        // NonCancellable so cleanup still runs inside a cancelled caller; delete results are
        // ignored.
        withContext(NonCancellable) {
            imageFiles.asReversed().forEach { file ->
                fileOperations.delete(file)
            }
        }
    }

    private suspend fun cleanupStagedExtraImages(stagedFiles: List<File>) {
        withContext(NonCancellable) {
            stagedFiles.asReversed().forEach { file ->
                fileOperations.delete(file)
            }
        }
    }

    suspend fun deleteExtraImage(
        sessionId: String,
        draftId: String,
        fileNameOrPath: String,
    ): SessionSnapshot {
        val safeSessionId = requireUuid(sessionId, "sessionId")
        val safeDraftId = requireUuid(draftId, "draftId")
        // Main image lock, then session lock: the same order as removeDraft and readSession.
        return withMainImageLock {
            sessionLock(safeSessionId).withLock {
                withContext(Dispatchers.IO) {
                    deleteExtraImageWork(this@ItemCreationDraftStore, safeSessionId, safeDraftId, fileNameOrPath)
                }
            }
        }
    }

    suspend fun reorderExtraImages(
        sessionId: String,
        draftId: String,
        orderedFileNamesOrPaths: List<String>,
    ): SessionSnapshot {
        val safeDraftId = requireUuid(draftId, "draftId")
        val orderedNames = orderedFileNamesOrPaths.map { normalizeRegisteredExtraName(it) }
        return mutateSession(sessionId, reorderExtraImagesMutation(safeDraftId, orderedNames))
    }

    suspend fun removeDraft(
        sessionId: String,
        draftId: String,
    ): SessionSnapshot {
        val safeSessionId = requireUuid(sessionId, "sessionId")
        val safeDraftId = requireUuid(draftId, "draftId")
        return withMainImageLock {
            sessionLock(safeSessionId).withLock {
                withContext(Dispatchers.IO) {
                    removeDraftWork(this@ItemCreationDraftStore, safeSessionId, safeDraftId)
                }
            }
        }
    }

    suspend fun readSession(sessionId: String): SessionSnapshot {
        val safeSessionId = requireUuid(sessionId, "sessionId")
        return withMainImageLock {
            sessionLock(safeSessionId).withLock {
                withContext(Dispatchers.IO) {
                    readSessionWork(this@ItemCreationDraftStore, safeSessionId)
                }
            }
        }
    }
}
