/*
 * Runs the app's startup sequence on the IO dispatcher: data migrations, repair of items with an
 * invalid wardrobe ID, and the inspiration tab's visibility. It then decides whether a default
 * wardrobe must be created or seeded, and finally makes sure size-detail base data exists for the
 * current wardrobe. Two flags in the private "app_init" SharedPreferences file record first launch
 * and completed setup. Migration and setup failures come back as DataResult.Error, while the
 * repair and tab steps only log. resetInitialization clears the flags, and forceReinitialize
 * reruns the whole sequence after that.
 */
package com.torlenor.wardrobe.manager

import android.content.Context
import android.content.SharedPreferences
import com.torlenor.wardrobe.data.database.WardrobeDatabase
import com.torlenor.wardrobe.data.prefs.PreferenceManager
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.data.repository.ItemRepository
import com.torlenor.wardrobe.data.repository.SizeDetailConfigurationRepository
import com.torlenor.wardrobe.localization.AppLanguageBootstrapper
import com.torlenor.wardrobe.localization.localizedSystemName
import com.torlenor.wardrobe.utils.Logger
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Singleton
class AppInitializer @Inject constructor(
    private val context: Context,
    private val wardrobeManager: WardrobeManager,
    private val dataInitializer: DataInitializer,
    private val dataMigrator: DataMigrator,
    private val itemRepository: ItemRepository,
    private val sizeDetailConfigurationRepository: SizeDetailConfigurationRepository,
    private val database: WardrobeDatabase,
    private val preferenceManager: PreferenceManager
) {

    companion object {
        private const val KEY_FIRST_LAUNCH = "is_first_launch"
        private const val KEY_INIT_COMPLETED = "init_completed"
        /**
         * Used both as the localization lookup key and as the system key of a wardrobe created by
         * ensureDefaultWardrobe.
         */
        private const val DEFAULT_WARDROBE_SYSTEM_KEY = "builtin_wardrobe_default"
        /**
         * Fallback display name passed to localizedSystemName when creating the default wardrobe.
         */
        private const val DEFAULT_WARDROBE_NAME = "我的衣橱"
    }

    /**
     * Lazy, so the preferences file is opened on first flag access rather than at construction.
     */
    private val prefs: SharedPreferences by lazy {
        context.getSharedPreferences("app_init", Context.MODE_PRIVATE)
    }

    /**
     * An absent key counts as a first launch.
     */
    val isFirstLaunch: Boolean
        get() = prefs.getBoolean(KEY_FIRST_LAUNCH, true)

    val isInitCompleted: Boolean
        get() = prefs.getBoolean(KEY_INIT_COMPLETED, false)

    private fun markFirstLaunchComplete() {
        // apply writes to disk asynchronously, but the in-memory value changes at once, so later
        // reads in the same run already see false.
        prefs.edit().putBoolean(KEY_FIRST_LAUNCH, false).apply()
    }

    private fun markInitComplete() {
        prefs.edit().putBoolean(KEY_INIT_COMPLETED, true).apply()
    }

    /**
     * The order matters. Migrations run first, then repair and tab setup, then wardrobe selection
     * and seeding, and size-detail data comes last because it needs a current wardrobe ID.
     */
    suspend fun checkAndInitialize(): DataResult<Unit> = withContext(Dispatchers.IO) {
        return@withContext try {
            val migrationResult = dataMigrator.performMigrations()
            // An early return leaves both flags untouched, so setup is attempted again on the next
            // call.
            if (migrationResult is DataResult.Error) {
                Logger.e("AppInitializer", "数据迁移失败", migrationResult.exception)
                return@withContext migrationResult
            }
            // This runs before needsInitialization picks a wardrobe, so it uses the previously
            // stored current ID. On a fresh install that ID is not positive and the repair is
            // skipped.
            fixInvalidWardrobeIDData()
            initializeInspirationTabVisibility()

            val result = if (!needsInitialization()) {
                DataResult.Success(Unit)
            } else {
                val initResult = performInitialization()
                // Flags are set only on success, so a failed first setup is retried on the next
                // launch.
                if (initResult is DataResult.Success) {
                    markFirstLaunchComplete()
                    markInitComplete()
                }
                initResult
            }
            // A failure here throws, and the catch below turns an otherwise successful result into
            // an Error.
            if (result is DataResult.Success) {
                ensureSizeDetailBaseDataForCurrentWardrobe()
            }
            result
        } catch (e: Exception) {
            Logger.e("AppInitializer", "初始化过程中出现异常", e)
            DataResult.Error(e)
        }
    }

    private suspend fun ensureSizeDetailBaseDataForCurrentWardrobe() {
        val currentWardrobeID = wardrobeManager.currentWardrobeID
        // A non-positive ID means no wardrobe is selected, so there is nothing to seed.
        if (currentWardrobeID <= 0) return
        val result = sizeDetailConfigurationRepository.ensureBaseData(currentWardrobeID)
        if (result is DataResult.Error) {
            throw result.exception
        }
    }

    private suspend fun initializeInspirationTabVisibility() {
        // Failures are only logged, so the tab setting never blocks startup.
        runCatching {
            // Either table is enough: for example, 0 inspirations and 3 collections still counts
            // as legacy data.
            val hasLegacyInspirationData =
                database.inspirationDao().getCount() > 0 ||
                    database.inspirationCollectionDao().getCount() > 0
            preferenceManager.initializeInspirationTabVisibility(
                hasLegacyInspirationData
            )
        }.onFailure { error ->
            Logger.e("AppInitializer", "初始化灵感底部导航状态失败", error)
        }
    }

    /**
     * Returns true when the wardrobe list is empty, fails to load or reports Loading. Otherwise it
     * selects a current wardrobe if none is set and asks dataInitializer whether that wardrobe
     * still needs defaults.
     */
    private suspend fun needsInitialization(): Boolean {
        val wardrobesResult = wardrobeManager.getAllWardrobes()
        if (wardrobesResult is DataResult.Success) {
            val wardrobes = wardrobesResult.data
            if (wardrobes.isEmpty()) {
                return true
            }

            // Existing wardrobes mean setup happened before, so both flags are brought into line
            // whatever their stored values.
            if (isFirstLaunch || !isInitCompleted) {
                markFirstLaunchComplete()
                markInitComplete()
            }

            if (wardrobeManager.currentWardrobeID <= 0) {
                // Prefers the first user wardrobe and falls back to the first of all wardrobes.
                // The list is known to be non-empty at this point.
                val firstWardrobe = wardrobeManager.getUserWardrobes().let { result ->
                    if (result is DataResult.Success && result.data.isNotEmpty()) {
                        result.data.first()
                    } else {
                        wardrobes.first()
                    }
                }
                wardrobeManager.setCurrentWardrobeID(firstWardrobe.ID)
            }

            val currentWardrobeID = wardrobeManager.currentWardrobeID
            if (currentWardrobeID > 0) {
                return dataInitializer.needsInitialization(currentWardrobeID)
            }
            // Reached only if the selected wardrobe's ID is not positive.
            return false
        } else if (wardrobesResult is DataResult.Error) {
            Logger.e("AppInitializer", "获取衣橱列表失败，默认需要初始化")
            return true
        }
        return true
    }

    /**
     * Any exception from ensureDefaultWardrobe, including rethrown repository errors, becomes an
     * Error result.
     */
    private suspend fun performInitialization(): DataResult<Unit> {
        return try {
            val wardrobeId = ensureDefaultWardrobe()
            wardrobeManager.setCurrentWardrobeID(wardrobeId)
            DataResult.Success(Unit)
        } catch (e: Exception) {
            DataResult.Error(e)
        }
    }

    /**
     * Returns the ID to make current. If a user wardrobe exists, the first one is seeded with
     * defaults when needed. If none exists, a default wardrobe is created. Errors and unexpected
     * Loading states are thrown for performInitialization to catch.
     */
    private suspend fun ensureDefaultWardrobe(): Long {
        return when (val wardrobesResult = wardrobeManager.getUserWardrobes()) {
            is DataResult.Success -> {
                if (wardrobesResult.data.isNotEmpty()) {
                    val firstWardrobe = wardrobesResult.data.first()
                    if (dataInitializer.needsInitialization(firstWardrobe.ID)) {
                        when (val initResult = dataInitializer.initializeWardrobeDefaults(firstWardrobe.ID)) {
                            is DataResult.Success -> firstWardrobe.ID
                            is DataResult.Error -> throw initResult.exception
                            is DataResult.Loading -> throw IllegalStateException("初始化衣橱数据时出现Loading状态")
                        }
                    } else {
                        firstWardrobe.ID
                    }
                } else {
                    // The name is resolved through the initial-data localized context, so the
                    // created wardrobe is named in the language used for seeded data.
                    val defaultName = localizedSystemName(
                        context = AppLanguageBootstrapper.initialDataLocalizedContext(context),
                        systemKey = DEFAULT_WARDROBE_SYSTEM_KEY,
                        fallback = DEFAULT_WARDROBE_NAME
                    )
                    when (val createResult = wardrobeManager.createWardrobeWithDefaults(defaultName, systemKey = DEFAULT_WARDROBE_SYSTEM_KEY)) {
                        is DataResult.Success -> {
                            val newId = createResult.data.ID
                            newId
                        }
                        is DataResult.Error -> throw createResult.exception
                        is DataResult.Loading -> throw IllegalStateException("创建衣橱时出现Loading状态")
                    }
                }
            }
            is DataResult.Error -> throw wardrobesResult.exception
            is DataResult.Loading -> throw IllegalStateException("获取衣橱列表时出现Loading状态")
        }
    }

    /**
     * Only the flags are reset and no data is touched. A later checkAndInitialize still skips
     * setup while wardrobes exist and dataInitializer reports nothing missing.
     */
    suspend fun resetInitialization(): DataResult<Unit> {
        return try {
            prefs.edit()
                .putBoolean(KEY_FIRST_LAUNCH, true)
                .putBoolean(KEY_INIT_COMPLETED, false)
                .apply()
            DataResult.Success(Unit)
        } catch (e: Exception) {
            DataResult.Error(e)
        }
    }

    suspend fun forceReinitialize(): DataResult<Unit> {
        return try {
            // The reset's result is ignored. It can only fail if the preferences editor throws.
            resetInitialization()
            checkAndInitialize()
        } catch (e: Exception) {
            DataResult.Error(e)
        }
    }

    /**
     * Best effort: every failure path logs and returns, and nothing propagates to
     * checkAndInitialize.
     */
    private suspend fun fixInvalidWardrobeIDData() {
        try {
            val result = itemRepository.getItemsWithInvalidWardrobeID()

            when (result) {
                is DataResult.Success -> {
                    val invalidItems = result.data
                    if (invalidItems.isNotEmpty()) {
                        val currentWardrobeID = wardrobeManager.currentWardrobeID
                        // Without a valid target wardrobe the invalid items are left as they are
                        // until a later launch.
                        if (currentWardrobeID <= 0) {
                            Logger.w("AppInitializer", "无法获取有效的当前衣橱ID，跳过数据修复")
                            return
                        }

                        // Only the target wardrobe ID is passed; the repository decides which rows
                        // are rewritten.
                        val fixResult = itemRepository.fixInvalidWardrobeID(currentWardrobeID)
                        when (fixResult) {
                            is DataResult.Success -> {
                                // 修复完成
                            }
                            is DataResult.Error -> {
                                Logger.e("AppInitializer", "修复无效wardrobeID数据失败", fixResult.exception)
                            }
                            is DataResult.Loading -> {
                                Logger.w("AppInitializer", "修复无效wardrobeID数据返回未知结果")
                            }
                        }
                    }
                }
                is DataResult.Error -> {
                    Logger.e("AppInitializer", "查询无效wardrobeID数据失败", result.exception)
                }
                is DataResult.Loading -> {
                    Logger.w("AppInitializer", "查询无效wardrobeID数据返回未知结果")
                }
            }
        } catch (e: Exception) {
            Logger.e("AppInitializer", "修复无效wardrobeID数据时发生异常", e)
        }
    }
}
