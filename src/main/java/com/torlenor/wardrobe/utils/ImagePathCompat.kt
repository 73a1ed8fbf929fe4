/*
 * Reduces a stored image path to something safe to join under the images folder: content, file and
 * web URIs pass through unchanged, while anything else keeps only its last path segment.
 */
package com.torlenor.wardrobe.utils

/**
 * 兼容旧图片路径字段，避免把完整 URI/绝对路径拼到 images 目录下。
 * 可保留的输入：
 * - content://、http://、https://、file:// 完整地址
 * - 普通文件名（如 foo.jpg）
 * 其他（可能是旧设备绝对路径或非法字符串）统一按文件名处理，兜底防止崩溃。
 */
object ImagePathCompat {

    fun sanitize(raw: String?): String? {
        if (raw.isNullOrBlank()) return raw
        val trimmed = raw.trim()
        if (trimmed.isEmpty()) return null

        val lower = trimmed.lowercase()
        if (lower.startsWith("content://") ||
            lower.startsWith("file://") ||
            lower.startsWith("http://") ||
            lower.startsWith("https://")
        ) {
            return trimmed
        }

        val noQuery = trimmed.substringBefore('?').substringBefore('#')
        val normalized = noQuery.replace("\\", "/")
        val fileName = if (normalized.contains('/')) normalized.substringAfterLast('/') else normalized
        // Leading dots are removed, so ".." yields null and ".jpg" yields "jpg".
        return fileName.trimStart('.').ifEmpty { null }
    }
}
