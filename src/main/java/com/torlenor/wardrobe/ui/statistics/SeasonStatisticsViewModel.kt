/*
 * Fetches season statistics for a given wardrobe from ClassRepository inside viewModelScope and
 * exposes the list, a loading flag and a localized error message as LiveData.
 * SeasonStatisticsFragment triggers loadSeasonStatistics and renders the list. Only
 * loadSeasonStatistics writes to the mutable backing fields.
 */
package com.torlenor.wardrobe.ui.statistics

import dagger.hilt.android.lifecycle.HiltViewModel
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.SeasonStatistics
import com.torlenor.wardrobe.data.repository.ClassRepository
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.localization.localizedString
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * 季节统计ViewModel
 */
@HiltViewModel
class SeasonStatisticsViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val classRepository: ClassRepository
) : ViewModel() {
    
    /**
     * Stays unset until a load succeeds, and a failed load does not clear it.
     */
    private val _seasonStatistics = MutableLiveData<List<SeasonStatistics>>()
    val seasonStatistics: LiveData<List<SeasonStatistics>> = _seasonStatistics
    
    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> = _isLoading
    
    /**
     * Null signals no error. Only a success resets it, so a failure message outlives later
     * failures.
     */
    private val _error = MutableLiveData<String?>()
    val error: LiveData<String?> = _error
    
    /**
     * Every call launches its own coroutine, which is cancelled with the ViewModel along with any
     * pending result.
     */
    fun loadSeasonStatistics(wardrobeId: Long) {
        viewModelScope.launch {
            _isLoading.value = true
            
            val result = classRepository.getSeasonStatistics(wardrobeId)
            when (result) {
                is DataResult.Success -> {
                    // A success swaps in the repository's list and clears any earlier error.
                    _seasonStatistics.value = result.data
                    _error.value = null
                }
                is DataResult.Error -> {
                    // The message is looked up through the application context. The list already
                    // shown is kept.
                    _error.value = localizedString(context, R.string.ui_load_failed)
                }
                is DataResult.Loading -> {
                }
            }
            
            // Runs after whichever branch matched, including an empty Loading branch.
            _isLoading.value = false
        }
    }
}
