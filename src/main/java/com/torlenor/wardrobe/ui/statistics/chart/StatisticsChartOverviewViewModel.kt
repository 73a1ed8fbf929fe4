/*
 * Holds the state for the statistics chart overview screen, including the loaded overview, the
 * wardrobe it belongs to, and the loading and error flags, plus a separate count-or-value metric
 * choice. load() reads the current wardrobe from WardrobeManager, fetches the overview from the
 * repository in viewModelScope, and publishes the result through uiState. Each call bumps a
 * generation counter and cancels the previous job, so only the newest request for the wardrobe
 * still in state can write its result.
 */
package com.torlenor.wardrobe.ui.statistics.chart

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.data.model.StatisticsChartOverview
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.data.repository.StatisticsChartRepository
import com.torlenor.wardrobe.manager.WardrobeManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@HiltViewModel
class StatisticsChartOverviewViewModel @Inject constructor(
    private val repository: StatisticsChartRepository,
    private val wardrobeManager: WardrobeManager
) : ViewModel() {

    private companion object {
        /**
         * Sentinel wardrobe ID for the state before any load. A real current ID differs from it,
         * so the first load() is never skipped.
         */
        const val NO_WARDROBE_ID = -1L
    }

    enum class MetricMode {
        COUNT,
        VALUE
    }

    data class UiState(
        val overview: StatisticsChartOverview? = null,
        val wardrobeID: Long = NO_WARDROBE_ID,
        val isLoading: Boolean = false,
        val hasError: Boolean = false
    )

    private val _uiState = MutableLiveData(UiState())
    val uiState: LiveData<UiState> = _uiState

    private val _metricMode = MutableLiveData(MetricMode.COUNT)
    val metricMode: LiveData<MetricMode> = _metricMode

    private var loadJob: Job? = null

    /**
     * 代际计数器：每次发起新的 load() 请求时递增，
     * 在写入 _uiState 之前校验，用于丢弃过期请求的响应。
     */
    private var loadGeneration = 0L

    fun load(force: Boolean = false) {
        val currentWardrobeId = wardrobeManager.getCurrentWardrobeID()
        val currentState = _uiState.value ?: UiState()
        // The cached overview is reused only when it belongs to the current wardrobe. For example,
        // if the state holds wardrobe 5 and the current ID is 5, the call returns early; if the
        // current ID is 7, it reloads.
        if (!force && currentState.overview != null && currentState.wardrobeID == currentWardrobeId) {
            return
        }

        // The old overview is kept while loading, so the previous chart stays on screen until the
        // new result arrives.
        _uiState.value = currentState.copy(
            wardrobeID = currentWardrobeId,
            isLoading = true,
            hasError = false
        )

        loadGeneration++
        val myGen = loadGeneration

        // Cancelling stops the superseded fetch, and the generation check below discards any
        // response that cancellation does not catch.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            when (val result = repository.loadOverview(currentWardrobeId)) {
                is DataResult.Success -> {
                    // 丢弃过期请求或 wardrobeID 已发生变化时的响应
                    if (!isCurrentRequest(myGen, currentWardrobeId)) return@launch
                    // A fresh UiState is built from scratch, so any earlier error flag is cleared.
                    _uiState.value = UiState(
                        overview = result.data,
                        wardrobeID = currentWardrobeId,
                        isLoading = false,
                        hasError = false
                    )
                }

                is DataResult.Error -> {
                    if (!isCurrentRequest(myGen, currentWardrobeId)) return@launch
                    // Copies the state captured when this call started, so an earlier overview of
                    // the same wardrobe stays visible alongside the error flag.
                    _uiState.value = currentState.copy(
                        overview = if (currentState.wardrobeID == currentWardrobeId) currentState.overview else null,
                        wardrobeID = currentWardrobeId,
                        isLoading = false,
                        hasError = true
                    )
                }

                // A Loading result writes nothing and leaves the state set before launch.
                DataResult.Loading -> Unit
            }
        }
    }

    /** 判断 [myGen] 是否仍是最新请求，且当前 wardrobeID 未发生变化。 */
    private fun isCurrentRequest(myGen: Long, wardrobeId: Long): Boolean {
        if (loadGeneration != myGen) return false
        val state = _uiState.value
        return state != null && state.wardrobeID == wardrobeId
    }

    fun setMetricMode(mode: MetricMode) {
        // MutableLiveData notifies observers even when the value is equal, so this check keeps
        // charts from redrawing when the same mode is chosen again.
        if (_metricMode.value != mode) {
            _metricMode.value = mode
        }
    }
}
