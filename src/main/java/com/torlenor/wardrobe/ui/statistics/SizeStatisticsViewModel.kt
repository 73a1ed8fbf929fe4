/*
 * Loads size statistics for one wardrobe and size type from ClassRepository and exposes the list,
 * a loading flag and an error message as LiveData for a screen to observe.
 */
package com.torlenor.wardrobe.ui.statistics

import dagger.hilt.android.lifecycle.HiltViewModel
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.SizeStatistics
import com.torlenor.wardrobe.data.repository.ClassRepository
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.localization.localizedString
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class SizeStatisticsViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val classRepository: ClassRepository
) : ViewModel() {

    private val _sizeStatistics = MutableLiveData<List<SizeStatistics>>()
    val sizeStatistics: LiveData<List<SizeStatistics>> = _sizeStatistics

    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> = _isLoading

    private val _error = MutableLiveData<String?>()
    val error: LiveData<String?> = _error

    /**
     * Each call launches a new coroutine in viewModelScope; isLoading is true while the repository
     * call runs and is set back to false whatever the result.
     */
    fun loadSizeStatistics(wardrobeId: Long, sizeTypeId: Long) {
        viewModelScope.launch {
            _isLoading.value = true

            when (val result = classRepository.getSizeStatistics(wardrobeId, sizeTypeId)) {
                is DataResult.Success -> {
                    _sizeStatistics.value = result.data
                    // A success clears any message left by an earlier failed load.
                    _error.value = null
                }
                is DataResult.Error -> {
                    // On failure the previous list is kept, so observers still show the last
                    // successful result while the localized message is published.
                    _error.value = context.localizedString(R.string.ui_load_failed)
                }
                is DataResult.Loading -> {
                    // 已经设置了Loading状态
                }
            }

            _isLoading.value = false
        }
    }
}
