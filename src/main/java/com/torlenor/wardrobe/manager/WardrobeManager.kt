/*
 * Keeps the working wardrobe ID and the user ID in preferences and wraps the wardrobe repository
 * with the steps around them. Those steps are falling back to another wardrobe when the stored one
 * is missing, switching and announcing switches, creating a wardrobe plus its default data in one
 * database transaction, and picking a successor when the current wardrobe is deleted.
 * initializeApp is the startup path: it runs a one-time reordering migration gated by a version
 * value in app settings, then either creates the default wardrobe on first launch or resolves the
 * current one. Results come back as DataResult, and most methods pass repository Error and Loading
 * results through unchanged.
 */
package com.torlenor.wardrobe.manager

import android.content.Context
import androidx.room.withTransaction
import com.torlenor.wardrobe.data.database.WardrobeDatabase
import com.torlenor.wardrobe.data.model.WardrobeModel
import com.torlenor.wardrobe.data.prefs.PreferenceManager
import com.torlenor.wardrobe.data.repository.AppSettingsRepository
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.data.repository.ItemRepository
import com.torlenor.wardrobe.data.repository.MatchItemRepository
import com.torlenor.wardrobe.data.repository.WardrobeDeleteContentAction
import com.torlenor.wardrobe.data.repository.WardrobeRepository
import com.torlenor.wardrobe.localization.AppLanguageBootstrapper
import com.torlenor.wardrobe.localization.localizedSystemName
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * 主要功能是维护当前工作的衣橱ID，并基于此ID提供衣橱切换功能。
 * Wardrobe Manager
 * Handles wardrobe initialization and management logic
 */
@Singleton
class WardrobeManager @Inject constructor(
    private val wardrobeRepository: WardrobeRepository,
    private val preferenceManager: PreferenceManager,
    private val dataInitializer: DataInitializer,
    private val refreshEventManager: RefreshEventManager,
    private val appSettingsRepository: AppSettingsRepository,
    private val itemRepository: ItemRepository,
    private val matchItemRepository: MatchItemRepository,
    private val database: WardrobeDatabase,
    @ApplicationContext private val context: Context,
) {

    /**
     * Preference keys and defaults shared by the getters and setters below.
     */
    companion object {
        private const val TAG = "WardrobeManager"
        private const val KEY_CURRENT_WARDROBE_ID = "current_wardrobe_id"
        private const val KEY_USER_ID = "user_id"
        private const val DEFAULT_USER_ID = 0L
    }

    /**
     * 获取当前工作的衣橱ID
     * Get current working wardrobe ID
     */
    fun getCurrentWardrobeID(): Long {
        // -1 marks "never stored", since getLong returns the given default when the key is absent.
        val wardrobeID = preferenceManager.getLong(KEY_CURRENT_WARDROBE_ID, -1)
        // On the first read the ID 1 is persisted, so later calls find a stored value and never
        // return -1.
        if (wardrobeID == -1L) {
            // 首次启动，设置默认ID为1
            setCurrentWardrobeID(1L)
            return 1L
        }
        return wardrobeID
    }

    val currentWardrobeID: Long
        /**
         * A plain getter would compile to a JVM method named getCurrentWardrobeID and clash with
         * the function above, so the getter is renamed; reading the property still goes through
         * the same fallback-and-persist logic.
         */
        @JvmName("currentWardrobeIDValue") get() = getCurrentWardrobeID()

    /**
     * 设置当前工作的衣橱ID
     * Set current working wardrobe ID
     */
    fun setCurrentWardrobeID(wardrobeID: Long) {
        preferenceManager.putLong(KEY_CURRENT_WARDROBE_ID, wardrobeID)
    }

    /**
     * 清除当前工作的衣橱ID
     * Clear current working wardrobe ID
     */
    fun clearCurrentWardrobeID() {
        preferenceManager.remove(KEY_CURRENT_WARDROBE_ID)
    }

    /**
     * 获取当前衣橱信息
     * Get current wardrobe information
     */
    suspend fun getCurrentWardrobe(): DataResult<WardrobeModel?> {
        val currentWardrobeID = getCurrentWardrobeID()
        val result = wardrobeRepository.getWardrobeById(currentWardrobeID)

        // Whatever comes back, the stored ID is only changed when a fallback wardrobe is found.
        // For example, if ID 5 is stored but deleted and the first wardrobe is 3, then 3 is stored
        // and returned.
        return when (result) {
            is DataResult.Success -> {
                if (result.data != null) {
                    result
                } else {
                    // 当前衣橱ID不存在，尝试获取第一个可用衣橱
                    val firstWardrobeResult = wardrobeRepository.getFirstWardrobe()
                    if (firstWardrobeResult is DataResult.Success && firstWardrobeResult.data != null) {
                        setCurrentWardrobeID(firstWardrobeResult.data.ID)
                        firstWardrobeResult
                    } else {
                        // No fallback either: the caller gets the first-wardrobe result as it is
                        // (Success with null, or its Error), and the stored ID stays unchanged.
                        firstWardrobeResult
                    }
                }
            }

            is DataResult.Error -> {
                // 获取当前衣橱失败，尝试获取第一个可用衣橱
                val firstWardrobeResult = wardrobeRepository.getFirstWardrobe()
                if (firstWardrobeResult is DataResult.Success && firstWardrobeResult.data != null) {
                    setCurrentWardrobeID(firstWardrobeResult.data.ID)
                    firstWardrobeResult
                } else {
                    firstWardrobeResult
                }
            }

            is DataResult.Loading -> result
        }
    }

    /**
     * 切换到指定衣橱
     */
    suspend fun switchToWardrobe(wardrobeID: Long): DataResult<WardrobeModel?> {
        // The wardrobe is looked up first, so a missing ID never gets persisted.
        val result = wardrobeRepository.getWardrobeById(wardrobeID)
        return when (result) {
            is DataResult.Success -> {
                if (result.data != null) {
                    // The ID is persisted before the event fires, so anything that reads the
                    // stored ID in response already sees the new value.
                    setCurrentWardrobeID(wardrobeID)
                    // 触发衣橱切换事件
                    refreshEventManager.onWardrobeSwitched(wardrobeID, result.data.name)
                    DataResult.Success(result.data)
                } else {
                    // Success with null data means the ID is absent, and that is reported as an
                    // error rather than as a successful switch.
                    DataResult.Error(IllegalArgumentException("衣橱不存在"))
                }
            }

            is DataResult.Error -> result
            is DataResult.Loading -> result
        }
    }

    // ===============================================
    // 用户ID相关方法
    // User ID related methods
    // ===============================================

    /**
     * 获取当前用户ID
     * Get current user ID
     */
    fun getCurrentUserID(): Long {
        // Unlike the wardrobe ID, the default 0 is returned without being written back.
        return preferenceManager.getLong(KEY_USER_ID, DEFAULT_USER_ID)
    }

    /**
     * 设置当前用户ID
     * Set current user ID
     */
    fun setCurrentUserID(userID: Long) {
        preferenceManager.putLong(KEY_USER_ID, userID)
    }

    /**
     * 创建新衣橱并初始化基础数据（事务安全）
     * Create a new wardrobe and seed defaults in a single transaction
     */
    suspend fun createWardrobeWithDefaults(
        name: String,
        userID: Long = getCurrentUserID(),
        systemKey: String? = null,
    ): DataResult<WardrobeModel> {
        // Exceptions from the transaction and from the code after it are all turned into
        // DataResult.Error here.
        return try {
            // Each non-success step below throws, and withTransaction rolls back on an exception.
            // A wardrobe whose default data failed to initialize is therefore not left in the
            // database.
            val createdWardrobe = database.withTransaction {
                // userID defaults to the current user ID, read when the call is made. Success
                // carries the new wardrobe's ID.
                val wardrobeID = when (val createResult = wardrobeRepository.createNewWardrobe(name, userID, systemKey)) {
                    is DataResult.Success -> createResult.data
                    is DataResult.Error -> throw createResult.exception
                    is DataResult.Loading -> throw IllegalStateException("衣橱创建尚未完成")
                }

                when (val initResult = dataInitializer.initializeWardrobeDefaults(wardrobeID)) {
                    is DataResult.Success -> Unit
                    is DataResult.Error -> throw Exception("默认数据初始化失败", initResult.exception)
                    is DataResult.Loading -> throw IllegalStateException("默认数据初始化尚未完成")
                }

                // The row is read back inside the same transaction, so the returned model reflects
                // what was stored, including values the repository filled in.
                when (val wardrobeResult = wardrobeRepository.getWardrobeById(wardrobeID)) {
                    is DataResult.Success -> wardrobeResult.data
                        ?: throw IllegalStateException("创建的衣橱获取失败")

                    is DataResult.Error -> throw wardrobeResult.exception
                    is DataResult.Loading -> throw IllegalStateException("创建的衣橱获取尚未完成")
                }
            }

            if (getCurrentWardrobeID() == -1L) {
                setCurrentWardrobeID(createdWardrobe.ID)
            }
            DataResult.Success(createdWardrobe)
        } catch (e: Exception) {
            DataResult.Error(e)
        }
    }

    /**
     * 初始化应用衣橱系统
     * Initialize wardrobe system for the app
     */
    suspend fun initializeApp(): DataResult<WardrobeModel> {
        // 先执行数据迁移（确保排序字段已填充）
        try {
            // Migration runs before any wardrobe lookup or creation, and a failure here stops
            // startup with that error.
            checkAndPerformDataMigration()
        } catch (e: Exception) {
            return DataResult.Error(e)
        }

        return try {
            // The default wardrobe is named from a localized context with the given system key; if
            // no localized name is found, the fallback string is used.
            if (preferenceManager.isFirstLaunch) {
                val defaultWardrobeName = localizedSystemName(
                    context = AppLanguageBootstrapper.initialDataLocalizedContext(context),
                    systemKey = "builtin_wardrobe_default",
                    fallback = "我的衣橱",
                )
                // 首次启动：创建默认衣橱并初始化默认数据（事务安全）
                val wardrobeResult = createWardrobeWithDefaults(
                    name = defaultWardrobeName,
                    systemKey = "builtin_wardrobe_default",
                )
                if (wardrobeResult is DataResult.Success) {
                    // The first-launch flag is cleared only after a successful creation, so a
                    // failed attempt is retried on the next start.
                    preferenceManager.isFirstLaunch = false
                }
                wardrobeResult
            } else {
                // 非首次启动：获取当前衣橱
                when (val currentWardrobeResult = getCurrentWardrobe()) {
                    is DataResult.Success -> {
                        // getCurrentWardrobe may still end with Success(null) when no wardrobe
                        // exists at all; that becomes an error, which also narrows the result to a
                        // non-null model.
                        if (currentWardrobeResult.data != null) {
                            DataResult.Success(currentWardrobeResult.data)
                        } else {
                            DataResult.Error(IllegalStateException("无可用衣橱"))
                        }
                    }

                    is DataResult.Error -> currentWardrobeResult
                    is DataResult.Loading -> currentWardrobeResult
                }
            }
        } catch (e: Exception) {
            DataResult.Error(e)
        }
    }

    /**
     * 检查并执行数据迁移
     * Check and perform data migration
     *
     * 迁移内容：
     * - 按创建时间倒序分配衣物的 globalOrder（0, 1, 2, ...）
     * - 按创建时间倒序分配搭配的 globalOrder（0, 1, 2, ...）
     */
    private suspend fun checkAndPerformDataMigration() {
        // A missing key, a failed read or a non-numeric value all count as version 0, so the
        // migration runs.
        val currentVersion = appSettingsRepository.getByKey("android_db_version")
            .let { if (it is DataResult.Success) it.data?.value?.toIntOrNull() ?: 0 else 0 }

        // Once version 1 is recorded, later starts return here and the orders are not reassigned.
        if (currentVersion >= 1) return

        val wardrobes = wardrobeRepository.getAllWardrobes()
        if (wardrobes is DataResult.Success) {
            for (wardrobe in wardrobes.data) {
                // 衣物排序迁移
                val itemsResult = itemRepository.getItemsByWardrobeID(wardrobe.ID)
                if (itemsResult is DataResult.Success) {
                    // Newest first: items created at times 10, 30 and 20 are sorted to 30, 20, 10
                    // and get globalOrder 0, 1 and 2.
                    val sortedItems = itemsResult.data.sortedByDescending { it.createDate }
                        .mapIndexed { index, item ->
                            item.copy(globalOrder = index.toLong()).also {
                                // These assignments set ID, userID, createDate, name and
                                // wardrobeID on the copy from the original item, since copy() only
                                // carries primary-constructor properties.
                                it.ID = item.ID
                                it.userID = item.userID
                                it.createDate = item.createDate
                                it.name = item.name
                                it.wardrobeID = item.wardrobeID
                            }
                        }
                    // Empty wardrobes skip the repository call.
                    if (sortedItems.isNotEmpty()) {
                        itemRepository.updateItemsGlobalOrder(sortedItems)
                    }
                }

                // 搭配排序迁移
                val matchesResult = matchItemRepository.getActiveByWardrobeID(wardrobe.ID)
                if (matchesResult is DataResult.Success) {
                    // Only active matches are renumbered, in the same newest-first way as items.
                    val sortedMatches = matchesResult.data.sortedByDescending { it.createDate }
                        .mapIndexed { index, match ->
                            match.copy(globalOrder = index.toLong())
                        }
                    if (sortedMatches.isNotEmpty()) {
                        matchItemRepository.updateMatchesGlobalOrder(sortedMatches)
                    }
                }
            }
        }

        // Records that the migration has run, so the version check above ends it on later calls.
        appSettingsRepository.setValue(
            "android_db_version",
            "1"
        )
    }

    /**
     * 删除衣橱时的安全检查
     * Safely delete wardrobe with checks
     */
    suspend fun deleteWardrobe(wardrobeID: Long): DataResult<Unit> {
        return try {
            // Whether the wardrobe is current is checked before deleting, while the stored ID
            // still names it.
            val isCurrentWardrobe = getCurrentWardrobeID() == wardrobeID
            when (val deleteResult = wardrobeRepository.deleteWardrobeSafely(wardrobeID, WardrobeDeleteContentAction.DeleteEmpty)) {
                is DataResult.Success -> {
                    if (isCurrentWardrobe) {
                        // 删除的是当前衣橱：优先切换到主衣橱，否则切换到第一个衣橱
                        when (val wardrobesResult = wardrobeRepository.getAllWardrobes()) {
                            is DataResult.Success -> {
                                val wardrobes = wardrobesResult.data
                                // The wardrobe with ID 1 is preferred. For example, if 5 was
                                // deleted and [3, 1, 7] remain, 1 is chosen; if [3, 7] remain, 3
                                // is chosen.
                                val nextWardrobe = wardrobes.firstOrNull { it.ID == 1L } ?: wardrobes.firstOrNull()
                                // If no wardrobe remains, no switch happens and the delete still
                                // reports success.
                                if (nextWardrobe != null) {
                                    val switchResult = switchToWardrobe(nextWardrobe.ID)
                                    // A failed switch is returned as the result of the whole
                                    // delete, even though the deletion itself succeeded.
                                    if (switchResult is DataResult.Error) return switchResult
                                }
                                DataResult.Success(Unit)
                            }

                            is DataResult.Error -> wardrobesResult
                            is DataResult.Loading -> wardrobesResult
                        }
                    } else {
                        DataResult.Success(Unit)
                    }
                }

                is DataResult.Error -> deleteResult
                is DataResult.Loading -> deleteResult
            }
        } catch (e: Exception) {
            DataResult.Error(e)
        }
    }

    /**
     * 重命名衣橱
     * Rename wardrobe
     */
    suspend fun renameWardrobe(wardrobeID: Long, newName: String): DataResult<Unit> {
        // Passed straight to the repository, without checking the name; isWardrobeNameAvailable
        // can be called first for that.
        return wardrobeRepository.renameWardrobe(wardrobeID, newName)
    }

    /**
     * Unlike getCurrentWardrobe, this has no fallback: a missing ID comes back as Success with
     * null data.
     */
    suspend fun getWardrobeById(wardrobeID: Long): DataResult<WardrobeModel?> = wardrobeRepository.getWardrobeById(wardrobeID)

    /**
     * 获取用户的所有衣橱
     * Get all wardrobes for a user
     */
    suspend fun getUserWardrobes(userID: Long = getCurrentUserID()): DataResult<List<WardrobeModel>> {
        // userID defaults to the stored user ID, or 0 if none was ever set.
        return wardrobeRepository.getWardrobesByUser(userID)
    }

    /**
     * 获取所有衣橱列表
     * Get all wardrobes
     */
    suspend fun getAllWardrobes(): DataResult<List<WardrobeModel>> {
        return wardrobeRepository.getAllWardrobes()
    }

    /**
     * 重新排序衣橱
     * Reorder wardrobes
     */
    suspend fun reorderWardrobes(wardrobeIDs: List<Long>): DataResult<Unit> {
        // The list order is handed to the repository as given.
        return wardrobeRepository.reorderWardrobes(wardrobeIDs)
    }

    /**
     * 获取推荐的衣橱名称
     * Get recommended wardrobe name
     */
    suspend fun getRecommendedWardrobeName(): DataResult<String> {
        return wardrobeRepository.getRecommendedWardrobeName()
    }

    /**
     * 获取衣橱统计信息
     * Get wardrobe statistics
     */
    suspend fun getWardrobeStats(): DataResult<Map<String, Int>> {
        return wardrobeRepository.getWardrobeStats()
    }

    /**
     * 检查衣橱名称是否可用
     * Check if wardrobe name is available
     */
    suspend fun isWardrobeNameAvailable(name: String, excludeID: Long = -1): DataResult<Boolean> {
        // The existence check is inverted, so true means the name is free. excludeID is passed to
        // isNameExists unchanged.
        return when (val result = wardrobeRepository.isNameExists(name, excludeID)) {
            is DataResult.Success -> DataResult.Success(!result.data)
            is DataResult.Error -> result
            is DataResult.Loading -> result
        }
    }

    /**
     * 数据迁移：尚未实现，直接返回成功
     * Wardrobe data migration: not implemented yet, always returns success
     */
    suspend fun migrateWardrobeData(fromWardrobeID: Long, toWardrobeID: Long): DataResult<Unit> {
        return try {
            DataResult.Success(Unit)
        } catch (e: Exception) {
            DataResult.Error(e)
        }
    }

    /**
     * 复制衣橱（以源衣橱名称创建新衣橱并初始化默认数据）
     * Duplicate wardrobe (create new wardrobe with default data)
     */
    suspend fun duplicateWardrobe(sourceWardrobeID: Long, newName: String? = null): DataResult<WardrobeModel> {
        return try {
            // Only the source's name is read; the new wardrobe goes through
            // createWardrobeWithDefaults with the current user ID.
            when (val sourceResult = wardrobeRepository.getWardrobeById(sourceWardrobeID)) {
                is DataResult.Success -> {
                    if (sourceResult.data != null) {
                        // Without a given name, the source's name gets a suffix, e.g. "Summer"
                        // becomes "Summer - 副本".
                        val duplicatedName = newName ?: "${sourceResult.data.name} - 副本"
                        createWardrobeWithDefaults(duplicatedName)
                    } else {
                        DataResult.Error(IllegalArgumentException("源衣橱不存在"))
                    }
                }

                is DataResult.Error -> sourceResult
                is DataResult.Loading -> sourceResult
            }
        } catch (e: Exception) {
            DataResult.Error(e)
        }
    }

    /**
     * 判断是否为主衣橱（ID为1）
     * Check if wardrobe is main wardrobe (ID = 1)
     */
    fun isMainWardrobe(wardrobeId: Long): Boolean {
        // ID 1 is the same value that getCurrentWardrobeID first stores and that deleteWardrobe
        // prefers as a successor.
        return wardrobeId == 1L
    }
}
