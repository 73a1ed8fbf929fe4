/*
 * Upgrades the wardrobe SQLite database through Room Migration objects, each moving one schema
 * version to the next, plus IOS_TO_ANDROID_MIGRATION, which goes from version 1 straight to 28 by
 * rebuilding DB_Item and then calling the helpers the stepwise migrations use. Most steps either
 * rebuild a table (create a copy, copy rows with COALESCE defaults, drop the old table, rename the
 * copy) or add a column only when columnExists or tableExists shows it is missing. Migrations
 * reuse one another: MIGRATION_25_26 reruns MIGRATION_24_25, and the 1→28 path ends with
 * MIGRATION_25_26. No state persists between calls; every helper works only on the database handle
 * passed in.
 */
package com.torlenor.wardrobe.data.database.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import com.torlenor.wardrobe.utils.Logger
import com.torlenor.wardrobe.utils.SizeDetailDefinitionSource
import com.torlenor.wardrobe.utils.SizeDetailSeedData
import com.torlenor.wardrobe.utils.SizeDetailsUtils
import java.util.Locale
import org.json.JSONArray

/**
 * 数据库迁移类
 * 处理数据库版本升级时的数据迁移
 */
object DatabaseMigrations {

    /**
     * 从版本2迁移到版本3
     * 
     * 主要修复：
     * 1. 修复DB_BodyData表的type字段类型：String -> Int
     */
    val MIGRATION_2_3 = object : Migration(2, 3) {
        // Rebuilds DB_BodyData so that type is stored as INTEGER. Rows keep their original IDs, so
        // references by ID stay valid. Each COALESCE fallback for createDate is the current epoch
        // in seconds, computed once when the SQL string is built, so every row with a NULL
        // createDate gets the same value.
        override fun migrate(database: SupportSQLiteDatabase) {
            try {
                // ========== 修复DB_BodyData表 ==========
                // 1. 创建新表（type字段改为INTEGER）
                database.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS DB_BodyData_new (
                        ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        userID INTEGER NOT NULL,
                        createDate INTEGER NOT NULL,
                        name TEXT,
                        wardrobeID INTEGER NOT NULL,
                        value TEXT,
                        idx INTEGER NOT NULL,
                        type INTEGER NOT NULL
                    )
                """.trimIndent()
                )

                // 2. 如果旧表存在，迁移数据
                val cursor = database.query("SELECT name FROM sqlite_master WHERE type='table' AND name='DB_BodyData'")
                // The sqlite_master lookup returns one row when the table exists and none
                // otherwise, so the row count alone answers whether the old table is present.
                val oldTableExists = cursor.count > 0
                cursor.close()

                // When the old table is missing, nothing is copied and the empty new table is
                // renamed into place. Step 4 therefore runs on both branches, and the migration
                // still leaves a DB_BodyData table behind.
                if (oldTableExists) {
                    // 迁移数据：将String类型的type转换为Int
                    // 如果旧数据中有字段为NULL，使用默认值替换
                    database.execSQL(
                        """
                        INSERT INTO DB_BodyData_new (ID, userID, createDate, name, wardrobeID, value, idx, type)
                        SELECT 
                            ID, 
                            COALESCE(userID, 0) as userID,
                            COALESCE(createDate, ${System.currentTimeMillis() / 1000}) as createDate,
                            name,
                            COALESCE(wardrobeID, 0) as wardrobeID,
                            value,
                            COALESCE(idx, 0) as idx,
                            CASE 
                                WHEN type = '0' THEN 0 
                                WHEN type = '1' THEN 1 
                                ELSE 0 
                            END as type
                        FROM DB_BodyData
                    """.trimIndent()
                    )

                    // 3. 删除旧表
                    database.execSQL("DROP TABLE DB_BodyData")
                }

                // 4. 重命名新表
                database.execSQL("ALTER TABLE DB_BodyData_new RENAME TO DB_BodyData")
            } catch (e: Exception) {
                // The error is logged and then rethrown, so the failure still aborts the
                // migration. Logging alone would let Room treat a half-rebuilt schema as upgraded.
                // Every migration below that has a try block repeats this pattern.
                Logger.e("DatabaseMigration", "数据库迁移 2 -> 3 失败", e)
                throw e
            }
        }
    }

    /**
     * 从版本3迁移到版本4
     * 
     * 主要修复：
     * 1. 为 wardrobeID 为 0 的子分类按所属分类补齐 wardrobeID
     * 2. 去除重复的子分类记录
     */
    val MIGRATION_3_4 = object : Migration(3, 4) {
        // Merges duplicate subclasses whose wardrobeID is 0. The temp table groups rows by name
        // and classID, keeps MIN(ID), and takes wardrobeID from the parent class; if no class
        // matches, the LEFT JOIN leaves it 0. With a single MIN aggregate, SQLite takes the other
        // bare columns from the row that holds the minimum. Example: rows 5 and 9 are both "Shirt"
        // under class 2, and class 2 has wardrobeID 3. They collapse to ID 5 with wardrobeID 3,
        // and items pointing at 9 are redirected to 5. The item update has to run before the
        // DELETE, because its subquery still needs the original DB_SubClass rows.
        override fun migrate(database: SupportSQLiteDatabase) {
            try {
                // ========== 清理重复的子分类 ==========
                // 1. 创建临时表用于去重
                database.execSQL(
                    """
                    CREATE TEMPORARY TABLE DB_SubClass_temp AS
                    SELECT 
                        MIN(s.ID) as ID,
                        s.name,
                        s.classID,
                        COALESCE(c.wardrobeID, 0) as wardrobeID,
                        s.userID,
                        s.createDate,
                        s.idx
                    FROM DB_SubClass s
                    LEFT JOIN DB_Class c ON s.classID = c.ID
                    WHERE s.wardrobeID = 0
                    GROUP BY s.name, s.classID, c.wardrobeID
                """.trimIndent()
                )

                // 衣物引用改为去重后保留的子分类
                database.execSQL(
                    """
                    UPDATE DB_Item SET subClassID = (
                        SELECT t.ID FROM DB_SubClass_temp t
                        JOIN DB_SubClass s ON s.name IS t.name AND s.classID IS t.classID
                        WHERE s.ID = DB_Item.subClassID
                    )
                    WHERE subClassID IN (SELECT ID FROM DB_SubClass WHERE wardrobeID = 0)
                """.trimIndent()
                )

                // 2. 删除wardrobeID字段为0的子分类
                database.execSQL("DELETE FROM DB_SubClass WHERE wardrobeID = 0")

                // 3. 重新插入去重后的子分类
                database.execSQL(
                    """
                    INSERT INTO DB_SubClass (ID, name, classID, wardrobeID, userID, createDate, idx)
                    SELECT ID, name, classID, wardrobeID, userID, createDate, idx
                    FROM DB_SubClass_temp
                """.trimIndent()
                )

                // 4. 删除临时表
                database.execSQL("DROP TABLE DB_SubClass_temp")
            } catch (e: Exception) {
                // The error is logged and rethrown, so the deduplication either completes or the
                // migration fails.
                Logger.e("DatabaseMigration", "数据库迁移 3 -> 4 失败", e)
                throw e
            }
        }
    }

    /**
     * 从版本4迁移到版本5
     * 
     * 主要修复：
     * 1. 重建Wardrobe表，确保所有整数字段都有NOT NULL约束
     */
    val MIGRATION_4_5 = object : Migration(4, 5) {
        // Rebuilds DB_Wardrobe with NOT NULL integer columns, copying rows as they are. Unlike the
        // neighbouring migrations, there is no COALESCE here. A NULL in userID, createDate,
        // wardrobeID or idx would violate the new constraint, fail the INSERT, and fail the whole
        // migration through the rethrow below.
        override fun migrate(database: SupportSQLiteDatabase) {
            try {
                // ========== 修复Wardrobe表 ==========
                // 1. 创建新表（正确的结构）
                database.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS DB_Wardrobe_new (
                        ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        userID INTEGER NOT NULL,
                        createDate INTEGER NOT NULL,
                        name TEXT,
                        wardrobeID INTEGER NOT NULL,
                        idx INTEGER NOT NULL
                    )
                """.trimIndent()
                )

                // 2. 复制数据
                database.execSQL(
                    """
                    INSERT INTO DB_Wardrobe_new (ID, userID, createDate, name, wardrobeID, idx)
                    SELECT ID, userID, createDate, name, wardrobeID, idx
                    FROM DB_Wardrobe
                """.trimIndent()
                )

                // 3. 删除旧表
                database.execSQL("DROP TABLE DB_Wardrobe")

                // 4. 重命名新表
                database.execSQL("ALTER TABLE DB_Wardrobe_new RENAME TO DB_Wardrobe")
            } catch (e: Exception) {
                // The error is logged and rethrown, which aborts the upgrade when the copy hits a
                // constraint violation.
                Logger.e("DatabaseMigration", "数据库迁移 4 -> 5 失败", e)
                throw e
            }
        }
    }

    /**
     * 从版本5迁移到版本6
     *
     * 1. 将 TagType / Tag 表中的 type 字段从 TEXT 迁移为 INTEGER
     * 2. 为标签相关表的空字段填充默认值并加上 NOT NULL 约束
     */
    val MIGRATION_5_6 = object : Migration(5, 6) {
        // Applies the same rebuild pattern to two tables in turn: DB_TagType first, then DB_Tag.
        // Each table is created, filled, dropped and renamed before the next one starts, so the
        // two rebuilds do not depend on each other. The NULL fallbacks are 0 for the integer
        // columns and the current epoch second for createDate.
        override fun migrate(database: SupportSQLiteDatabase) {
            try {
                // 修复标签类型表
                database.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS DB_TagType_new (
                        ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        userID INTEGER NOT NULL,
                        createDate INTEGER NOT NULL,
                        name TEXT,
                        wardrobeID INTEGER NOT NULL,
                        type INTEGER NOT NULL,
                        idx INTEGER NOT NULL
                    )
                """.trimIndent()
                )

                // The CASE maps the text values '0', '1' and '2' to integers, and any other value,
                // including NULL, falls to ELSE 0. For example, a type of '2' becomes 2, while 'x'
                // or NULL becomes 0.
                database.execSQL(
                    """
                    INSERT INTO DB_TagType_new (ID, userID, createDate, name, wardrobeID, type, idx)
                    SELECT
                        ID,
                        COALESCE(userID, 0) as userID,
                        COALESCE(createDate, ${System.currentTimeMillis() / 1000}) as createDate,
                        name,
                        COALESCE(wardrobeID, 0) as wardrobeID,
                        CASE
                            WHEN type = '0' THEN 0
                            WHEN type = '1' THEN 1
                            WHEN type = '2' THEN 2
                            ELSE 0
                        END as type,
                        COALESCE(idx, 0) as idx
                    FROM DB_TagType
                """.trimIndent()
                )

                // The old table can only be dropped after the INSERT has read from it. Once it is
                // dropped, the rename frees the _new name for the DB_Tag rebuild that follows.
                database.execSQL("DROP TABLE DB_TagType")
                database.execSQL("ALTER TABLE DB_TagType_new RENAME TO DB_TagType")

                // 修复标签表
                database.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS DB_Tag_new (
                        ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        userID INTEGER NOT NULL,
                        createDate INTEGER NOT NULL,
                        name TEXT,
                        wardrobeID INTEGER NOT NULL,
                        typeID INTEGER NOT NULL,
                        type INTEGER NOT NULL,
                        idx INTEGER NOT NULL
                    )
                """.trimIndent()
                )

                // DB_Tag also carries typeID, which gets the same NULL→0 fallback, so every tag
                // ends up pointing at some tag type ID, even if that ID is 0.
                database.execSQL(
                    """
                    INSERT INTO DB_Tag_new (ID, userID, createDate, name, wardrobeID, typeID, type, idx)
                    SELECT
                        ID,
                        COALESCE(userID, 0) as userID,
                        COALESCE(createDate, ${System.currentTimeMillis() / 1000}) as createDate,
                        name,
                        COALESCE(wardrobeID, 0) as wardrobeID,
                        COALESCE(typeID, 0) as typeID,
                        CASE
                            WHEN type = '0' THEN 0
                            WHEN type = '1' THEN 1
                            WHEN type = '2' THEN 2
                            ELSE 0
                        END as type,
                        COALESCE(idx, 0) as idx
                    FROM DB_Tag
                """.trimIndent()
                )

                // DB_Tag is swapped in the same way, which leaves both tables with their original
                // names and row IDs.
                database.execSQL("DROP TABLE DB_Tag")
                database.execSQL("ALTER TABLE DB_Tag_new RENAME TO DB_Tag")
            } catch (e: Exception) {
                // A failure in either rebuild lands here. Because of the rethrow, the upgrade
                // stops instead of running on with one table converted and the other not.
                Logger.e("DatabaseMigration", "数据库迁移 5 -> 6 失败", e)
                throw e
            }
        }
    }

    /**
     * 从版本6迁移到版本7
     *
     * 1. 重建DB_Item表，新增适用温度字段，并为空值填充默认值
     * 2. 为其他基础表的空字段填充默认值
     */
    val MIGRATION_6_7 = object : Migration(6, 7) {
        // Rebuilds DB_Item with the three suitable-temperature columns, then fills NULLs in eight
        // other tables. The item rebuild runs first and outside the per-table warning handling, so
        // an error there aborts the migration, while errors in fixOtherTablesSchema are only
        // logged.
        override fun migrate(database: SupportSQLiteDatabase) {
            try {
                // 完全修复DB_Item表
                fixItemTableSchema(database)
                
                // 修复其他表（如需要）
                fixOtherTablesSchema(database)
                
                
            } catch (e: Exception) {
                // The error is logged and rethrown. Only the DB_Item rebuild can reach this
                // handler, since fixOtherTablesSchema catches its own errors.
                Logger.e("DatabaseMigration", "数据库迁移 6 -> 7 失败", e)
                throw e
            }
        }
        
        /**
         * 修复Item表结构
         */
        private fun fixItemTableSchema(database: SupportSQLiteDatabase) {
            // 创建新的Item表
            database.execSQL(
                """
                    CREATE TABLE IF NOT EXISTS DB_Item_new (
                        ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        userID INTEGER NOT NULL,
                        createDate INTEGER NOT NULL,
                        name TEXT,
                        wardrobeID INTEGER NOT NULL,
                        globalOrder INTEGER NOT NULL,
                        imgName TEXT,
                        classID INTEGER NOT NULL,
                        subClassID INTEGER NOT NULL,
                        season TEXT,
                        season_int INTEGER NOT NULL,
                        color TEXT,
                        location INTEGER NOT NULL,
                        brand INTEGER NOT NULL,
                        price REAL NOT NULL,
                        size TEXT,
                        link TEXT,
                        dateOfPurchase INTEGER NOT NULL,
                        material TEXT,
                        tags TEXT,
                        remark TEXT,
                        remarkImgs TEXT,
                        trash INTEGER NOT NULL,
                        memory INTEGER NOT NULL,
                        match TEXT,
                        inspiration TEXT,
                        manualCount INTEGER NOT NULL,
                        suitableTempEnabled INTEGER NOT NULL DEFAULT 0,
                        suitableTempMin INTEGER NOT NULL DEFAULT 0,
                        suitableTempMax INTEGER NOT NULL DEFAULT 0
                )
                """.trimIndent()
            )
            
            // 检查旧表是否存在
            val cursor = database.query("SELECT name FROM sqlite_master WHERE type='table' AND name='DB_Item'")
            // The same sqlite_master check as in MIGRATION_2_3 is used. If DB_Item does not exist,
            // an empty rebuilt table is renamed into place.
            val oldTableExists = cursor.count > 0
            cursor.close()
            
            // The copy fills every NOT NULL column with COALESCE. dateOfPurchase and createDate
            // fall back to the current time in seconds, and that seconds value is then multiplied
            // into milliseconds later by MIGRATION_8_9. The three new temperature columns start at
            // 0 for every copied row.
            if (oldTableExists) {
                // 迁移数据，使用COALESCE确保NULL值被填充为默认值
                database.execSQL(
                    """
                    INSERT INTO DB_Item_new (
                        ID, userID, createDate, name, wardrobeID,
                        globalOrder, imgName, classID, subClassID, season, season_int,
                        color, location, brand, price, size, link, dateOfPurchase,
                        material, tags, remark, remarkImgs, trash, memory,
                        match, inspiration, manualCount,
                        suitableTempEnabled, suitableTempMin, suitableTempMax
                    )
                    SELECT
                        COALESCE(ID, 0) as ID,
                        COALESCE(userID, 0) as userID,
                        COALESCE(createDate, ${System.currentTimeMillis() / 1000}) as createDate,
                        name,
                        COALESCE(wardrobeID, 0) as wardrobeID,
                        COALESCE(globalOrder, 0) as globalOrder,
                        imgName,
                        COALESCE(classID, 0) as classID,
                        COALESCE(subClassID, 0) as subClassID,
                        season,
                        COALESCE(season_int, 0) as season_int,
                        color,
                        COALESCE(location, 0) as location,
                        COALESCE(brand, 0) as brand,
                        COALESCE(price, 0.0) as price,
                        size,
                        link,
                        COALESCE(dateOfPurchase, ${System.currentTimeMillis() / 1000}) as dateOfPurchase,
                        material,
                        tags,
                        remark,
                        remarkImgs,
                        COALESCE(trash, 0) as trash,
                        COALESCE(memory, 0) as memory,
                        match,
                        inspiration,
                        COALESCE(manualCount, 0) as manualCount,
                        0 as suitableTempEnabled,
                        0 as suitableTempMin,
                        0 as suitableTempMax
                    FROM DB_Item
                """.trimIndent()
                )
                
                // 删除旧表
                database.execSQL("DROP TABLE DB_Item")
            }
            
            // 重命名新表
            database.execSQL("ALTER TABLE DB_Item_new RENAME TO DB_Item")
        }
        
        /**
         * 修复其他表结构，确保默认值
         */
        private fun fixOtherTablesSchema(database: SupportSQLiteDatabase) {
            // Each table in this list is handed to a matching branch of the when below. The list
            // order only sets the order in which the tables are processed, because each fix
            // touches just its own table.
            val tables = listOf("DB_Class", "DB_SubClass", "DB_Brand", "DB_Location", 
                              "DB_Color", "DB_TagType", "DB_Tag", "DB_Wardrobe")
            
            // Each table gets its own try block, so a missing table or missing column in one of
            // them is logged and the loop moves on to the next.
            for (tableName in tables) {
                try {
                    // 根据不同的表结构修复字段默认值
                    when (tableName) {
                        "DB_Wardrobe" -> fixWardrobeTable(database)
                        "DB_Class" -> fixClassTable(database)
                        "DB_SubClass" -> fixSubClassTable(database)
                        "DB_Tag" -> fixTagTable(database)
                        "DB_TagType" -> fixTagTypeTable(database)
                        "DB_Brand" -> fixBrandTable(database)
                        "DB_Location" -> fixLocationTable(database)
                        "DB_Color" -> fixColorTable(database)
                    }
                } catch (e: Exception) {
                    // Only the exception message is logged here, and the migration goes on, so a
                    // table that could not be fixed keeps its NULLs.
                    Logger.w("DatabaseMigration", "修复表 $tableName 时出现警告: ${e.message}")
                    // 继续处理其他表，不中断整个迁移
                }
            }
        }
        
        // 修复Wardrobe表
        private fun fixWardrobeTable(database: SupportSQLiteDatabase) {
            // This and the seven functions below run the same UPDATE on different tables. Only
            // rows with at least one NULL in userID, createDate, wardrobeID or idx are touched,
            // and COALESCE keeps the values that are already set. Example: a row with userID 4 and
            // a NULL idx becomes userID 4, idx 0, and its other columns stay unchanged.
            database.execSQL("""
                UPDATE DB_Wardrobe SET
                    userID = COALESCE(userID, 0),
                    createDate = COALESCE(createDate, ${System.currentTimeMillis() / 1000}),
                    wardrobeID = COALESCE(wardrobeID, 0),
                    idx = COALESCE(idx, 0)
                WHERE userID IS NULL OR createDate IS NULL OR wardrobeID IS NULL OR idx IS NULL
            """.trimIndent())
        }
        
        // 修复Class表
        private fun fixClassTable(database: SupportSQLiteDatabase) {
            database.execSQL("""
                UPDATE DB_Class SET
                    userID = COALESCE(userID, 0),
                    createDate = COALESCE(createDate, ${System.currentTimeMillis() / 1000}),
                    wardrobeID = COALESCE(wardrobeID, 0),
                    idx = COALESCE(idx, 0)
                WHERE userID IS NULL OR createDate IS NULL OR wardrobeID IS NULL OR idx IS NULL
            """.trimIndent())
        }
        
        // 修复SubClass表
        private fun fixSubClassTable(database: SupportSQLiteDatabase) {
            database.execSQL("""
                UPDATE DB_SubClass SET
                    userID = COALESCE(userID, 0),
                    createDate = COALESCE(createDate, ${System.currentTimeMillis() / 1000}),
                    wardrobeID = COALESCE(wardrobeID, 0),
                    idx = COALESCE(idx, 0)
                WHERE userID IS NULL OR createDate IS NULL OR wardrobeID IS NULL OR idx IS NULL
            """.trimIndent())
        }
        
        // 修复Tag表
        private fun fixTagTable(database: SupportSQLiteDatabase) {
            database.execSQL("""
                UPDATE DB_Tag SET
                    userID = COALESCE(userID, 0),
                    createDate = COALESCE(createDate, ${System.currentTimeMillis() / 1000}),
                    wardrobeID = COALESCE(wardrobeID, 0),
                    idx = COALESCE(idx, 0)
                WHERE userID IS NULL OR createDate IS NULL OR wardrobeID IS NULL OR idx IS NULL
            """.trimIndent())
        }
        
        // 修复TagType表
        private fun fixTagTypeTable(database: SupportSQLiteDatabase) {
            database.execSQL("""
                UPDATE DB_TagType SET
                    userID = COALESCE(userID, 0),
                    createDate = COALESCE(createDate, ${System.currentTimeMillis() / 1000}),
                    wardrobeID = COALESCE(wardrobeID, 0),
                    idx = COALESCE(idx, 0)
                WHERE userID IS NULL OR createDate IS NULL OR wardrobeID IS NULL OR idx IS NULL
            """.trimIndent())
        }
        
        // 修复Brand表
        private fun fixBrandTable(database: SupportSQLiteDatabase) {
            database.execSQL("""
                UPDATE DB_Brand SET
                    userID = COALESCE(userID, 0),
                    createDate = COALESCE(createDate, ${System.currentTimeMillis() / 1000}),
                    wardrobeID = COALESCE(wardrobeID, 0),
                    idx = COALESCE(idx, 0)
                WHERE userID IS NULL OR createDate IS NULL OR wardrobeID IS NULL OR idx IS NULL
            """.trimIndent())
        }
        
        // 修复Location表
        private fun fixLocationTable(database: SupportSQLiteDatabase) {
            database.execSQL("""
                UPDATE DB_Location SET
                    userID = COALESCE(userID, 0),
                    createDate = COALESCE(createDate, ${System.currentTimeMillis() / 1000}),
                    wardrobeID = COALESCE(wardrobeID, 0),
                    idx = COALESCE(idx, 0)
                WHERE userID IS NULL OR createDate IS NULL OR wardrobeID IS NULL OR idx IS NULL
            """.trimIndent())
        }
        
        // 修复Color表
        private fun fixColorTable(database: SupportSQLiteDatabase) {
            database.execSQL("""
                UPDATE DB_Color SET
                    userID = COALESCE(userID, 0),
                    createDate = COALESCE(createDate, ${System.currentTimeMillis() / 1000}),
                    wardrobeID = COALESCE(wardrobeID, 0),
                    idx = COALESCE(idx, 0)
                WHERE userID IS NULL OR createDate IS NULL OR wardrobeID IS NULL OR idx IS NULL
            """.trimIndent())
        }
    }


    /**
     * Has an empty body. It only lets the database move from version 7 to 8 without any data or
     * schema change.
     */
    val MIGRATION_7_8 = object : Migration(7, 8) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // 无需迁移
        }
    }
    
    /**
     * 从版本8迁移到版本9
     * 
     * 主要变更：
     * 1. 将时间戳从秒（10位）转换为毫秒（13位）
     * 2. 包括创建时间、购买日期等时间字段
     */
    val MIGRATION_8_9 = object : Migration(8, 9) {
        // Multiplies second-based timestamps by 1000 in every listed table and column. A column
        // that is missing, or a table that does not exist, fails only its own UPDATE, because
        // convertSecondsToMilliseconds catches the error. The outer catch therefore mostly sees
        // failures outside those UPDATEs.
        override fun migrate(database: SupportSQLiteDatabase) {
            try {
                // 定义需要转换的表和字段
                val tablesToMigrate = listOf(
                    // 主要业务表
                    "DB_Item" to listOf("createDate", "dateOfPurchase"),
                    "DB_MatchItem" to listOf("createDate"),
                    "DB_WearLog" to listOf("createDate"),
                    
                    // 衣橱相关表
                    "DB_Wardrobe" to listOf("createDate"),
                    "DB_Class" to listOf("createDate"),
                    "DB_SubClass" to listOf("createDate"),
                    "DB_TagType" to listOf("createDate"),
                    "DB_Tag" to listOf("createDate"),
                    
                    // 属性表
                    "DB_ItemBrand" to listOf("createDate"),
                    "DB_ItemLocation" to listOf("createDate"),
                    "DB_Color" to listOf("createDate"),
                    "DB_Occassion" to listOf("createDate"),
                    "DB_MatchRule" to listOf("createDate"),
                    "DB_Currency" to listOf("createDate"),
                    
                    // 其他表
                    "DB_BodyData" to listOf("createDate"),
                    "DB_Settings" to listOf("createDate")
                )
                
                // 对每个表的每个时间字段执行转换
                for ((table, columns) in tablesToMigrate) {
                    // Each pair is expanded into one UPDATE per column, so DB_Item gets two
                    // UPDATEs and every other table gets one.
                    for (column in columns) {
                        convertSecondsToMilliseconds(database, table, column)
                    }
                }
                
            } catch (e: Exception) {
                Logger.e("DatabaseMigration", "数据库迁移 8 -> 9 失败", e)
                throw e
            }
        }
        
        /**
         * 将秒级时间戳转换为毫秒级
         * 检查数值范围，只转换小于1000000000000的值（即秒级时间戳）
         */
        private fun convertSecondsToMilliseconds(database: SupportSQLiteDatabase, tableName: String, columnName: String) {
            // The WHERE clause skips 0 and negative values, and any value that is already at least
            // 1000000000000. Example: 1700000000 becomes 1700000000000, while 1700000000000 stays
            // as it is. Running the conversion twice therefore does not multiply a value twice.
            try {
                // 只转换小于1000000000000（2001年9月9日的毫秒时间戳）的值
                // 这样可以避免重复转换已经是毫秒级的时间戳
                database.execSQL("""
                    UPDATE $tableName
                    SET $columnName = $columnName * 1000
                    WHERE $columnName > 0 AND $columnName < 1000000000000
                """.trimIndent())
            } catch (e: Exception) {
                // 如果某个字段不存在，记录警告但不中断迁移
                Logger.w("DatabaseMigration", "转换时间戳列时出现问题: $tableName.$columnName", e)
            }
        }
    }
    
    /**
     * v9 -> v10
     * 修复 DB_Settings 表字段为 key，清理重复/空 key，并添加唯一索引
     */
    val MIGRATION_9_10 = object : Migration(9, 10) {
        // Rebuilds DB_Settings around a `key` column whose values are unique. The old table may
        // call this column `key` or name. Rows without a key are dropped, and for duplicate keys
        // only the highest ID survives. Example: IDs 3 and 8 both have key "theme", so row 3 is
        // deleted. The unique index is created on the new table before the rename, and SQLite
        // carries indexes along when a table is renamed.
        override fun migrate(database: SupportSQLiteDatabase) {
            try {
                // 1. 创建临时新表，使用正确的结构
                database.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS DB_Settings_new (
                        ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        `key` TEXT,
                        value TEXT,
                        type TEXT,
                        wardrobeID INTEGER NOT NULL DEFAULT 0
                    )
                    """.trimIndent()
                )

                // 2. 检查旧表结构并迁移数据
                val cursor = database.query("PRAGMA table_info(DB_Settings)")
                var hasKeyColumn = false
                var hasNameColumn = false
                var hasWardrobeIDColumn = false
                while (cursor.moveToNext()) {
                    val nameIndex = cursor.getColumnIndexOrThrow("name")
                    val columnName = cursor.getString(nameIndex)
                    when (columnName) {
                        "key" -> hasKeyColumn = true
                        "name" -> hasNameColumn = true
                        "wardrobeID" -> hasWardrobeIDColumn = true
                    }
                }
                cursor.close()

                // 构建迁移 SQL，根据实际列名使用正确的列
                val keyColumn = when {
                    hasKeyColumn -> "`key`"
                    hasNameColumn -> "name"
                    else -> "NULL"
                }
                // When the old table has no wardrobeID column, the literal 0 is selected instead,
                // which matches the new column's default.
                val wardrobeIDColumn = if (hasWardrobeIDColumn) "wardrobeID" else "0"

                // 3. 从旧表迁移数据到新表
                if (hasKeyColumn || hasNameColumn) {
                    // The copy only runs when a key-like column exists. Otherwise the new table
                    // stays empty, and the old settings are discarded when DB_Settings is dropped.
                    // The WHERE clause reuses keyColumn, so rows whose key is NULL are never
                    // copied.
                    database.execSQL(
                        """
                        INSERT INTO DB_Settings_new (ID, `key`, value, type, wardrobeID)
                        SELECT 
                            ID, 
                            $keyColumn, 
                            value, 
                            type, 
                            $wardrobeIDColumn
                        FROM DB_Settings
                        WHERE $keyColumn IS NOT NULL
                    """.trimIndent()
                    )
                }

                // 4. 去重：对于相同的 key，只保留 ID 最大的记录
                database.execSQL(
                    """
                    DELETE FROM DB_Settings_new 
                    WHERE ID NOT IN (
                        SELECT MAX(ID) 
                        FROM DB_Settings_new 
                        GROUP BY `key`
                    )
                """.trimIndent()
                )

                // 5. 创建唯一索引
                database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_DB_Settings_key ON DB_Settings_new(`key`)")

                // 6. 删除旧表
                database.execSQL("DROP TABLE IF EXISTS DB_Settings")

                // 7. 重命名新表
                database.execSQL("ALTER TABLE DB_Settings_new RENAME TO DB_Settings")
            } catch (e: Exception) {
                // The error is logged and rethrown. Because the old table is dropped only at step
                // 6, an earlier failure leaves it in place.
                Logger.e("DatabaseMigration", "数据库迁移 9 -> 10 失败", e)
                throw e
            }
        }
    }

    /**
     * v10 -> v11
     * 添加新字段：
     * - DB_Item: extraImgNames, quantity, trashTime
     * - DB_WearLog: type, imageName, sortIndex
     */
    val MIGRATION_10_11 = object : Migration(10, 11) {
        // Adds columns without checking whether they already exist. If any of them is present, its
        // ALTER fails and the migration aborts through the rethrow, so this step assumes a
        // version-10 schema that lacks all six columns.
        override fun migrate(database: SupportSQLiteDatabase) {
            try {
                // 为 DB_Item 表添加新字段
                database.execSQL("ALTER TABLE DB_Item ADD COLUMN extraImgNames TEXT")
                // SQLite only accepts ADD COLUMN with NOT NULL when a non-null DEFAULT is given.
                // Existing items therefore get quantity 1 and trashTime 0.
                database.execSQL("ALTER TABLE DB_Item ADD COLUMN quantity INTEGER NOT NULL DEFAULT 1")
                database.execSQL("ALTER TABLE DB_Item ADD COLUMN trashTime INTEGER NOT NULL DEFAULT 0")

                // 为 DB_WearLog 表添加新字段
                database.execSQL("ALTER TABLE DB_WearLog ADD COLUMN type INTEGER NOT NULL DEFAULT 0")
                database.execSQL("ALTER TABLE DB_WearLog ADD COLUMN imageName TEXT")
                database.execSQL("ALTER TABLE DB_WearLog ADD COLUMN sortIndex INTEGER NOT NULL DEFAULT 0")
            } catch (e: Exception) {
                Logger.e("DatabaseMigration", "数据库迁移 10 -> 11 失败", e)
                throw e
            }
        }
    }

    /**
     * v11 -> v12
     * 创建日历功能相关表：
     * - DB_CalendarCover: 日历封面选择记录表
     * - DB_CalendarRemark: 日历备注表
     */
    val MIGRATION_11_12 = object : Migration(11, 12) {
        // Drops any existing calendar tables before creating them. Rows already stored in
        // DB_CalendarCover or DB_CalendarRemark are lost here, unlike in the two rebuild
        // migrations that follow.
        override fun migrate(database: SupportSQLiteDatabase) {
            try {
                database.execSQL("DROP TABLE IF EXISTS DB_CalendarCover")
                database.execSQL("DROP TABLE IF EXISTS DB_CalendarRemark")
                createCalendarCoverTable(database)
                createCalendarRemarkTable(database)
            } catch (e: Exception) {
                Logger.e("DatabaseMigration", "数据库迁移 11 -> 12 失败", e)
                throw e
            }
        }
    }

    /**
     * v12 -> v13
     * 重建日历表，保留已有数据
     */
    val MIGRATION_12_13 = object : Migration(12, 13) {
        // Rebuilds both calendar tables, keeping their rows. The rebuild helpers create the table
        // outright when it is missing, so this step also works on databases where version 12 never
        // created it.
        override fun migrate(database: SupportSQLiteDatabase) {
            try {
                rebuildCalendarCoverTable(database)
                rebuildCalendarRemarkTable(database)
            } catch (e: Exception) {
                Logger.e("DatabaseMigration", "数据库迁移 12 -> 13 失败", e)
                throw e
            }
        }
    }

    /**
     * v13 -> v14
     * Recreate calendar tables to match the current schema.
     */
    val MIGRATION_13_14 = object : Migration(13, 14) {
        // Runs the same two rebuild helpers as MIGRATION_12_13. Because the rebuild copies rows
        // and recreates the unique index, running it a second time changes nothing when the schema
        // already matches.
        override fun migrate(database: SupportSQLiteDatabase) {
            try {
                rebuildCalendarCoverTable(database)
                rebuildCalendarRemarkTable(database)
            } catch (e: Exception) {
                Logger.e("DatabaseMigration", "数据库迁移 13 -> 14 失败", e)
                throw e
            }
        }
    }

    /**
     * v14 -> v15
     * DB_Wardrobe 增加 deleted 字段，DB_Currency 增加 wardrobeID、count 字段
     */
    val MIGRATION_14_15 = object : Migration(14, 15) {
        override fun migrate(database: SupportSQLiteDatabase) {
            try {
                // Each ADD COLUMN is guarded by columnExists, so a database that already has some
                // of the three columns only gets the missing ones and does not fail on a duplicate
                // column.
                if (!columnExists(database, "DB_Wardrobe", "deleted")) {
                    database.execSQL("ALTER TABLE DB_Wardrobe ADD COLUMN deleted INTEGER NOT NULL DEFAULT 0")
                }
                if (!columnExists(database, "DB_Currency", "wardrobeID")) {
                    database.execSQL("ALTER TABLE DB_Currency ADD COLUMN wardrobeID INTEGER NOT NULL DEFAULT 0")
                }
                if (!columnExists(database, "DB_Currency", "count")) {
                    database.execSQL("ALTER TABLE DB_Currency ADD COLUMN count INTEGER NOT NULL DEFAULT 0")
                }
            } catch (e: Exception) {
                Logger.e("DatabaseMigration", "数据库迁移 14 -> 15 失败", e)
                throw e
            }
        }
    }

    /**
     * v15 -> v16
     * 补齐缺失的适用温度字段：
     * - DB_Item: suitableTempEnabled, suitableTempMin, suitableTempMax
     * - DB_MatchItem: suitableTempEnabled, suitableTempMin, suitableTempMax
     */
    val MIGRATION_15_16 = object : Migration(15, 16) {
        // Adds the three temperature columns to both tables. The helper returns early for a
        // missing table and skips columns that already exist, so after MIGRATION_6_7 DB_Item
        // usually needs no change.
        override fun migrate(database: SupportSQLiteDatabase) {
            try {
                addSuitableTemperatureColumns(database, "DB_Item")
                addSuitableTemperatureColumns(database, "DB_MatchItem")
            } catch (e: Exception) {
                Logger.e("DatabaseMigration", "数据库迁移 15 -> 16 失败", e)
                throw e
            }
        }
    }

    /**
     * v16 -> v17
     * 新增灵感图功能表：
     * - DB_InspirationCollection: 灵感图片集
     * - DB_Inspiration: 灵感图片业务数据表
     */
    val MIGRATION_16_17 = object : Migration(16, 17) {
        // Creates the two inspiration tables with CREATE TABLE IF NOT EXISTS, so tables that
        // already exist are left as they are, rows included.
        override fun migrate(database: SupportSQLiteDatabase) {
            try {
                createInspirationTables(database)
            } catch (e: Exception) {
                Logger.e("DatabaseMigration", "数据库迁移 16 -> 17 失败", e)
                throw e
            }
        }
    }

    /**
     * v17 -> v18
     * 为 DB_Item 补齐状态字段：
     * - item_status
     * - archived_by_sold_status
     */
    val MIGRATION_17_18 = object : Migration(17, 18) {
        // Adds item_status with default 2 and archived_by_sold_status with default 0, each only
        // when it is missing.
        override fun migrate(database: SupportSQLiteDatabase) {
            try {
                addItemStatusColumns(database, "DB_Item")
            } catch (e: Exception) {
                Logger.e("DatabaseMigration", "数据库迁移 17 -> 18 失败", e)
                throw e
            }
        }
    }

    /**
     * v18 -> v19
     * 为 DB_Item 补齐详细尺码字段：
     * - sizeDetails
     */
    val MIGRATION_18_19 = object : Migration(18, 19) {
        // Adds a nullable sizeDetails TEXT column, only when DB_Item exists and does not already
        // have it.
        override fun migrate(database: SupportSQLiteDatabase) {
            try {
                addSizeDetailsColumn(database, "DB_Item")
            } catch (e: Exception) {
                Logger.e("DatabaseMigration", "数据库迁移 18 -> 19 失败", e)
                throw e
            }
        }
    }

    /**
     * v19 -> v20
     * 新增长穿周期表：
     * - DB_ItemLongWearPeriod
     */
    val MIGRATION_19_20 = object : Migration(19, 20) {
        // Creates DB_ItemLongWearPeriod and its itemID index, both with IF NOT EXISTS, so running
        // this step again does nothing.
        override fun migrate(database: SupportSQLiteDatabase) {
            try {
                createItemLongWearPeriodTable(database)
            } catch (e: Exception) {
                Logger.e("DatabaseMigration", "数据库迁移 19 -> 20 失败", e)
                throw e
            }
        }
    }

    /**
     * v20 -> v21
     * 为 DB_Item 补齐穿着统计口径字段：
     * - wear_stats_mode
     */
    val MIGRATION_20_21 = object : Migration(20, 21) {
        // Adds wear_stats_mode with default 0, guarded in the same way as the other column
        // helpers.
        override fun migrate(database: SupportSQLiteDatabase) {
            try {
                addWearStatsModeColumn(database, "DB_Item")
            } catch (e: Exception) {
                Logger.e("DatabaseMigration", "数据库迁移 20 -> 21 失败", e)
                throw e
            }
        }
    }

    /**
     * v21 -> v22
     * 新增详细尺码配置相关表：
     * - SizeDetailDefinition
     * - SizeDetailCategoryConfig
     * 并补齐内置尺码项、已有衣物分类默认配置和子分类继承记录。
     */
    val MIGRATION_21_22 = object : Migration(21, 22) {
        // Creates the size-detail tables and seeds them. Every insert inside is INSERT OR IGNORE
        // against a unique index, so rerunning the seeding adds no duplicate rows.
        override fun migrate(database: SupportSQLiteDatabase) {
            try {
                createSizeDetailTablesAndSeed(database)
            } catch (e: Exception) {
                Logger.e("DatabaseMigration", "数据库迁移 21 -> 22 失败", e)
                throw e
            }
        }
    }

    /**
     * v22 -> v23
     * 将品牌/场地旧数据中的 epoch 秒时间戳转换为毫秒；
     * 同时按关联衣物的 trash 状态重新计算穿搭记录的 invisible 字段。
     */
    val MIGRATION_22_23 = object : Migration(22, 23) {
        // Has no try/catch, so any exception propagates without the Logger call. invisible is
        // recomputed only for wear logs tied to an item (itemID > 0) and to a non-empty
        // relatedMatchID. Example: a log for item 7, where item 7 has trash = 1, gets invisible =
        // 1. When the item has trash = 0, or no longer exists, the log gets 0.
        override fun migrate(database: SupportSQLiteDatabase) {
            normalizeBrandAndLocationTimestamps(database)
            database.execSQL(
                """
                UPDATE DB_WearLog
                SET invisible = CASE
                    WHEN EXISTS (
                        SELECT 1 FROM DB_Item
                        WHERE DB_Item.ID = DB_WearLog.itemID
                        AND DB_Item.trash = 1
                    ) THEN 1
                    ELSE 0
                END
                WHERE itemID > 0
                AND relatedMatchID IS NOT NULL
                AND relatedMatchID != ''
                """.trimIndent()
            )
        }
    }

    /**
     * v23 -> v24
     * 给支持系统内置的基础实体补齐 systemKey 列，并为匹配的内置数据回填 systemKey。
     */
    val MIGRATION_23_24 = object : Migration(23, 24) {
        // Adds systemKey columns and backfills the built-in rows. The helper is internal, so the
        // same code can also run outside Room's migration path.
        override fun migrate(database: SupportSQLiteDatabase) {
            addSystemKeysAndBackfill(database)
        }
    }

    /**
     * v24 -> v25
     * 收纳位置迁移：
     * - 补齐 DB_Location 的 wardrobeID / parentID 字段及索引
     * - 修复无效父节点和循环父链
     * - 将全局位置归入第一个衣橱，并为其余衣橱复制一份，同时更新衣物的 location 引用
     * - 规范位置名称，并校验迁移结果
     */
    val MIGRATION_24_25 = object : Migration(24, 25) {
        // Moves locations from a single global list into per-wardrobe trees. The order matters:
        // the columns must exist before anything reads wardrobeID or parentID, and parent links
        // are repaired before the tree is copied. Otherwise the copies would inherit dangling
        // parents or cycles. Afterwards it rewires item references, normalizes names, and verifies
        // six invariants with check. A failed check throws IllegalStateException and aborts the
        // migration.
        override fun migrate(database: SupportSQLiteDatabase) {
            ensureLocationHierarchyColumns(database)
            ensureLocationHierarchyIndexes(database)
            repairInvalidLocationParents(database)
            repairLocationParentCycles(database)

            // Collects the wardrobes that will receive locations, in ascending ID order, skipping
            // soft-deleted ones when a deleted column exists. The first ID in this list becomes
            // the owner of the original rows.
            val wardrobeIDs = mutableListOf<Long>()
            database.query(
                if (columnExists(database, "DB_Wardrobe", "deleted")) {
                    "SELECT ID FROM DB_Wardrobe WHERE deleted = 0 ORDER BY ID ASC"
                } else {
                    "SELECT ID FROM DB_Wardrobe ORDER BY ID ASC"
                }
            ).use { cursor ->
                while (cursor.moveToNext()) {
                    wardrobeIDs.add(cursor.getLong(0))
                }
            }

            // Takes a snapshot of the global locations before any UPDATE runs. The copy loop below
            // needs their original IDs and parentIDs after the first wardrobe has taken them over.
            // The query reads systemKey, so that column must already exist.
            val legacyLocations = mutableListOf<LegacyLocation>()
            database.query(
                "SELECT ID, userID, createDate, name, idx, systemKey, parentID FROM DB_Location WHERE COALESCE(wardrobeID, 0) = 0 ORDER BY idx ASC, ID ASC"
            ).use { cursor ->
                while (cursor.moveToNext()) {
                    legacyLocations.add(
                        LegacyLocation(
                            id = cursor.getLong(0),
                            userID = cursor.getLong(1),
                            createDate = cursor.getLong(2),
                            name = if (cursor.isNull(3)) null else cursor.getString(3),
                            idx = cursor.getLong(4),
                            systemKey = if (cursor.isNull(5)) null else cursor.getString(5),
                            parentID = cursor.getLong(6)
                        )
                    )
                }
            }

            // Global locations with no wardrobe to own them cannot be placed anywhere, so the
            // migration fails instead of leaving them global. When there are no legacy locations,
            // an empty wardrobe list is fine.
            if (legacyLocations.isNotEmpty() && wardrobeIDs.isEmpty()) {
                throw IllegalStateException("收纳位置迁移失败：存在旧位置但没有可归属的衣橱")
            }

            // The first wardrobe keeps the original rows, along with their IDs and parentIDs, so
            // items in that wardrobe need no change. Every other wardrobe gets fresh copies.
            if (legacyLocations.isNotEmpty()) {
                // 全局位置直接归入第一个衣橱
                database.execSQL(
                    "UPDATE DB_Location SET wardrobeID = ? WHERE COALESCE(wardrobeID, 0) = 0",
                    arrayOf(wardrobeIDs.first())
                )
                // 其余衣橱各复制一份位置树，并把衣物引用改到复制后的位置
                for (wardrobeID in wardrobeIDs.drop(1)) {
                    // Maps each original location ID to the ID of its copy in the current
                    // wardrobe. A new map is built for every wardrobe.
                    val newIDByOldID = linkedMapOf<Long, Long>()
                    for (location in legacyLocations) {
                        // Copies are inserted with parentID 0, because a parent's new ID may not
                        // exist yet. The real parent link is filled in by the second pass. A
                        // statement is compiled for each location.
                        val statement: SupportSQLiteStatement = database.compileStatement(
                            """
                            INSERT INTO DB_Location
                                (userID, createDate, name, wardrobeID, parentID, idx, systemKey)
                            VALUES (?, ?, ?, ?, 0, ?, ?)
                            """.trimIndent()
                        )
                        statement.bindLong(1, location.userID)
                        statement.bindLong(2, location.createDate)
                        if (location.name == null) {
                            statement.bindNull(3)
                        } else {
                            statement.bindString(3, location.name)
                        }
                        statement.bindLong(4, wardrobeID)
                        statement.bindLong(5, location.idx)
                        if (location.systemKey == null) {
                            statement.bindNull(6)
                        } else {
                            statement.bindString(6, location.systemKey)
                        }
                        // executeInsert returns the rowid of the inserted copy, and that rowid is
                        // recorded against the original ID.
                        newIDByOldID[location.id] = statement.executeInsert()
                    }
                    // Second pass: every copy has a new ID by now, so parent links can be
                    // translated. A parent outside the legacy set has no map entry and becomes 0L,
                    // so the copy stays a root. Example: originals 10 (root) and 11 (parent 10)
                    // copied to 20 and 21 give copy 21 parentID 20.
                    for (location in legacyLocations) {
                        // getValue cannot fail here, because the previous loop inserted a copy for
                        // every entry of legacyLocations.
                        val newID = newIDByOldID.getValue(location.id)
                        val newParentID = newIDByOldID[location.parentID] ?: 0L
                        if (newParentID > 0L) {
                            database.execSQL(
                                "UPDATE DB_Location SET parentID = ? WHERE ID = ?",
                                arrayOf(newParentID, newID)
                            )
                        }
                    }
                    // Points this wardrobe's items at their copies. Continuing the example, items
                    // with wardrobeID 4 and location 10 move to 20, and those with location 11
                    // move to 21. Items in other wardrobes are not touched, because of the
                    // wardrobeID filter.
                    for ((oldID, newID) in newIDByOldID) {
                        database.execSQL(
                            "UPDATE DB_Item SET location = ? WHERE wardrobeID = ? AND location = ?",
                            arrayOf(newID, wardrobeID, oldID)
                        )
                    }
                }
            }

            // 清除指向其他衣橱或不存在位置的衣物引用
            database.execSQL(
                """
                UPDATE DB_Item
                SET location = 0
                WHERE location > 0
                  AND NOT EXISTS (
                      SELECT 1 FROM DB_Location
                      WHERE DB_Location.ID = DB_Item.location
                        AND DB_Location.wardrobeID = DB_Item.wardrobeID
                  )
                """.trimIndent()
            )
            // Names are normalized after copying and rewiring, so sibling groups are judged in
            // their final wardrobe and parent. The blank-name and duplicate-name checks below
            // depend on this step.
            normalizeLegacyLocationNames(database)

            // The checks that follow verify the result. Each COUNT(*) returns exactly one row, so
            // moveToFirst followed by getLong(0) reads the count, and any non-zero count makes
            // check throw.
            val globalLocationCount = database.query(
                "SELECT COUNT(*) FROM DB_Location WHERE COALESCE(wardrobeID, 0) = 0"
            ).use { cursor ->
                cursor.moveToFirst()
                cursor.getLong(0)
            }
            check(globalLocationCount == 0L) { "收纳位置迁移后仍有全局位置" }

            val blankNameCount = database.query(
                "SELECT COUNT(*) FROM DB_Location WHERE name IS NULL OR TRIM(name) = ''"
            ).use { cursor ->
                cursor.moveToFirst()
                cursor.getLong(0)
            }
            check(blankNameCount == 0L) { "收纳位置迁移后存在空名称节点" }

            // A duplicate means two rows share wardrobeID, parentID and trimmed lowercase name.
            // For example, "Closet" and " closet" under the same parent count as one duplicate
            // group.
            val duplicateNameCount = database.query(
                """
                SELECT COUNT(*) FROM (
                    SELECT 1 FROM DB_Location
                    GROUP BY wardrobeID, parentID, LOWER(TRIM(name))
                    HAVING COUNT(*) > 1
                )
                """.trimIndent()
            ).use { cursor ->
                cursor.moveToFirst()
                cursor.getLong(0)
            }
            check(duplicateNameCount == 0L) { "收纳位置迁移后存在同级重名节点" }

            // This repeats the item cleanup query above as a COUNT, confirming that no item still
            // points to a location in another wardrobe or to a missing location.
            val crossWardrobeItemCount = database.query(
                """
                SELECT COUNT(*) FROM DB_Item
                WHERE location > 0
                  AND NOT EXISTS (
                      SELECT 1 FROM DB_Location
                      WHERE DB_Location.ID = DB_Item.location
                        AND DB_Location.wardrobeID = DB_Item.wardrobeID
                  )
                """.trimIndent()
            ).use { cursor ->
                cursor.moveToFirst()
                cursor.getLong(0)
            }
            check(crossWardrobeItemCount == 0L) { "收纳位置迁移后仍有跨衣橱引用" }

            // invalidLocationParentCountQuery matches exactly the rows that
            // repairInvalidLocationParents resets, so a non-zero count here means a repair did not
            // take effect.
            val invalidParentCount = database.query(invalidLocationParentCountQuery()).use { cursor ->
                cursor.moveToFirst()
                cursor.getLong(0)
            }
            check(invalidParentCount == 0L) { "收纳位置迁移后仍有无效父节点" }

            // The cycle search is run again on the repaired data. It returns an empty list when
            // every parent chain ends at a root.
            check(findLocationParentCycleBreakIDs(database).isEmpty()) { "收纳位置迁移后仍有循环父链" }
        }
    }

    /**
     * v25 -> v26
     * 重新执行 MIGRATION_24_25 的收纳位置迁移
     */
    val MIGRATION_25_26 = object : Migration(25, 26) {
        // Runs the whole location migration again. On a database already migrated, there are no
        // global locations to copy, so only the repairs, the name normalization and the checks do
        // any work.
        override fun migrate(database: SupportSQLiteDatabase) {
            MIGRATION_24_25.migrate(database)
        }
    }

    /**
     * v26 -> v27
     * 将衣物的购买日期拆成两个字段：
     * - purchase_date：新增日期字段，格式为 YYYY-MM-DD。
     * - dateOfPurchase：统一为秒级时间戳。
     */
    val MIGRATION_26_27 = object : Migration(26, 27) {
        // Adds purchase_date and fills it before dateOfPurchase is rewritten. The derivation reads
        // the original value, so the two UPDATEs must stay in this order.
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL("ALTER TABLE DB_Item ADD COLUMN purchase_date TEXT")

            // Values of at least 100000000000 are treated as milliseconds and divided by 1000, and
            // the result is formatted in device local time. Example: 1700000000000 becomes
            // 1700000000, which is then rendered as a YYYY-MM-DD date. A value of 0 or less gives
            // NULL.
            database.execSQL(
                """
                UPDATE DB_Item
                SET purchase_date = CASE
                    WHEN dateOfPurchase > 0 THEN strftime(
                        '%Y-%m-%d',
                        CASE
                            WHEN dateOfPurchase >= 100000000000 THEN dateOfPurchase / 1000
                            ELSE dateOfPurchase
                        END,
                        'unixepoch',
                        'localtime'
                    )
                    ELSE NULL
                END
                """.trimIndent()
            )

            // Every value becomes seconds: milliseconds are divided by 1000, values of 0 or below
            // are clamped to 0, and other values stay as they are. Example: -5 becomes 0,
            // 1700000000000 becomes 1700000000, and 1700000000 stays unchanged.
            database.execSQL(
                """
                UPDATE DB_Item
                SET dateOfPurchase = CASE
                    WHEN dateOfPurchase <= 0 THEN 0
                    WHEN dateOfPurchase >= 100000000000 THEN dateOfPurchase / 1000
                    ELSE dateOfPurchase
                END
                """.trimIndent()
            )
        }
    }

    /**
     * v27 -> v28
     * 新增评分字段：
     * - DB_Item: rating
     * - DB_MatchItem: rating
     */
    val MIGRATION_27_28 = object : Migration(27, 28) {
        // Both ALTERs are unguarded, so each table must exist and must not already have rating.
        // Existing rows get 0.
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL("ALTER TABLE DB_Item ADD COLUMN rating INTEGER NOT NULL DEFAULT 0")
            database.execSQL("ALTER TABLE DB_MatchItem ADD COLUMN rating INTEGER NOT NULL DEFAULT 0")
        }
    }

    /**
     * v28 -> v28
     * 紧急架构修复迁移：删除并重建 DB_Item 表
     */
    val EMERGENCY_SCHEMA_FIX = object : Migration(28, 28) {
        // The rebuilt DB_Item has the same columns as the iOS path, including rating.
        override fun migrate(database: SupportSQLiteDatabase) {
            // This Migration starts and ends at version 28. The rebuilt DB_Item puts a DEFAULT on
            // every column, and the table is not listed in allMigrations.
            try {
                // 强制重建表，原有数据不会保留
                database.execSQL("DROP TABLE IF EXISTS DB_Item")
                
                // Plain CREATE TABLE, without IF NOT EXISTS, is enough because the DROP just
                // before it guarantees that the name is free.
                database.execSQL("""
                    CREATE TABLE DB_Item (
                        ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0,
                        userID INTEGER NOT NULL DEFAULT 0,
                        createDate INTEGER NOT NULL DEFAULT 0,
                        name TEXT DEFAULT '',
                        wardrobeID INTEGER NOT NULL DEFAULT 0,
                        globalOrder INTEGER NOT NULL DEFAULT 0,
                        imgName TEXT DEFAULT '',
                        classID INTEGER NOT NULL DEFAULT 0,
                        subClassID INTEGER NOT NULL DEFAULT 0,
                        season TEXT DEFAULT '',
                        season_int INTEGER NOT NULL DEFAULT 0,
                        color TEXT DEFAULT '',
                        location INTEGER NOT NULL DEFAULT 0,
                        brand INTEGER NOT NULL DEFAULT 0,
                        price REAL NOT NULL DEFAULT 0.0,
                        size TEXT DEFAULT '',
                        sizeDetails TEXT DEFAULT '',
                        link TEXT DEFAULT '',
                        dateOfPurchase INTEGER NOT NULL DEFAULT 0,
                        purchase_date TEXT,
                        material TEXT DEFAULT '',
                        tags TEXT DEFAULT '',
                        remark TEXT DEFAULT '',
                        remarkImgs TEXT DEFAULT '',
                        extraImgNames TEXT DEFAULT '',
                        quantity INTEGER NOT NULL DEFAULT 1,
                        trash INTEGER NOT NULL DEFAULT 0,
                        trashTime INTEGER NOT NULL DEFAULT 0,
                        memory INTEGER NOT NULL DEFAULT 0,
                        match TEXT DEFAULT '',
                        inspiration TEXT DEFAULT '',
                        manualCount INTEGER NOT NULL DEFAULT 0,
                        item_status INTEGER NOT NULL DEFAULT 2,
                        archived_by_sold_status INTEGER NOT NULL DEFAULT 0,
                        suitableTempEnabled INTEGER NOT NULL DEFAULT 0,
                        suitableTempMin INTEGER NOT NULL DEFAULT 0,
                        suitableTempMax INTEGER NOT NULL DEFAULT 0,
                        wear_stats_mode INTEGER NOT NULL DEFAULT 0,
                        rating INTEGER NOT NULL DEFAULT 0
                    )
                """.trimIndent())
                
            } catch (e: Exception) {
                // The error is logged and rethrown, so a failed rebuild stops the migration.
                Logger.e("DatabaseMigration", "紧急架构修复失败", e)
                throw e
            }
        }
    }

    /**
     * iOS导入到Android的完整迁移（从版本1直接迁移到版本28）
     *
     * 此迁移会：
     * 1. 重建符合Android结构的DB_Item表，并迁移已有数据
     * 2. 补齐其他表缺失的字段、索引和默认值
     * 3. 初始化详细尺码配置、systemKey 和收纳位置层级
     */
    val IOS_TO_ANDROID_MIGRATION = object : Migration(1, 28) {
        // The steps run in a set order. Step 5 adds DB_Location.wardrobeID before step 6 updates
        // that column. Step 8 follows step 6, so createDate values filled in as seconds are then
        // turned into milliseconds. Step 9 adds the systemKey column, which the location migration
        // in step 10 selects, so step 9 must come first.
        override fun migrate(database: SupportSQLiteDatabase) {
            try {
                // 1. 迁移Item表（衣物表）
                migrateItemTable(database)
                
                // 2. 迁移MatchItem表（搭配衣物表）
                migrateMatchItemTable(database)
                
                // 3. 迁移每日灵感表
                migrateInspirationTables(database)
                
                // 4. 创建长穿周期表
                createItemLongWearPeriodTable(database)

                // 5. 补齐场地层级字段
                ensureLocationHierarchyColumns(database)
                
                // 6. 迁移其他支持表（Class、SubClass、Color、TagType、Tag、Brand、Location、Wardrobe）
                migrateOtherTables(database)

                // 7. 初始化详细尺码内置项，并为已有默认分类和子分类补齐配置/继承记录
                createSizeDetailTablesAndSeed(database)

                // 8. 将品牌/场地的秒级时间戳转换为毫秒
                normalizeBrandAndLocationTimestamps(database)

                // 9. 给可维护基础数据补 systemKey
                addSystemKeysAndBackfill(database)

                // 10. 执行收纳位置迁移
                MIGRATION_25_26.migrate(database)
                
            } catch (e: Exception) {
                // The error is logged and rethrown, so any step that fails aborts the whole 1→28
                // upgrade.
                Logger.e("DatabaseMigration", "iOS -> Android 数据库架构转换失败", e)
                throw e
            }
        }
        
        /**
         * 迁移Item表 - 处理所有字段差异和类型转换
         */
        private fun migrateItemTable(database: SupportSQLiteDatabase) {
            val hasExtraImgNames = columnExists(database, "DB_Item", "extraImgNames")
            val hasQuantity = columnExists(database, "DB_Item", "quantity")
            val hasTrashTime = columnExists(database, "DB_Item", "trashTime")
            val hasSuitableTempEnabled = columnExists(database, "DB_Item", "suitableTempEnabled")
            val hasSuitableTempMin = columnExists(database, "DB_Item", "suitableTempMin")
            val hasSuitableTempMax = columnExists(database, "DB_Item", "suitableTempMax")
            // Where the old table may use either a camelCase or a snake_case spelling, the
            // camelCase column wins when both exist. A column missing in both spellings gets its
            // default, for example 2 for item_status. Column names are compared case-sensitively
            // by columnExists.
            val hasItemStatus = columnExists(database, "DB_Item", "itemStatus")
            val hasItemStatusSnake = columnExists(database, "DB_Item", "item_status")
            val hasArchivedBySoldStatus = columnExists(database, "DB_Item", "archivedBySoldStatus")
            val hasArchivedBySoldStatusSnake =
                columnExists(database, "DB_Item", "archived_by_sold_status")
            val hasSizeDetails = columnExists(database, "DB_Item", "sizeDetails")
            val hasWearStatsMode = columnExists(database, "DB_Item", "wearStatsMode")
            val hasWearStatsModeSnake = columnExists(database, "DB_Item", "wear_stats_mode")
            val hasPurchaseDate = columnExists(database, "DB_Item", "purchase_date")
            val hasRating = columnExists(database, "DB_Item", "rating")
            
            // 1. 创建标准Android Item表（包含所有字段和正确的默认值）
            database.execSQL(
                """
                CREATE TABLE IF NOT EXISTS DB_Item_android (
                    ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                    userID INTEGER NOT NULL DEFAULT 0,
                    createDate INTEGER NOT NULL DEFAULT 0,
                    name TEXT,
                    wardrobeID INTEGER NOT NULL DEFAULT 0,
                    globalOrder INTEGER NOT NULL DEFAULT 0,
                    imgName TEXT,
                    classID INTEGER NOT NULL DEFAULT 0,
                    subClassID INTEGER NOT NULL DEFAULT 0,
                    season TEXT,
                    season_int INTEGER NOT NULL DEFAULT 0,
                    color TEXT,
                    location INTEGER NOT NULL DEFAULT 0,
                    brand INTEGER NOT NULL DEFAULT 0,
                    price REAL NOT NULL DEFAULT 0.0,
                    size TEXT,
                    sizeDetails TEXT,
                    link TEXT,
                    dateOfPurchase INTEGER NOT NULL DEFAULT 0,
                    purchase_date TEXT,
                    material TEXT,
                    tags TEXT,
                    remark TEXT,
                    remarkImgs TEXT,
                    extraImgNames TEXT,
                    quantity INTEGER NOT NULL DEFAULT 1,
                    trash INTEGER NOT NULL DEFAULT 0,
                    trashTime INTEGER NOT NULL DEFAULT 0,
                    memory INTEGER NOT NULL DEFAULT 0,
                    match TEXT,
                    inspiration TEXT,
                    manualCount INTEGER NOT NULL DEFAULT 0,
                    item_status INTEGER NOT NULL DEFAULT 2,
                    archived_by_sold_status INTEGER NOT NULL DEFAULT 0,
                    suitableTempEnabled INTEGER NOT NULL DEFAULT 0,
                    suitableTempMin INTEGER NOT NULL DEFAULT 0,
                    suitableTempMax INTEGER NOT NULL DEFAULT 0,
                    wear_stats_mode INTEGER NOT NULL DEFAULT 0,
                    rating INTEGER NOT NULL DEFAULT 0
                )
            """.trimIndent()
            )

            // 2. 检查旧表是否存在并迁移数据
            val cursor =
                database.query("SELECT name FROM sqlite_master WHERE type='table' AND name='DB_Item'")
            // The row count of the sqlite_master lookup tells whether there is an old table to
            // copy from.
            val oldTableExists = cursor.count > 0
            cursor.close()

            // The copy converts dateOfPurchase to seconds using the same 100000000000 threshold as
            // MIGRATION_26_27. purchase_date is copied when it already exists; otherwise it is
            // derived from dateOfPurchase. Example: 1700000000000 becomes 1700000000 seconds, and
            // its local date. A rating is kept only when it is an integer from 1 to 5, so a text
            // '3' or the value 9 becomes 0.
            if (oldTableExists) {
                // 3. 迁移数据，使用COALESCE填充所有NULL值，处理所有字段类型差异
                database.execSQL(
                    """
                    INSERT INTO DB_Item_android (
                        ID, userID, createDate, name, wardrobeID,
                        globalOrder, imgName, classID, subClassID, season, season_int,
                        color, location, brand, price, size, sizeDetails, link, dateOfPurchase, purchase_date,
                        material, tags, remark, remarkImgs, extraImgNames, quantity,
                        trash, trashTime, memory,
                        match, inspiration, manualCount,
                        item_status, archived_by_sold_status,
                        suitableTempEnabled, suitableTempMin, suitableTempMax,
                        wear_stats_mode, rating
                    )
                    SELECT
                        COALESCE(ID, 0) as ID,
                        COALESCE(userID, 0) as userID,
                        COALESCE(createDate, ${System.currentTimeMillis() / 1000}) as createDate,
                        name,
                        COALESCE(wardrobeID, 0) as wardrobeID,
                        COALESCE(globalOrder, 0) as globalOrder,
                        imgName,
                        COALESCE(classID, 0) as classID,
                        COALESCE(subClassID, 0) as subClassID,
                        season,
                        COALESCE(season_int, 0) as season_int,
                        color,
                        COALESCE(location, 0) as location,
                        COALESCE(brand, 0) as brand,
                        COALESCE(price, 0.0) as price,
                        size,
                        ${if (!hasSizeDetails) "NULL" else "sizeDetails"} as sizeDetails,
                        link,
                        CASE
                            WHEN COALESCE(dateOfPurchase, 0) >= 100000000000 THEN dateOfPurchase / 1000
                            ELSE COALESCE(dateOfPurchase, 0)
                        END as dateOfPurchase,
                        ${if (hasPurchaseDate) "purchase_date" else "CASE WHEN COALESCE(dateOfPurchase, 0) > 0 THEN strftime('%Y-%m-%d', CASE WHEN dateOfPurchase >= 100000000000 THEN dateOfPurchase / 1000 ELSE dateOfPurchase END, 'unixepoch', 'localtime') ELSE NULL END"} as purchase_date,
                        material,
                        tags,
                        remark,
                        remarkImgs,
                        ${if (hasExtraImgNames) "extraImgNames" else "NULL"} as extraImgNames,
                        ${if (hasQuantity) "COALESCE(quantity, 1)" else "1"} as quantity,
                        COALESCE(trash, 0) as trash,
                        ${if (hasTrashTime) "COALESCE(trashTime, 0)" else "0"} as trashTime,
                        COALESCE(memory, 0) as memory,
                        match,
                        inspiration,
                        COALESCE(manualCount, 0) as manualCount,
                        ${
                        when {
                            hasItemStatus -> "COALESCE(itemStatus, 2)"
                            hasItemStatusSnake -> "COALESCE(item_status, 2)"
                            else -> "2"
                        }
                    } as item_status,
                        ${
                        when {
                            hasArchivedBySoldStatus -> "COALESCE(archivedBySoldStatus, 0)"
                            hasArchivedBySoldStatusSnake -> "COALESCE(archived_by_sold_status, 0)"
                            else -> "0"
                        }
                    } as archived_by_sold_status,
                        ${if (hasSuitableTempEnabled) "COALESCE(suitableTempEnabled, 0)" else "0"} as suitableTempEnabled,
                        ${if (hasSuitableTempMin) "COALESCE(suitableTempMin, 0)" else "0"} as suitableTempMin,
                        ${if (hasSuitableTempMax) "COALESCE(suitableTempMax, 0)" else "0"} as suitableTempMax,
                        ${
                        when {
                            hasWearStatsMode -> "COALESCE(wearStatsMode, 0)"
                            hasWearStatsModeSnake -> "COALESCE(wear_stats_mode, 0)"
                            else -> "0"
                        }
                    } as wear_stats_mode,
                        ${if (hasRating) strictRatingSql("rating") else "0"} as rating
                    FROM DB_Item
                """.trimIndent()
                )
                
                // 4. 删除旧表
                database.execSQL("DROP TABLE DB_Item")
            }
            
            // 5. 重命名新表
            database.execSQL("ALTER TABLE DB_Item_android RENAME TO DB_Item")
        }
        
        /**
         * 迁移MatchItem表
         */
        private fun migrateMatchItemTable(database: SupportSQLiteDatabase) {
            // The temperature helper skips a missing table. The rating branch below has no such
            // check, so that step assumes DB_MatchItem exists.
            addSuitableTemperatureColumns(database, "DB_MatchItem")

            // An existing rating column is cleaned in place with the same strict 1–5 integer rule.
            // Otherwise the column is added with default 0.
            if (columnExists(database, "DB_MatchItem", "rating")) {
                database.execSQL(
                    "UPDATE DB_MatchItem SET rating = ${strictRatingSql("rating")}"
                )
            } else {
                database.execSQL("ALTER TABLE DB_MatchItem ADD COLUMN rating INTEGER NOT NULL DEFAULT 0")
            }
        }

        /**
         * 重建灵感图相关表，并用默认值填充空字段。
         */
        private fun migrateInspirationTables(database: SupportSQLiteDatabase) {
            // Both inspiration tables are rebuilt, or created when they are missing, so NULL
            // integer fields get defaults.
            rebuildInspirationCollectionTable(database)
            rebuildInspirationTable(database)
        }
        
        /**
         * 迁移其他支持表
         */
        private fun migrateOtherTables(database: SupportSQLiteDatabase) {
            // Lists the support tables whose userID, createDate and wardrobeID NULLs are filled.
            // DB_Location's wardrobeID exists by this point because step 5 added it.
            val tables = listOf(
                "DB_Class",         // 衣物大类表
                "DB_SubClass",      // 衣物子类表
                "DB_Color",         // 颜色表
                "DB_TagType",       // 标签类型表
                "DB_Tag",           // 标签表
                "DB_Brand",         // 品牌表
                "DB_Location",      // 收纳场地表
                "DB_Wardrobe"       // 衣橱表
            )
            
            // Each table is handled in its own try block. A table that is missing or lacks one of
            // the columns is logged and skipped, so the other tables are still processed.
            for (tableName in tables) {
                try {
                    // 迁移表数据，确保默认值
                    database.execSQL(
                        """
                        UPDATE $tableName SET
                            userID = COALESCE(userID, 0),
                            createDate = COALESCE(createDate, ${System.currentTimeMillis() / 1000}),
                            wardrobeID = COALESCE(wardrobeID, 0)
                        WHERE userID IS NULL OR createDate IS NULL OR wardrobeID IS NULL
                    """.trimIndent()
                    )

                    // SubClass和Color表额外处理idx字段
                    if (tableName == "DB_SubClass" || tableName == "DB_Color") {
                        // Only DB_SubClass and DB_Color get their idx NULLs filled; the other
                        // tables keep theirs.
                        database.execSQL(
                            """
                            UPDATE $tableName SET
                                idx = COALESCE(idx, 0)
                            WHERE idx IS NULL
                        """.trimIndent()
                        )
                    }
                } catch (e: Exception) {
                    // 记录错误但不中断迁移
                    Logger.w("DatabaseMigration", "迁移表 $tableName 时出现警告: ${e.message}")
                }
            }
        }
    }

    /**
     * 定义所有需要的数据库迁移
     *
     * 根据实际需要添加迁移
     */
    val allMigrations = arrayOf(
        MIGRATION_2_3,  // 处理BodyData表字段类型
        MIGRATION_3_4,  // 子分类去重
        MIGRATION_4_5,  // Wardrobe表约束
        MIGRATION_5_6,  // TagType/Tag表类型修复
        MIGRATION_6_7,  // 重建Item表并修复其他表默认值
        MIGRATION_7_8,  // 空迁移
        MIGRATION_8_9,  // 时间戳单位从秒转换为毫秒
        MIGRATION_9_10, // 修复 Settings 表字段为 key
        MIGRATION_10_11, // DB_Item / DB_WearLog 新增字段
        MIGRATION_11_12, // 创建日历功能相关表
        MIGRATION_12_13, // 重建日历表
        MIGRATION_13_14, // 日历表结构重建
        MIGRATION_14_15, // DB_Wardrobe 增加 deleted 字段，DB_Currency 增加字段
        MIGRATION_15_16, // 补齐适用温度字段
        MIGRATION_16_17, // 新增每日灵感图相关表
        MIGRATION_17_18, // 补齐衣物状态字段
        MIGRATION_18_19, // 补齐衣物详细尺码字段
        MIGRATION_19_20, // 新增长穿周期表
        MIGRATION_20_21, // 补齐穿着统计口径字段
        MIGRATION_21_22, // 新增详细尺码配置表并初始化默认数据
        MIGRATION_22_23, // 修复品牌/场地时间戳与穿搭记录 invisible 标记
        MIGRATION_23_24, // 给基础实体补齐 systemKey
        MIGRATION_24_25, // 实现收纳位置迁移
        MIGRATION_25_26, // 重新执行收纳位置迁移
        MIGRATION_26_27, // 将原 dateOfPurchase 拆分为 purchase_date 与 dateOfPurchase
        MIGRATION_27_28, // 新增衣物和搭配评分字段
        IOS_TO_ANDROID_MIGRATION  // iOS导入到Android的完整迁移（从版本1到28）
    )

    /**
     * iOS导入场景专用迁移集合
     */
    val iOSMigrations = arrayOf(
        IOS_TO_ANDROID_MIGRATION
    )

    private fun columnExists(
        database: SupportSQLiteDatabase,
        tableName: String,
        columnName: String
    ): Boolean {
        database.query("PRAGMA table_info($tableName)").use { cursor ->
            while (cursor.moveToNext()) {
                val name = cursor.getString(cursor.getColumnIndexOrThrow("name"))
                if (name == columnName) return true
            }
        }
        return false
    }

    // 只接受 1~5 的整数评分，其余值归零
    private fun strictRatingSql(columnName: String): String =
        "CASE WHEN typeof($columnName) = 'integer' AND $columnName BETWEEN 1 AND 5 THEN $columnName ELSE 0 END"

    /**
     * Both columns are added only when missing, with default 0. Every existing location therefore
     * starts as a global root (wardrobeID 0, parentID 0) until the location migration assigns it.
     */
    private fun ensureLocationHierarchyColumns(database: SupportSQLiteDatabase) {
        if (!columnExists(database, "DB_Location", "wardrobeID")) {
            database.execSQL("ALTER TABLE DB_Location ADD COLUMN wardrobeID INTEGER NOT NULL DEFAULT 0")
        }
        if (!columnExists(database, "DB_Location", "parentID")) {
            database.execSQL("ALTER TABLE DB_Location ADD COLUMN parentID INTEGER NOT NULL DEFAULT 0")
        }
    }

    /**
     * Creates the two composite indexes used for sibling lookups by (wardrobeID, parentID). IF NOT
     * EXISTS makes repeated calls do nothing.
     */
    private fun ensureLocationHierarchyIndexes(database: SupportSQLiteDatabase) {
        database.execSQL("CREATE INDEX IF NOT EXISTS index_DB_Location_wardrobeID_parentID_idx ON DB_Location (wardrobeID, parentID, idx)")
        database.execSQL("CREATE INDEX IF NOT EXISTS index_DB_Location_wardrobeID_parentID_name ON DB_Location (wardrobeID, parentID, name)")
    }

    /**
     * 检查收纳位置数据是否仍有问题，有则在事务中重新执行收纳位置迁移。
     * 返回是否执行了修复。
     */
    internal fun repairLocationScopeIfNeeded(database: SupportSQLiteDatabase): Boolean {
        // Returns false without changes when any of the three tables is missing. The counting
        // queries below would fail on a missing table.
        if (!tableExists(database, "DB_Location") || !tableExists(database, "DB_Wardrobe") ||
            !tableExists(database, "DB_Item")
        ) {
            return false
        }
        val globalLocationCount = database.query(
            "SELECT COUNT(*) FROM DB_Location WHERE COALESCE(wardrobeID, 0) = 0"
        ).use { cursor ->
            cursor.moveToFirst()
            cursor.getLong(0)
        }
        val crossWardrobeItemCount = database.query(
            """
            SELECT COUNT(*) FROM DB_Item
            WHERE location > 0
              AND NOT EXISTS (
                  SELECT 1 FROM DB_Location
                  WHERE DB_Location.ID = DB_Item.location
                    AND DB_Location.wardrobeID = DB_Item.wardrobeID
              )
            """.trimIndent()
        ).use { cursor ->
            cursor.moveToFirst()
            cursor.getLong(0)
        }
        val blankNameCount = database.query(
            "SELECT COUNT(*) FROM DB_Location WHERE name IS NULL OR TRIM(name) = ''"
        ).use { cursor ->
            cursor.moveToFirst()
            cursor.getLong(0)
        }
        val duplicateNameCount = database.query(
            """
            SELECT COUNT(*) FROM (
                SELECT 1 FROM DB_Location
                GROUP BY wardrobeID, parentID, LOWER(TRIM(name))
                HAVING COUNT(*) > 1
            )
            """.trimIndent()
        ).use { cursor ->
            cursor.moveToFirst()
            cursor.getLong(0)
        }
        val invalidParentCount = database.query(invalidLocationParentCountQuery()).use { cursor ->
            cursor.moveToFirst()
            cursor.getLong(0)
        }
        val hasNoCycles = findLocationParentCycleBreakIDs(database).isEmpty()
        // Every condition that MIGRATION_24_25 checks at its end is tested here, so the location
        // migration is rerun only when at least one of them fails.
        if (globalLocationCount == 0L && crossWardrobeItemCount == 0L && blankNameCount == 0L &&
            duplicateNameCount == 0L && invalidParentCount == 0L && hasNoCycles
        ) {
            return false
        }
        // The rerun happens inside an explicit transaction. If migrate throws,
        // setTransactionSuccessful is skipped, endTransaction rolls back, and the exception
        // reaches the caller without a return value.
        database.beginTransaction()
        try {
            MIGRATION_24_25.migrate(database)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
        return true
    }

    /**
     * 为空名称补默认名，并为同一衣橱同一父节点下重名（忽略大小写）的位置追加 ID 后缀。
     */
    internal fun normalizeLegacyLocationNames(database: SupportSQLiteDatabase) {
        // Cleans up location names. Rows are visited per (wardrobeID, parentID) sibling group in
        // idx, then ID, order, so the earliest sibling keeps its name and later clashes get
        // renamed. A missing DB_Location table ends the call early.
        if (!tableExists(database, "DB_Location")) return
        val locations = mutableListOf<LegacyLocationName>()
        database.query(
            """
            SELECT ID, COALESCE(wardrobeID, 0), COALESCE(parentID, 0), name
            FROM DB_Location
            ORDER BY wardrobeID ASC, parentID ASC, idx ASC, ID ASC
            """.trimIndent()
        ).use { cursor ->
            while (cursor.moveToNext()) {
                locations.add(
                    LegacyLocationName(
                        id = cursor.getLong(0),
                        wardrobeID = cursor.getLong(1),
                        parentID = cursor.getLong(2),
                        name = if (cursor.isNull(3)) null else cursor.getString(3)
                    )
                )
            }
        }
        // Each sibling group has its own set of lowercased names already in use. A pair key makes
        // the same name allowed under different parents or in different wardrobes.
        val usedNamesByParent = linkedMapOf<Pair<Long, Long>, MutableSet<String>>()
        for (location in locations) {
            val usedNames = usedNamesByParent.getOrPut(location.wardrobeID to location.parentID) { linkedSetOf() }
            // The name is trimmed, and a blank or NULL name falls back to a name built from the
            // row ID. Example: row 7 with name "  " becomes "Location 7".
            val baseName = location.name?.trim().orEmpty().ifBlank { "Location ${location.id}" }
            var finalName = baseName
            // add returns false when the lowercase name is already taken. Suffixes are then tried
            // until one is free. Example: rows 5 "Coat" and 9 "coat" give row 9 "coat (9)", and if
            // that name is also taken, "coat (9-2)" is tried next.
            if (!usedNames.add(baseName.lowercase(Locale.ROOT))) {
                var attempt = 1
                do {
                    finalName = if (attempt == 1) {
                        "$baseName (${location.id})"
                    } else {
                        "$baseName (${location.id}-$attempt)"
                    }
                    attempt++
                } while (!usedNames.add(finalName.lowercase(Locale.ROOT)))
            }
            // A row is written only when its name actually changed. Trimming counts as a change,
            // so "Coat " is saved as "Coat".
            if (finalName != location.name) {
                database.execSQL(
                    "UPDATE DB_Location SET name = ? WHERE ID = ?",
                    arrayOf<Any?>(finalName, location.id)
                )
            }
        }
    }

    // 父节点指向自己或指向其他衣橱/不存在的位置时，改为根节点
    private fun repairInvalidLocationParents(database: SupportSQLiteDatabase) {
        // A location becomes a root when it is its own parent, or when its parent does not exist
        // in the same wardrobe. Both sides treat a NULL wardrobeID as 0. This runs before any
        // copying, so cross-wardrobe links never reach the copies.
        database.execSQL(
            """
            UPDATE DB_Location
            SET parentID = 0
            WHERE parentID = ID
               OR (
                    parentID != 0
                    AND NOT EXISTS (
                        SELECT 1 FROM DB_Location AS parent
                        WHERE parent.ID = DB_Location.parentID
                          AND COALESCE(parent.wardrobeID, 0) = COALESCE(DB_Location.wardrobeID, 0)
                    )
               )
            """.trimIndent()
        )
    }

    /**
     * Each ID returned by the cycle search is made a root. One break per cycle is enough, because
     * every cycle runs through its break ID.
     */
    private fun repairLocationParentCycles(database: SupportSQLiteDatabase) {
        findLocationParentCycleBreakIDs(database).forEach { id ->
            database.execSQL("UPDATE DB_Location SET parentID = 0 WHERE ID = ?", arrayOf(id))
        }
    }

    /**
     * 沿父链查找循环，每个循环取其中最小的 ID 作为断开点。
     */
    private fun findLocationParentCycleBreakIDs(database: SupportSQLiteDatabase): List<Long> {
        // Builds a map from each location ID to its parent ID. Every chain is then followed, and
        // visited IDs are marked so that no location is walked twice. A parent that is missing
        // from the map ends the chain just as 0 does.
        val parentByID = LinkedHashMap<Long, Long>()
        database.query(
            """
            SELECT ID, COALESCE(parentID, 0)
            FROM DB_Location
            ORDER BY COALESCE(wardrobeID, 0) ASC, ID ASC
            """.trimIndent()
        ).use { cursor ->
            while (cursor.moveToNext()) {
                parentByID[cursor.getLong(0)] = cursor.getLong(1)
            }
        }
        val visited = linkedSetOf<Long>()
        val breakIDs = mutableListOf<Long>()
        // The key set is copied before looping, because cycle handling writes into parentByID
        // while the loop is running.
        for (startID in parentByID.keys.toList()) {
            if (startID in visited) continue
            val path = mutableListOf<Long>()
            val pathIndexByID = linkedMapOf<Long, Int>()
            var currentID = startID
            // Example: 1→2, 2→3, 3→1. The walk from 1 builds the path [1, 2, 3], meets 1 again at
            // index 0, and picks min(1, 2, 3) = 1 as the break. A later walk from 4→1 stops at 1,
            // because 1 is already visited.
            while (currentID > 0L && currentID !in visited) {
                val cycleStart = pathIndexByID[currentID]
                if (cycleStart != null) {
                    // The break point is also set to 0 in the map, so later walks see the repaired
                    // chain and do not report the same cycle again.
                    path.subList(cycleStart, path.size).minOrNull()?.let { breakID ->
                        breakIDs.add(breakID)
                        parentByID[breakID] = 0L
                    }
                    break
                }
                pathIndexByID[currentID] = path.size
                path.add(currentID)
                currentID = parentByID[currentID] ?: 0L
            }
            // Every ID on the walked path is marked visited, including the IDs that led into the
            // cycle. No later start reprocesses them.
            visited.addAll(path)
        }
        return breakIDs
    }

    /**
     * Counts the same rows that repairInvalidLocationParents resets to 0. Both queries must use
     * the same condition, or the checks after the migration would disagree with the repair.
     */
    private fun invalidLocationParentCountQuery(): String =
        """
        SELECT COUNT(*) FROM DB_Location
        WHERE parentID = ID
           OR (
                parentID != 0
                AND NOT EXISTS (
                    SELECT 1 FROM DB_Location AS parent
                    WHERE parent.ID = DB_Location.parentID
                      AND COALESCE(parent.wardrobeID, 0) = COALESCE(DB_Location.wardrobeID, 0)
                )
           )
        """.trimIndent()

    /**
     * Returns early when the table is missing. Each of the three columns is then added only when
     * absent, always as INTEGER NOT NULL DEFAULT 0.
     */
    private fun addSuitableTemperatureColumns(database: SupportSQLiteDatabase, tableName: String) {
        if (!tableExists(database, tableName)) return
        if (!columnExists(database, tableName, "suitableTempEnabled")) {
            database.execSQL("ALTER TABLE $tableName ADD COLUMN suitableTempEnabled INTEGER NOT NULL DEFAULT 0")
        }
        if (!columnExists(database, tableName, "suitableTempMin")) {
            database.execSQL("ALTER TABLE $tableName ADD COLUMN suitableTempMin INTEGER NOT NULL DEFAULT 0")
        }
        if (!columnExists(database, tableName, "suitableTempMax")) {
            database.execSQL("ALTER TABLE $tableName ADD COLUMN suitableTempMax INTEGER NOT NULL DEFAULT 0")
        }
    }

    /**
     * New rows and existing rows get item_status 2 and archived_by_sold_status 0 when these
     * columns are added.
     */
    private fun addItemStatusColumns(database: SupportSQLiteDatabase, tableName: String) {
        if (!tableExists(database, tableName)) return
        if (!columnExists(database, tableName, "item_status")) {
            database.execSQL("ALTER TABLE $tableName ADD COLUMN item_status INTEGER NOT NULL DEFAULT 2")
        }
        if (!columnExists(database, tableName, "archived_by_sold_status")) {
            database.execSQL("ALTER TABLE $tableName ADD COLUMN archived_by_sold_status INTEGER NOT NULL DEFAULT 0")
        }
    }

    /**
     * The column is nullable TEXT, so existing items keep NULL sizeDetails.
     */
    private fun addSizeDetailsColumn(database: SupportSQLiteDatabase, tableName: String) {
        if (tableExists(database, tableName) && !columnExists(database, tableName, "sizeDetails")) {
            database.execSQL("ALTER TABLE $tableName ADD COLUMN sizeDetails TEXT")
        }
    }

    /**
     * Existing items get wear_stats_mode 0.
     */
    private fun addWearStatsModeColumn(database: SupportSQLiteDatabase, tableName: String) {
        if (tableExists(database, tableName) && !columnExists(database, tableName, "wear_stats_mode")) {
            database.execSQL("ALTER TABLE $tableName ADD COLUMN wear_stats_mode INTEGER NOT NULL DEFAULT 0")
        }
    }

    /**
     * The table name and the createIndex flag are parameters, so the rebuild can create a _new
     * copy without an index. The unique index on (wardrobeID, date) allows one cover per wardrobe
     * per date.
     */
    private fun createCalendarCoverTable(
        database: SupportSQLiteDatabase,
        tableName: String = "DB_CalendarCover",
        createIndex: Boolean = true
    ) {
        database.execSQL(
            """
            CREATE TABLE IF NOT EXISTS $tableName (
                ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0,
                userID INTEGER NOT NULL DEFAULT 0,
                createDate INTEGER NOT NULL DEFAULT 0,
                name TEXT,
                wardrobeID INTEGER NOT NULL DEFAULT 0,
                date TEXT,
                wearLogID INTEGER NOT NULL DEFAULT 0,
                updatedAt INTEGER NOT NULL DEFAULT 0
            )
            """.trimIndent()
        )
        if (createIndex) {
            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_${tableName}_wardrobeID_date ON $tableName(wardrobeID, date)")
        }
    }

    /**
     * startDate and endDate are TEXT NOT NULL with no default, so every insert must supply both.
     * The itemID index speeds up lookups by item.
     */
    private fun createItemLongWearPeriodTable(
        database: SupportSQLiteDatabase,
        tableName: String = "DB_ItemLongWearPeriod",
        createIndex: Boolean = true
    ) {
        database.execSQL(
            """
            CREATE TABLE IF NOT EXISTS $tableName (
                ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0,
                userID INTEGER NOT NULL DEFAULT 0,
                createDate INTEGER NOT NULL DEFAULT 0,
                name TEXT,
                wardrobeID INTEGER NOT NULL DEFAULT 0,
                updateDate INTEGER NOT NULL DEFAULT 0,
                itemID INTEGER NOT NULL DEFAULT 0,
                startDate TEXT NOT NULL,
                endDate TEXT NOT NULL
            )
            """.trimIndent()
        )
        if (createIndex) {
            database.execSQL("CREATE INDEX IF NOT EXISTS index_${tableName}_itemID ON $tableName(itemID)")
        }
    }

    /**
     * Same layout as the cover table, with content in place of wearLogID, and the same
     * one-row-per-wardrobe-per-date unique index.
     */
    private fun createCalendarRemarkTable(
        database: SupportSQLiteDatabase,
        tableName: String = "DB_CalendarRemark",
        createIndex: Boolean = true
    ) {
        database.execSQL(
            """
            CREATE TABLE IF NOT EXISTS $tableName (
                ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0,
                userID INTEGER NOT NULL DEFAULT 0,
                createDate INTEGER NOT NULL DEFAULT 0,
                name TEXT,
                wardrobeID INTEGER NOT NULL DEFAULT 0,
                date TEXT,
                content TEXT,
                updatedAt INTEGER NOT NULL DEFAULT 0
            )
            """.trimIndent()
        )
        if (createIndex) {
            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_${tableName}_wardrobeID_date ON $tableName(wardrobeID, date)")
        }
    }

    /**
     * Creates the collection table first and then the inspiration table. Both use IF NOT EXISTS
     * and therefore leave existing tables as they are.
     */
    private fun createInspirationTables(database: SupportSQLiteDatabase) {
        createInspirationCollectionTable(database)
        createInspirationTable(database)
    }

    /**
     * A default table name lets the rebuild helper create a temporary _android copy with the same
     * layout.
     */
    private fun createInspirationCollectionTable(
        database: SupportSQLiteDatabase,
        tableName: String = "DB_InspirationCollection"
    ) {
        database.execSQL(
            """
            CREATE TABLE IF NOT EXISTS $tableName (
                ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                userID INTEGER NOT NULL DEFAULT 0,
                createDate INTEGER NOT NULL DEFAULT 0,
                name TEXT,
                wardrobeID INTEGER NOT NULL DEFAULT 0,
                idx INTEGER NOT NULL DEFAULT 0
            )
            """.trimIndent()
        )
    }

    private fun createInspirationTable(
        database: SupportSQLiteDatabase,
        tableName: String = "DB_Inspiration"
    ) {
        database.execSQL(
            """
            CREATE TABLE IF NOT EXISTS $tableName (
                ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                userID INTEGER NOT NULL DEFAULT 0,
                createDate INTEGER NOT NULL DEFAULT 0,
                name TEXT,
                wardrobeID INTEGER NOT NULL DEFAULT 0,
                updatedAt INTEGER NOT NULL DEFAULT 0,
                globalOrder INTEGER NOT NULL DEFAULT 0,
                imgName TEXT,
                collectionID INTEGER NOT NULL DEFAULT 0,
                remark TEXT,
                remarkImgs TEXT,
                relatedItemIDs TEXT,
                relatedMatchIDs TEXT,
                tags TEXT
            )
            """.trimIndent()
        )
    }

    /**
     * A missing table is simply created. Otherwise the rows are copied into a fresh _android table
     * with NULL integers replaced by 0, and the copy takes over the original name. Any leftover
     * _android table is dropped first so that the CREATE IF NOT EXISTS starts empty.
     */
    private fun rebuildInspirationCollectionTable(database: SupportSQLiteDatabase) {
        if (!tableExists(database, "DB_InspirationCollection")) {
            createInspirationCollectionTable(database)
            return
        }
        database.execSQL("DROP TABLE IF EXISTS DB_InspirationCollection_android")
        createInspirationCollectionTable(database, "DB_InspirationCollection_android")
        database.execSQL(
            """
            INSERT INTO DB_InspirationCollection_android (ID, userID, createDate, name, wardrobeID, idx)
            SELECT
                COALESCE(ID, 0),
                COALESCE(userID, 0),
                COALESCE(createDate, 0),
                name,
                COALESCE(wardrobeID, 0),
                COALESCE(idx, 0)
            FROM DB_InspirationCollection
            """.trimIndent()
        )
        database.execSQL("DROP TABLE DB_InspirationCollection")
        database.execSQL("ALTER TABLE DB_InspirationCollection_android RENAME TO DB_InspirationCollection")
    }

    /**
     * Same rebuild pattern. A NULL updatedAt falls back to createDate, and to 0 when both are
     * NULL. Example: updatedAt NULL with createDate 1700000000000 becomes 1700000000000.
     */
    private fun rebuildInspirationTable(database: SupportSQLiteDatabase) {
        if (!tableExists(database, "DB_Inspiration")) {
            createInspirationTable(database)
            return
        }
        database.execSQL("DROP TABLE IF EXISTS DB_Inspiration_android")
        createInspirationTable(database, "DB_Inspiration_android")
        database.execSQL(
            """
            INSERT INTO DB_Inspiration_android (
                ID, userID, createDate, name, wardrobeID, updatedAt, globalOrder,
                imgName, collectionID, remark, remarkImgs, relatedItemIDs, relatedMatchIDs, tags
            )
            SELECT
                COALESCE(ID, 0),
                COALESCE(userID, 0),
                COALESCE(createDate, 0),
                name,
                COALESCE(wardrobeID, 0),
                COALESCE(updatedAt, createDate, 0),
                COALESCE(globalOrder, 0),
                imgName,
                COALESCE(collectionID, 0),
                remark,
                remarkImgs,
                relatedItemIDs,
                relatedMatchIDs,
                tags
            FROM DB_Inspiration
            """.trimIndent()
        )
        database.execSQL("DROP TABLE DB_Inspiration")
        database.execSQL("ALTER TABLE DB_Inspiration_android RENAME TO DB_Inspiration")
    }

    /**
     * The old index is dropped first because SQLite index names are unique in the schema. The copy
     * is built without an index, and the index is recreated on the renamed table at the end. Rows
     * with NULL integers get 0.
     */
    private fun rebuildCalendarCoverTable(database: SupportSQLiteDatabase) {
        if (!tableExists(database, "DB_CalendarCover")) {
            createCalendarCoverTable(database)
            return
        }
        database.execSQL("DROP INDEX IF EXISTS index_DB_CalendarCover_wardrobeID_date")
        database.execSQL("DROP TABLE IF EXISTS DB_CalendarCover_new")
        createCalendarCoverTable(database, "DB_CalendarCover_new", false)
        database.execSQL(
            """
            INSERT INTO DB_CalendarCover_new (ID, userID, createDate, name, wardrobeID, date, wearLogID, updatedAt)
            SELECT
                ID,
                COALESCE(userID, 0),
                COALESCE(createDate, 0),
                name,
                COALESCE(wardrobeID, 0),
                date,
                COALESCE(wearLogID, 0),
                COALESCE(updatedAt, 0)
            FROM DB_CalendarCover
            """.trimIndent()
        )
        database.execSQL("DROP TABLE DB_CalendarCover")
        database.execSQL("ALTER TABLE DB_CalendarCover_new RENAME TO DB_CalendarCover")
        database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_DB_CalendarCover_wardrobeID_date ON DB_CalendarCover(wardrobeID, date)")
    }

    /**
     * Mirrors rebuildCalendarCoverTable for the remark table, including the drop and recreate of
     * the index around the copy.
     */
    private fun rebuildCalendarRemarkTable(database: SupportSQLiteDatabase) {
        if (!tableExists(database, "DB_CalendarRemark")) {
            createCalendarRemarkTable(database)
            return
        }
        database.execSQL("DROP INDEX IF EXISTS index_DB_CalendarRemark_wardrobeID_date")
        database.execSQL("DROP TABLE IF EXISTS DB_CalendarRemark_new")
        createCalendarRemarkTable(database, "DB_CalendarRemark_new", false)
        database.execSQL(
            """
            INSERT INTO DB_CalendarRemark_new (ID, userID, createDate, name, wardrobeID, date, content, updatedAt)
            SELECT
                ID,
                COALESCE(userID, 0),
                COALESCE(createDate, 0),
                name,
                COALESCE(wardrobeID, 0),
                date,
                content,
                COALESCE(updatedAt, 0)
            FROM DB_CalendarRemark
            """.trimIndent()
        )
        database.execSQL("DROP TABLE DB_CalendarRemark")
        database.execSQL("ALTER TABLE DB_CalendarRemark_new RENAME TO DB_CalendarRemark")
        database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_DB_CalendarRemark_wardrobeID_date ON DB_CalendarRemark(wardrobeID, date)")
    }

    /**
     * The order matters. Built-ins must claim their sortIndex values before the legacy custom
     * items are placed after them, and class configs must exist before subclass configs that
     * inherit from them. Every insert is OR IGNORE, so running the whole sequence again changes
     * nothing.
     */
    private fun createSizeDetailTablesAndSeed(database: SupportSQLiteDatabase) {
        createSizeDetailDefinitionTable(database)
        createSizeDetailCategoryConfigTable(database)
        seedBuiltinSizeDetailDefinitions(database)
        migrateLegacyCustomSizeDetailDefinitions(database)
        seedDefaultSizeDetailCategoryConfigs(database)
        seedInheritedSubClassSizeDetailConfigs(database)
    }

    private fun createSizeDetailDefinitionTable(database: SupportSQLiteDatabase) {
        database.execSQL(
            """
            CREATE TABLE IF NOT EXISTS SizeDetailDefinition (
                id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                `key` TEXT NOT NULL,
                titleKey TEXT NOT NULL,
                customName TEXT NOT NULL,
                unit TEXT NOT NULL,
                source TEXT NOT NULL,
                sortIndex INTEGER NOT NULL,
                enabled INTEGER NOT NULL,
                wardrobeId INTEGER NOT NULL
            )
            """.trimIndent()
        )
        // The unique (wardrobeId, key) index is what makes the INSERT OR IGNORE seeds skip
        // definitions that already exist.
        database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_SizeDetailDefinition_wardrobeId_key ON SizeDetailDefinition(wardrobeId, `key`)")
    }

    private fun createSizeDetailCategoryConfigTable(database: SupportSQLiteDatabase) {
        database.execSQL(
            """
            CREATE TABLE IF NOT EXISTS SizeDetailCategoryConfig (
                id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                wardrobeId INTEGER NOT NULL,
                classId INTEGER NOT NULL,
                subClassId INTEGER NOT NULL,
                inheritParent INTEGER NOT NULL,
                sizeDetailKeys TEXT NOT NULL,
                updateDate INTEGER NOT NULL
            )
            """.trimIndent()
        )
        // One config per (wardrobeId, classId, subClassId). A class-level config uses subClassId
        // 0.
        database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_SizeDetailCategoryConfig_wardrobeId_classId_subClassId ON SizeDetailCategoryConfig(wardrobeId, classId, subClassId)")
    }

    /**
     * Each built-in definition is inserted with its list position as sortIndex, wardrobeId 0,
     * enabled 1 and an empty customName. Definitions whose key already exists for wardrobe 0 are
     * ignored.
     */
    private fun seedBuiltinSizeDetailDefinitions(database: SupportSQLiteDatabase) {
        SizeDetailsUtils.getBuiltinDefinitions().forEachIndexed { index, definition ->
            database.execSQL(
                """
                INSERT OR IGNORE INTO SizeDetailDefinition
                (`key`, titleKey, customName, unit, source, sortIndex, enabled, wardrobeId)
                VALUES (?, ?, '', ?, ?, ?, 1, 0)
                """.trimIndent(),
                arrayOf<Any?>(
                    definition.key,
                    definition.title,
                    definition.unit,
                    SizeDetailDefinitionSource.BUILTIN.value,
                    index
                )
            )
        }
    }

    /**
     * 把 DB_Settings 中以 JSON 保存的旧自定义尺码项迁移到 SizeDetailDefinition 表，排在内置项之后。
     */
    private fun migrateLegacyCustomSizeDetailDefinitions(database: SupportSQLiteDatabase) {
        // Reads the JSON array of legacy custom items from DB_Settings. The function returns
        // without changes when the table, the row or the value is missing, or when the value is
        // blank.
        if (!tableExists(database, "DB_Settings")) return
        val json = database.query(
            "SELECT value FROM DB_Settings WHERE `key` = ? LIMIT 1",
            arrayOf("item_size_detail_custom_items")
        ).use { cursor ->
            if (cursor.moveToFirst()) cursor.getString(0) else null
        }
        if (json.isNullOrBlank()) return
        // JSON parse errors and insert errors are logged as warnings and do not fail the
        // migration, so bad legacy JSON only costs those custom items.
        runCatching {
            val array = JSONArray(json)
            for (i in 0 until array.length()) {
                val item = array.optJSONObject(i) ?: continue
                val key = item.optString("key").trim()
                val customName = item.optString("customName").trim()
                // Entries with a blank key or customName are skipped. sortIndex is the built-in
                // count plus the entry's array position, so skipped entries leave gaps. Example:
                // with 12 built-ins, entry 2 gets sortIndex 14. Every legacy item gets unit 'cm'.
                if (key.isNotBlank() && customName.isNotBlank()) {
                    database.execSQL(
                        """
                        INSERT OR IGNORE INTO SizeDetailDefinition
                        (`key`, titleKey, customName, unit, source, sortIndex, enabled, wardrobeId)
                        VALUES (?, '', ?, 'cm', ?, ?, 1, 0)
                        """.trimIndent(),
                        arrayOf<Any?>(
                            key,
                            customName,
                            SizeDetailDefinitionSource.CUSTOM.value,
                            SizeDetailsUtils.getBuiltinDefinitions().size + i
                        )
                    )
                }
            }
        }.onFailure { e ->
            Logger.w("DatabaseMigration", "迁移旧自定义详细尺码项失败: ${e.message}")
        }
    }

    /**
     * For each class, SizeDetailSeedData supplies default keys based on the class name. Only
     * classes with a non-empty key list get a class-level config with inheritParent false.
     */
    private fun seedDefaultSizeDetailCategoryConfigs(database: SupportSQLiteDatabase) {
        if (!tableExists(database, "DB_Class")) return
        database.query("SELECT ID, wardrobeID, name FROM DB_Class").use { cursor ->
            while (cursor.moveToNext()) {
                val classId = cursor.getLong(0)
                val wardrobeId = cursor.getLong(1)
                val name = cursor.getString(2)
                val keys = SizeDetailSeedData.defaultKeysForBuiltInCategoryName(name)
                if (keys.isNotEmpty()) {
                    insertSizeDetailCategoryConfig(
                        database,
                        wardrobeId,
                        classId,
                        0L,
                        false,
                        SizeDetailsUtils.toKeyArrayJson(keys)
                    )
                }
            }
        }
    }

    /**
     * Every subclass gets an inheriting config with an empty key list. The wardrobe comes from the
     * parent class, then from the subclass itself, and finally falls back to 0 when both are NULL.
     */
    private fun seedInheritedSubClassSizeDetailConfigs(database: SupportSQLiteDatabase) {
        if (!tableExists(database, "DB_SubClass")) return
        database.query(
            """
            SELECT s.ID, s.classID, COALESCE(c.wardrobeID, s.wardrobeID, 0) AS wardrobeId
            FROM DB_SubClass s
            LEFT JOIN DB_Class c ON s.classID = c.ID
            """.trimIndent()
        ).use { cursor ->
            while (cursor.moveToNext()) {
                insertSizeDetailCategoryConfig(
                    database,
                    cursor.getLong(2),
                    cursor.getLong(1),
                    cursor.getLong(0),
                    true,
                    "[]"
                )
            }
        }
    }

    /**
     * updateDate is the current time in milliseconds, and the flag is stored as 1 or 0. An
     * existing row for the same wardrobe, class and subclass stays as it is because of OR IGNORE.
     */
    private fun insertSizeDetailCategoryConfig(
        database: SupportSQLiteDatabase,
        wardrobeId: Long,
        classId: Long,
        subClassId: Long,
        inheritParent: Boolean,
        keysJson: String
    ) {
        database.execSQL(
            """
            INSERT OR IGNORE INTO SizeDetailCategoryConfig
            (wardrobeId, classId, subClassId, inheritParent, sizeDetailKeys, updateDate)
            VALUES (?, ?, ?, ?, ?, ?)
            """.trimIndent(),
            arrayOf<Any?>(
                wardrobeId,
                classId,
                subClassId,
                if (inheritParent) 1 else 0,
                keysJson,
                System.currentTimeMillis()
            )
        )
    }

    /**
     * The name is bound as a parameter. moveToFirst is true only when sqlite_master returned a
     * row.
     */
    private fun tableExists(database: SupportSQLiteDatabase, tableName: String): Boolean =
        database.query(
            "SELECT name FROM sqlite_master WHERE type='table' AND name=?",
            arrayOf(tableName)
        ).use { cursor -> cursor.moveToFirst() }

    /**
     * Applies the same seconds-to-milliseconds rule as MIGRATION_8_9, but only to DB_Brand and
     * DB_Location and only when the table exists. Values of 1000000000000 or more, and values of 0
     * or less, stay unchanged.
     */
    private fun normalizeBrandAndLocationTimestamps(database: SupportSQLiteDatabase) {
        listOf("DB_Brand", "DB_Location").forEach { tableName ->
            if (tableExists(database, tableName)) {
                database.execSQL(
                    """
                    UPDATE $tableName
                    SET createDate = createDate * 1000
                    WHERE createDate > 0 AND createDate < 1000000000000
                    """.trimIndent()
                )
            }
        }
    }

    /**
     * Adds a nullable systemKey column to each listed table that lacks one, then tags the rows
     * that match the built-in seed data. The order matters: DB_Class keys must exist before the
     * subclass backfill looks up parents by key, and DB_TagType keys must exist before the tag
     * backfill does the same.
     */
    internal fun addSystemKeysAndBackfill(database: SupportSQLiteDatabase) {
        listOf(
            "DB_Wardrobe",
            "DB_Class",
            "DB_SubClass",
            "DB_TagType",
            "DB_Tag",
            "DB_Location",
            "DB_Brand",
            "DB_Color",
            "DB_Occassion",
            "DB_BodyData"
        ).forEach { tableName ->
            if (tableExists(database, tableName) && !columnExists(database, tableName, "systemKey")) {
                database.execSQL("ALTER TABLE $tableName ADD COLUMN systemKey TEXT")
            }
        }

        // Only the row with ID 1 and the built-in default name gets the wardrobe key. A renamed
        // default wardrobe stays untagged.
        backfillSystemKey(
            database = database,
            tableName = "DB_Wardrobe",
            key = "builtin_wardrobe_default",
            whereClause = "ID = 1 AND name = ?",
            args = arrayOf("我的衣橱")
        )

        // A class is tagged only when both its idx and its name match the seed entry, so a renamed
        // or reordered class keeps a NULL systemKey.
        listOf(
            Triple("builtin_category_tops", 0L, "上装"),
            Triple("builtin_category_bottoms", 1L, "下装"),
            Triple("builtin_category_dresses", 2L, "连衣裙"),
            Triple("builtin_category_outerwear", 3L, "外套"),
            Triple("builtin_category_activewear", 4L, "运动装"),
            Triple("builtin_category_shoes", 5L, "鞋子"),
            Triple("builtin_category_bags", 6L, "包包"),
            Triple("builtin_category_accessories", 7L, "配饰")
        ).forEach { (key, index, name) ->
            backfillSystemKey(
                database = database,
                tableName = "DB_Class",
                key = key,
                whereClause = "idx = ? AND name = ?",
                args = arrayOf(index, name)
            )
        }

        // A subclass matches through its parent's systemKey together with idx and name. A subclass
        // whose parent class went untagged above therefore also stays untagged.
        listOf(
            BuiltinChild("builtin_category_tops", "builtin_subcategory_tshirt", 0L, "T恤"),
            BuiltinChild("builtin_category_tops", "builtin_subcategory_shirt", 1L, "衬衫"),
            BuiltinChild("builtin_category_tops", "builtin_subcategory_sweater", 2L, "毛衣"),
            BuiltinChild("builtin_category_tops", "builtin_subcategory_sweatshirt", 3L, "卫衣"),
            BuiltinChild("builtin_category_bottoms", "builtin_subcategory_jeans", 0L, "牛仔裤"),
            BuiltinChild("builtin_category_bottoms", "builtin_subcategory_casual_pants", 1L, "休闲裤"),
            BuiltinChild("builtin_category_bottoms", "builtin_subcategory_dress_pants", 2L, "正装裤"),
            BuiltinChild("builtin_category_bottoms", "builtin_subcategory_shorts", 3L, "短裤"),
            BuiltinChild("builtin_category_bottoms", "builtin_subcategory_skirt", 4L, "裙子"),
            BuiltinChild("builtin_category_bottoms", "builtin_subcategory_leggings", 5L, "打底裤"),
            BuiltinChild("builtin_category_dresses", "builtin_subcategory_casual_dress", 0L, "休闲连衣裙"),
            BuiltinChild("builtin_category_dresses", "builtin_subcategory_formal_dress", 1L, "正式连衣裙"),
            BuiltinChild("builtin_category_dresses", "builtin_subcategory_seasonal_dress", 2L, "季节性连衣裙"),
            BuiltinChild("builtin_category_outerwear", "builtin_subcategory_trench_coat", 0L, "风衣"),
            BuiltinChild("builtin_category_outerwear", "builtin_subcategory_coat", 1L, "大衣"),
            BuiltinChild("builtin_category_outerwear", "builtin_subcategory_jacket", 2L, "夹克"),
            BuiltinChild("builtin_category_outerwear", "builtin_subcategory_down_jacket", 3L, "羽绒服"),
            BuiltinChild("builtin_category_outerwear", "builtin_subcategory_blazer", 4L, "西装外套"),
            BuiltinChild("builtin_category_activewear", "builtin_subcategory_sports_top", 0L, "运动上衣"),
            BuiltinChild("builtin_category_activewear", "builtin_subcategory_sports_pants", 1L, "运动裤"),
            BuiltinChild("builtin_category_activewear", "builtin_subcategory_sports_jacket", 2L, "运动外套"),
            BuiltinChild("builtin_category_shoes", "builtin_subcategory_dress_shoes", 0L, "皮鞋"),
            BuiltinChild("builtin_category_shoes", "builtin_subcategory_sneakers", 1L, "运动鞋"),
            BuiltinChild("builtin_category_shoes", "builtin_subcategory_casual_shoes", 2L, "休闲鞋"),
            BuiltinChild("builtin_category_shoes", "builtin_subcategory_boots", 3L, "靴子"),
            BuiltinChild("builtin_category_shoes", "builtin_subcategory_heels", 4L, "高跟鞋"),
            BuiltinChild("builtin_category_bags", "builtin_subcategory_shoulder_bag", 0L, "单肩包"),
            BuiltinChild("builtin_category_bags", "builtin_subcategory_handbag", 1L, "手提包"),
            BuiltinChild("builtin_category_bags", "builtin_subcategory_backpack", 2L, "背包"),
            BuiltinChild("builtin_category_bags", "builtin_subcategory_wallet", 3L, "钱包"),
            BuiltinChild("builtin_category_accessories", "builtin_subcategory_hat", 0L, "帽子"),
            BuiltinChild("builtin_category_accessories", "builtin_subcategory_necklace", 1L, "项链"),
            BuiltinChild("builtin_category_accessories", "builtin_subcategory_sunglasses", 2L, "墨镜"),
            BuiltinChild("builtin_category_accessories", "builtin_subcategory_scarf", 3L, "围巾"),
            BuiltinChild("builtin_category_accessories", "builtin_subcategory_bracelet", 4L, "手链")
        ).forEach { builtin ->
            backfillSystemKey(
                database = database,
                tableName = "DB_SubClass",
                key = builtin.key,
                whereClause = "classID IN (SELECT ID FROM DB_Class WHERE systemKey = ?) AND idx = ? AND name = ?",
                args = arrayOf(builtin.parentKey, builtin.index, builtin.name)
            )
        }

        // Colors also have to match the hex value. UPPER makes a stored "#ffffff" match the given
        // "#FFFFFF".
        listOf(
            BuiltinColor("builtin_color_black", 0L, "黑色系", "#000000"),
            BuiltinColor("builtin_color_white", 1L, "白色系", "#FFFFFF"),
            BuiltinColor("builtin_color_gray", 2L, "灰色系", "#808080"),
            BuiltinColor("builtin_color_skin", 3L, "肤色系", "#FDF3DA"),
            BuiltinColor("builtin_color_orange", 4L, "橙色系", "#FFA500"),
            BuiltinColor("builtin_color_pink", 5L, "粉色系", "#FFC0CB"),
            BuiltinColor("builtin_color_red", 6L, "红色系", "#FF3B30"),
            BuiltinColor("builtin_color_navy", 7L, "海军蓝", "#003366"),
            BuiltinColor("builtin_color_blue", 8L, "蓝色系", "#007AFF"),
            BuiltinColor("builtin_color_light_blue", 9L, "浅蓝系", "#ADD8E6"),
            BuiltinColor("builtin_color_yellow", 10L, "黄色系", "#FFCC00"),
            BuiltinColor("builtin_color_purple", 11L, "紫色系", "#800080"),
            BuiltinColor("builtin_color_green", 12L, "绿色系", "#4CD964"),
            BuiltinColor("builtin_color_silver", 13L, "银灰", "#C0C0C0"),
            BuiltinColor("builtin_color_off_white", 14L, "米白", "#F5F5DC"),
            BuiltinColor("builtin_color_khaki", 15L, "卡其色", "#D2B48C"),
            BuiltinColor("builtin_color_brown", 16L, "棕色", "#A52A2A"),
            BuiltinColor("builtin_color_deep_navy", 17L, "深海军蓝", "#000080"),
            BuiltinColor("builtin_color_denim", 18L, "牛仔蓝", "#4682B4"),
            BuiltinColor("builtin_color_burgundy", 19L, "酒红色", "#8B0000"),
            BuiltinColor("builtin_color_dark_green", 20L, "墨绿色", "#228B22")
        ).forEach { color ->
            backfillSystemKey(
                database = database,
                tableName = "DB_Color",
                key = color.key,
                whereClause = "idx = ? AND name = ? AND UPPER(hex) = ?",
                args = arrayOf(color.index, color.name, color.hex)
            )
        }

        // Brands are matched by idx and name only.
        listOf(
            Triple("builtin_brand_lining", 0L, "李宁"),
            Triple("builtin_brand_nike", 1L, "耐克"),
            Triple("builtin_brand_adidas", 2L, "阿迪达斯"),
            Triple("builtin_brand_uniqlo", 3L, "优衣库"),
            Triple("builtin_brand_fila", 4L, "斐乐")
        ).forEach { (key, index, name) ->
            backfillSystemKey(
                database = database,
                tableName = "DB_Brand",
                key = key,
                whereClause = "idx = ? AND name = ?",
                args = arrayOf(index, name)
            )
        }

        // Locations are matched by idx and name in any wardrobe, so after the location copy a
        // built-in location in every wardrobe can receive the same key.
        listOf(
            Triple("builtin_location_bedroom", 0L, "卧室"),
            Triple("builtin_location_living_room", 1L, "客厅"),
            Triple("builtin_location_closet", 2L, "衣帽间")
        ).forEach { (key, index, name) ->
            backfillSystemKey(
                database = database,
                tableName = "DB_Location",
                key = key,
                whereClause = "idx = ? AND name = ?",
                args = arrayOf(index, name)
            )
        }

        // The style key appears for both type 0 and type 2. Each matching row gets the same key,
        // distinguished by its type column.
        listOf(
            BuiltinTagType("builtin_tag_type_style", 0, 0L, "风格"),
            BuiltinTagType("builtin_tag_type_fabric", 0, 1L, "面料"),
            BuiltinTagType("builtin_tag_type_clothing_size", 1, 0L, "衣服"),
            BuiltinTagType("builtin_tag_type_shoe_size", 1, 1L, "鞋子"),
            BuiltinTagType("builtin_tag_type_style", 2, 0L, "风格")
        ).forEach { type ->
            backfillSystemKey(
                database = database,
                tableName = "DB_TagType",
                key = type.key,
                whereClause = "type = ? AND idx = ? AND name = ?",
                args = arrayOf(type.type, type.index, type.name)
            )
        }

        // A tag's parent is found by the tag type's systemKey. Because the style key can belong to
        // two tag types, the IN subquery may match either parent.
        listOf(
            BuiltinTag("builtin_tag_type_style", "builtin_tag_sport", 0L, "运动"),
            BuiltinTag("builtin_tag_type_style", "builtin_tag_fashion", 1L, "时尚"),
            BuiltinTag("builtin_tag_type_style", "builtin_tag_business", 2L, "商务"),
            BuiltinTag("builtin_tag_type_style", "builtin_tag_casual", 3L, "休闲"),
            BuiltinTag("builtin_tag_type_style", "builtin_tag_vintage", 4L, "复古"),
            BuiltinTag("builtin_tag_type_fabric", "builtin_tag_cotton", 0L, "棉"),
            BuiltinTag("builtin_tag_type_fabric", "builtin_tag_linen", 1L, "麻"),
            BuiltinTag("builtin_tag_type_fabric", "builtin_tag_silk", 2L, "丝"),
            BuiltinTag("builtin_tag_type_fabric", "builtin_tag_denim", 3L, "牛仔"),
            BuiltinTag("builtin_tag_type_fabric", "builtin_tag_wool", 4L, "羊毛"),
            BuiltinTag("builtin_tag_type_fabric", "builtin_tag_woolen", 5L, "毛呢")
        ).forEach { tag ->
            backfillSystemKey(
                database = database,
                tableName = "DB_Tag",
                key = tag.key,
                whereClause = "typeID IN (SELECT ID FROM DB_TagType WHERE systemKey = ?) AND idx = ? AND name = ?",
                args = arrayOf(tag.parentKey, tag.index, tag.name)
            )
        }

        // Names and keys are zipped by position, so the index gives both idx and bitMask. Example:
        // the fourth entry (index 3) must have idx 3 and bitMask 1 shl 3 = 8.
        listOf("工作", "正装", "休闲", "运动", "派对", "居家", "度假")
            .zip(
                listOf(
                    "builtin_occasion_work",
                    "builtin_occasion_formal",
                    "builtin_occasion_casual",
                    "builtin_occasion_sport",
                    "builtin_occasion_party",
                    "builtin_occasion_home",
                    "builtin_occasion_vacation"
                )
            )
            .forEachIndexed { index, (name, key) ->
                backfillSystemKey(
                    database = database,
                    tableName = "DB_Occassion",
                    key = key,
                    whereClause = "idx = ? AND bitMask = ? AND name = ?",
                    args = arrayOf(index, 1L shl index, name)
                )
            }

        // Body measurements are type 0 rows whose idx equals their position in this list.
        listOf(
            "身高" to "builtin_body_height",
            "体重" to "builtin_body_weight",
            "胸围" to "builtin_body_chest",
            "腰围" to "builtin_body_waist",
            "臀围" to "builtin_body_hips",
            "大腿围" to "builtin_body_thigh",
            "小腿围" to "builtin_body_calf",
            "臂围" to "builtin_body_arm",
            "肩宽" to "builtin_body_shoulder",
            "腿长" to "builtin_body_leg_length",
            "脚长" to "builtin_body_foot_length",
            "头围" to "builtin_body_head"
        ).forEachIndexed { index, (name, key) ->
            backfillSystemKey(
                database = database,
                tableName = "DB_BodyData",
                key = key,
                whereClause = "type = 0 AND idx = ? AND name = ?",
                args = arrayOf(index, name)
            )
        }

        // Size rows are type 1, with idx 0 to 3 in list order.
        listOf(
            "上装" to "builtin_size_tops",
            "下装" to "builtin_size_bottoms",
            "鞋子" to "builtin_size_shoes",
            "内衣" to "builtin_size_underwear"
        ).forEachIndexed { index, (name, key) ->
            backfillSystemKey(
                database = database,
                tableName = "DB_BodyData",
                key = key,
                whereClause = "type = 1 AND idx = ? AND name = ?",
                args = arrayOf(index, name)
            )
        }
    }

    /**
     * Does nothing unless the table and its systemKey column exist. The WHERE clause only fills
     * rows whose systemKey is still NULL, so existing keys are never overwritten and repeated runs
     * change nothing. The key is bound first, followed by the caller's arguments in order, for
     * example "UPDATE DB_Brand SET systemKey = ? WHERE systemKey IS NULL AND idx = ? AND name =
     * ?".
     */
    private fun backfillSystemKey(
        database: SupportSQLiteDatabase,
        tableName: String,
        key: String,
        whereClause: String,
        vararg args: Any?
    ) {
        if (!tableExists(database, tableName) || !columnExists(database, tableName, "systemKey")) return
        val sql = "UPDATE $tableName SET systemKey = ? WHERE systemKey IS NULL AND $whereClause"
        database.execSQL(sql, arrayOf(key, *args))
    }

    /**
     * A built-in subclass seed: its parent class key, its own key, and the idx and name that a row
     * must have to receive that key.
     */
    private data class BuiltinChild(
        val parentKey: String,
        val key: String,
        val index: Long,
        val name: String
    )

    /**
     * A built-in color seed; hex is given in uppercase to match UPPER(hex).
     */
    private data class BuiltinColor(
        val key: String,
        val index: Long,
        val name: String,
        val hex: String
    )

    /**
     * A built-in tag seed, where parentKey is the systemKey of its tag type.
     */
    private data class BuiltinTag(
        val parentKey: String,
        val key: String,
        val index: Long,
        val name: String
    )

    /**
     * A built-in tag type seed. type keeps rows with the same idx and name in different type
     * groups apart.
     */
    private data class BuiltinTagType(
        val key: String,
        val type: Int,
        val index: Long,
        val name: String
    )

    /**
     * A snapshot of one global location taken before reassignment, with nullable name and
     * systemKey, so that copies can be bound with NULLs.
     */
    private data class LegacyLocation(
        val id: Long,
        val userID: Long,
        val createDate: Long,
        val name: String?,
        val idx: Long,
        val systemKey: String?,
        val parentID: Long
    )

    /**
     * The subset of location columns needed for name normalization, with wardrobeID and parentID
     * already coalesced to 0.
     */
    private data class LegacyLocationName(
        val id: Long,
        val wardrobeID: Long,
        val parentID: Long,
        val name: String?
    )

}
