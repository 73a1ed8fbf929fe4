/*
 * Loads the current wardrobe's occasions and active matches, keeps the matches whose season bits
 * overlap the saved season filter, and turns that snapshot into sorted, tab-grouped LiveData for
 * the match home screen. loadOccasionsAndMatches fills the loaded* fields and then calls
 * rebuildPresentation in the same coroutine. rebuildPresentation sorts copies, groups them into an
 * optional no-occasion entry plus one entry per occasion, builds chip options and per-option
 * pages, enriches the matches for the grid, and publishes it all at once. Sort, sort-preference
 * and display-config changes reuse the snapshot through rebuildPresentationAsync. The
 * loadGeneration and presentationGeneration counters let each coroutine drop its results when a
 * newer one has started. Selection, layout, display rows and sort type are saved in
 * PreferenceManager.
 */
package com.torlenor.wardrobe.ui.match

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.constants.enums.SortType
import com.torlenor.wardrobe.data.dao.MatchItemDao
import com.torlenor.wardrobe.data.model.MatchItemModel
import com.torlenor.wardrobe.data.model.OccasionStatistics
import com.torlenor.wardrobe.data.prefs.PreferenceManager
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.data.repository.MatchItemRepository
import com.torlenor.wardrobe.data.repository.OptionsRepository
import com.torlenor.wardrobe.localization.localizedString
import com.torlenor.wardrobe.manager.WardrobeManager
import com.torlenor.wardrobe.ui.wardrobe.HomeFilterChipOption
import com.torlenor.wardrobe.utils.Logger
import com.torlenor.wardrobe.utils.RatingUtils
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

/**
 * 搭配展示 ViewModel。
 *
 * 负责加载场合与搭配，并构建 全部 / 无场合 / 场合 Tab。
 */
@HiltViewModel
class MatchViewModel @Inject constructor(
    private val optionsRepository: OptionsRepository,
    private val matchItemDao: MatchItemDao,
    private val wardrobeManager: WardrobeManager,
    private val matchItemRepository: MatchItemRepository,
    private val preferenceManager: PreferenceManager,
    @ApplicationContext private val context: Context
) : ViewModel() {

    /** 基础页面状态。 */
    enum class UiState {
        /**
         * Set at the start of every load; replaced by ERROR on failure, or by SUCCESS/EMPTY
         * through updateUiState.
         */
        LOADING,
        SUCCESS,
        /**
         * updateUiState chooses this when the list backing the current layout mode is null or
         * empty.
         */
        EMPTY,
        ERROR
    }

    /**
     * Has no value until the first load coroutine sets LOADING.
     */
    private val _uiState = MutableLiveData<UiState>()
    val uiState: LiveData<UiState> = _uiState

    /**
     * Written only on a failed load of the current generation; a later success does not clear it.
     */
    private val _errorMessage = MutableLiveData<String>()
    val errorMessage: LiveData<String> = _errorMessage

    /**
     * 按场合分组的搭配数据。
     */
    private val _occasionsWithMatches = MutableLiveData<List<Pair<OccasionStatistics, List<MatchItemModel>>>>()
    /**
     * When present, the entry with occasionId 0 (no occasion) comes first, then one entry for each
     * loaded occasion in repository order, including occasions with no matches; a match can appear
     * under several occasions.
     */
    val occasionsWithMatches: LiveData<List<Pair<OccasionStatistics, List<MatchItemModel>>>> = _occasionsWithMatches

    /**
     * Holds the matches of the page whose option id equals the selected occasion id, or an empty
     * list when no page matches.
     */
    private val _gridMatches = MutableLiveData<List<MatchItemModel>>(emptyList())
    val gridMatches: LiveData<List<MatchItemModel>> = _gridMatches
    private val _occasionOptions = MutableLiveData<List<HomeFilterChipOption>>(emptyList())
    val occasionOptions: LiveData<List<HomeFilterChipOption>> = _occasionOptions

    /**
     * One page per chip option, in the same order as occasionOptions.
     */
    private val _occasionPages = MutableLiveData<List<MatchHomeOccasionPage>>(emptyList())
    val occasionPages: LiveData<List<MatchHomeOccasionPage>> = _occasionPages

    /**
     * -1 selects the "all" tab, 0 the no-occasion tab, and any other value an occasion id; the
     * initial value comes from the saved preference.
     */
    private val _selectedOccasionId = MutableLiveData<Long>(preferenceManager.matchHomeOccasionId)
    val selectedOccasionId: LiveData<Long> = _selectedOccasionId

    private val _layoutMode = MutableLiveData<MatchHomeLayoutMode>(
        MatchHomeLayoutMode.fromPreference(preferenceManager.matchHomeLayoutMode)
    )
    val layoutMode: LiveData<MatchHomeLayoutMode> = _layoutMode

    /**
     * Decides which two properties each grid card shows, and so which statistics
     * enrichMatchesForGrid has to query.
     */
    private val _displayConfig = MutableLiveData<MatchHomeDisplayConfig>(
        MatchHomeDisplayConfig.fromPreferences(preferenceManager)
    )
    val displayConfig: LiveData<MatchHomeDisplayConfig> = _displayConfig

    /**
     * Set in init before the first load, so the first rebuild already sorts by the saved type.
     */
    private val _currentSortType = MutableLiveData<SortType>()
    private val _isRefreshing = MutableLiveData<Boolean>(false)
    val isRefreshing: LiveData<Boolean> = _isRefreshing

    /**
     * Snapshot written only by the newest load; rebuilds read these fields instead of querying
     * again.
     */
    private var loadedOccasions: List<OccasionStatistics> = emptyList()
    private var loadedMatches: List<MatchItemModel> = emptyList()
    /**
     * Full active list, before the season filter; used only to compute
     * hasMatchesBeforeSeasonFilter for each page.
     */
    private var loadedMatchesBeforeSeasonFilter: List<MatchItemModel> = emptyList()
    /**
     * Incremented by every load; a load coroutine compares its own token with it before writing
     * state.
     */
    private var loadGeneration: Long = 0L
    /**
     * Bumped by loads and by async rebuilds; rebuildPresentation checks its token before and after
     * each suspending step.
     */
    private var presentationGeneration: Long = 0L
    private var loadJob: Job? = null
    private var presentationJob: Job? = null

    val currentSortType: LiveData<SortType> = _currentSortType

    /**
     * Sort type first, then the load, because rebuildPresentation reads _currentSortType.
     */
    init {
        _currentSortType.value = readHomeMatchSortType()
        loadOccasionsAndMatches()
    }

    /**
     * 加载场合列表与全部搭配。
     */
    fun loadOccasionsAndMatches() {
        // Taking a new token here makes every older load coroutine return without touching UI
        // state, including its finally block.
        val loadToken = ++loadGeneration
        // Also invalidates any in-flight presentation, so an older rebuild cannot publish after
        // this load's snapshot.
        presentationGeneration++
        presentationJob?.cancel()
        loadJob?.cancel()
        // Work runs in viewModelScope, so it is cancelled when the ViewModel is cleared.
        loadJob = viewModelScope.launch {
            _uiState.value = UiState.LOADING
            _isRefreshing.value = true
            try {
                val currentWardrobeId = wardrobeManager.currentWardrobeID
                val currentSeasonFilter = preferenceManager.wardrobeSeasonFilter
                // A different wardrobe resets the saved tab to -1 (all), so an occasion id from
                // another wardrobe is never reused.
                if (preferenceManager.matchHomeWardrobeId != currentWardrobeId) {
                    _selectedOccasionId.value = -1L
                    preferenceManager.matchHomeOccasionId = -1L
                    preferenceManager.matchHomeWardrobeId = currentWardrobeId
                }

                val occasionsResult = optionsRepository.getOccasionManagementList(currentWardrobeId)
                if (occasionsResult is DataResult.Success) {
                    val occasions = occasionsResult.data
                    val allMatches = matchItemDao.getActiveByWardrobeID(currentWardrobeId)
                    // A filter of 0 keeps everything; otherwise a match stays if it shares any bit
                    // with the filter, e.g. filter 5 keeps season_int 4 (4 and 5 = 4) and drops
                    // season_int 2 (2 and 5 = 0).
                    val seasonFilteredMatches = allMatches.filter { match ->
                        currentSeasonFilter == 0 || (match.season_int and currentSeasonFilter.toLong()) != 0L
                    }
                    // Both DAO/repository calls above suspend, so check cancellation and the token
                    // before touching the snapshot.
                    currentCoroutineContext().ensureActive()
                    if (loadToken != loadGeneration) return@launch

                    loadedOccasions = occasions
                    loadedMatches = seasonFilteredMatches
                    loadedMatchesBeforeSeasonFilter = allMatches
                    // The rebuild runs inline inside loadJob; while it is active,
                    // rebuildPresentationAsync returns early, so this rebuild reads the latest
                    // sort and config.
                    presentationGeneration++
                    val presentationToken = presentationGeneration
                    rebuildPresentation(currentWardrobeId, presentationToken)
                } else if (occasionsResult is DataResult.Error) {
                    val exception = occasionsResult.exception
                    // Cancellation wrapped in a DataResult.Error is rethrown so it is not shown as
                    // a load error.
                    if (exception is CancellationException) {
                        throw exception
                    }
                    // 确认这是当前加载任务的失败。旧任务在新刷新已经启动后不能
                    // 把 UI 改成错误态。
                    if (loadToken != loadGeneration) return@launch

                    // The message is set before the state so that observers reacting to ERROR
                    // already see the text.
                    _errorMessage.value = localizedString(context, R.string.review_load_data_failed)
                    _uiState.value = UiState.ERROR
                    Logger.e("MatchViewModel", "加载场合数据失败", exception)
                }
            } catch (e: CancellationException) {
                // Rethrown so the generic Exception branch below never turns a cancellation into
                // an error state.
                throw e
            } catch (e: Exception) {
                // 确认这是当前加载任务的失败。旧任务在新刷新已经启动后不能
                // 把 UI 改成错误态。
                if (loadToken != loadGeneration) return@launch

                _errorMessage.value = localizedString(context, R.string.review_load_data_failed)
                _uiState.value = UiState.ERROR
                Logger.e("MatchViewModel", "加载数据异常", e)
            } finally {
                // 只允许最新加载任务关闭刷新状态。
                if (loadToken == loadGeneration) {
                    // If a newer load has started, it owns the flag and will clear it itself.
                    _isRefreshing.value = false
                }
            }
        }
    }

    /**
     * Pull-to-refresh repeats the whole load, including the wardrobe check and season filter.
     */
    fun refresh() {
        loadOccasionsAndMatches()
    }

    /**
     * Same full reload as refresh, used after the ERROR state.
     */
    fun retry() {
        loadOccasionsAndMatches()
    }

    /**
     * 设置搭配展示排序方式。
     */
    fun setSortType(sortType: SortType) {
        // Same type means no preference write and no rebuild.
        if (_currentSortType.value == sortType) {
            return
        }
        _currentSortType.value = sortType
        // Stored as an ordinal; readHomeMatchSortType falls back to RECENT_ADDED if the stored
        // value is out of range.
        preferenceManager.homeMatchSortType = sortType.ordinal
        // Reuses the loaded snapshot; skipped while a load runs, because that load reads the new
        // value itself.
        rebuildPresentationAsync()
    }

    /**
     * 页面恢复时同步偏好中的排序方式。
     *
     * 手动排序改变的是全部投影的底层顺序，必须重新调用正常加载协程；
     * 其他排序才能直接在增量展示算法中复用已加载快照。
     */
    fun refreshSortTypeFromPreferences() {
        // The preference may have been changed on another screen while this one was paused.
        val persistedSortType = readHomeMatchSortType()
        if (_currentSortType.value == persistedSortType) {
            // With nothing shown yet (null or empty grouping), manual sort does not reload here.
            if (persistedSortType == SortType.MANUAL_SORT && !_occasionsWithMatches.value.isNullOrEmpty()) {
                loadOccasionsAndMatches()
            }
            return
        }

        _currentSortType.value = persistedSortType
        if (persistedSortType == SortType.MANUAL_SORT && !_occasionsWithMatches.value.isNullOrEmpty()) {
            loadOccasionsAndMatches()
        } else {
            rebuildPresentationAsync()
        }
    }

    /**
     * The layout only changes which list decides emptiness, so no rebuild is needed.
     */
    fun setLayoutMode(mode: MatchHomeLayoutMode) {
        if (_layoutMode.value == mode) return
        _layoutMode.value = mode
        preferenceManager.matchHomeLayoutMode = mode.prefValue
        // Before the first success, or after an error, the state is left alone so LOADING or ERROR
        // is not overwritten.
        if (_uiState.value == UiState.SUCCESS || _uiState.value == UiState.EMPTY) {
            updateUiState()
        }
    }

    fun selectOccasion(occasionId: Long) {
        // A repeated id, or an id with no page in the current options, returns without saving
        // anything.
        if (_selectedOccasionId.value == occasionId) return
        val pages = _occasionPages.value.orEmpty()
        val targetPage = pages.firstOrNull { it.option.id == occasionId } ?: return
        _selectedOccasionId.value = occasionId
        preferenceManager.matchHomeOccasionId = occasionId
        // Saving the wardrobe id with the tab lets loadOccasionsAndMatches keep this selection on
        // the next load.
        preferenceManager.matchHomeWardrobeId = wardrobeManager.currentWardrobeID
        // Switches the grid from the precomputed page, with no new query or sort.
        _gridMatches.value = targetPage.matches
        updateUiState()
    }

    fun updateDisplayConfig(config: MatchHomeDisplayConfig) {
        // The same non-NONE property on both rows is shown once: row1=X, row2=X becomes row1=X,
        // row2=NONE; NONE on both rows is kept.
        val normalizedConfig = if (
            config.row1 != MatchHomeDisplayProperty.NONE &&
            config.row1 == config.row2
        ) {
            config.copy(row2 = MatchHomeDisplayProperty.NONE)
        } else {
            config
        }

        // Compared after normalization, so an input that only differs by the duplicate row is a
        // no-op.
        if (_displayConfig.value == normalizedConfig) return
        preferenceManager.matchHomePropertyRow1 = normalizedConfig.row1.prefValue
        preferenceManager.matchHomePropertyRow2 = normalizedConfig.row2.prefValue
        _displayConfig.value = normalizedConfig
        // A rebuild is needed because the enrichment queries depend on the chosen rows.
        rebuildPresentationAsync()
    }

    /**
     * Returns the currently published grid list, or an empty list if nothing is set.
     */
    fun getCurrentGridMatches(): List<MatchItemModel> = _gridMatches.value ?: emptyList()

    /**
     * 根据场合 ID 获取该场合下的搭配列表。
     *
     * @param occasionId 场合 ID，传入 0L 表示无场合
     * @return 该场合下的搭配列表
     */
    fun getMatchesForOccasion(occasionId: Long): List<MatchItemModel> {
        // Reads only the published grouping: 0 finds the no-occasion entry only if it exists, and
        // -1 never matches, so it returns an empty list.
        val occasionsWithMatches = _occasionsWithMatches.value ?: return emptyList()
        val targetPair = occasionsWithMatches.find { it.first.occasionId == occasionId }
        return targetPair?.second ?: emptyList()
    }

    /**
     * 获取完全没有场合标记的搭配列表。
     */
    suspend fun getMatchesWithoutOccasion(): List<MatchItemModel> {
        // Queries the DAO directly instead of using the snapshot; failures are logged and give an
        // empty list.
        return try {
            val currentWardrobeId = wardrobeManager.currentWardrobeID
            val currentSeasonFilter = preferenceManager.wardrobeSeasonFilter
            // A filter of 0 needs no season condition; otherwise the DAO variant that takes the
            // filter is used.
            val matches = if (currentSeasonFilter == 0) {
                matchItemDao.getMatchesWithoutOccasion(currentWardrobeId)
            } else {
                matchItemDao.getMatchesWithoutOccasionAndSeason(currentWardrobeId, currentSeasonFilter)
            }
            // Statistics are loaded for this queried list with the current sort type, the same way
            // a rebuild does.
            val sortStats = loadSortStats(_currentSortType.value ?: SortType.RECENT_ADDED, currentWardrobeId, matches)
            sortMatches(matches, _currentSortType.value ?: SortType.RECENT_ADDED, sortStats)
        } catch (e: Exception) {
            Logger.w("MatchViewModel", "获取无场合搭配失败", e)
            emptyList()
        }
    }

    /**
     * 合并排序、字段计算和数据库读取，并通过单调递增的展示代取消旧计算。
     * 这样快速切换排序时，较慢的旧结果不会覆盖最新结果。
     */
    private fun rebuildPresentationAsync() {
        // 配置保存可能发生在首次重建之前。首次加载会读取最新配置，因此必须等它完成，
        // 否则随后执行的旧配置快照会覆盖刚保存的用户选择。
        if (loadJob?.isActive == true) {
            return
        }
        // The token is taken before cancelling, so a cancelled job that reaches a check sees a
        // mismatch.
        val presentationToken = ++presentationGeneration
        presentationJob?.cancel()
        presentationJob = viewModelScope.launch {
            // The wardrobe id is read when the job starts, not when the loaded snapshot was taken.
            val currentWardrobeId = wardrobeManager.currentWardrobeID
            rebuildPresentation(currentWardrobeId, presentationToken)
        }
    }

    private suspend fun rebuildPresentation(
        currentWardrobeId: Long,
        presentationToken: Long
    ) {
        // Defaults used when the LiveData has no value yet.
        val currentSortType = _currentSortType.value ?: SortType.RECENT_ADDED
        val currentDisplayConfig = _displayConfig.value ?: MatchHomeDisplayConfig.DEFAULT
        // Statistics may come from a repository query, so the token is checked right after it.
        val sortStats = loadSortStats(currentSortType, currentWardrobeId, loadedMatches)
        currentCoroutineContext().ensureActive()
        if (presentationToken != presentationGeneration) return

        // 排序会改写搭配的次数、最近日期等字段，因此先复制快照再排序，
        // 避免污染 loadedMatches 及其他持有者仍引用的对象。
        val sortedMatches = sortMatches(
            loadedMatches.map { match -> match.copy() },
            currentSortType,
            sortStats
        )
        // Computed once and reused for the no-occasion entry and the chip options.
        val withoutOccasion = sortedMatches.filter(::isWithoutOccasion)
        // Captured alongside loadedMatches so the pages below are built from the same snapshot.
        val originalMatchesBeforeSeasonFilter = loadedMatchesBeforeSeasonFilter

        val newOccasionsWithMatches = mutableListOf<Pair<OccasionStatistics, List<MatchItemModel>>>()
        // The no-occasion entry exists only when at least one filtered match has no occasion; its
        // totalPrice is fixed at 0.
        if (withoutOccasion.isNotEmpty()) {
            newOccasionsWithMatches.add(
                Pair(
                    OccasionStatistics(
                        occasionId = 0L,
                        occasionName = localizedString(context, R.string.leftovers_no_occasion),
                        itemCount = withoutOccasion.size,
                        totalPrice = 0f
                    ),
                    withoutOccasion
                )
            )
        }

        // Each occasion's itemCount is recounted from the season-filtered matches, replacing the
        // repository value in the copy.
        loadedOccasions.forEach { occasion ->
            val occasionMatches = sortedMatches.filter { match ->
                containsOccasion(match, occasion.occasionId)
            }
            newOccasionsWithMatches.add(
                Pair(occasion.copy(itemCount = occasionMatches.size), occasionMatches)
            )
        }

        // Order: "all" (-1), then no-occasion (0) only when non-empty, then each occasion with its
        // name and systemKey.
        val options = buildList {
            add(
                HomeFilterChipOption(
                    id = -1L,
                    label = localizedString(context, R.string.i18n_all)
                )
            )
            if (withoutOccasion.isNotEmpty()) {
                add(
                    HomeFilterChipOption(
                        id = 0L,
                        label = localizedString(context, R.string.leftovers_no_occasion)
                    )
                )
            }
            loadedOccasions.forEach { occasion ->
                add(
                    HomeFilterChipOption(
                        id = occasion.occasionId,
                        label = occasion.occasionName,
                        systemKey = occasion.systemKey
                    )
                )
            }
        }

        // A saved tab that no longer has an option falls back to -1; e.g. tab 0 is selected but
        // every match now has an occasion, so "all" is used.
        val previousSelectedOccasionId = _selectedOccasionId.value ?: -1L
        val effectiveSelectedOccasionId = if (options.any { it.id == previousSelectedOccasionId }) {
            previousSelectedOccasionId
        } else {
            -1L
        }

        // Only the pages get enriched copies; newOccasionsWithMatches keeps the sorted copies
        // without grid statistics.
        val enrichedSortedMatches = enrichMatchesForGrid(
            sortedMatches,
            currentWardrobeId,
            currentDisplayConfig
        )
        val occasionPages = mutableListOf<MatchHomeOccasionPage>()
        // Each page filters the enriched list with the same rules used for grouping, so page
        // contents match the option ids.
        options.forEach { option ->
            val nextMatches = when (option.id) {
                -1L -> enrichedSortedMatches
                0L -> enrichedSortedMatches.filter { isWithoutOccasion(it) }
                else -> enrichedSortedMatches.filter { containsOccasion(it, option.id) }
            }
            // Uses the list before the season filter, so a page whose matches are all hidden by
            // the season filter has empty matches but a true flag.
            val originalHasMatches = when (option.id) {
                -1L -> originalMatchesBeforeSeasonFilter.isNotEmpty()
                0L -> originalMatchesBeforeSeasonFilter.any { isWithoutOccasion(it) }
                else -> originalMatchesBeforeSeasonFilter.any { containsOccasion(it, option.id) }
            }
            occasionPages.add(
                MatchHomeOccasionPage(
                    option = option,
                    matches = nextMatches,
                    hasMatchesBeforeSeasonFilter = originalHasMatches
                )
            )
        }

        // Enrichment suspends up to three times, so check again before publishing anything.
        currentCoroutineContext().ensureActive()
        if (presentationToken != presentationGeneration) return

        // All values below are set in one synchronous run, so observers never see options from one
        // rebuild and pages from another.
        _occasionsWithMatches.value = newOccasionsWithMatches
        _occasionOptions.value = options
        _occasionPages.value = occasionPages
        // The preference is written only when the fallback changed the selection.
        if (effectiveSelectedOccasionId != previousSelectedOccasionId) {
            _selectedOccasionId.value = effectiveSelectedOccasionId
            preferenceManager.matchHomeOccasionId = effectiveSelectedOccasionId
        }
        val targetPage = occasionPages.firstOrNull { it.option.id == effectiveSelectedOccasionId }
        // An empty list is used if no page has the selected id.
        _gridMatches.value = targetPage?.matches ?: emptyList()
        updateUiState()
    }

    private suspend fun enrichMatchesForGrid(
        matches: List<MatchItemModel>,
        currentWardrobeId: Long,
        displayConfig: MatchHomeDisplayConfig
    ): List<MatchItemModel> {
        // A set, so identical rows count once.
        val properties = setOf(displayConfig.row1, displayConfig.row2)
        // AVG_PRICE needs both related-item stats and wear counts, so it appears in two of these
        // checks.
        val shouldLoadRelatedStats = properties.any {
            it == MatchHomeDisplayProperty.TOTAL_PRICE ||
                it == MatchHomeDisplayProperty.AVG_PRICE ||
                it == MatchHomeDisplayProperty.ITEM_COUNT
        }
        val shouldLoadWearCounts = properties.any {
            it == MatchHomeDisplayProperty.WEAR_COUNT || it == MatchHomeDisplayProperty.AVG_PRICE
        }
        val shouldLoadRecentDates = properties.contains(MatchHomeDisplayProperty.RECENT_WEAR)

        // A failed query gives an empty map, which later turns into 0 item count and 0 price.
        val relatedStats = if (shouldLoadRelatedStats) {
            when (val relatedStatsResult = matchItemRepository.calculateRelatedItemStats(matches)) {
                is DataResult.Success -> relatedStatsResult.data
                else -> emptyMap()
            }
        } else {
            emptyMap()
        }
        currentCoroutineContext().ensureActive()
        // 挂起点之后重新检查取消，可避免较慢的旧字段覆盖新排序或新配置。
        val wearCountMap = if (shouldLoadWearCounts) {
            // Queried for the whole wardrobe, not just the given matches; ids outside the list are
            // ignored.
            when (val wearCountResult = matchItemRepository.getMatchesWithWearCount(currentWardrobeId)) {
                is DataResult.Success -> wearCountResult.data.associate { it.ID to it.wearCount }
                else -> emptyMap()
            }
        } else {
            emptyMap()
        }
        currentCoroutineContext().ensureActive()
        // Only RECENT_WEAR needs recent dates.
        val recentDateMap = if (shouldLoadRecentDates) {
            when (val recentResult = matchItemRepository.getMatchesWithRecentUseDate(currentWardrobeId)) {
                is DataResult.Success -> recentResult.data.associate { it.ID to it.recent }
                else -> emptyMap()
            }
        } else {
            emptyMap()
        }
        currentCoroutineContext().ensureActive()

        // Copies again so the sorted objects held by occasionsWithMatches are not changed.
        return matches.map { match ->
            val currentRelatedStats = relatedStats[match.ID]
            match.copy().apply {
                // Missing related stats reset the count and price to 0, while missing wear counts
                // and dates keep the match's current value.
                relatedItemCount = currentRelatedStats?.itemCount ?: 0
                totalPrice = currentRelatedStats?.totalPrice ?: 0f
                wearCount = wearCountMap[ID] ?: wearCount
                recent = recentDateMap[ID] ?: recent
            }
        }
    }

    private fun updateUiState() {
        // CARD is the fallback when no layout mode has been set.
        val mode = _layoutMode.value ?: MatchHomeLayoutMode.CARD
        val isEmpty = when (mode) {
            // CARD mode reads the grouping, which can be empty when there are no occasions and no
            // matches without one.
            MatchHomeLayoutMode.CARD -> _occasionsWithMatches.value.isNullOrEmpty()
            // DOUBLE mode reads the pages, which always include the "all" page after a rebuild.
            MatchHomeLayoutMode.DOUBLE -> _occasionPages.value.isNullOrEmpty()
        }
        _uiState.value = if (isEmpty) UiState.EMPTY else UiState.SUCCESS
    }

    private fun containsOccasion(match: MatchItemModel, occasionId: Long): Boolean {
        // Only the comma list is checked; occassionBitMask is not used for membership.
        return parseIds(match.occassionIDs).contains(occasionId)
    }

    /** 既没有场合 ID 也没有场合位掩码的搭配视为无场合。 */
    private fun isWithoutOccasion(match: MatchItemModel): Boolean {
        // A match with no id text but a non-zero bitmask is not counted as without occasion, and
        // it also matches no occasion tab.
        return match.occassionIDs.isNullOrBlank() && match.occassionBitMask == 0L
    }

    /**
     * Blank, non-numeric, zero and negative entries are dropped and repeats removed, e.g. " 3,
     * x,0,3,5" becomes [3, 5].
     */
    private fun parseIds(rawIds: String?): List<Long> {
        return (rawIds ?: "")
            .split(",")
            .mapNotNull { it.trim().toLongOrNull() }
            .filter { it > 0L }
            .distinct()
    }

    /**
     * The first bit set, checked in the order 8, 4, 1, 2, gives rank 0 to 3, and no bit gives 4;
     * e.g. 12 has bit 8 and ranks 0.
     */
    private fun getSeasonOrder(seasonInt: Long): Int {
        return when {
            seasonInt and 8L != 0L -> 0
            seasonInt and 4L != 0L -> 1
            seasonInt and 1L != 0L -> 2
            seasonInt and 2L != 0L -> 3
            else -> 4
        }
    }

    /**
     * Maps the saved ordinal back to an enum value; a negative or too-large value gives
     * RECENT_ADDED.
     */
    private fun readHomeMatchSortType(): SortType {
        val sortTypes = SortType.values()
        val persistedSortTypeOrdinal = preferenceManager.homeMatchSortType
        return persistedSortTypeOrdinal
            .takeIf { it in sortTypes.indices }
            ?.let { sortTypes[it] }
            ?: SortType.RECENT_ADDED
    }

    /**
     * 把排序规则绑定到排序必需且随底层数据变化的统计快照。
     *
     * @property wearCountMap 穿搭次数快照；未读取时使用实体当前存量值。
     * @property relatedItemCountMap 关联单品数量快照；未读取时按零处理。
     * @property recentMap 最近穿搭日期快照。
     * @property recentOrder 仓储返回的最近穿搭顺序（搭配 ID）。
     */
    internal data class MatchSortStats(
        val wearCountMap: Map<Long, Int> = emptyMap(),
        val relatedItemCountMap: Map<Long, Int> = emptyMap(),
        val recentMap: Map<Long, String?> = emptyMap(),
        val recentOrder: List<Long> = emptyList()
    )

    /**
     * Only the wear-count, item-count and wear-date families need a query; all other types get
     * empty statistics.
     */
    private suspend fun loadSortStats(
        sortType: SortType,
        currentWardrobeId: Long,
        matches: List<MatchItemModel>
    ): MatchSortStats {
        return when (sortType) {
            SortType.WEAR_COUNT_DESC,
            SortType.WEAR_COUNT_ASC -> when (val wearCountResult = matchItemRepository.getMatchesWithWearCount(currentWardrobeId)) {
                is DataResult.Success -> MatchSortStats(
                    wearCountMap = wearCountResult.data.associate { it.ID to it.wearCount }
                )
                else -> MatchSortStats()
            }

            SortType.MATCH_COUNT_DESC,
            SortType.MATCH_COUNT_ASC -> when (val relatedCountResult = matchItemRepository.calculateRelatedItemStats(matches)) {
                is DataResult.Success -> MatchSortStats(
                    relatedItemCountMap = relatedCountResult.data.mapValues { it.value.itemCount }
                )
                else -> MatchSortStats()
            }

            SortType.WEAR_DATE_DESC,
            SortType.WEAR_DATE_ASC -> when (val recentResult = matchItemRepository.getMatchesWithRecentUseDate(currentWardrobeId)) {
                is DataResult.Success -> MatchSortStats(
                    recentMap = recentResult.data.associate { it.ID to it.recent },
                    recentOrder = recentResult.data.map { it.ID }
                )
                else -> MatchSortStats()
            }

            else -> MatchSortStats()
        }
    }

    /**
     * 按排序方式对搭配排序；按次数或最近穿搭排序时会把统计值写回搭配。
     */
    private fun sortMatches(
        matches: List<MatchItemModel>,
        sortType: SortType,
        sortStats: MatchSortStats
    ): List<MatchItemModel> {
        return when (sortType) {
            // onEach changes wearCount on the given objects, which is why rebuildPresentation
            // passes copies.
            SortType.WEAR_COUNT_DESC -> matches.onEach { match ->
                match.wearCount = sortStats.wearCountMap[match.ID] ?: match.wearCount
            }.sortedByDescending { it.wearCount }

            SortType.WEAR_COUNT_ASC -> matches.onEach { match ->
                match.wearCount = sortStats.wearCountMap[match.ID] ?: match.wearCount
            }.sortedBy { it.wearCount }

            // The counts only order the list; nothing is written back, and missing ids count as 0.
            SortType.MATCH_COUNT_DESC -> matches.sortedByDescending {
                sortStats.relatedItemCountMap[it.ID] ?: 0
            }

            SortType.MATCH_COUNT_ASC -> matches.sortedBy {
                sortStats.relatedItemCountMap[it.ID] ?: 0
            }

            // Matches listed in recentOrder get their recent value written; the rest keep their
            // own, and the sort puts null dates last because a null compares lower.
            SortType.WEAR_DATE_DESC -> matches.let { items ->
                val matchById = items.associateBy { it.ID }
                val withRecentDate = sortStats.recentOrder.mapNotNull { id ->
                    matchById[id]?.also { it.recent = sortStats.recentMap[id] }
                }
                val withoutRecentDate = items.filterNot { it.ID in sortStats.recentOrder }
                return@let (withRecentDate + withoutRecentDate).sortedByDescending { it.recent }
            }

            // Same write-back as the descending case; here null dates sort first.
            SortType.WEAR_DATE_ASC -> matches.let { items ->
                val matchById = items.associateBy { it.ID }
                val withRecentDate = sortStats.recentOrder.mapNotNull { id ->
                    matchById[id]?.also { it.recent = sortStats.recentMap[id] }
                }
                val withoutRecentDate = items.filterNot { it.ID in sortStats.recentOrder }
                return@let (withoutRecentDate + withRecentDate).sortedBy { it.recent }
            }

            // A higher ID is treated as more recently added.
            SortType.RECENT_ADDED -> matches.sortedByDescending { it.ID }

            // Manual order sorts by ascending globalOrder, the order a drag stores.
            SortType.MANUAL_SORT -> matches.sortedBy { it.globalOrder }

            // The sort is stable, so matches with the same season rank keep their previous order.
            SortType.WINTER_TO_SUMMER -> matches.sortedWith(
                compareBy<MatchItemModel> { getSeasonOrder(it.season_int) }
            )

            SortType.SUMMER_TO_WINTER -> matches.sortedWith(
                compareByDescending<MatchItemModel> { getSeasonOrder(it.season_int) }
            )

            // The comparator gets true for the descending sort and false for the ascending one.
            SortType.RATING_DESC -> matches.sortedWith(RatingUtils.matchComparator(true))
            SortType.RATING_ASC -> matches.sortedWith(RatingUtils.matchComparator(false))

            else -> matches.sortedByDescending { it.ID }
        }
    }

    /**
     * Its only member is the -1 "all" id, which the code above writes as the literal -1L.
     */
    private companion object {
        /** 历史兼容用的“全部场合”哨兵值。 */
        @Deprecated("保留给旧调用方使用")
        const val ALL_OCCASIONS_ID = -1L
    }
}
