/*
 * Fetches size-type statistics for one wardrobe from ClassRepository and publishes the list, a
 * loading flag and an error message as LiveData. loadSizeTypeStatistics runs in viewModelScope, so
 * the work is cancelled when the view model is cleared. On success it replaces the list and clears
 * the error. On an Error result it sets a localized message and keeps the previous list. Any other
 * result changes neither.
 */
package com.torlenor.wardrobe.ui.statistics

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.data.model.SizeTypeStatistics
import com.torlenor.wardrobe.data.repository.ClassRepository
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.localization.localizedString
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * 尺码类型统计ViewModel
 */
@HiltViewModel
class SizeTypeStatisticsViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val classRepository: ClassRepository
) : ViewModel() {

    private val _sizeTypeStatistics = MutableLiveData<List<SizeTypeStatistics>>()
    val sizeTypeStatistics: LiveData<List<SizeTypeStatistics>> = _sizeTypeStatistics

    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> = _isLoading

    private val _error = MutableLiveData<String?>()
    val error: LiveData<String?> = _error

    fun loadSizeTypeStatistics(wardrobeId: Long) {
        viewModelScope.launch {
            // isLoading stays true while the repository call is suspended and is reset after
            // whichever branch runs.
            _isLoading.value = true

            when (val result = classRepository.getSizeTypeStatistics(wardrobeId)) {
                is DataResult.Success -> {
                    _sizeTypeStatistics.value = result.data
                    _error.value = null
                }
                is DataResult.Error -> {
                    // The application context lets the view model build the message without
                    // holding an Activity.
                    _error.value = localizedString(context, com.torlenor.wardrobe.R.string.ui_load_failed)
                }
                else -> {}
            }

            _isLoading.value = false
        }
    }
}
