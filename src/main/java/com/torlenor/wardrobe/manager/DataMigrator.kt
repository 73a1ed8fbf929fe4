/*
 * Runs one-time data migrations and records progress in a private SharedPreferences file.
 * performMigrations reads the stored version and returns early when it is already at or above the
 * current one. Otherwise it runs the brand pinyin step (only from version 0) and the body data
 * step, then stores the current version. Each step also keeps its own boolean flag, so a step that
 * already ran is skipped even if only the version entry was removed. The status and reset helpers
 * read and clear the same file.
 */
package com.torlenor.wardrobe.manager

import android.content.Context
import android.content.SharedPreferences
import com.torlenor.wardrobe.data.repository.BodyDataRepository
import com.torlenor.wardrobe.data.repository.BrandRepository
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.utils.Logger
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * 数据迁移管理器
 */
@Singleton
class DataMigrator @Inject constructor(
    @ApplicationContext private val context: Context,
    private val brandRepository: BrandRepository,
    private val bodyDataRepository: BodyDataRepository
) {

    companion object {
        private const val PREFS_NAME = "data_migration_prefs"
        private const val KEY_BRAND_PINYIN_MIGRATED = "brand_pinyin_migrated"
        private const val KEY_BODY_DATA_TYPE_MIGRATED = "body_data_type_migrated"
        private const val KEY_LAST_MIGRATION_VERSION = "last_migration_version"

        // 当前数据迁移版本
        private const val CURRENT_MIGRATION_VERSION = 3
    }

    /**
     * Opened lazily, so the file is first read on use rather than at injection time.
     */
    private val prefs: SharedPreferences by lazy {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    /**
     * 执行数据迁移
     */
    suspend fun performMigrations(): DataResult<Unit> {
        return try {
            val lastVersion = prefs.getInt(KEY_LAST_MIGRATION_VERSION, 0)

            // Example: stored 3 returns here; stored 0 runs both steps and then writes 3; stored 2
            // skips the brand step but still checks the body data flag before writing 3.
            if (lastVersion >= CURRENT_MIGRATION_VERSION) {
                return DataResult.Success(Unit)
            }

            // 执行品牌拼音迁移
            if (lastVersion < 1) {
                // An exception thrown here skips the later step and the version write, so the next
                // call tries again.
                migrateBrandPinyin()
            }

            // 执行BodyData type字段迁移
            migrateBodyDataType()

            // 更新迁移版本
            prefs.edit().putInt(KEY_LAST_MIGRATION_VERSION, CURRENT_MIGRATION_VERSION).apply()

            DataResult.Success(Unit)
        } catch (e: Exception) {
            Logger.e("DataMigrator", "数据迁移失败", e)
            // Any failure is returned as a value rather than thrown, and the stored version stays
            // unchanged.
            DataResult.Error(e)
        }
    }

    /**
     * 迁移品牌拼音字段
     */
    private suspend fun migrateBrandPinyin() {
        if (prefs.getBoolean(KEY_BRAND_PINYIN_MIGRATED, false)) {
            return
        }

        when (val result = brandRepository.updateExistingBrandsPinyin()) {
            is DataResult.Success -> {
                prefs.edit().putBoolean(KEY_BRAND_PINYIN_MIGRATED, true).apply()
            }
            is DataResult.Error -> {
                Logger.e("DataMigrator", "品牌拼音迁移失败", result.exception)
                throw result.exception
            }
            else -> {
                // Any other result only logs. The flag stays unset, but no exception escapes, so
                // performMigrations still records the current version.
                Logger.w("DataMigrator", "品牌拼音迁移状态未知")
            }
        }
    }

    /**
     * 迁移BodyData type字段
     * 这里只标记迁移完成
     */
    private suspend fun migrateBodyDataType() {
        if (prefs.getBoolean(KEY_BODY_DATA_TYPE_MIGRATED, false)) {
            return
        }

        // The step only sets its flag; the catch rethrows so that performMigrations reports the
        // failure.
        try {
            // 这里只需要标记迁移成功
            prefs.edit().putBoolean(KEY_BODY_DATA_TYPE_MIGRATED, true).apply()

        } catch (e: Exception) {
            Logger.e("DataMigrator", "BodyData类型迁移失败", e)
            throw e
        }
    }

    /**
     * 重置迁移状态
     */
    fun resetMigrationState(migrationKey: String? = null) {
        if (migrationKey != null) {
            // Removes one entry by its raw key; with null the whole file is cleared, which makes
            // needsMigration true and both flags read false.
            prefs.edit().remove(migrationKey).apply()
        } else {
            prefs.edit().clear().apply()
        }
    }

    /**
     * 获取迁移状态
     */
    fun getMigrationStatus(): Map<String, Any> {
        // Missing entries read as false or 0, the same as on a fresh install.
        return mapOf(
            "brandPinyinMigrated" to prefs.getBoolean(KEY_BRAND_PINYIN_MIGRATED, false),
            "bodyDataTypeMigrated" to prefs.getBoolean(KEY_BODY_DATA_TYPE_MIGRATED, false),
            "lastMigrationVersion" to prefs.getInt(KEY_LAST_MIGRATION_VERSION, 0),
            "currentMigrationVersion" to CURRENT_MIGRATION_VERSION
        )
    }

    /**
     * 检查是否需要迁移
     */
    fun needsMigration(): Boolean {
        val lastVersion = prefs.getInt(KEY_LAST_MIGRATION_VERSION, 0)
        return lastVersion < CURRENT_MIGRATION_VERSION
    }
}
