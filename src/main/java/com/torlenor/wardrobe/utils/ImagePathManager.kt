/*
 * Resolves image names stored in the database to files: originals live in an images folder under
 * the app's files dir, and thumbnails live in a thumbnails folder under the cache dir, named by
 * inserting "_thumb" before the extension. Original lookups try the exact name first and fall back
 * to findImageWithExtensions. That method scans a few fixed subfolders ignoring case, tries
 * supported extensions for names without one, and finally walks up to three levels deep. Thumbnail
 * paths are computed without checking whether the file exists. The directory getters create
 * missing folders, so lookups with a non-empty name may create directories.
 */
package com.torlenor.wardrobe.utils

import android.content.Context
import java.io.File

/**
 * 图片路径管理工具类
 * 管理方式：
 * - 原图：存储在 File(filesDir, "images") 目录中
 * - 缩略图：存储在 File(cacheDir, "thumbnails") 目录中，支持系统自动清理
 * - 数据库存储图片名称，client读取时拼接完整路径
 */
object ImagePathManager {
    
    /**
     * Subfolder of filesDir holding originals; buildSearchDirectories also probes it as a nested
     * folder inside the search root.
     */
    private const val IMAGES_DIR = "images"
    private const val THUMBNAILS_DIR = "thumbnails"
    /**
     * Used only as a subfolder name searched by buildSearchDirectories.
     */
    private const val INSPIRATIONS_DIR = "inspirations"
    
    // 支持的图片格式后缀
    private val SUPPORTED_EXTENSIONS = listOf(".png", ".jpg", ".jpeg", ".heic", ".heif", ".webp")
    
    /**
     * 获取原图存储目录（持久化存储）
     */
    fun getOriginalImagesDirectory(context: Context): File {
        val dir = File(context.filesDir, IMAGES_DIR)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir
    }
    
    /**
     * 获取缩略图存储目录（临时缓存目录）
     */
    fun getThumbnailsDirectory(context: Context): File {
        val dir = File(context.cacheDir, THUMBNAILS_DIR)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir
    }
    
    /**
     * 获取原图的完整路径
     * @param context Context
     * @param imgName 图片名称（从数据库获取，例如 "uuid-12345.jpg"）
     * @return 图片的完整路径，如果文件不存在则返回 null
     */
    fun getOriginalImagePath(context: Context, imgName: String?): String? {
        // Only null or empty is rejected; a whitespace-only name continues into the lookup.
        if (imgName.isNullOrEmpty()) {
            return null
        }
        
        val imagesDir = getOriginalImagesDirectory(context)
        
        // 首先尝试直接使用提供的文件名
        val directFile = File(imagesDir, imgName)
        if (directFile.exists()) {
            return directFile.absolutePath
        }
        
        // 如果直接查找失败，尝试查找指定目录中存在的文件
        return findImageWithExtensions(imagesDir, imgName)?.absolutePath
    }
    
    /**
     * 获取缩略图的完整路径
     * @param context Context
     * @param imgName 原图名称（例如 "uuid-12345.jpg"）
     * @return 缩略图的完整路径（不检查文件是否存在），图片名称为空时返回 null
     */
    fun getThumbnailImagePath(context: Context, imgName: String?): String? {
        if (imgName.isNullOrEmpty()) {
            return null
        }
        
        val thumbnailsDir = getThumbnailsDirectory(context)
        // For example "uuid-12345.jpg" maps to "uuid-12345_thumb.jpg" in the thumbnails folder.
        val thumbnailName = generateThumbnailName(imgName)
        val thumbnailFile = File(thumbnailsDir, thumbnailName)
        
        return thumbnailFile.absolutePath
    }
    
    /**
     * 获取原图的文件对象
     */
    fun getOriginalImageFile(context: Context, imgName: String?): File? {
        if (imgName.isNullOrEmpty()) {
            return null
        }
        
        val imagesDir = getOriginalImagesDirectory(context)
        
        // 首先尝试直接使用提供的文件名
        val directFile = File(imagesDir, imgName)
        if (directFile.exists()) {
            return directFile
        }
        
        // 如果直接查找失败，尝试查找指定目录中存在的文件
        return findImageWithExtensions(imagesDir, imgName)
    }
    
    /**
     * 获取缩略图的文件对象
     */
    fun getThumbnailImageFile(context: Context, imgName: String?): File? {
        if (imgName.isNullOrEmpty()) {
            return null
        }
        
        val thumbnailsDir = getThumbnailsDirectory(context)
        val thumbnailName = generateThumbnailName(imgName)
        // The File is returned whether or not it exists; thumbnailImageExists and clearThumbnail
        // check existence themselves.
        return File(thumbnailsDir, thumbnailName)
    }
    
    /**
     * 检查原图是否存在
     */
    fun originalImageExists(context: Context, imgName: String?): Boolean {
        if (imgName.isNullOrEmpty()) {
            return false
        }
        
        val imagesDir = getOriginalImagesDirectory(context)
        val directFile = File(imagesDir, imgName)
        
        // 首先检查直接文件是否存在
        if (directFile.exists()) {
            return true
        }
        
        // 如果不存在，尝试查找指定目录中存在类似名称的文件
        return findImageWithExtensions(imagesDir, imgName) != null
    }
    
    /**
     * 检查缩略图是否存在
     */
    fun thumbnailImageExists(context: Context, imgName: String?): Boolean {
        val thumbnailFile = getThumbnailImageFile(context, imgName)
        // A null file, from a null or empty name, yields false.
        return thumbnailFile?.exists() == true
    }
    
    /**
     * 生成缩略图文件名
     * 在原文件名基础上添加 "_thumb" 后缀
     */
    private fun generateThumbnailName(originalName: String): String {
        // 检查是否包含点（文件后缀分隔符）
        val lastDotIndex = originalName.lastIndexOf(".")
        // The last dot splits the name, so "a.b.png" becomes "a.b_thumb.png", and ".hidden", with
        // its dot at index 0, becomes "_thumb.hidden".
        if (lastDotIndex != -1) {
            val name = originalName.substring(0, lastDotIndex)
            val extension = originalName.substring(lastDotIndex)
            return "${name}_thumb${extension}"
        }
        return "${originalName}_thumb"
    }
    
    /**
     * 清除指定的缩略图文件
     */
    fun clearThumbnail(context: Context, imgName: String?): Boolean {
        val thumbnailFile = getThumbnailImageFile(context, imgName)
        // False only when the name is null or empty; a missing file counts as success, otherwise
        // the delete result is returned.
        return thumbnailFile?.let {
            if (it.exists()) {
                it.delete()
            } else {
                true // 文件不存在也算成功
            }
        } ?: false
    }
    
    /**
     * 清除所有缩略图文件
     */
    fun clearAllThumbnails(context: Context): Int {
        val thumbnailsDir = getThumbnailsDirectory(context)
        // listFiles gives null when the folder cannot be listed, which is reported as zero
        // deletions.
        val files = thumbnailsDir.listFiles() ?: return 0
        
        var deletedCount = 0
        for (file in files) {
            // Subfolders are neither deleted nor entered, and failed deletes are not counted.
            if (file.isFile && file.delete()) {
                deletedCount++
            }
        }
        
        return deletedCount
    }
    
    /**
     * 获取缩略图目录大小（MB）
     */
    fun getThumbnailDirectorySize(context: Context): Double {
        try {
            val thumbnailsDir = getThumbnailsDirectory(context)
            // Unlike clearAllThumbnails, this walk descends into subfolders, so nested files are
            // counted too.
            val totalBytes = thumbnailsDir.walkTopDown()
                .filter { it.isFile }
                .map { it.length() }
                .sum()
            
            // Bytes become mebibytes: 3,145,728 bytes gives 3.0.
            return totalBytes / (1024.0 * 1024.0)
        } catch (e: Exception) {
            // Any failure while walking reports 0.0 rather than propagating.
            return 0.0
        }
    }
    
    /**
     * 查找具有指定数据库文件名的实际图片文件
     * @param parentDir 父目录，将在此目录中搜索图片文件
     * @param imgName 图片名称（来自数据库）
     * @return 找到的文件，如果未找到则返回 null
     */
    private fun findImageWithExtensions(parentDir: File, imgName: String): File? {
        // 如果提供的文件名已包含有效扩展名，直接使用
        val trimmedName = imgName.trim()
        val searchDirs = buildSearchDirectories(parentDir)

        // A name with a dot must match a file name exactly apart from case; folders are tried in
        // the order buildSearchDirectories returns them.
        if (trimmedName.contains('.')) {
            for (dir in searchDirs) {
                val files = dir.listFiles() ?: continue
                for (file in files) {
                    if (file.isFile && file.name.equals(trimmedName, ignoreCase = true)) {
                        return file
                    }
                }
            }
        } else {
            // 如果没有扩展名，只尝试支持的扩展名
            for (dir in searchDirs) {
                val files = dir.listFiles() ?: continue

                // Extension order sets priority: with both "foo.png" and "foo.jpg" in one folder,
                // "foo" resolves to "foo.png", and a match in an earlier folder wins over any
                // later folder.
                for (extension in SUPPORTED_EXTENSIONS) {
                    val searchName = "$trimmedName$extension"
                    val targetFile = files.firstOrNull { file ->
                        file.isFile && file.name.equals(searchName, ignoreCase = true)
                    }
                    if (targetFile != null) {
                        return targetFile
                    }
                }

                // 尝试无扩展名的文件
                val noExtFile = files.firstOrNull { file ->
                    file.isFile && file.name.equals(trimmedName, ignoreCase = true)
                }
                // The bare extensionless name is accepted only after every supported extension
                // missed in this folder.
                if (noExtFile != null) {
                    return noExtFile
                }
            }
        }

        // As a last resort, walk up to three levels below parentDir, applying the same matching
        // rules through fileMatches.
        return parentDir
            .walkTopDown()
            .maxDepth(3)
            .filter { it.isFile }
            .firstOrNull { fileMatches(it, trimmedName) }
    }

    private fun buildSearchDirectories(parentDir: File): List<File> {
        // The set drops duplicates while keeping insertion order, so parentDir is searched first;
        // folders that do not exist are filtered out.
        val directories = mutableSetOf<File>()
        directories += parentDir
        directories += File(parentDir, IMAGES_DIR)
        directories += File(parentDir, "wearLogs")
        directories += File(parentDir, INSPIRATIONS_DIR)
        directories += File(File(parentDir, IMAGES_DIR), "wearLogs")
        directories += File(File(parentDir, IMAGES_DIR), INSPIRATIONS_DIR)
        return directories.filter { it.exists() && it.isDirectory }
    }

    private fun fileMatches(file: File, trimmedName: String): Boolean {
        // An exact match ignoring case comes first; a name that has a dot allows nothing else,
        // while a name without one also matches name plus any supported extension.
        if (file.name.equals(trimmedName, ignoreCase = true)) {
            return true
        }
        if (trimmedName.contains('.')) {
            return false
        }
        return SUPPORTED_EXTENSIONS.any { ext ->
            file.name.equals("$trimmedName$ext", ignoreCase = true)
        }
    }
    
    /**
     * 通过扫描可用文件来获取实际图片文件名
     * 如果原始DB文件名无效或文件不存在，则使用此方法
     */
    fun getActualImageFileName(context: Context, imgName: String?): String? {
        if (imgName.isNullOrEmpty()) {
            return null
        }
        
        val imagesDir = getOriginalImagesDirectory(context)
        
        // 首先检查直接文件是否存在
        val directFile = File(imagesDir, imgName)
        if (directFile.exists()) {
            // Returns the stored name itself, not the spelling on disk.
            return imgName
        }
        
        // 如果不存在，尝试查找指定目录中存在类似名称的文件，找不到则沿用原名称
        val foundFile = findImageWithExtensions(imagesDir, imgName)
        // A found file returns its real name, so "foo" may become "foo.jpg"; when nothing is found
        // the input comes back unchanged, so the result alone does not show whether a file exists.
        return foundFile?.name ?: imgName
    }
}
