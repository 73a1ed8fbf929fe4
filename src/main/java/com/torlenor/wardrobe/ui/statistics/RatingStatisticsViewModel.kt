/*
 * Loads rating statistics for one wardrobe from ClassRepository in a coroutine tied to this
 * ViewModel and publishes them through three LiveData streams: the statistics list, a loading flag
 * and a localized error message. Observers see only the read-only views, and loadRatingStatistics
 * is the only method that writes any of them.
 */
package com.torlenor.wardrobe.ui.statistics

import dagger.hilt.android.lifecycle.HiltViewModel
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.RatingStatistics
import com.torlenor.wardrobe.data.repository.ClassRepository
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.localization.localizedString
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * 评分统计ViewModel
 */
@HiltViewModel
class RatingStatisticsViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val classRepository: ClassRepository
) : ViewModel() {
    
    /**
     * Has no value until the first successful load, so an observer gets no callback before then.
     */
    private val _ratingStatistics = MutableLiveData<List<RatingStatistics>>()
    val ratingStatistics: LiveData<List<RatingStatistics>> = _ratingStatistics
    
    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> = _isLoading
    
    /**
     * Null means no error. It is cleared only by a success, so a message from a failure stays
     * until a later load succeeds.
     */
    private val _error = MutableLiveData<String?>()
    val error: LiveData<String?> = _error
    
    /**
     * Each call launches a new coroutine in viewModelScope, which is cancelled when the ViewModel
     * is cleared. A result that arrives after that is never published.
     */
    fun loadRatingStatistics(wardrobeId: Long) {
        viewModelScope.launch {
            _isLoading.value = true
            
            val result = classRepository.getRatingStatistics(wardrobeId)
            when (result) {
                is DataResult.Success -> {
                    // A success replaces the whole list and also clears any earlier error.
                    _ratingStatistics.value = result.data
                    _error.value = null
                }
                is DataResult.Error -> {
                    // On failure the previous list is left in place and only the message changes.
                    // The text is resolved with the injected application context.
                    _error.value = localizedString(context, R.string.ui_load_failed)
                }
                is DataResult.Loading -> {
                }
            }
            
            // Reached after every branch, including Loading, so the flag never stays true once the
            // repository call has returned.
            _isLoading.value = false
        }
    }
}
