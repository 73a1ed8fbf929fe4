/*
 * Sorts a comma-separated color field into one of five results: all positive numeric IDs, all
 * #RRGGBB hex values, a mix of both, nothing valid, or empty. detectFormat splits and trims the
 * tokens through parseTokens. It tests each token as an ID first and then as hex, and picks the
 * result from which lists end up filled. The extract helpers call detectFormat and return the
 * matching list. The format-only checks apply the same token rules without building a result, and
 * no state is kept between calls.
 */
package com.torlenor.wardrobe.utils

/**
 * 颜色格式检测器
 * 检测和验证颜色字段的格式
 *
 * 支持格式：
 * - ID 格式: "1,2,3" （逗号分隔的数字ID）
 * - Hex 格式: "#FF0000,#00FF00" （逗号分隔的十六进制颜色值）
 * - 混合格式: "1,#FF0000" （ID 与 Hex 混合）
 */
object ColorFormatDetector {

    private const val TAG = "ColorFormatDetector"

    /**
     * 颜色格式类型
     */
    sealed class ColorFormatDetection {
        /**
         * ID 格式（纯数字）
         */
        data class ValidIds(val ids: List<Long>) : ColorFormatDetection()

        /**
         * Hex 格式（纯十六进制）
         */
        data class ValidHex(val hexValues: List<String>) : ColorFormatDetection()

        /**
         * 混合格式
         */
        data class Mixed(
            val sourceValue: String,
            val extractedIds: List<Long>,
            val extractedHex: List<String>
        ) : ColorFormatDetection()

        /**
         * 无效格式
         */
        data class Invalid(
            val sourceValue: String,
            val errors: List<String>
        ) : ColorFormatDetection()

        /**
         * 空值
         */
        object Empty : ColorFormatDetection()
    }

    /**
     * 检测颜色字段的格式
     * @param rawValue 原始颜色值字符串
     * @return 格式检测结果
     */
    fun detectFormat(rawValue: String?): ColorFormatDetection {
        // Blank input gives Empty, and so does input such as ",," whose tokens are all empty after
        // trimming (checked below).
        if (rawValue.isNullOrBlank()) {
            return ColorFormatDetection.Empty
        }

        val trimmed = rawValue.trim()
        return try {
            val tokens = parseTokens(trimmed)

            if (tokens.isEmpty()) {
                return ColorFormatDetection.Empty
            }

            val validIds = mutableListOf<Long>()
            val validHex = mutableListOf<String>()
            val errors = mutableListOf<String>()

            // A token cannot pass both tests, since hex requires a leading '#'. A token that fails
            // both is only recorded in errors.
            tokens.forEach { token ->
                when {
                    isValidColorId(token) -> {
                        validIds.add(token.toLong())
                    }
                    isValidHexColor(token) -> {
                        validHex.add(token)
                    }
                    else -> {
                        errors.add("无效的颜色值: '$token'")
                    }
                }
            }

            when {
                // Errors are kept only in Invalid. For example, "1,x" becomes ValidIds([1]) and x
                // is silently dropped, while "1,#FF0000,x" becomes Mixed with x counted only in
                // the warning log.
                validIds.isNotEmpty() && validHex.isEmpty() ->
                    ColorFormatDetection.ValidIds(validIds)

                validHex.isNotEmpty() && validIds.isEmpty() ->
                    ColorFormatDetection.ValidHex(validHex)

                validIds.isEmpty() && validHex.isEmpty() -> {
                    Logger.e(TAG, "无效格式: '$trimmed', 错误: $errors")
                    ColorFormatDetection.Invalid(trimmed, errors)
                }

                else -> {
                    Logger.w(TAG, "检测到混合格式: IDs=${validIds.size}, Hex=${validHex.size}, 错误=${errors.size}")
                    ColorFormatDetection.Mixed(trimmed, validIds, validHex)
                }
            }
        } catch (e: Exception) {
            // Any exception during parsing is turned into Invalid carrying its message, so callers
            // never see a throw.
            Logger.e(TAG, "颜色格式检测异常: '$trimmed'", e)
            ColorFormatDetection.Invalid(trimmed, listOf("解析异常: ${e.message}"))
        }
    }

    /**
     * 解析逗号分隔的颜色值
     * @param value 原始值
     * @return 解析后的token列表
     */
    private fun parseTokens(value: String): List<String> {
        return value.split(",")
            .map { it.trim() }
            .filter { it.isNotEmpty() }
    }

    /**
     * 验证是否是有效的颜色 ID
     * @param token 待验证的token
     * @return 是否为有效ID
     */
    private fun isValidColorId(token: String): Boolean {
        return try {
            val id = token.toLongOrNull()
            // This rejects "0" and negative values. Digits beyond the Long range make toLongOrNull
            // return null, so they are rejected too.
            id != null && id > 0L
        } catch (e: Exception) {
            false
        }
    }

    /**
     * 验证是否是有效的十六进制颜色值
     * @param token 待验证的token
     * @return 是否为有效Hex
     */
    private fun isValidHexColor(token: String): Boolean {
        // 支持 #RRGGBB 格式（6位十六进制）
        return token.matches(Regex("^#[0-9A-Fa-f]{6}$"))
    }

    /**
     * 检查是否是 ID 格式
     */
    fun isIdFormatOnly(rawValue: String?): Boolean {
        // Null, blank or comma-only input counts as matching here, whereas detectFormat reports
        // Empty. As a result, both isIdFormatOnly and isHexFormatOnly return true for "".
        if (rawValue.isNullOrBlank()) return true
        val tokens = parseTokens(rawValue.trim())
        if (tokens.isEmpty()) return true
        return tokens.all { isValidColorId(it) }
    }

    /**
     * 检查是否是 Hex 格式
     */
    fun isHexFormatOnly(rawValue: String?): Boolean {
        if (rawValue.isNullOrBlank()) return true
        val tokens = parseTokens(rawValue.trim())
        if (tokens.isEmpty()) return true
        return tokens.all { isValidHexColor(it) }
    }

    /**
     * 从检测结果（ID 格式或混合格式）中提取有效的 ID
     */
    fun extractValidIds(rawValue: String?): List<Long> {
        // Invalid and Empty give an empty list. Mixed still returns its IDs, even though hex
        // values or bad tokens were present.
        return when (val detection = detectFormat(rawValue)) {
            is ColorFormatDetection.ValidIds -> detection.ids
            is ColorFormatDetection.Mixed -> detection.extractedIds
            else -> emptyList()
        }
    }

    /**
     * 从检测结果（Hex 格式或混合格式）中提取有效的 Hex
     */
    fun extractValidHex(rawValue: String?): List<String> {
        // Like extractValidIds, this returns the hex values from a Mixed result and ignores the
        // IDs and bad tokens.
        return when (val detection = detectFormat(rawValue)) {
            is ColorFormatDetection.ValidHex -> detection.hexValues
            is ColorFormatDetection.Mixed -> detection.extractedHex
            else -> emptyList()
        }
    }
}
