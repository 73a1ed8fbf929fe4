package com.torlenor.wardrobe.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.torlenor.wardrobe.data.model.MatchRuleModel
import kotlinx.coroutines.flow.Flow

/**
 * 搭配规则 DAO 接口。
 * 提供匹配规则的 CRUD 操作，支持按衣柜 ID 查询。
 */
@Dao
interface MatchRuleDao {

    /** 插入搭配规则 */
    @Insert
    suspend fun insert(matchRule: MatchRuleModel): Long
    /** 更新搭配规则 */
    @Update
    suspend fun update(matchRule: MatchRuleModel)
    /** 删除搭配规则 */
    @Delete
    suspend fun delete(matchRule: MatchRuleModel)
    /** 删除指定衣柜的所有搭配规则 */
    @Query("DELETE FROM DB_MatchRule WHERE wardrobeID = :wardrobeID")
    suspend fun deleteByWardrobeID(wardrobeID: Long)
    /** 查询指定衣柜的所有搭配规则，按名称升序排列 */
    @Query("SELECT * FROM DB_MatchRule WHERE wardrobeID = :wardrobeID ORDER BY name ASC")
    suspend fun getByWardrobeID(wardrobeID: Long): List<MatchRuleModel>
    /** 监听指定衣柜搭配规则变更 */
    @Query("SELECT * FROM DB_MatchRule WHERE wardrobeID = :wardrobeID ORDER BY name ASC")
    fun getByWardrobeIDFlow(wardrobeID: Long): Flow<List<MatchRuleModel>>
    /** 根据 ID 查询搭配规则 */
    @Query("SELECT * FROM DB_MatchRule WHERE ID = :id")
    suspend fun getById(id: Long): MatchRuleModel?
}
