/*
 * Keeps one WebDAVConfig as Gson JSON in a preferences file, together with an integer schema
 * version. The file is encrypted when EncryptedSharedPreferences can be created and plain
 * otherwise. Construction runs a version check. For stored versions below 2, it passes the JSON
 * through normalizeLoadedConfig and then records version 2. Every load goes through the same
 * normalization, which can write the config back, so any method that calls loadConfig can trigger
 * a save.
 */
package com.torlenor.wardrobe.data.webdav

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.torlenor.wardrobe.data.webdav.models.WebDAVConfig
import com.torlenor.wardrobe.utils.Logger
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * WebDAV配置管理器
 * 负责WebDAV配置的安全存储和管理
 */
@Singleton
class WebDAVConfigManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val gson: Gson
) {
    
    companion object {
        private const val TAG = "WebDAVConfigManager"
        private const val PREF_FILE_NAME = "webdav_config_prefs"
        private const val KEY_WEBDAV_CONFIG = "webdav_config"
        private const val KEY_CONFIG_VERSION = "config_version"
        private const val KEY_ALLOW_UNSAFE_CONNECTIONS = "allowUnsafeConnections"
        
        // 配置版本，用于升级兼容性
        private const val CURRENT_CONFIG_VERSION = 2
    }
    
    // 加密的SharedPreferences
    private val prefs: SharedPreferences by lazy {
        try {
            // The master key is created in the Android keystore on the first call and reused after
            // that.
            val masterKey = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)
            
            EncryptedSharedPreferences.create(
                PREF_FILE_NAME,
                masterKey,
                context,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            )
        } catch (e: Exception) {
            Logger.w(TAG, "无法创建加密存储，回退到普通存储", e)
            // 如果无法使用加密存储，回退到普通SharedPreferences
            context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
        }
    }
    
    /**
     * This must stay below the prefs declaration. Delegates and init blocks run in source order,
     * so if it came first it would read a delegate that is still null.
     */
    init {
        // 初始化时检查配置版本
        checkConfigVersion()
    }
    
    /**
     * 保存WebDAV配置
     */
    fun saveConfig(config: WebDAVConfig): Boolean {
        // Every save stamps version 2 along with the JSON in one edit, whatever version was stored
        // before.
        return try {
            val configJson = gson.toJson(config)
            prefs.edit()
                .putString(KEY_WEBDAV_CONFIG, configJson)
                .putInt(KEY_CONFIG_VERSION, CURRENT_CONFIG_VERSION)
                .apply()
            
            // apply() writes in the background, so true only means the edit was queued without an
            // exception.
            true
        } catch (e: Exception) {
            Logger.e(TAG, "保存WebDAV配置失败", e)
            false
        }
    }
    
    
    /**
     * 加载WebDAV配置
     */
    fun loadConfig(): WebDAVConfig? {
        return try {
            val configJson = prefs.getString(KEY_WEBDAV_CONFIG, null)
            if (configJson == null) {
                return null
            }

            // This can persist a rewritten config. A Gson failure is caught below and reported as
            // null, the same as having no config.
            normalizeLoadedConfig(configJson)
        } catch (e: Exception) {
            Logger.e(TAG, "加载WebDAV配置失败", e)
            null
        }
    }
    
    /**
     * 获取当前配置，无配置时返回默认配置
     */
    fun getCurrentConfig(): WebDAVConfig {
        // An unparsable stored config also yields the default, and the default is not saved.
        return loadConfig() ?: WebDAVConfig.createDefault()
    }
    
    /**
     * 检查是否有有效配置
     */
    fun hasValidConfig(): Boolean {
        val config = loadConfig()
        return config != null && config.isConfigComplete() && config.isValid
    }

    /**
     * 更新当前配置的测试结果标记
     *
     * @param success 本次连接测试是否成功
     * @return 是否成功写回持久化存储，无配置时返回false
     */
    fun updateTestResult(success: Boolean): Boolean {
        val config = loadConfig() ?: return false
        return saveConfig(config.updateTestResult(success))
    }
    
    /**
     * 删除WebDAV配置
     */
    fun deleteConfig(): Boolean {
        return try {
            // Removing the version means the next construction reads 0 and reruns migration.
            // Migration finds no JSON and only restores the version.
            prefs.edit()
                .remove(KEY_WEBDAV_CONFIG)
                .remove(KEY_CONFIG_VERSION)
                .apply()
            
            true
        } catch (e: Exception) {
            Logger.e(TAG, "删除WebDAV配置失败", e)
            false
        }
    }
    
    /**
     * 清空所有配置数据
     */
    fun clearAllData(): Boolean {
        return try {
            // This removes every key in the file, including the version, so it has the same
            // rerun-on-next-start effect as deleteConfig.
            prefs.edit().clear().apply()
            
            true
        } catch (e: Exception) {
            Logger.e(TAG, "清空配置数据失败", e)
            false
        }
    }
    
    // === 私有辅助方法 ===
    
    /**
     * 检查配置版本并进行必要的迁移
     */
    private fun checkConfigVersion() {
        // A missing key reads as 0, so a fresh install takes the migration path once.
        val savedVersion = prefs.getInt(KEY_CONFIG_VERSION, 0)
        
        if (savedVersion < CURRENT_CONFIG_VERSION) {
            Logger.i(TAG, "检测到配置版本更新: $savedVersion -> $CURRENT_CONFIG_VERSION")
            migrateConfig(savedVersion, CURRENT_CONFIG_VERSION)
        }
    }
    
    /**
     * 配置迁移处理
     */
    private fun migrateConfig(fromVersion: Int, toVersion: Int) {
        // Any exception skips the version write, so migration is retried on the next construction.
        try {
            // 旧版配置缺少 allowUnsafeConnections 字段，加载时会自动开启兼容模式并回写
            if (fromVersion < 2) {
                val configJson = prefs.getString(KEY_WEBDAV_CONFIG, null)
                if (!configJson.isNullOrBlank()) {
                    // The result is discarded. The call is made only for its write-back when the
                    // allowUnsafeConnections key is absent.
                    normalizeLoadedConfig(configJson)
                }
            }
            
            // 更新版本号
            prefs.edit()
                .putInt(KEY_CONFIG_VERSION, toVersion)
                .apply()
        } catch (e: Exception) {
            Logger.e(TAG, "配置迁移失败", e)
        }
    }

    /**
     * 解析配置JSON；若缺少 allowUnsafeConnections 字段则视为旧版配置，开启兼容模式并保存
     */
    private fun normalizeLoadedConfig(configJson: String): WebDAVConfig {
        // The JSON is parsed separately because the typed object cannot tell a missing field from
        // its default. rawJson is null when the text is not a JSON object.
        val rawJson = runCatching { JsonParser.parseString(configJson).asJsonObject }.getOrNull()
        val config = gson.fromJson(configJson, WebDAVConfig::class.java)
        // Example: {"url":"x"} lacks the key, so it is copied with allowUnsafeConnections = true
        // and saved. JSON that already has the key, true or false, is returned unchanged.
        if (rawJson == null || rawJson.has(KEY_ALLOW_UNSAFE_CONNECTIONS)) {
            return config
        }

        val compatibleConfig = config.copy(allowUnsafeConnections = true)
        Logger.w(TAG, "检测到旧版 WebDAV 配置，已自动开启兼容模式以保持现有连接可用")
        // The rewritten JSON contains the key, so later loads return early above. The save's
        // Boolean result is ignored.
        saveConfig(compatibleConfig)
        return compatibleConfig
    }
    
    /**
     * 导出去除敏感信息后的配置（用于调试）
     */
    fun exportConfigForDebug(): String {
        val config = loadConfig()
        return if (config != null) {
            // The stored config is left unchanged; only the copy is serialized.
            val debugConfig = config.clearSensitiveInfo()
            gson.toJson(debugConfig)
        } else {
            "无配置数据"
        }
    }
}
