/*
 * Opens the app's database file read-only and checks seven tables against hard-coded expectations:
 * that the table exists, that listed columns exist with the exact declared type, that some columns
 * are NOT NULL, and that named indexes exist. Findings go into a ValidationResult as errors
 * (missing table or column, forbidden column), warnings (type, nullability, index) and per-table
 * info lines. getDatabaseStats separately records row counts for a fixed table list and the main
 * file's size. Each public method opens and closes its own connection through use, so neither
 * relies on the other or on a connection held elsewhere.
 */
package com.torlenor.wardrobe.utils

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * 数据库Schema验证器
 * 
 * 功能：
 * 1. 验证表结构是否正确
 * 2. 验证字段类型和约束
 * 3. 验证索引是否存在
 * 4. 提供数据库统计信息
 */
@Singleton
class DatabaseSchemaValidator @Inject constructor(
    @ApplicationContext private val context: Context
) {
    
    companion object {
        private const val TAG = "DBSchemaValidator"
        /**
         * Same literal as the target name in DatabaseMigrationHelper; a file still under the old
         * name is reported here as missing.
         */
        private const val DB_NAME = "wardrobe_.db"
    }
    
    /**
     * 验证数据库Schema
     */
    fun validateDatabaseSchema(): ValidationResult {
        // Accumulates messages and is returned in every case, including after an exception.
        val result = ValidationResult()
        
        try {
            val dbPath = context.getDatabasePath(DB_NAME)
            // Checked first so a missing file gives one clear error instead of an open failure.
            if (!dbPath.exists()) {
                result.addError("数据库文件不存在")
                return result
            }
            
            // OPEN_READONLY keeps validation from changing the file; use closes the connection
            // even when a query throws, and messages added before the throw are kept.
            SQLiteDatabase.openDatabase(dbPath.absolutePath, null, SQLiteDatabase.OPEN_READONLY).use { db ->
                // 验证所有表结构
                validateSubClassTable(db, result)
                // Table checks are independent; their order only sets the order of messages.
                validateClassTable(db, result)
                validateTagTable(db, result)
                validateItemTable(db, result)
                validateLocationTable(db, result)
                validateBrandTable(db, result)
                validateWardrobeTable(db, result)
            }
            
        } catch (e: Exception) {
            result.addError("验证过程异常: ${e.message}")
            Logger.e(TAG, "数据库架构验证失败", e)
        }
        
        return result
    }
    
    /**
     * 验证SubClass表
     */
    private fun validateSubClassTable(db: SQLiteDatabase, result: ValidationResult) {
        val tableName = "DB_SubClass"
        
        // A missing table gives one error and skips its column, constraint and index checks.
        if (!tableExists(db, tableName)) {
            result.addError("表 $tableName 不存在")
            return
        }
        
        // 验证必要字段
        val requiredFields = mapOf(
            "ID" to "INTEGER",
            "userID" to "INTEGER", 
            "createDate" to "INTEGER",
            "name" to "TEXT",
            "wardrobeID" to "INTEGER",
            "classID" to "INTEGER",
            "idx" to "INTEGER"
        )
        
        validateTableFields(db, tableName, requiredFields, result)
        
        // 验证NOT NULL约束
        val notNullFields = setOf("ID", "userID", "createDate", "wardrobeID", "classID", "idx")
        // Names in this set that are absent from the table produce no warning here; their absence
        // is reported by validateTableFields.
        validateFieldConstraints(db, tableName, notNullFields, result)
        
        // 验证索引
        validateTableIndex(db, tableName, "index_DB_SubClass_name_classID_wardrobeID", result)
        
        // Added even when errors or warnings were recorded for this table.
        result.addInfo("DB_SubClass 表验证完成")
    }
    
    /**
     * 验证Class表
     */
    private fun validateClassTable(db: SQLiteDatabase, result: ValidationResult) {
        val tableName = "DB_Class"
        
        if (!tableExists(db, tableName)) {
            result.addError("表 $tableName 不存在")
            return
        }
        
        val requiredFields = mapOf(
            "ID" to "INTEGER",
            "userID" to "INTEGER",
            "createDate" to "INTEGER", 
            "name" to "TEXT",
            "wardrobeID" to "INTEGER",
            "idx" to "INTEGER"
        )
        
        validateTableFields(db, tableName, requiredFields, result)
        result.addInfo("DB_Class 表验证完成")
    }
    
    /**
     * 验证Tag表
     */
    private fun validateTagTable(db: SQLiteDatabase, result: ValidationResult) {
        val tableName = "DB_Tag"
        
        if (!tableExists(db, tableName)) {
            result.addError("表 $tableName 不存在")
            return
        }
        
        val requiredFields = mapOf(
            "ID" to "INTEGER",
            "userID" to "INTEGER",
            "createDate" to "INTEGER",
            "name" to "TEXT", 
            "wardrobeID" to "INTEGER",
            "typeID" to "INTEGER",
            "type" to "INTEGER",
            "idx" to "INTEGER"
        )
        
        validateTableFields(db, tableName, requiredFields, result)
        result.addInfo("DB_Tag 表验证完成")
    }
    
    /**
     * 验证Item表
     */
    private fun validateItemTable(db: SQLiteDatabase, result: ValidationResult) {
        val tableName = "DB_Item"
        
        if (!tableExists(db, tableName)) {
            result.addError("表 $tableName 不存在")
            return
        }
        
        val requiredFields = mapOf(
            "ID" to "INTEGER",
            "userID" to "INTEGER",
            "createDate" to "INTEGER",
            "name" to "TEXT",
            "wardrobeID" to "INTEGER"
        )
        
        // Only five columns are checked here, with no NOT NULL or index checks.
        validateTableFields(db, tableName, requiredFields, result)
        result.addInfo("DB_Item 表验证完成")
    }
    
    /**
     * 验证Location表
     */
    private fun validateLocationTable(db: SQLiteDatabase, result: ValidationResult) {
        val tableName = "DB_Location"
        
        if (!tableExists(db, tableName)) {
            result.addError("表 $tableName 不存在")
            return
        }
        
        val requiredFields = mapOf(
            "ID" to "INTEGER",
            "userID" to "INTEGER",
            "createDate" to "INTEGER",
            "name" to "TEXT",
            "wardrobeID" to "INTEGER",
            "parentID" to "INTEGER",
            "idx" to "INTEGER"
        )
        
        validateTableFields(db, tableName, requiredFields, result)
        
        val notNullFields = setOf("ID", "userID", "createDate", "wardrobeID", "parentID", "idx")
        validateFieldConstraints(db, tableName, notNullFields, result)
        
        // 验证Location的索引
        validateTableIndex(db, tableName, "index_DB_Location_wardrobeID_parentID_idx", result)
        // Each index is looked up separately, so either one can draw its own warning.
        validateTableIndex(db, tableName, "index_DB_Location_wardrobeID_parentID_name", result)
        
        result.addInfo("DB_Location 表验证完成")
    }
    
    /**
     * 验证Brand表
     */
    private fun validateBrandTable(db: SQLiteDatabase, result: ValidationResult) {
        val tableName = "DB_Brand"
        
        if (!tableExists(db, tableName)) {
            result.addError("表 $tableName 不存在")
            return
        }
        
        val requiredFields = mapOf(
            "ID" to "INTEGER",
            "userID" to "INTEGER",
            "createDate" to "INTEGER",
            "name" to "TEXT",
            "wardrobeID" to "INTEGER",
            "pinyin" to "TEXT",
            "idx" to "INTEGER"
        )
        
        validateTableFields(db, tableName, requiredFields, result)
        result.addInfo("DB_Brand 表验证完成")
    }
    
    /**
     * 验证Wardrobe表
     */
    private fun validateWardrobeTable(db: SQLiteDatabase, result: ValidationResult) {
        val tableName = "DB_Wardrobe"
        
        if (!tableExists(db, tableName)) {
            result.addError("表 $tableName 不存在")
            return
        }
        
        val requiredFields = mapOf(
            "ID" to "INTEGER",
            "userID" to "INTEGER",
            "createDate" to "INTEGER",
            "name" to "TEXT",
            "idx" to "INTEGER"
        )
        
        validateTableFields(db, tableName, requiredFields, result)
        
        // 重要：确保Wardrobe表没有wardrobeID字段（因为它继承BaseModel）
        db.rawQuery("PRAGMA table_info($tableName)", null).use { cursor ->
            while (cursor.moveToNext()) {
                val fieldName = cursor.getString(cursor.getColumnIndexOrThrow("name"))
                if (fieldName == "wardrobeID") {
                    result.addError("表 $tableName 不应该有 wardrobeID 字段（它继承BaseModel）")
                }
            }
        }
        
        result.addInfo("DB_Wardrobe 表验证完成")
    }
    
    /**
     * 验证表字段
     */
    private fun validateTableFields(
        db: SQLiteDatabase, 
        tableName: String, 
        requiredFields: Map<String, String>, 
        result: ValidationResult
    ) {
        // Column name → declared type as written in the schema, e.g. "INTEGER" or "TEXT".
        val actualFields = mutableMapOf<String, String>()
        
        db.rawQuery("PRAGMA table_info($tableName)", null).use { cursor ->
            while (cursor.moveToNext()) {
                val name = cursor.getString(cursor.getColumnIndexOrThrow("name"))
                val type = cursor.getString(cursor.getColumnIndexOrThrow("type"))
                actualFields[name] = type
            }
        }
        
        // 验证必要字段是否存在
        for ((field, expectedType) in requiredFields) {
            val actualType = actualFields[field]
            // Comparison is exact and case-sensitive: a column declared "INT" against expected
            // "INTEGER" gives a type-mismatch warning, while a missing column is an error.
            when {
                actualType == null -> {
                    result.addError("表 $tableName 缺少字段 $field")
                }
                actualType != expectedType -> {
                    result.addWarning("表 $tableName 字段 $field 类型不匹配: 期望$expectedType, 实际$actualType")
                }
            }
        }
    }
    
    /**
     * 验证字段约束
     */
    private fun validateFieldConstraints(
        db: SQLiteDatabase,
        tableName: String,
        notNullFields: Set<String>,
        result: ValidationResult
    ) {
        db.rawQuery("PRAGMA table_info($tableName)", null).use { cursor ->
            while (cursor.moveToNext()) {
                val name = cursor.getString(cursor.getColumnIndexOrThrow("name"))
                // table_info reports notnull as 1 only for an explicit NOT NULL; a column declared
                // just INTEGER PRIMARY KEY reports 0, so ID would draw a warning unless declared
                // NOT NULL too.
                val notNull = cursor.getInt(cursor.getColumnIndexOrThrow("notnull")) == 1
                
                if (name in notNullFields && !notNull) {
                    result.addWarning("表 $tableName 字段 $name 应该是NOT NULL")
                }
            }
        }
    }
    
    /**
     * 验证表索引
     */
    private fun validateTableIndex(
        db: SQLiteDatabase,
        tableName: String,
        expectedIndexName: String,
        result: ValidationResult
    ) {
        // Matches on both table and index name, so a same-named index on another table does not
        // count; only presence is checked, not the indexed columns.
        db.rawQuery(
            "SELECT name FROM sqlite_master WHERE type='index' AND tbl_name=? AND name=?",
            arrayOf(tableName, expectedIndexName)
        ).use { cursor ->
            if (!cursor.moveToFirst()) {
                result.addWarning("表 $tableName 缺少索引 $expectedIndexName")
            }
        }
    }
    
    /**
     * 检查表是否存在
     */
    private fun tableExists(db: SQLiteDatabase, tableName: String): Boolean {
        // Name comparison against sqlite_master is exact, so a table stored with different letter
        // case counts as absent.
        return db.rawQuery(
            "SELECT name FROM sqlite_master WHERE type='table' AND name=?",
            arrayOf(tableName)
        ).use { cursor ->
            cursor.count > 0
        }
    }
    
    /**
     * 获取数据库统计信息
     */
    fun getDatabaseStats(): DatabaseStats {
        // Returned unchanged when the file is missing.
        val stats = DatabaseStats()
        
        try {
            val dbPath = context.getDatabasePath(DB_NAME)
            if (!dbPath.exists()) {
                return stats
            }
            
            SQLiteDatabase.openDatabase(dbPath.absolutePath, null, SQLiteDatabase.OPEN_READONLY).use { db ->
                // 统计每个表的记录数 - 硬编码表名列表
                val tableNames = listOf(
                    "DB_Item", "DB_Class", "DB_SubClass", "DB_Tag", "DB_TagType",
                    "DB_Location", "DB_Brand", "DB_Color", "DB_WearLog", "DB_MatchItem",
                    "DB_Occassion", "DB_Weather", "DB_MatchRule", "DB_Currency", 
                    "DB_BodyData", "DB_Wardrobe"
                )
                
                // Absent tables are skipped, so their names are missing from tableCounts instead
                // of mapped to 0.
                for (tableName in tableNames) {
                    if (tableExists(db, tableName)) {
                        // The interpolated name comes only from the fixed list above.
                        db.rawQuery("SELECT COUNT(*) FROM $tableName", null).use { cursor ->
                            if (cursor.moveToFirst()) {
                                // COUNT(*) always returns one row, so moveToFirst succeeds
                                // whenever the query runs.
                                stats.tableCounts[tableName] = cursor.getInt(0)
                            }
                        }
                    }
                }
                
                // 数据库文件大小
                stats.databaseSize = dbPath.length()
            }
            
        } catch (e: Exception) {
            // Counts gathered before the exception stay in the returned stats.
            Logger.e(TAG, "获取数据库统计信息失败", e)
        }
        
        return stats
    }
}
