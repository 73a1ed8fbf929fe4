/*
 * Assembles the identity this client reports about itself: a client id, a display name, a platform
 * tag, the app version, and an optional brand and model. getDeviceIdentity calls each resolver
 * once per call. getOrCreateClientId also writes to PreferenceManager, so building an identity can
 * persist a new id as a side effect. Brand and model come from Build fields, which are trimmed,
 * screened and capped in length before use.
 */
package com.torlenor.wardrobe.data.repository.auth

import android.content.Context
import android.os.Build
import android.provider.Settings
import com.torlenor.wardrobe.data.prefs.PreferenceManager
import com.torlenor.wardrobe.utils.AppVersionHelper
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.Locale
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton

/**
 * 设备身份管理器
 * 统一管理客户端身份信息
 */
@Singleton
class DeviceIdentityManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val preferenceManager: PreferenceManager
) {
    companion object {
        private const val PLATFORM_ANDROID = "ANDROID"
        /**
         * These caps are character counts applied by sanitizeDeviceMetadata through take.
         */
        private const val MAX_DEVICE_BRAND_LENGTH = 64
        private const val MAX_DEVICE_MODEL_LENGTH = 128
    }

    /**
     * 设备身份信息
     */
    data class DeviceIdentity(
        val clientId: String,
        val deviceName: String,
        val platform: String,
        val appVersion: String,
        val deviceBrand: String? = null,
        val deviceModel: String? = null
    )

    /**
     * 获取设备身份信息
     */
    fun getDeviceIdentity(): DeviceIdentity {
        return DeviceIdentity(
            clientId = getOrCreateClientId(),
            deviceName = resolveDeviceName(),
            platform = PLATFORM_ANDROID,
            appVersion = resolveAppVersion(),
            deviceBrand = resolveDeviceBrand(),
            deviceModel = resolveDeviceModel()
        )
    }

    /**
     * 获取或创建设备ID
     * 优先使用系统 Android ID，其次使用已存储的设备ID，都没有时生成新的 UUID 并保存
     */
    fun getOrCreateClientId(): String {
        // A missing stored id becomes an empty string, so the comparison below treats "nothing
        // stored" as different from any resolved id.
        val storedClientId = preferenceManager.clientId?.trim().orEmpty()
        // An Android ID that is null or empty after trimming counts as absent, letting the stored
        // id or a new UUID win.
        val systemAndroidId = Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID
        )?.trim().takeUnless { it.isNullOrEmpty() }

        val resolvedClientId = when {
            // 当前版本优先使用 Android ID。
            systemAndroidId != null -> systemAndroidId
            !storedClientId.isNullOrBlank() -> storedClientId
            else -> UUID.randomUUID().toString()
        }

        // The id is written only when it changes. For example, if "abc" is stored and Android ID
        // is "xyz", "xyz" replaces it. A newly generated UUID is also saved, so later calls reuse
        // it while Android ID stays absent.
        if (storedClientId != resolvedClientId) {
            preferenceManager.clientId = resolvedClientId
        }

        return resolvedClientId
    }

    private fun resolveDeviceName(): String {
        val manufacturer = Build.MANUFACTURER?.trim().orEmpty()
        val model = Build.MODEL?.trim().orEmpty()
        val fallbackName = "Android Device"

        // With manufacturer "samsung" and model "SM-G991B" the result is "Samsung SM-G991B". With
        // "Google" and "Google Pixel" the model already carries the brand, so it is used
        // unchanged.
        return when {
            manufacturer.isBlank() && model.isBlank() -> fallbackName
            manufacturer.isBlank() -> model
            model.isBlank() -> formatBrand(manufacturer)
            model.startsWith(manufacturer, ignoreCase = true) -> model
            else -> "${formatBrand(manufacturer)} $model"
        }.ifBlank { fallbackName }
    }

    private fun resolveAppVersion(): String {
        // Everything from the first hyphen on is dropped, so "1.2.3-beta" becomes "1.2.3".
        return AppVersionHelper.getVersionName(context).substringBefore('-').trim()
    }

    private fun resolveDeviceBrand(): String? {
        return sanitizeDeviceMetadata(Build.MANUFACTURER, MAX_DEVICE_BRAND_LENGTH)
    }

    private fun resolveDeviceModel(): String? {
        return sanitizeDeviceMetadata(Build.MODEL, MAX_DEVICE_MODEL_LENGTH)
    }

    /**
     * Returns null for null, blank or "unknown" in any case. Otherwise it returns the trimmed
     * value cut to maxLength characters, which can be empty only when maxLength is 0.
     */
    private fun sanitizeDeviceMetadata(value: String?, maxLength: Int): String? {
        val normalized = value?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        if (normalized.equals("unknown", ignoreCase = true)) {
            return null
        }
        return normalized.take(maxLength).takeIf { it.isNotEmpty() }
    }

    /**
     * The whole value is lowercased and only the first character is titlecased, so "XIAOMI"
     * becomes "Xiaomi".
     */
    private fun formatBrand(value: String): String {
        val normalized = value.lowercase(Locale.ROOT)
        return normalized.replaceFirstChar { char ->
            if (char.isLowerCase()) char.titlecase(Locale.ROOT) else char.toString()
        }
    }
}
