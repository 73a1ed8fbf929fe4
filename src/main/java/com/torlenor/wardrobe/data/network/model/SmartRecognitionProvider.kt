/*
 * Lists the selectable recognition backends, each holding its stored preference key, API
 * identifier, log label, display-name string resource, endpoint and model name. fromPreference
 * maps a saved setting back to one of them.
 */
package com.torlenor.wardrobe.data.network.model

import androidx.annotation.StringRes
import com.torlenor.wardrobe.R
import java.util.Locale

enum class SmartRecognitionProvider(
    val preferenceValue: String,
    val apiProvider: String,
    val logName: String,
    @param:StringRes val displayNameRes: Int,
    val url: String,
    val model: String
) {
    DeepSeek(
        preferenceValue = "deepseek",
        apiProvider = "deepseek",
        logName = "DeepSeek",
        displayNameRes = R.string.review_provider_deepseek,
        url = "https://api.deepseek.com/chat/completions",
        model = "deepseek-v4-flash"
    ),
    Bailian(
        preferenceValue = "bailian",
        apiProvider = "aliyun_bailian",
        logName = "Alibaba Cloud Bailian",
        displayNameRes = R.string.review_provider_bailian,
        url = "https://dashscope.aliyuncs.com/compatible-mode/v1/chat/completions",
        model = "qwen-plus"
    );

    companion object {
        /**
         * Null, blank or unrecognized input falls back to DeepSeek, so the lookup always returns a
         * provider.
         */
        fun fromPreference(value: String?): SmartRecognitionProvider {
            // Trimming and lowercasing with Locale.ROOT lets " Bailian " match as "bailian".
            return when (value?.trim()?.lowercase(Locale.ROOT)) {
                // Either Bailian's preference key or its API identifier "aliyun_bailian" selects
                // Bailian.
                Bailian.preferenceValue, Bailian.apiProvider -> Bailian
                else -> DeepSeek
            }
        }
    }
}
