/*
 * Turns a possibly null or blank string into UiText, falling back to a formatted string resource.
 */
package com.torlenor.wardrobe.ui.common

import androidx.annotation.StringRes

/**
 * 非空白字符串转为动态 UiText，否则使用资源文案兜底
 */
fun String?.asUiTextOr(
    @StringRes fallback: Int,
    vararg args: Any
): UiText {
    // Null, empty and whitespace-only values take the fallback, while a non-blank value keeps its
    // surrounding spaces.
    val trimmed = this?.takeIf { it.isNotBlank() }
    return if (trimmed != null) {
        UiText.DynamicString(trimmed)
    } else {
        UiText.StringResource(fallback, args.toList())
    }
}
