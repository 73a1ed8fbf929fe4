/*
 * Keeps the shared list of size-detail definitions and the per-category configs that pick which
 * definition keys apply, all through DAOs. Before definitions are read or created, built-in
 * definitions are seeded and custom definitions kept in app settings are copied into the
 * definition table. Configs are keyed by wardrobe, class and sub class, with sub class 0 holding
 * the class-level (parent) config. A sub-class config can inherit its parent, and recommendation
 * keys merge the parent and sub-class snapshots through the resolver. Most public methods run
 * inside safeCall and return a DataResult.
 */
package com.torlenor.wardrobe.data.repository

import android.content.Context
import com.torlenor.wardrobe.data.dao.AppSettingsDao
import com.torlenor.wardrobe.data.dao.ClassDao
import com.torlenor.wardrobe.data.dao.SizeDetailCategoryConfigDao
import com.torlenor.wardrobe.data.dao.SizeDetailDefinitionDao
import com.torlenor.wardrobe.data.dao.SubClassDao
import com.torlenor.wardrobe.data.model.ClassModel
import com.torlenor.wardrobe.data.model.SizeDetailCategoryConfigModel
import com.torlenor.wardrobe.data.model.SizeDetailDefinitionModel
import com.torlenor.wardrobe.data.model.SubClassModel
import com.torlenor.wardrobe.localization.AppLanguageBootstrapper
import com.torlenor.wardrobe.utils.SizeDetailDefinition
import com.torlenor.wardrobe.utils.SizeDetailDefinitionSource
import com.torlenor.wardrobe.utils.SizeDetailRecommendationResolver
import com.torlenor.wardrobe.utils.SizeDetailSeedData
import com.torlenor.wardrobe.utils.SizeDetailsUtils
import com.torlenor.wardrobe.utils.TimeUtils
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SizeDetailConfigurationRepository @Inject constructor(
    private val definitionDao: SizeDetailDefinitionDao,
    private val configDao: SizeDetailCategoryConfigDao,
    private val classDao: ClassDao,
    private val subClassDao: SubClassDao,
    private val appSettingsDao: AppSettingsDao,
    @ApplicationContext private val context: Context
) {
    /**
     * Definitions are seeded and migrated before any config is created, and configs are created
     * for every class and sub class of the given wardrobe.
     */
    suspend fun ensureBaseData(wardrobeId: Long): DataResult<Unit> = safeCall {
        ensureBuiltinDefinitions()
        migrateLegacyCustomDefinitions()
        ensureConfigsForWardrobe(wardrobeId)
    }

    suspend fun getAllDefinitions(wardrobeId: Long): DataResult<List<SizeDetailDefinition>> = safeCall {
        ensureBuiltinDefinitions()
        migrateLegacyCustomDefinitions()
        // Built-in, migrated and created definitions are all stored under wardrobe 0 and shared by
        // every wardrobe, so they are read from there.
        definitionDao.getAllForWardrobe(0).map { it.toDefinition() }
    }

    suspend fun getEnabledDefinitions(wardrobeId: Long): DataResult<List<SizeDetailDefinition>> = safeCall {
        ensureBuiltinDefinitions()
        migrateLegacyCustomDefinitions()
        definitionDao.getEnabledForWardrobe(0).map { it.toDefinition() }
    }

    suspend fun getRecommendationKeys(
        wardrobeId: Long,
        classId: Long,
        subClassId: Long
    ): DataResult<List<String>> = safeCall {
        // The work is in recommendationKeysOrEmpty; this wrapper only adds safeCall.
        recommendationKeysOrEmpty(wardrobeId, classId, subClassId)
    }

    suspend fun getConfig(
        wardrobeId: Long,
        classId: Long,
        subClassId: Long
    ): DataResult<SizeDetailCategoryConfigModel?> = safeCall {
        configDao.getConfig(wardrobeId, classId, subClassId)
    }

    suspend fun getClassConfigs(wardrobeId: Long, classId: Long): DataResult<List<SizeDetailCategoryConfigModel>> = safeCall {
        configDao.getByClassId(wardrobeId, classId)
    }

    suspend fun saveParentConfig(wardrobeId: Long, classId: Long, keys: List<String>): DataResult<Unit> = safeCall {
        saveConfig(wardrobeId, classId, 0, inheritParent = false, keys = keys)
    }

    suspend fun saveSubClassConfig(
        wardrobeId: Long,
        classId: Long,
        subClassId: Long,
        inheritParent: Boolean,
        keys: List<String>
    ): DataResult<Unit> = safeCall {
        // When inheriting, the keys are normalized against the parent config's stored keys, and a
        // missing parent config counts as an empty list; otherwise the keys are stored exactly as
        // given.
        val normalizedKeys = if (inheritParent) {
            SizeDetailCategoryConfigPersistence.keysToPersistForSubClass(
                true,
                keys,
                configDao.getConfig(wardrobeId, classId, 0)?.keys().orEmpty()
            )
        } else {
            keys
        }
        saveConfig(wardrobeId, classId, subClassId, inheritParent, normalizedKeys)
    }

    suspend fun createCustomDefinition(wardrobeId: Long, name: String): DataResult<SizeDetailDefinition> = safeCall {
        ensureBuiltinDefinitions()
        migrateLegacyCustomDefinitions()
        val existing = definitionDao.getAllForWardrobe(0).map { it.toDefinition() }
        // Only enabled definitions are matched, by their localized display name,
        // case-insensitively, against the trimmed input. So " chest " returns an enabled
        // definition shown as "Chest" without inserting anything, while a disabled one with that
        // name does not block a new row.
        val duplicate = existing.firstOrNull {
            it.enabled && SizeDetailsUtils.definitionName(context, it).equals(name.trim(), ignoreCase = true)
        }
        if (duplicate != null) return@safeCall duplicate
        // existing.size counts every stored definition, disabled ones included; for example 22
        // built-ins plus 3 custom gives 25.
        val definition = SizeDetailsUtils.newCustomDefinition(name, existing.size).copy(
            source = SizeDetailDefinitionSource.CUSTOM,
            enabled = true
        )
        definitionDao.insert(SizeDetailDefinitionModel.fromDefinition(definition, 0))
        definition
    }

    suspend fun renameCustomDefinition(wardrobeId: Long, key: String, name: String): DataResult<Unit> = safeCall {
        // The lookup uses wardrobe 0, where all definitions live, and a missing key throws so the
        // call ends in failure instead of doing nothing.
        val model = definitionDao.getByKey(key, 0) ?: throw IllegalArgumentException("尺寸项不存在")
        // Only rows whose stored source value matches CUSTOM may be changed; built-in rows throw.
        if (model.source != SizeDetailDefinitionSource.CUSTOM.value) throw IllegalArgumentException("内置尺寸项不可重命名")
        // Unlike createCustomDefinition, no duplicate-name check runs here.
        model.customName = name.trim()
        definitionDao.update(model)
    }

    suspend fun disableCustomDefinition(wardrobeId: Long, key: String): DataResult<Unit> = safeCall {
        val model = definitionDao.getByKey(key, 0) ?: throw IllegalArgumentException("尺寸项不存在")
        if (model.source != SizeDetailDefinitionSource.CUSTOM.value) throw IllegalArgumentException("内置尺寸项不可停用")
        // The row is kept and only flagged, so getAllDefinitions still returns it while
        // getEnabledDefinitions leaves it out.
        model.enabled = false
        definitionDao.update(model)
    }

    suspend fun deleteConfigsByClassId(classId: Long): DataResult<Unit> = safeCall {
        // The DAO call takes no wardrobe id, so the class id alone selects the rows.
        configDao.deleteByClassId(classId)
    }

    suspend fun deleteConfigsBySubClassId(subClassId: Long): DataResult<Unit> = safeCall {
        configDao.deleteBySubClassId(subClassId)
    }

    /**
     * This method has no safeCall wrapper, so DAO errors reach the caller directly.
     */
    suspend fun ensureCategoryConfig(classModel: ClassModel) {
        ensureBuiltinDefinitions()
        val existing = configDao.getConfig(classModel.wardrobeID, classModel.ID, 0)
        // An existing class config is never overwritten, so a user's edited key list survives
        // repeated calls.
        if (existing != null) return
        val defaults = SizeDetailSeedData.defaultKeysForBuiltInCategory(
            classModel.systemKey,
            classModel.name
        )
        // Categories without seed defaults for their system key and name get no config row at all.
        if (defaults.isEmpty()) return
        saveConfig(classModel.wardrobeID, classModel.ID, 0, inheritParent = false, keys = defaults)
    }

    suspend fun ensureSubClassConfig(subClassModel: SubClassModel, fallbackWardrobeId: Long = 0L) {
        // Wardrobe comes from the sub class, then the fallback, then its parent class
        val wardrobeId = subClassModel.wardrobeID.takeIf { it > 0 } ?: fallbackWardrobeId
            .takeIf { it > 0 }
            ?: classDao.getById(subClassModel.classID)?.wardrobeID
            ?: 0L
        // Without a positive wardrobe id from any source, no config is written.
        if (wardrobeId <= 0) return
        val existing = configDao.getConfig(wardrobeId, subClassModel.classID, subClassModel.ID)
        if (existing != null) return
        // New sub-class configs start by inheriting the parent with an empty own key list.
        saveConfig(wardrobeId, subClassModel.classID, subClassModel.ID, inheritParent = true, keys = emptyList())
    }

    private suspend fun recommendationKeysOrEmpty(
        wardrobeId: Long,
        classId: Long,
        subClassId: Long
    ): List<String> {
        // A class id of zero or less always yields no keys.
        if (classId <= 0) return emptyList()
        val parent = configDao.getConfig(wardrobeId, classId, 0)?.toSnapshot()
        // With no real sub class, only the parent snapshot goes to the resolver and the sub
        // snapshot is null.
        if (subClassId <= 0) return SizeDetailRecommendationResolver.resolveKeys(classId, subClassId, parent, null)
        val sub = configDao.getConfig(wardrobeId, classId, subClassId)?.toSnapshot()
        return SizeDetailRecommendationResolver.resolveKeys(classId, subClassId, parent, sub)
    }

    private suspend fun ensureConfigsForWardrobe(wardrobeId: Long) {
        val classes = classDao.getByWardrobeID(wardrobeId)
        classes.forEach { classModel ->
            ensureCategoryConfig(classModel)
            // Each sub class gets its class's wardrobe id as the fallback, used when the sub class
            // has no positive wardrobe id of its own.
            subClassDao.getByClassID(classModel.ID).forEach { subClass ->
                ensureSubClassConfig(subClass, classModel.wardrobeID)
            }
        }
    }

    private suspend fun ensureBuiltinDefinitions() {
        val existingCount = definitionDao.getBuiltinCount()
        // Seeding is skipped only when the stored built-in count reaches the size of the built-in
        // list. For example, 20 stored against 22 in the list causes all 22 to be sent to
        // insertBatch again.
        if (existingCount >= SizeDetailsUtils.getBuiltinDefinitions().size) return
        // Titles are resolved with the initial-data localized context, so stored built-in titles
        // follow that language rather than the current one.
        val initialContext = AppLanguageBootstrapper.initialDataLocalizedContext(context)
        val entities = SizeDetailsUtils.getBuiltinDefinitions().mapIndexed { index, definition ->
            SizeDetailDefinitionModel.fromDefinition(
                definition.copy(
                    title = SizeDetailsUtils.definitionName(initialContext, definition),
                    order = index,
                    source = SizeDetailDefinitionSource.BUILTIN
                ),
                wardrobeId = 0
            )
        }
        definitionDao.insertBatch(entities)
    }

    private suspend fun migrateLegacyCustomDefinitions() {
        val legacy = SizeDetailsUtils.loadCustomDefinitions(appSettingsDao)
        if (legacy.isEmpty()) return
        // A legacy key is skipped when a custom row with that key already exists in wardrobe 0, so
        // repeated runs do not insert it again.
        val entities = legacy.mapIndexedNotNull { index, definition ->
            if (definitionDao.getCustomCountByKey(definition.key, 0) != 0) null
            else SizeDetailDefinitionModel.fromDefinition(
                definition.copy(
                    order = SizeDetailsUtils.getBuiltinDefinitions().size + index,
                    source = SizeDetailDefinitionSource.CUSTOM,
                    enabled = true
                ),
                wardrobeId = 0
            )
        }
        // Nothing is inserted when every legacy key is already stored.
        if (entities.isEmpty()) return
        definitionDao.insertBatch(entities)
    }

    private suspend fun saveConfig(
        wardrobeId: Long,
        classId: Long,
        subClassId: Long,
        inheritParent: Boolean,
        keys: List<String>
    ) {
        // An existing row is reused so that insert replaces it rather than adding a second row for
        // the same wardrobe, class and sub class; the DAO insert replaces on conflict.
        val existing = configDao.getConfig(wardrobeId, classId, subClassId)
        val config = existing ?: SizeDetailCategoryConfigModel(
            wardrobeId = wardrobeId,
            classId = classId,
            subClassId = subClassId
        )
        config.inheritParent = inheritParent
        // Keys are stored as a JSON array string, and the update date is in epoch milliseconds.
        config.sizeDetailKeys = SizeDetailsUtils.toKeyArrayJson(keys)
        config.updateDate = TimeUtils.getCurrentTimestampMillis()
        configDao.insert(config)
    }
}
