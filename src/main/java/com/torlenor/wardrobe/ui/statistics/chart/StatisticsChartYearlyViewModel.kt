/*
 * Keeps the yearly statistics chart screen's state: the selected year, the wardrobe, the loaded
 * data and the loading and error flags, plus two chart display modes. load fetches one year's data
 * from the repository in a coroutine. Year selection saves the year in SavedStateHandle and forces
 * a reload. Each load increments a generation counter and cancels the earlier job. A result is
 * applied only while generation, wardrobe and year still match, so a slow stale response cannot
 * overwrite newer state.
 */
package com.torlenor.wardrobe.ui.statistics.chart

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.data.model.StatisticsChartYearly
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.data.repository.StatisticsChartRepository
import com.torlenor.wardrobe.manager.WardrobeManager
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.LocalDate
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@HiltViewModel
class StatisticsChartYearlyViewModel @Inject constructor(
    private val repository: StatisticsChartRepository,
    private val wardrobeManager: WardrobeManager,
    private val savedStateHandle: SavedStateHandle
) : ViewModel() {

    private companion object {
        /**
         * Key under which selectYear saves the year, read back when the view model is created so
         * the chosen year is restored.
         */
        const val STATE_SELECTED_YEAR = "statistics_chart_year"
        /**
         * Wardrobe ID of a new UiState until load records the current one.
         */
        const val NO_WARDROBE_ID = -1L
    }

    data class UiState(
        val yearly: StatisticsChartYearly? = null,
        val wardrobeID: Long = NO_WARDROBE_ID,
        val selectedYear: Int = LocalDate.now().year,
        val isLoading: Boolean = false,
        val hasError: Boolean = false
    ) {
        /**
         * Ties the next-year control to the clock: with current year Y, a selectedYear of Y-1
         * gives true and Y gives false.
         */
        val canSelectNextYear: Boolean
            get() = selectedYear < LocalDate.now().year
    }

    enum class WearTrendMode {
        DAYS,
        RECORDS
    }

    enum class PurchaseTrendMode {
        COUNT,
        VALUE
    }

    /**
     * Incremented by every load; each coroutine keeps its own value so isCurrentRequest can reject
     * results of superseded requests.
     */
    private var loadGeneration = 0L
    private var loadJob: Job? = null

    private val initialYear = savedStateHandle.get<Int>(STATE_SELECTED_YEAR) ?: LocalDate.now().year
    private val _uiState = MutableLiveData(UiState(selectedYear = initialYear))
    val uiState: LiveData<UiState> = _uiState

    private val _wearTrendMode = MutableLiveData(WearTrendMode.DAYS)
    val wearTrendMode: LiveData<WearTrendMode> = _wearTrendMode

    private val _purchaseTrendMode = MutableLiveData(PurchaseTrendMode.COUNT)
    val purchaseTrendMode: LiveData<PurchaseTrendMode> = _purchaseTrendMode

    fun load(force: Boolean = false) {
        val currentWardrobeID = wardrobeManager.getCurrentWardrobeID()
        val currentState = _uiState.value ?: UiState()
        // Reloads only when forced, when no data is loaded yet, or when the current wardrobe has
        // changed since the last load.
        if (!force && currentState.yearly != null && currentState.wardrobeID == currentWardrobeID) return

        _uiState.value = currentState.copy(
            wardrobeID = currentWardrobeID,
            isLoading = true,
            hasError = false
        )

        // Captured before launching, so the staleness check compares against the year this request
        // actually asked for.
        val targetYear = currentState.selectedYear
        val generation = ++loadGeneration
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            when (val result = repository.loadYearly(currentWardrobeID, targetYear)) {
                is DataResult.Success -> {
                    if (!isCurrentRequest(generation, currentWardrobeID, targetYear)) return@launch
                    // A new UiState resets isLoading and hasError to their defaults.
                    _uiState.value = UiState(
                        yearly = result.data,
                        wardrobeID = currentWardrobeID,
                        selectedYear = targetYear
                    )
                }
                is DataResult.Error -> {
                    if (!isCurrentRequest(generation, currentWardrobeID, targetYear)) return@launch
                    // Error keeps the earlier state's yearly data of the same wardrobe, so a
                    // failed refresh can still show the last chart alongside the error flag.
                    _uiState.value = currentState.copy(
                        yearly = if (currentState.wardrobeID == currentWardrobeID) currentState.yearly else null,
                        wardrobeID = currentWardrobeID,
                        isLoading = false,
                        hasError = true
                    )
                }
                // Nothing to do here, because isLoading was already set before launch.
                DataResult.Loading -> Unit
            }
        }
    }

    fun selectPreviousYear() {
        // Only an upper bound exists in selectYear, so going back is not limited.
        selectYear((_uiState.value ?: UiState()).selectedYear - 1)
    }

    fun selectNextYear() {
        val currentState = _uiState.value ?: UiState()
        val nextYear = currentState.selectedYear + 1
        if (nextYear <= LocalDate.now().year) {
            selectYear(nextYear)
        }
    }

    fun setWearTrendMode(mode: WearTrendMode) {
        // Set only on change so observers are not notified again with the same mode.
        if (_wearTrendMode.value != mode) _wearTrendMode.value = mode
    }

    fun setPurchaseTrendMode(mode: PurchaseTrendMode) {
        if (_purchaseTrendMode.value != mode) _purchaseTrendMode.value = mode
    }

    private fun selectYear(year: Int) {
        // Caps future years, so selectNextYear's guard and this check agree.
        val selectedYear = year.coerceAtMost(LocalDate.now().year)
        savedStateHandle[STATE_SELECTED_YEAR] = selectedYear
        val currentState = _uiState.value ?: UiState()
        // Clearing yearly hides the previous year's chart while loading, and on error the error
        // branch then keeps null rather than that chart.
        _uiState.value = currentState.copy(
            yearly = null,
            selectedYear = selectedYear
        )
        load(force = true)
    }

    private fun isCurrentRequest(generation: Long, wardrobeID: Long, selectedYear: Int): Boolean {
        // Without a state, any result counts as stale.
        val state = _uiState.value ?: return false
        return generation == loadGeneration &&
            state.wardrobeID == wardrobeID &&
            state.selectedYear == selectedYear
    }
}
