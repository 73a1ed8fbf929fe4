package com.torlenor.wardrobe.data.backup.crossplatform

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.torlenor.wardrobe.data.database.WardrobeDatabase
import com.torlenor.wardrobe.data.database.migrations.DatabaseMigrations
import javax.inject.Singleton

/**
 * 安卓端跨端 JSON 导入器
 */
@Singleton
class AndroidCrossPlatformBackupImporter(
    private val context: Context,
    private val wardrobeDatabase: WardrobeDatabase
) {

    private var activeImportDatabase: WardrobeDatabase? = null

    private class ImportAbortException(message: String) : Exception(message)

    companion object {
        private const val BATCH_SIZE = 200
    }

    private fun normalizeSuitableTemperature(
        enabled: Boolean,
        min: Int,
        max: Int
    ): SuitableTemperatureState {
        // When disabled, any stored bounds are dropped and the defaults of 0 and 0 are returned.
        if (!enabled) {
            return SuitableTemperatureState()
        }

        // Swapped bounds are reordered rather than rejected: min 30 and max 10 become min 10 and
        // max 30.
        return SuitableTemperatureState(
            enabled = true,
            min = min.coerceAtMost(max),
            max = max.coerceAtLeast(min)
        )
    }

    /**
     * Chunks inserts so that no single call gets too large: 450 items become batches of 200, 200
     * and 50.
     */
    private suspend fun <T> insertBatch(
        items: List<T>,
        insertAction: suspend (List<T>) -> Unit
    ) {
        // An empty list never calls insertAction.
        if (items.isEmpty()) return
        items.chunked(BATCH_SIZE).forEach { batch ->
            insertAction(batch)
        }
    }

    /**
     * 导入结果
     */
    data class ImportResult(
        val isSuccess: Boolean,
        val errorMessage: String? = null,
        val importedTables: Map<String, Int> = emptyMap(),
        val failedTables: List<String> = emptyList()
    ) {
        fun getReport(): String {
            val sb = StringBuilder()
            sb.appendLine("=== 跨端 JSON 导入结果 ===")
            sb.appendLine("状态: ${if (isSuccess) "✅ 成功" else "❌ 失败"}")
            if (errorMessage != null) {
                sb.appendLine("错误: $errorMessage")
            }
            if (importedTables.isNotEmpty()) {
                sb.appendLine("成功导入的表:")
                importedTables.forEach { (table, count) ->
                    sb.appendLine("  - $table: $count 条记录")
                }
            }
            if (failedTables.isNotEmpty()) {
                sb.appendLine("失败的表: ${failedTables.joinToString(", ")}")
            }
            return sb.toString()
        }
    }

    private data class SuitableTemperatureState(
        val enabled: Boolean = false,
        val min: Int = 0,
        val max: Int = 0
    )

    /**
     * 导入进度监听器
     */
    interface ImportProgressListener {
        /**
         * 开始导入某个表
         * @param table 表类型
         * @param currentIndex 当前表索引
         * @param totalTables 总表数
         */
        fun onTableImportStart(table: CrossPlatformBackupTable, currentIndex: Int, totalTables: Int)
        
        /**
         * 某个表导入完成
         * @param table 表类型
         * @param recordCount 导入的记录数
         */
        fun onTableImportComplete(table: CrossPlatformBackupTable, recordCount: Int)
        
        /**
         * 某个表导入失败
         * @param table 表类型
         * @param error 错误信息
         */
        fun onTableImportFailed(table: CrossPlatformBackupTable, error: String)
        
        /**
         * 总体进度更新
         * @param progress 总体进度
         */
        fun onOverallProgress(progress: Float)
    }

    /**
     * Reads go to the transient import database while one is set, and fall back to the injected
     * database otherwise, so helpers need not know which one is active.
     */
    internal fun database(): WardrobeDatabase = activeImportDatabase ?: wardrobeDatabase

    /**
     * The transient database uses the same migrations as the main one, so its schema matches
     * whatever version the code expects. TRUNCATE journaling keeps it to a single file instead of
     * WAL side files.
     */
    internal fun createTransientImportDatabase(): WardrobeDatabase {
        val appContext = context.applicationContext
        return Room.databaseBuilder(
            appContext,
            WardrobeDatabase::class.java,
            "wardrobe_.db"
        ).setJournalMode(RoomDatabase.JournalMode.TRUNCATE)
            .addMigrations(*DatabaseMigrations.getAllMigrations())
            .build()
    }

    private fun JsonObject.stringValue(key: String): String? {
        // JSON null and an absent key both give null. A nested object or array is not a primitive,
        // so asString throws for it.
        return this[key]?.takeUnless { it.isJsonNull }?.asString
    }

    /**
     * Keys are tried in order and the first non-null value wins, so put the preferred key first.
     */
    private fun JsonObject.stringValueAny(vararg keys: String): String? {
        for (key in keys) {
            val value = stringValue(key)
            if (value != null) return value
        }
        return null
    }

    private fun JsonObject.longValue(key: String, defaultValue: Long = 0L): Long {
        return this[key]?.takeUnless { it.isJsonNull }?.let {
            // A value that does not parse gives the default instead of an exception.
            runCatching { it.asLong }.getOrDefault(defaultValue)
        } ?: defaultValue
    }

    private fun JsonObject.longValueAny(vararg keys: String): Long {
        for (key in keys) {
            // Null or unparsable values are skipped and the next key is tried. If none works, the
            // result is 0.
            val raw = this[key]?.takeUnless { it.isJsonNull } ?: continue
            val value = runCatching { raw.asLong }.getOrNull()
            if (value != null) return value
        }
        return 0L
    }

    /**
     * A null or unknown name maps to 0, the same index as the first entry.
     */
    private fun legacyBuiltinBrandIndex(name: String?): Long {
        return when (name) {
            "李宁" -> 0L
            "耐克" -> 1L
            "阿迪达斯" -> 2L
            "优衣库" -> 3L
            "斐乐" -> 4L
            else -> 0L
        }
    }

    private fun JsonObject.intValue(key: String, defaultValue: Int = 0): Int {
        return this[key]?.takeUnless { it.isJsonNull }?.let {
            runCatching { it.asInt }.getOrDefault(defaultValue)
        } ?: defaultValue
    }

    private fun JsonObject.doubleValue(key: String, defaultValue: Double = 0.0): Double {
        return this[key]?.takeUnless { it.isJsonNull }?.let {
            runCatching { it.asDouble }.getOrDefault(defaultValue)
        } ?: defaultValue
    }

    private fun JsonObject.booleanValue(key: String, defaultValue: Boolean = false): Boolean {
        // Accepts booleans, numbers and common strings, since producers may encode flags
        // differently.
        return this[key]?.takeUnless { it.isJsonNull }?.asBooleanCompat(defaultValue) ?: defaultValue
    }

    private fun JsonElement.asBooleanCompat(defaultValue: Boolean): Boolean {
        return runCatching {
            when {
                isJsonPrimitive && asJsonPrimitive.isBoolean -> asBoolean
                // Numbers are truncated to Int first, so 2 gives true and 0.5 gives false.
                isJsonPrimitive && asJsonPrimitive.isNumber -> asInt != 0
                isJsonPrimitive && asJsonPrimitive.isString -> {
                    // String matching ignores case and surrounding spaces. Any other string gives
                    // defaultValue.
                    when (asString.trim().lowercase()) {
                        "1", "true", "yes" -> true
                        "0", "false", "no" -> false
                        else -> defaultValue
                    }
                }

                else -> defaultValue
            }
        }.getOrDefault(defaultValue)
    }

    private fun JsonElement.asJsonObjectOrNull(): JsonObject? = if (isJsonObject) asJsonObject else null

}
