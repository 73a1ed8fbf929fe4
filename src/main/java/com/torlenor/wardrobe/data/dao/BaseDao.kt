package com.torlenor.wardrobe.data.dao

import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Update

/**
 * 基础 DAO 接口，定义通用操作方法
 *
 * @param T Model 类型
 */
interface BaseDao<T> {

    /**
     * 插入数据，如果已存在则替换
     *
     * @param entity 要插入的实体
     * @return 插入行的 ID
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: T): Long

    /**
     * 更新数据
     *
     * @param entity 要更新的实体
     */
    @Update
    suspend fun update(entity: T)

    /**
     * 删除数据
     *
     * @param entity 要删除的实体
     */
    @Delete
    suspend fun delete(entity: T)
}
