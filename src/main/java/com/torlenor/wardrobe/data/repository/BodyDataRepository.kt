/*
 * Stores and orders per-wardrobe body measurement and clothing size entries, told apart by an
 * integer type, on top of the DAO handed to BaseRepository. Each suspend method runs its DAO work
 * inside safeCall and returns a DataResult, while the flow variant maps DAO emissions with
 * asDataResult. Entries keep a 1-based idx within their wardrobe and type, which is set on insert,
 * when seeding defaults and on reorder. Names are tied to system keys: seeding writes localized
 * names, edits recompute the key, and duplicate checks also compare localized names.
 */
package com.torlenor.wardrobe.data.repository

import android.content.Context
import com.torlenor.wardrobe.data.dao.BodyDataDao
import com.torlenor.wardrobe.data.model.BodyDataModel
import com.torlenor.wardrobe.localization.AppLanguageBootstrapper
import com.torlenor.wardrobe.localization.hasLocalizedNameConflict
import com.torlenor.wardrobe.localization.localizedSystemName
import com.torlenor.wardrobe.localization.systemKeyAfterNameEdit
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow

@Singleton
class BodyDataRepository @Inject constructor(
    dao: BodyDataDao,
    @ApplicationContext private val context: Context
) : BaseRepository<BodyDataModel, BodyDataDao>(dao) {

    suspend fun getByWardrobeAndType(wardrobeID: Long, type: Int): DataResult<List<BodyDataModel>> =
        safeCall { dao.getByWardrobeIDAndType(wardrobeID, type) }

    fun getByWardrobeAndTypeFlow(wardrobeID: Long, type: Int): Flow<DataResult<List<BodyDataModel>>> =
        dao.getByWardrobeIDAndTypeFlow(wardrobeID, type).asDataResult()

    suspend fun insert(bodyData: BodyDataModel): DataResult<Long> = safeCall {
        // The next idx is one past the current maximum for this wardrobe and type. With no rows
        // the null becomes 0, so the first entry gets idx 1, and after a maximum of 3 the new
        // entry gets 4. The passed model is changed in place before it is inserted.
        val maxIndex = dao.getMaxIndexByType(bodyData.wardrobeID, bodyData.type) ?: 0L
        bodyData.idx = maxIndex + 1
        dao.insert(bodyData)
    }

    suspend fun update(bodyData: BodyDataModel): DataResult<Unit> = safeCall {
        val existing = dao.getById(bodyData.ID)
        if (existing != null) {
            // The system key is recomputed from the stored row and the new name only when the row
            // still exists; otherwise the caller's key is written unchanged.
            bodyData.systemKey = systemKeyAfterNameEdit(context, existing, bodyData.name)
        }
        dao.update(bodyData)
    }

    suspend fun delete(bodyData: BodyDataModel): DataResult<Unit> = safeCall {
        dao.delete(bodyData)
    }

    suspend fun checkNameExists(wardrobeID: Long, name: String, excludeId: Long = -1): DataResult<Boolean> = safeCall {
        // A positive DAO count short-circuits to true; otherwise the wardrobe's models from
        // getByWardrobeID are loaded to compare localized names. The row with excludeId is
        // skipped, and the default of -1 serves new entries.
        dao.checkNameExists(wardrobeID, name, excludeId) > 0 || hasLocalizedNameConflict(
            context = context,
            models = dao.getByWardrobeID(wardrobeID),
            candidateName = name,
            excludeId = excludeId
        )
    }

    suspend fun insertDefaultData(wardrobeID: Long, type: Int, defaultFields: List<DefaultField>): DataResult<Unit> = safeCall {
        defaultFields.forEachIndexed { index, item ->
            dao.insert(BodyDataModel(null, index.toLong() + 1, type, item.systemKey).apply {
                this.wardrobeID = wardrobeID
                name = localizedSystemName(
                    AppLanguageBootstrapper.initialDataLocalizedContext(context),
                    item.systemKey,
                    item.fallbackName
                )
            })
        }
    }

    suspend fun updateItemsOrder(reorderedList: List<BodyDataModel>): DataResult<Unit> = safeCall {
        // List position i becomes idx i+1 through one DAO update per item, so the first item gets
        // 1 and the third gets 3.
        reorderedList.forEachIndexed { index, item ->
            dao.updateIndex(item.ID, index.toLong() + 1)
        }
    }

    /**
     * Pairs a system key with the name that is passed to localizedSystemName as the fallback.
     */
    data class DefaultField(val fallbackName: String, val systemKey: String)

    companion object {
        val DEFAULT_BODY_DATA_FIELDS = listOf(
            DefaultField("身高", "builtin_body_height"),
            DefaultField("体重", "builtin_body_weight"),
            DefaultField("胸围", "builtin_body_chest"),
            DefaultField("腰围", "builtin_body_waist"),
            DefaultField("臀围", "builtin_body_hips"),
            DefaultField("大腿围", "builtin_body_thigh"),
            DefaultField("小腿围", "builtin_body_calf"),
            DefaultField("臂围", "builtin_body_arm"),
            DefaultField("肩宽", "builtin_body_shoulder"),
            DefaultField("腿长", "builtin_body_leg_length"),
            DefaultField("脚长", "builtin_body_foot_length"),
            DefaultField("头围", "builtin_body_head")
        )

        val DEFAULT_SIZE_DATA_FIELDS = listOf(
            DefaultField("上装", "builtin_size_tops"),
            DefaultField("下装", "builtin_size_bottoms"),
            DefaultField("鞋子", "builtin_size_shoes"),
            DefaultField("内衣", "builtin_size_underwear")
        )

        // 0 = body measurements, 1 = clothing sizes
        fun getDefaultFields(type: Int): List<DefaultField> {
            // Any type other than 0 or 1 yields an empty list, so insertDefaultData inserts
            // nothing for it.
            return when (type) {
                0 -> DEFAULT_BODY_DATA_FIELDS
                1 -> DEFAULT_SIZE_DATA_FIELDS
                else -> emptyList()
            }
        }
    }
}
