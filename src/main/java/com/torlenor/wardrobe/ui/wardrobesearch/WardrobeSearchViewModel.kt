/*
 * Runs a debounced search of the current wardrobe for both items and matches, and exposes the
 * results, loading state, a separate error text per list and the selected tab as LiveData.
 * updateSearchQuery trims the query, cancels any pending search job and launches a coroutine that
 * waits out the debounce before calling performSearch. clearSearch and retrySearch both go through
 * it with immediate set. performSearch resolves a wardrobe id through getCurrentWardrobeID, then
 * queries both repositories. It publishes only while the query is still the current one, so a
 * stale search cannot overwrite newer results.
 */
package com.torlenor.wardrobe.ui.wardrobesearch

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.model.MatchItemModel
import com.torlenor.wardrobe.data.prefs.PreferenceManager
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.data.repository.ItemRepository
import com.torlenor.wardrobe.data.repository.MatchItemRepository
import com.torlenor.wardrobe.localization.localizedString
import com.torlenor.wardrobe.manager.WardrobeManager
import com.torlenor.wardrobe.utils.Logger
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@HiltViewModel
class WardrobeSearchViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val itemRepository: ItemRepository,
    private val matchItemRepository: MatchItemRepository,
    private val wardrobeManager: WardrobeManager,
    private val preferenceManager: PreferenceManager
) : ViewModel() {

    companion object {
        private const val TAG = "WardrobeSearchViewModel"
        /**
         * Each new query cancels the waiting job, so a non-immediate search reaches the
         * repositories only after the query stays unchanged for 250 ms.
         */
        private const val SEARCH_DEBOUNCE_MS = 250L
        /**
         * Tab indexes. selectTab and initializeDefaultTab clamp any input into this range, so 5
         * becomes TAB_MATCHES and -1 becomes TAB_ITEMS.
         */
        const val TAB_ITEMS = 0
        const val TAB_MATCHES = 1
    }

    // LiveData
    private val _searchQuery = MutableLiveData("")
    val searchQuery: LiveData<String> = _searchQuery

    private val _itemResults = MutableLiveData<List<ItemModel>>(emptyList())
    val itemResults: LiveData<List<ItemModel>> = _itemResults

    private val _matchResults = MutableLiveData<List<MatchItemModel>>(emptyList())
    val matchResults: LiveData<List<MatchItemModel>> = _matchResults

    private val _isLoading = MutableLiveData(false)
    val isLoading: LiveData<Boolean> = _isLoading

    private val _itemErrorMessage = MutableLiveData("")
    val itemErrorMessage: LiveData<String> = _itemErrorMessage

    private val _matchErrorMessage = MutableLiveData("")
    val matchErrorMessage: LiveData<String> = _matchErrorMessage

    private val _selectedTab = MutableLiveData(TAB_ITEMS)
    val selectedTab: LiveData<Int> = _selectedTab

    /**
     * The single pending or running search, cancelled and replaced on every accepted query change.
     */
    private var searchJob: Job? = null
    /**
     * Makes initializeDefaultTab apply only on its first call, so a tab chosen later through
     * selectTab is not overridden.
     */
    private var hasInitializedDefaultTab = false

    fun updateSearchQuery(query: String, immediate: Boolean = false) {
        val normalized = query.trim()
        // A repeat of the same trimmed text is ignored, so "abc " after "abc" does nothing. The
        // immediate flag bypasses this check so a retry can rerun an unchanged query.
        if (!immediate && _searchQuery.value == normalized) return

        _searchQuery.value = normalized
        // Errors are cleared up front so old messages do not stay next to the new results.
        _itemErrorMessage.value = ""
        _matchErrorMessage.value = ""

        // Cancelling before the blank check means clearing the query also stops a pending or
        // running search.
        searchJob?.cancel()
        // Blank queries publish empty lists at once and launch nothing. isLoading is reset here
        // because the cancelled job's finally block sees a different query and leaves it alone.
        if (normalized.isBlank()) {
            _itemResults.value = emptyList()
            _matchResults.value = emptyList()
            _isLoading.value = false
            return
        }

        searchJob = viewModelScope.launch {
            if (!immediate) delay(SEARCH_DEBOUNCE_MS)
            performSearch(normalized)
        }
    }

    fun clearSearch() {
        updateSearchQuery("", immediate = true)
    }

    fun selectTab(index: Int) {
        _selectedTab.value = index.coerceIn(TAB_ITEMS, TAB_MATCHES)
    }

    fun initializeDefaultTab(index: Int) {
        if (hasInitializedDefaultTab) return
        _selectedTab.value = index.coerceIn(TAB_ITEMS, TAB_MATCHES)
        hasInitializedDefaultTab = true
    }

    fun retrySearch() {
        // Reuses the stored query, which is already trimmed, and does nothing when it is blank.
        val currentQuery = _searchQuery.value.orEmpty()
        if (currentQuery.isNotBlank()) {
            updateSearchQuery(currentQuery, immediate = true)
        }
    }

    fun getCurrentItemResults(): List<ItemModel> = _itemResults.value ?: emptyList()

    fun getCurrentMatchResults(): List<MatchItemModel> = _matchResults.value ?: emptyList()

    private suspend fun performSearch(query: String) {
        // Set on the main thread before any suspension. The finally block below is what clears it.
        _isLoading.value = true

        try {
            val wardrobeId = getCurrentWardrobeID()
            // A non-positive id means no wardrobe could be resolved, so both lists show the same
            // message. The finally block still clears loading.
            if (wardrobeId <= 0) {
                if (_searchQuery.value == query) {
                    _itemResults.value = emptyList()
                    _matchResults.value = emptyList()
                    _itemErrorMessage.value = localizedString(context, R.string.leftovers_no_wardrobe)
                    _matchErrorMessage.value = localizedString(context, R.string.leftovers_no_wardrobe)
                }
                return
            }

            val wardrobeSeason = preferenceManager.wardrobeSeasonFilter
            // The two searches run one after the other, so the match search starts only once the
            // item search returns.
            val itemResult = itemRepository.searchItemsInWardrobe(wardrobeId, query, wardrobeSeason)
            val matchResult = matchItemRepository.searchMatches(wardrobeId, query, wardrobeSeason)

            // Results for a query that is no longer current are dropped, leaving the lists and
            // loading state to the newer search.
            if (_searchQuery.value != query) return

            // Each result is handled on its own, so one list can show data while the other shows
            // an error. Other DataResult variants leave that list unchanged.
            when (itemResult) {
                is DataResult.Success -> {
                    _itemResults.value = itemResult.data
                    _itemErrorMessage.value = ""
                }
                is DataResult.Error -> {
                    Logger.e(TAG, "搜索单品失败", itemResult.exception)
                    _itemResults.value = emptyList()
                    _itemErrorMessage.value = localizedString(
                        context,
                        R.string.leftovers_item_search_failed
                    )
                }
                else -> {}
            }

            when (matchResult) {
                is DataResult.Success -> {
                    _matchResults.value = matchResult.data
                    _matchErrorMessage.value = ""
                }
                is DataResult.Error -> {
                    Logger.e(TAG, "搜索搭配失败", matchResult.exception)
                    _matchResults.value = emptyList()
                    _matchErrorMessage.value = localizedString(
                        context,
                        R.string.leftovers_match_search_failed
                    )
                }
                else -> {}
            }
        } catch (e: Exception) {
            // Exceptions thrown by the repositories or the string lookup replace both lists with
            // one shared message, again only for the current query.
            Logger.e(TAG, "搜索单品异常", e)
            if (_searchQuery.value == query) {
                _itemResults.value = emptyList()
                _matchResults.value = emptyList()
                val error = localizedString(context, R.string.leftovers_search_failed)
                _itemErrorMessage.value = error
                _matchErrorMessage.value = error
            }
        } finally {
            // Only the search for the current query turns loading off, so an outdated job that
            // finishes late cannot hide the indicator of the newer one.
            if (_searchQuery.value == query) {
                _isLoading.value = false
            }
        }
    }

    /**
     * Tries the manager's id first, then loads the current wardrobe. The result is -1 whenever
     * that load is not Success, its data is null, or an exception occurs. For example, an id of 0
     * followed by Success with null data gives -1.
     */
    private suspend fun getCurrentWardrobeID(): Long {
        return try {
            val curWardrobeID = wardrobeManager.getCurrentWardrobeID()
            if (curWardrobeID > 0) curWardrobeID else {
                val curWardrobeResult = wardrobeManager.getCurrentWardrobe()
                if (curWardrobeResult is DataResult.Success) {
                    curWardrobeResult.data?.id ?: -1L
                } else {
                    -1L
                }
            }
        } catch (e: Exception) {
            Logger.e(TAG, "获取当前衣橱ID失败", e)
            -1L
        }
    }
}
