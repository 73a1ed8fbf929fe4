/*
 * Renames the app's SQLite database file from the old name to the new one inside the directory
 * returned by getDatabasePath, and moves its "-wal" and "-shm" companion files along with it.
 * migrateToNewDatabaseName renames only when the old main file exists and the new one does not;
 * needsMigration tests that same condition without touching any file. cleanupOldDatabaseFiles
 * deletes old files only while a new main file also exists. If anything creates the new file
 * before migration runs, the old file is left in place and migration reports success.
 */
package com.torlenor.wardrobe.utils

import android.content.Context
import java.io.File

/**
 * 数据库文件名迁移工具类
 * 从 wardrobe.db 迁移到 wardrobe_.db
 */
object DatabaseMigrationHelper {
    
    /**
     * Tag passed to every Logger call in this object.
     */
    private const val TAG = "DatabaseMigration"
    private const val OLD_DATABASE_NAME = "wardrobe.db"
    private const val NEW_DATABASE_NAME = "wardrobe_.db"
    
    /**
     * 检查并执行数据库文件从旧名称到新名称的迁移
     * 
     * @param context Android上下文
     * @return 迁移成功或无需迁移时返回 true，迁移失败时返回 false
     */
    fun migrateToNewDatabaseName(context: Context): Boolean {
        // Any exception from path lookup or renaming ends up as false; the inner return statements
        // leave the function directly.
        return try {
            val dbPath = context.getDatabasePath(OLD_DATABASE_NAME)
            val newDbPath = context.getDatabasePath(NEW_DATABASE_NAME)
            
            // Old present and new absent → rename; old absent → true, no work; both present → true
            // with nothing changed, so the old file is left for cleanupOldDatabaseFiles.
            if (dbPath.exists() && !newDbPath.exists()) {
                Logger.i(TAG, "开始数据库文件迁移: $OLD_DATABASE_NAME -> $NEW_DATABASE_NAME")
                
                // 1. 确保目标目录存在
                val targetDir = newDbPath.parentFile
                // The mkdirs result is ignored; if the directory still cannot be made, renameTo
                // below fails and the false branch reports it.
                targetDir?.mkdirs()
                
                // 2. 重命名数据库文件
                val renameSuccess = dbPath.renameTo(newDbPath)
                
                // renameTo signals most failures by returning false, not by throwing, so this is
                // the usual failure path; companions are moved only after the main file succeeds.
                if (renameSuccess) {
                    Logger.i(TAG, "数据库文件迁移成功")
                    
                    // 3. 迁移相关文件 (WAL, SHM等)
                    migrateAssociatedFiles(context, OLD_DATABASE_NAME, NEW_DATABASE_NAME)
                    
                    // True even if companion renames fail, because migrateAssociatedFiles catches
                    // and only logs its errors.
                    return true
                } else {
                    Logger.e(TAG, "数据库文件迁移失败")
                    return false
                }
            } else {
                return true
            }
            
        } catch (e: Exception) {
            Logger.e(TAG, "数据库迁移过程中发生异常", e)
            return false
        }
    }
    
    /**
     * 迁移关联文件 (WAL、SHM文件等)
     */
    private fun migrateAssociatedFiles(context: Context, oldDbName: String, newDbName: String) {
        // Each companion is renamed only if it exists; renameTo results are ignored, so a
        // companion left behind still yields success.
        try {
            // WAL文件迁移
            val oldWal = File(context.getDatabasePath("$oldDbName-wal").absolutePath)
            val newWal = File(context.getDatabasePath("$newDbName-wal").absolutePath)
            
            if (oldWal.exists()) {
                oldWal.renameTo(newWal)
            }
            
            // SHM文件迁移
            val oldShm = File(context.getDatabasePath("$oldDbName-shm").absolutePath)
            val newShm = File(context.getDatabasePath("$newDbName-shm").absolutePath)
            
            if (oldShm.exists()) {
                oldShm.renameTo(newShm)
            }
            
        } catch (e: Exception) {
            Logger.w(TAG, "迁移相关文件时发生异常", e)
            // 不影响主要迁移流程
        }
    }
    
    /**
     * 检查是否需要数据库迁移
     * 
     * @param context Android上下文
     * @return 是否需要迁移
     */
    fun needsMigration(context: Context): Boolean {
        // Same test as in migrateToNewDatabaseName, so true exactly when that call would attempt a
        // rename.
        val oldDbPath = context.getDatabasePath(OLD_DATABASE_NAME)
        val newDbPath = context.getDatabasePath(NEW_DATABASE_NAME)
        
        return oldDbPath.exists() && !newDbPath.exists()
    }
    
    /**
     * 清理旧数据库文件
     * 
     * @param context Android上下文
     * @return 旧主数据库文件是否清理成功
     */
    fun cleanupOldDatabaseFiles(context: Context): Boolean {
        return try {
            val oldDbPath = context.getDatabasePath(OLD_DATABASE_NAME)
            val newDbPath = context.getDatabasePath(NEW_DATABASE_NAME)
            
            // 只有在新数据库存在时才删除旧文件
            if (oldDbPath.exists() && newDbPath.exists()) {
                Logger.i(TAG, "清理旧数据库文件")
                
                var success = true
                
                // 删除主数据库文件
                if (oldDbPath.exists() && !oldDbPath.delete()) {
                    Logger.w(TAG, "删除旧数据库文件失败")
                    success = false
                }
                
                // 删除相关文件（失败只记录日志，不影响返回值）
                val associatedFiles = listOf("$OLD_DATABASE_NAME-wal", "$OLD_DATABASE_NAME-shm")
                // Companion deletion failures are only logged; the result reflects the main file
                // alone.
                associatedFiles.forEach { fileName ->
                    val file = context.getDatabasePath(fileName)
                    if (file.exists() && !file.delete()) {
                        Logger.w(TAG, "删除文件失败: $fileName")
                    }
                }
                
                success
            } else {
                true // 无需清理
            }
        } catch (e: Exception) {
            Logger.e(TAG, "清理旧文件时发生异常", e)
            false
        }
    }
}
