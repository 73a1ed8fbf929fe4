/*
 * Turns a stored color value into a list of '#'-prefixed hex strings for display. The value may be
 * comma-separated hex codes or comma-separated numeric color ids. safeConvertToDisplayFormat first
 * asks isHexFormat which form it has. Hex input is normalized by parseHexString. Otherwise
 * parseIdString yields positive ids, each looked up through ColorDao.getById, while per-id
 * problems are gathered as warnings. Exceptions are never thrown to the caller; they come back as
 * an Error result.
 */
package com.torlenor.wardrobe.utils

import com.torlenor.wardrobe.data.dao.ColorDao

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SafeColorConverter @Inject constructor(
    private val colorDao: ColorDao
) {
    /**
     * An empty Success means either blank input or that no id resolved to a hex value.
     */
    sealed class ColorConversionResult {
        data class Success(val hexValues: List<String>) : ColorConversionResult()
        data class Error(val message: String, val cause: Throwable?) : ColorConversionResult()
        data class PartialSuccess(val hexValues: List<String>, val warnings: List<String>) : ColorConversionResult()
    }

    suspend fun safeConvertToDisplayFormat(rawColorValue: String?): ColorConversionResult {
        if (rawColorValue.isNullOrBlank()) {
            return ColorConversionResult.Success(emptyList())
        }

        return try {
            // Every piece must be valid hex to take this path. For example, "#FFF, 12" goes to the
            // id path, where "#FFF" fails toLongOrNull and only id 12 is looked up.
            if (isHexFormat(rawColorValue)) {
                val hexList = parseHexString(rawColorValue)
                ColorConversionResult.Success(hexList)
            } else {
                val ids = parseIdString(rawColorValue)
                // This is reached only when no positive id parses, such as "abc" or "0,-3".
                if (ids.isEmpty()) {
                    return ColorConversionResult.Error("无法解析颜色ID", null)
                }

                val warnings = mutableListOf<String>()
                val hexValues = mutableListOf<String>()

                for (id in ids) {
                    // The inner catch turns one failed lookup into a warning, so the remaining ids
                    // are still tried.
                    try {
                        val colorModel = colorDao.getById(id)
                        if (colorModel != null && !colorModel.hex.isNullOrBlank()) {
                            val hex = colorModel.hex!!
                            hexValues.add(if (hex.startsWith("#")) hex else "#$hex")
                        } else {
                            warnings.add("颜色ID $id 未找到对应数据")
                        }
                    } catch (e: Exception) {
                        warnings.add("查询颜色ID $id 时出错: ${e.message}")
                    }
                }

                // All ids resolved gives Success and some resolved gives PartialSuccess. If none
                // resolved, the result is an empty Success and the warnings are dropped.
                if (hexValues.isNotEmpty() && warnings.isEmpty()) {
                    ColorConversionResult.Success(hexValues)
                } else if (hexValues.isNotEmpty() && warnings.isNotEmpty()) {
                    ColorConversionResult.PartialSuccess(hexValues, warnings)
                } else {
                    ColorConversionResult.Success(emptyList())
                }
            }
        } catch (e: Exception) {
            ColorConversionResult.Error("颜色转换异常: ${e.message}", e)
        }
    }

    /**
     * 判断 value 是否为逗号分隔的 Hex 格式
     * 规则：所有非空片段（去除首尾空白后）均以 '#' 开头，并且除 '#' 外的内容为有效 hex，长度为 3、4、6 或 8。
     */
    private fun isHexFormat(value: String): Boolean {
        // Empty pieces are skipped, so "#FFF,,#000 " yields two parts.
        val parts = value.split(",").map { it.trim() }.filter { it.isNotEmpty() }
        if (parts.isEmpty()) return false
        return parts.all { part ->
            part.startsWith("#") && part.substring(1).let { hexPart ->
                hexPart.isNotEmpty() && hexPart.matches(Regex("^[0-9A-Fa-f]+$")) &&
                        setOf(3, 4, 6, 8).contains(hexPart.length)
            }
        }
    }

    private fun parseHexString(hexString: String): List<String> {
        // This runs only after isHexFormat passed, so pieces already start with '#' and the prefix
        // step leaves them unchanged.
        return hexString.split(",")
            .map { it.trim() }
            .filter { it.isNotBlank() }
            .map { if (it.startsWith("#")) it else "#$it" }
    }

    /**
     * Non-numeric, zero and negative pieces are dropped; for example, "3, x, 0, 5" gives [3, 5].
     */
    private fun parseIdString(idString: String): List<Long> {
        return idString.split(",")
            .mapNotNull { it.trim().toLongOrNull() }
            .filter { it > 0 }
    }
}
