/*
 * Valid is a singleton; Invalid carries the user-facing failure reason.
 */
package com.torlenor.wardrobe.data.backup.crossplatform

/**
 * 跨端备份校验结果。
 */
sealed class ValidationResult {
    object Valid : ValidationResult()
    data class Invalid(val reason: String) : ValidationResult()
}
