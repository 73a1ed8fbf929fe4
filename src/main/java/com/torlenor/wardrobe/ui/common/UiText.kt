/*
 * Holds UI text either as a ready string or as a string resource with format arguments, so the
 * resource lookup waits until a Context reaches resolve.
 */
package com.torlenor.wardrobe.ui.common

import android.content.Context
import androidx.annotation.StringRes

/**
 * 统一的UI文案表示模型
 */
sealed interface UiText {
    /**
     * 在具有 Context 的场景中解析为字符串
     */
    fun resolve(context: Context): String

    /**
     * 直接使用已经解析好的字符串
     */
    data class DynamicString(val value: String) : UiText {
        override fun resolve(context: Context): String = value
    }

    /**
     * 使用资源ID，并可携带格式化参数
     */
    data class StringResource(
        @StringRes val resourceId: Int,
        val args: List<Any> = emptyList()
    ) : UiText {
        /**
         * The args list is spread as varargs, so each element fills one format placeholder in
         * order.
         */
        override fun resolve(context: Context): String =
            context.getString(resourceId, *args.toTypedArray())
    }
}
