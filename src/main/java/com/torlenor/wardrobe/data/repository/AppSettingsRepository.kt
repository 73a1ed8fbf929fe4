/*
 * Keeps app-level settings, one string value per key, through the DAO; each call yields a
 * DataResult via safeCall.
 */
package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.data.dao.AppSettingsDao
import com.torlenor.wardrobe.data.model.AppSettingsModel
import javax.inject.Inject
import javax.inject.Singleton

/**
 * 应用设置仓库
 *
 * 提供应用级键值设置的获取与更新功能。
 */
@Singleton
class AppSettingsRepository @Inject constructor(private val appSettingsDao: AppSettingsDao) : BaseRepository<AppSettingsModel, AppSettingsDao>(appSettingsDao) {
    suspend fun getByKey(key: String): DataResult<AppSettingsModel?> = safeCall { appSettingsDao.getByKey(key) }
    suspend fun setValue(key: String, value: String): DataResult<Unit> = safeCall {
        // Update a copy of the found row so its other fields stay; otherwise insert a new row.
        val existing = appSettingsDao.getByKey(key)
        if (existing != null) appSettingsDao.update(existing.copy(value = value))
        else appSettingsDao.insert(AppSettingsModel(key = key, value = value))
        Unit
    }
    /**
     * Holds null when no row exists for the key.
     */
    suspend fun getValue(key: String): DataResult<String?> = safeCall { appSettingsDao.getByKey(key)?.value }
}
