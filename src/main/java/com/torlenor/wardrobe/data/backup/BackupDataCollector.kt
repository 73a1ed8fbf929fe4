/*
 * Gathers backup statistics from the database DAOs and the original-images directory, and finds
 * and deletes image files that no stored record refers to. collectDataStats feeds
 * getCurrentDataInfo. getUnusedImages builds a set of referenced names from items, matches,
 * inspirations and the draft store's protected list, expands each name into lookup keys with
 * imageReferenceKeys, and keeps the files whose own keys miss that set. cleanupUnusedImages runs
 * that scan and the deletes inside itemCreationDraftStore.withFormalImageLock. Every public method
 * catches exceptions, logs them and returns a zero, empty or false result instead of throwing.
 */
package com.torlenor.wardrobe.data.backup

import android.content.Context

import com.torlenor.wardrobe.data.database.WardrobeDatabase
import com.torlenor.wardrobe.data.webdav.models.BackupDataStats
import com.torlenor.wardrobe.utils.ImagePathManager
import com.torlenor.wardrobe.utils.ItemCreationDraftStore
import com.torlenor.wardrobe.utils.Logger

import dagger.hilt.android.qualifiers.ApplicationContext

import java.io.File

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 备份数据收集器
 * 负责收集备份相关的数据统计信息
 */
@Singleton
class BackupDataCollector @Inject constructor(
    @ApplicationContext private val context: Context,
    private val database: WardrobeDatabase,
    private val itemCreationDraftStore: ItemCreationDraftStore
) {
    companion object {
        private const val TAG = "BackupDataCollector"
    }

    /**
     * 收集当前数据统计信息
     */
    suspend fun collectDataStats(): BackupDataStats = withContext(Dispatchers.IO) {
        // If any one count fails, the catch throws away all the others and returns
        // BackupDataStats() with its default values, not a partial result.
        try {
            val wardrobesCount = database.wardrobeDao().getWardrobeCount()
            // Only this count is converted with toInt; the other DAO counts are passed on as
            // returned.
            val itemsCount = database.itemDao().getCount().toInt()
            val matchesCount = database.matchItemDao().getAllMatchesCount()
            val wearLogsCount = database.wearLogDao().getAllWearLogsCount()
            // getImagesCount catches its own errors and returns 0, so an image-directory failure
            // never reaches the outer catch.
            val imagesCount = getImagesCount()

            BackupDataStats(
                wardrobesCount = wardrobesCount,
                itemsCount = itemsCount,
                matchesCount = matchesCount,
                imagesCount = imagesCount,
                wearLogsCount = wearLogsCount
            )
        } catch (e: Exception) {
            Logger.e(TAG, "收集数据统计信息失败", e)
            BackupDataStats()
        }
    }

    /**
     * 获取图片文件数量
     */
    private fun getImagesCount(): Int {
        return try {
            val originalDir = ImagePathManager.getOriginalImagesDirectory(context)

            // A missing path, or a plain file at that path, gives 0 images rather than an error.
            if (originalDir.exists() && originalDir.isDirectory) {
                // walkTopDown also descends into nested subdirectories, and only regular files are
                // counted, so directories, including originalDir itself, are left out.
                originalDir.walkTopDown()
                    .count { it.isFile }
            } else {
                0
            }
        } catch (e: Exception) {
            Logger.w(TAG, "获取图片数量失败", e)
            0
        }
    }

    /**
     * 获取数据库文件大小
     */
    fun getDatabaseFileSize(): Long {
        return try {
            // Only this one file's length is read; any other files beside it in the database
            // directory are not added.
            val dbPath = context.getDatabasePath("wardrobe_.db")
            if (dbPath.exists()) dbPath.length() else 0L
        } catch (e: Exception) {
            Logger.w(TAG, "获取数据库文件大小失败", e)
            0L
        }
    }

    /**
     * 获取图片总大小
     */
    fun getImagesTotalSize(): Long {
        return try {
            val originalDir = ImagePathManager.getOriginalImagesDirectory(context)

            if (originalDir.exists() && originalDir.isDirectory) {
                // Sums the byte lengths of the same set of regular files that getImagesCount
                // counts.
                originalDir.walkTopDown()
                    .filter { it.isFile }
                    .sumOf { it.length() }
            } else {
                0L
            }
        } catch (e: Exception) {
            Logger.w(TAG, "获取图片总大小失败", e)
            0L
        }
    }

    /**
     * 获取当前数据概述
     */
    suspend fun getCurrentDataInfo(): List<String> = withContext(Dispatchers.IO) {
        try {
            // collectDataStats already returns default stats on failure, so this outer catch is
            // reached only by errors outside that call.
            val stats = collectDataStats()
            // The order is wardrobes, items, matches; image and wear-log counts are not included.
            listOf(
                "${stats.wardrobesCount}",
                "${stats.itemsCount}",
                "${stats.matchesCount}"
            )
        } catch (e: Exception) {
            Logger.e(TAG, "获取数据概述失败", e)
            listOf("0", "0", "0")
        }
    }

    /**
     * 验证数据完整性
     */
    suspend fun validateDataIntegrity(): Boolean = withContext(Dispatchers.IO) {
        try {
            val dbFile = context.getDatabasePath("wardrobe_.db")
            // The checks run in order: database file, images directory, then a live query. The
            // first one that fails returns false.
            if (!dbFile.exists()) {
                Logger.w(TAG, "数据库文件不存在")
                return@withContext false
            }

            val imagesDir = ImagePathManager.getOriginalImagesDirectory(context)
            if (!imagesDir.exists()) {
                Logger.w(TAG, "图片目录不存在")
                return@withContext false
            }

            // 检查数据库连接
            database.itemDao().getCount()
            // Reaching this line only means getCount did not throw; its value is ignored.
            true
        } catch (e: Exception) {
            Logger.e(TAG, "数据完整性验证失败", e)
            false
        }
    }

    /**
     * 获取未使用的图片列表
     */
    suspend fun getUnusedImages(): List<File> = withContext(Dispatchers.IO) {
        try {
            val imagesDir = ImagePathManager.getOriginalImagesDirectory(context)
            if (!imagesDir.exists()) {
                return@withContext emptyList()
            }

            // The snapshot is taken before the directory is listed and supplies names that must be
            // kept.
            val formalFileProtection = itemCreationDraftStore.snapshotFormalFileProtection()
            // With failClosed set, no files are returned, so cleanupUnusedImages deletes nothing
            // on this run.
            if (formalFileProtection.failClosed) {
                Logger.w(TAG, "pending 正式图片清单不可完整读取，本次跳过未使用图片扫描")
                return@withContext emptyList()
            }

            // Lists every regular file in the tree, including nested folders, before any
            // references are gathered.
            val allImageFiles = imagesDir.walkTopDown()
                .filter { it.isFile }
                .toList()

            // 收集所有数据库中使用的图片名
            val usedImageNames = mutableSetOf<String>()
            // Protected draft names join the used set, so their files are never reported as
            // unused.
            usedImageNames += formalFileProtection.fileNames

            // 从衣橱中收集
            val items = database.itemDao().getAll()
            usedImageNames.addAll(
                items.mapNotNull { it.imgName?.trim() }
                    .filter { it.isNotEmpty() }
            )
            // remarkImgs holds comma-separated names; for example, " a.jpg, ,b.png " yields
            // "a.jpg" and "b.png".
            usedImageNames.addAll(
                items.mapNotNull { it.remarkImgs?.trim() }
                    .filter { it.isNotEmpty() }
                    .flatMap { it.split(",") }
                    .map { it.trim() }
                    .filter { it.isNotEmpty() }
            )
            usedImageNames.addAll(
                items.mapNotNull { it.extraImgNames?.trim() }
                    .filter { it.isNotEmpty() }
                    .flatMap { it.split(",") }
                    .map { it.trim() }
                    .filter { it.isNotEmpty() }
            )

            // 从搭配中收集
            val matches = database.matchItemDao().getAllActive()
            // Only matches returned by getAllActive contribute references, so an image used only
            // by another match can be reported as unused.
            usedImageNames.addAll(
                matches.mapNotNull { it.imgName?.trim() }
                    .filter { it.isNotEmpty() }
            )
            usedImageNames.addAll(
                matches.mapNotNull { it.remarkImgs?.trim() }
                    .filter { it.isNotEmpty() }
                    .flatMap { it.split(",") }
                    .map { it.trim() }
                    .filter { it.isNotEmpty() }
            )

            // 从搭配的JSON数据中提取图片名
            matches.mapNotNull { it.contentBgInfo?.trim() }
                .filter { it.isNotEmpty() }
                .filter { it.contains(".png") || it.contains(".jpg") || it.contains(".jpeg") }
                .forEach { usedImageNames.addAll(extractImageNamesFromJson(it)) }

            // 从灵感中收集
            val inspirations = database.inspirationDao().getAll()
            // Inspirations contribute their main image and comma-separated remark images, split
            // the same way as items.
            usedImageNames.addAll(
                inspirations.mapNotNull { it.imgName?.trim() }
                    .filter { it.isNotEmpty() }
            )
            usedImageNames.addAll(
                inspirations.mapNotNull { it.remarkImgs?.trim() }
                    .filter { it.isNotEmpty() }
                    .flatMap { it.split(",") }
                    .map { it.trim() }
                    .filter { it.isNotEmpty() }
            )

            // Each name becomes several keys; for example, "/x/img/123.jpg" gives
            // "/x/img/123.jpg", "123.jpg" and "123".
            val usedImageReferenceKeys = usedImageNames.flatMap { imageReferenceKeys(it) }.toSet()

            // 找出未被引用的文件
            allImageFiles.filterNot { isImageReferenced(it, usedImageReferenceKeys) }
        } catch (e: Exception) {
            Logger.e(TAG, "获取未使用图片列表失败", e)
            emptyList()
        }
    }

    /**
     * A file counts as referenced if any key from its name or absolute path is in the set. Because
     * both sides include the name without its extension, "123.png" on disk matches a reference of
     * "123" or "123.jpg".
     */
    private fun isImageReferenced(file: File, referencedImageKeys: Set<String>): Boolean {
        val fileKeys = imageReferenceKeys(file.name) +
            imageReferenceKeys(file.absolutePath)
        return fileKeys.any { it in referencedImageKeys }
    }

    private fun imageReferenceKeys(reference: String): Set<String> {
        val normalized = reference.trim().removePrefix("file://")
        if (normalized.isEmpty()) return emptySet()

        // Cutting at both / and \ gives the last segment for either separator style.
        val nameWithExtension = normalized.substringAfterLast("/").substringAfterLast("\\")
        // Without a dot the whole name is kept; "a.b.png" gives "a.b" and "photo" stays "photo".
        val nameWithoutExtension = nameWithExtension.substringBeforeLast(".", nameWithExtension)
        // The set removes duplicates, and empty parts are dropped; "dir/" yields only "dir/".
        return setOf(normalized, nameWithExtension, nameWithoutExtension)
            .filter { it.isNotEmpty() }
            .toSet()
    }

    /**
     * 从JSON字符串中提取图片名
     */
    private fun extractImageNamesFromJson(json: String): List<String> {
        val imageNames = mutableListOf<String>()
        // 匹配各种模式的图片名：数字.png, 数字.jpg, 纯数字等
        val regex = Regex("(\\d+(?:\\.\\w+)?)")
        // Captures a run of digits with an optional dot and suffix. A match is kept only if it has
        // a dot or more than 8 characters, so "42" is dropped, while "12.png" and "123456789" are
        // kept.
        regex.findAll(json).forEach { match ->
            val value = match.value
            // 过滤掉太短的数字（可能不是图片名）
            if (value.contains(".") || value.length > 8) {
                imageNames.add(value)
            }
        }
        return imageNames
    }

    /**
     * 清理未使用的图片文件
     */
    suspend fun cleanupUnusedImages(): Int = itemCreationDraftStore.withFormalImageLock {
        // The IO work runs inside the lock block, so the scan and every delete finish before the
        // lock block returns.
        withContext(Dispatchers.IO) {
            try {
                // getUnusedImages returns an empty list on errors or when failClosed is set, which
                // makes this method return 0.
                val unusedImages = getUnusedImages()
                var deletedCount = 0

                for (imageFile in unusedImages) {
                    try {
                        // A false result from delete is neither counted nor logged; a thrown
                        // exception is logged and the loop goes on.
                        if (imageFile.delete()) {
                            deletedCount++
                        }
                    } catch (e: Exception) {
                        Logger.w(TAG, "删除图片失败: ${imageFile.name}", e)
                    }
                }

                // This is the number of files actually removed, which can be less than
                // unusedImages.size.
                deletedCount
            } catch (e: Exception) {
                Logger.e(TAG, "清理未使用图片失败", e)
                0
            }
        }
    }
}
