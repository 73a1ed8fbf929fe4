/*
 * Writes bitmaps and copied URI contents into uniquely numbered PNG files in the app cache
 * directory and records their absolute paths in a tracked set. Files can be removed in four ways:
 * one at a time, all tracked files plus pattern-matching cache files, only expired
 * pattern-matching files, or only the paths from an earlier item-creation snapshot. Item-creation
 * files also carry a reference count keyed by canonical path. Every cleanup pass goes through
 * deleteTempFileForCleanup, which skips retained paths and caller-protected paths. Callers retain
 * a file while they rely on it and release it afterwards. Passing failClosed to any cleanup entry
 * point makes it return without deleting anything.
 */
package com.torlenor.wardrobe.utils

import android.content.Context
import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.atomic.AtomicLong

/**
 * 临时文件管理器
 * 统一管理临时文件的创建、追踪和清理
 */
object TempFileManager {
    private const val TAG = "TempFileManager"
    /**
     * Holds the absolute paths handed out by the create and copy methods. Every read and write
     * locks on the set itself.
     */
    private val tempFiles = mutableSetOf<String>() // 使用Set避免重复，存储文件绝对路径
    /**
     * Maps a canonical path to its retain count. While a path has an entry, cleanup passes skip
     * it, until releases bring the count to zero or deleteTempFile removes the file.
     */
    private val pendingItemCreationFiles = mutableMapOf<String, Int>()
    /**
     * Starts at the current millisecond times 1000 and is incremented for each name, so a new
     * process usually starts above numbers left in the cache by an earlier run.
     */
    private val tempFileSequence = AtomicLong(System.currentTimeMillis() * 1_000)
    /**
     * Names must match one of these patterns in full before the cache sweeps and the size total
     * treat a file as temporary. For example, "temp_42.png" and "original_3_17.png" both match.
     */
    private val temporaryImageNamePatterns = listOf(
        Regex("(temp|api_input|auto_cutout|replaced_image|match_replaced_image)_\\d+\\.(png|jpg|jpeg)"),
        Regex("(original|processed)(?:_\\d+)?_\\d+\\.(png|jpg|jpeg)"),
        Regex("temp_cutout_\\d+\\.jpg"),
        Regex("batch_processed_\\d+_\\d+\\.png")
    )
    /**
     * Checked as plain name prefixes, not as regexes, both when retaining new files automatically
     * and when taking snapshots.
     */
    private val itemCreationTempPrefixes = listOf(
        "original_",
        "processed_",
        "auto_cutout_",
        "replaced_image_"
    )
    
    /**
     * 创建临时图片文件
     * @param context 应用上下文
     * @param bitmap 要保存的位图
     * @param prefix 文件名前缀
     * @return 创建的文件路径，失败时返回null
     */
    fun createTempImageFile(context: Context, bitmap: Bitmap, prefix: String = "temp"): String? {
        var tempFile: File? = null
        return try {
            do {
                // Draws a new number until the name is free, so an existing file is never
                // overwritten.
                tempFile = File(context.cacheDir, "${prefix}_${tempFileSequence.incrementAndGet()}.png")
            } while (tempFile!!.exists())

            // The retain happens before any bytes are written, so cleanup passes already skip the
            // file while it is being filled.
            if (itemCreationTempPrefixes.any { tempFile!!.name.startsWith(it) }) {
                retainPendingItemCreationTempFiles(listOf(tempFile!!.absolutePath))
            }

            // PNG is lossless, so the quality value 90 has no effect on the output.
            val compressionSucceeded = FileOutputStream(tempFile!!).use { outputStream ->
                val compressed = bitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream)
                outputStream.flush()
                compressed
            }

            // A false result from compress, a missing file or a zero-length file all count as
            // failure. Deleting through deleteTempFile also drops the retain added above.
            if (!compressionSucceeded || !tempFile!!.isFile || tempFile!!.length() <= 0L) {
                deleteTempFile(tempFile!!.absolutePath)
                Logger.w(TAG, "创建临时文件失败：图片编码结果为空")
                return null
            }

            // The path enters tracking only after the write has been checked.
            val canonicalPath = tempFile!!.absolutePath
            synchronized(tempFiles) {
                tempFiles.add(canonicalPath)
            }
            canonicalPath
        } catch (e: Exception) {
            tempFile?.let { deleteTempFile(it.absolutePath) }
            Logger.e(TAG, "创建临时文件失败", e)
            null
        } catch (e: OutOfMemoryError) {
            tempFile?.let { deleteTempFile(it.absolutePath) }
            Logger.e(TAG, "创建临时文件内存不足", e)
            null
        }
    }
    
    /** Copies the picked [uri]'s bytes into a tracked cache file named after [fileName]; throws when it can't be read. */
    fun copyUriToTempFile(context: Context, uri: android.net.Uri, fileName: String): String {
        // Unlike createTempImageFile, this neither checks whether the name already exists nor
        // retains the file, even when fileName starts with an item-creation prefix.
        val tempFile = File(context.cacheDir, "${fileName}_${tempFileSequence.incrementAndGet()}.png")
        // A null stream is turned into an IOException, so the caller gets either a path or an
        // exception.
        val input = context.contentResolver.openInputStream(uri) ?: throw java.io.IOException("无法读取图片: $uri")
        input.use { source -> FileOutputStream(tempFile).use { source.copyTo(it) } }
        synchronized(tempFiles) { tempFiles.add(tempFile.absolutePath) }
        return tempFile.absolutePath
    }

    /**
     * 删除单个临时文件
     * @param filePath 文件路径
     * @return 是否删除成功
     */
    fun deleteTempFile(filePath: String): Boolean {
        // Deletes without checking protection or retain counts. A file that is already missing
        // still counts as success after it is dropped from tracking.
        return try {
            val file = File(filePath)
            if (file.exists()) {
                val deleted = file.delete()
                if (deleted) {
                    synchronized(tempFiles) {
                        // The tracked set is matched on the exact string passed in, while the
                        // pending map below is matched on the canonical form.
                        tempFiles.remove(filePath)
                    }
                    clearPendingItemCreationTempFile(filePath)
                } else {
                    Logger.w(TAG, "删除临时文件失败: ${file.name}")
                }
                deleted
            } else {
                // 文件不存在，从追踪列表中移除
                synchronized(tempFiles) {
                    tempFiles.remove(filePath)
                }
                clearPendingItemCreationTempFile(filePath)
                true
            }
        } catch (e: Exception) {
            Logger.e(TAG, "删除临时文件异常: $filePath", e)
            false
        }
    }
    
    /**
     * 批量删除临时文件
     * @param filePaths 文件路径列表
     */
    fun deleteTempFiles(filePaths: List<String>) {
        // Individual results are ignored; failures only show up in the log.
        filePaths.forEach { deleteTempFile(it) }
    }
    
    /**
     * 清理所有追踪的临时文件，并可选择清理整个cache目录
     * @param context 应用上下文
     * @param cleanAllCache 是否清理整个cache目录（默认true）
     * @param protectedPaths 活动草稿仍需读取的临时文件
     */
    fun cleanupAllTempFiles(
        context: Context,
        cleanAllCache: Boolean = true,
        protectedPaths: Set<String> = emptySet(),
        failClosed: Boolean = false
    ) {
        // Returns before touching any file.
        if (failClosed) {
            Logger.w(TAG, "活动草稿保护清单不可读，跳过临时文件全量清理")
            return
        }
        // Canonical form is needed for paths to compare equal to the canonical paths checked in
        // deleteTempFileForCleanup.
        val normalizedProtectedPaths = canonicalPaths(protectedPaths)
        // 首先清理追踪的文件
        val trackedFiles = synchronized(tempFiles) { tempFiles.toList() }
        trackedFiles.forEach { path ->
            deleteTempFileForCleanup(path, normalizedProtectedPaths)
        }
        
        // 如果启用，也清理整个cache目录中的图片文件
        if (cleanAllCache) {
            try {
                cleanupCacheDirectory(context, normalizedProtectedPaths)
            } catch (e: Exception) {
                Logger.e(TAG, "清理cache目录失败", e)
            }
        }
    }
    
    /**
     * 清理过期的临时文件
     * @param context 应用上下文
     * @param maxAgeMs 最大保留时间（毫秒）
     * @param protectedPaths 活动草稿仍需读取的临时文件
     */
    fun cleanupExpiredTempFiles(
        context: Context,
        maxAgeMs: Long = 30 * 60 * 1000L, // 默认30分钟
        protectedPaths: Set<String> = emptySet(),
        failClosed: Boolean = false
    ) {
        if (failClosed) {
            Logger.w(TAG, "活动草稿保护清单不可读，跳过过期临时文件清理")
            return
        }
        val normalizedProtectedPaths = canonicalPaths(protectedPaths)
        val currentTime = System.currentTimeMillis()
        
        try {
            // 清理cache目录中过期的图片文件
            val cacheDir = context.cacheDir
            // With the default 1,800,000 ms, a matching file last modified 31 minutes ago is
            // before the cutoff and gets deleted, unless it is protected or retained.
            val cutoff = currentTime - maxAgeMs
            cacheDir.listFiles()?.forEach { file ->
                if (isTemporaryImageFile(file) && file.lastModified() < cutoff) {
                    deleteTempFileForCleanup(file.absolutePath, normalizedProtectedPaths)
                }
            }
        } catch (e: Exception) {
            Logger.e(TAG, "清理过期文件失败", e)
        }
    }
    
    /**
     * 清理cache目录中的临时图片文件
     * @param context 应用上下文
     * @return 删除的文件数量
     */
    private fun cleanupCacheDirectory(context: Context, protectedPaths: Set<String>): Int {
        var deletedCount = 0
        val cacheDir = context.cacheDir
        
        // listFiles returns null when the directory cannot be listed, which leaves the count at
        // zero.
        cacheDir.listFiles()?.forEach { file ->
            if (isTemporaryImageFile(file) &&
                deleteTempFileForCleanup(file.absolutePath, protectedPaths)) {
                deletedCount++
            }
        }
        return deletedCount
    }

    private fun isTemporaryImageFile(file: File): Boolean {
        // Directories and missing entries are never treated as temporary.
        if (!file.isFile) {
            return false
        }
        val fileName = file.name
        return temporaryImageNamePatterns.any { it.matches(fileName) }
    }
    
    /**
     * 获取当前追踪的临时文件数量
     * @return 临时文件数量
     */
    fun getTempFileCount(): Int = synchronized(tempFiles) { tempFiles.size }
    
    /**
     * 获取临时文件总大小
     * @param context 应用上下文
     * @return 总大小（字节）
     */
    fun getTempFilesSize(context: Context): Long {
        var totalSize = 0L
        try {
            // Counts every pattern-matching file in the cache, tracked or not, so the total can
            // differ from getTempFileCount.
            context.cacheDir.listFiles()?.forEach { file ->
                if (isTemporaryImageFile(file)) {
                    totalSize += file.length()
                }
            }
        } catch (e: Exception) {
            Logger.e(TAG, "计算临时文件大小失败", e)
        }
        return totalSize
    }

    /**
     * 记录 cache 中创建单品流程的临时文件快照（规范路径）。
     */
    fun snapshotItemCreationTempFiles(context: Context): Set<String> {
        return try {
            // Paths are stored in canonical form so they compare equal to the canonical paths used
            // during cleanup.
            context.cacheDir.listFiles()
                ?.filter(::isItemCreationTempFile)
                ?.map { it.canonicalPath }
                ?.toSet()
                ?: emptySet()
        } catch (e: Exception) {
            Logger.e(TAG, "截取创建单品临时文件快照失败", e)
            emptySet()
        }
    }

    /**
     * 清理快照中位于 cache 目录下的创建单品临时文件，同时继续保护草稿文件。
     */
    fun cleanupItemCreationTempFileSnapshot(
        context: Context,
        snapshotPaths: Set<String>,
        protectedPaths: Set<String> = emptySet(),
        failClosed: Boolean = false
    ): Int {
        if (failClosed) {
            Logger.w(TAG, "活动草稿保护清单不可读，跳过启动快照清理")
            return 0
        }
        // If the cache root cannot be resolved, nothing is deleted.
        val cacheRoot = runCatching { context.cacheDir.canonicalFile }.getOrNull()
            ?: return 0
        val protected = canonicalPaths(protectedPaths)
        var deletedCount = 0
        snapshotPaths.forEach { path ->
            try {
                val file = File(path).canonicalFile
                // Only direct children of the cache root qualify. A snapshot path in a subfolder
                // or elsewhere is skipped even when its prefix matches.
                if (file.parentFile == cacheRoot &&
                    isItemCreationTempFile(file) &&
                    deleteTempFileForCleanup(file.canonicalPath, protected)
                ) {
                    deletedCount++
                }
            } catch (e: Exception) {
                Logger.w(TAG, "清理启动临时文件快照失败: $path", e)
            }
        }
        return deletedCount
    }

    fun retainPendingItemCreationTempFiles(paths: Collection<String>) {
        // Adds one per distinct canonical path. Two strings in the same call that resolve to one
        // file count once.
        canonicalPaths(paths.toSet()).forEach { path ->
            synchronized(pendingItemCreationFiles) {
                pendingItemCreationFiles[path] = (pendingItemCreationFiles[path] ?: 0) + 1
            }
        }
    }

    fun releasePendingItemCreationTempFiles(paths: Collection<String>) {
        canonicalPaths(paths.toSet()).forEach { path ->
            synchronized(pendingItemCreationFiles) {
                // Paths with no count are ignored, and return@forEach moves on to the next path.
                val count = pendingItemCreationFiles[path] ?: return@forEach
                // For example, a path retained twice and released once keeps count 1 and stays
                // protected.
                if (count > 1) {
                    pendingItemCreationFiles[path] = count - 1
                } else {
                    pendingItemCreationFiles.remove(path)
                }
            }
        }
    }

    private fun clearPendingItemCreationTempFile(path: String) {
        // Falls back to the raw string when canonicalization fails.
        val canonicalPath = runCatching { File(path).canonicalPath }.getOrDefault(path)
        synchronized(pendingItemCreationFiles) {
            pendingItemCreationFiles.remove(canonicalPath)
        }
    }

    private fun deleteTempFileForCleanup(
        path: String,
        protectedPaths: Set<String>
    ): Boolean {
        // A path that cannot be resolved is reported as not deleted.
        val canonicalPath = runCatching { File(path).canonicalPath }
            .getOrNull()
            ?: return false
        // The check and the delete run under one lock, so a retain cannot land between them. The
        // nested lock taken inside deleteTempFile is reentrant.
        return synchronized(pendingItemCreationFiles) {
            if (protectedPaths.contains(canonicalPath) ||
                pendingItemCreationFiles.containsKey(canonicalPath)
            ) {
                false
            } else {
                deleteTempFile(canonicalPath)
            }
        }
    }

    /**
     * Paths that fail to resolve are dropped, and the linked set keeps the input order.
     */
    private fun canonicalPaths(paths: Set<String>): Set<String> =
        paths.mapNotNull { path ->
            runCatching { File(path).canonicalPath }.getOrNull()
        }.toCollection(linkedSetOf())

    private fun isItemCreationTempFile(file: File): Boolean =
        file.isFile && itemCreationTempPrefixes.any { file.name.startsWith(it) }
}
