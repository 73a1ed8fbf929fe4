/*
 * Fetches color statistics for one wardrobe from the class repository and exposes the outcome as
 * three LiveData streams: the list, a loading flag and a localized error message. Each load runs
 * in viewModelScope, so it is cancelled when the view model is cleared.
 */
package com.torlenor.wardrobe.ui.statistics

import dagger.hilt.android.lifecycle.HiltViewModel
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.ColorStatistics
import com.torlenor.wardrobe.data.repository.ClassRepository
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.localization.localizedString
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * 颜色统计页面ViewModel
 */
@HiltViewModel
class ColorStatisticsViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val classRepository: ClassRepository
) : ViewModel() {

    /**
     * Only the mutable backing fields are written, and only inside this class. Observers get
     * read-only views.
     */
    private val _colorStatistics = MutableLiveData<List<ColorStatistics>>()
    val colorStatistics: LiveData<List<ColorStatistics>> = _colorStatistics

    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> = _isLoading

    private val _error = MutableLiveData<String?>()
    val error: LiveData<String?> = _error

    /**
     * 加载颜色统计数据
     */
    fun loadColorStatistics(wardrobeId: Long) {
        viewModelScope.launch {
            _isLoading.value = true
            when (val result = classRepository.getColorStatistics(wardrobeId)) {
                is DataResult.Success -> {
                    // A success replaces the whole list and clears any earlier error message.
                    _colorStatistics.value = result.data
                    _error.value = null
                }
                is DataResult.Error -> {
                    // An error keeps the last successful list and sets only the message.
                    _error.value = context.localizedString(R.string.ui_load_failed)
                }
                is DataResult.Loading -> {
                    // 加载中状态已经设置
                }
            }
            // Reset after the success, error and loading branches alike.
            _isLoading.value = false
        }
    }
}
