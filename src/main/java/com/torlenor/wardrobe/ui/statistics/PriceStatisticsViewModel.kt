/*
 * Loads price-range statistics for one wardrobe from ClassRepository and exposes the rows, a
 * loading flag and a localized error message as LiveData. Each loadPriceStatistics call starts a
 * coroutine in viewModelScope, so the work is cancelled when the ViewModel is cleared.
 */
package com.torlenor.wardrobe.ui.statistics

import dagger.hilt.android.lifecycle.HiltViewModel
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.PriceRangeStatistics
import com.torlenor.wardrobe.data.repository.ClassRepository
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.localization.localizedString
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.launch

/** 价格区间统计 ViewModel。按衣橱加载各价格区间的统计数据。 */
@HiltViewModel
class PriceStatisticsViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val classRepository: ClassRepository
) : ViewModel() {

    private val _priceStatistics = MutableLiveData<List<PriceRangeStatistics>>()
    val priceStatistics: LiveData<List<PriceRangeStatistics>> = _priceStatistics

    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> = _isLoading

    private val _error = MutableLiveData<String?>()
    val error: LiveData<String?> = _error

    fun loadPriceStatistics(wardrobeId: Long) {
        viewModelScope.launch {
            // Set before the repository call so observers see the loading state while the call
            // runs.
            _isLoading.value = true

            when (val result = classRepository.getPriceRangeStatistics(wardrobeId)) {
                is DataResult.Success -> {
                    _priceStatistics.value = result.data
                    // A successful load clears any earlier error message.
                    _error.value = null
                }
                is DataResult.Error -> {
                    // On failure the previous list stays in place; only the error text changes.
                    _error.value = localizedString(context, R.string.ui_load_failed)
                }
                is DataResult.Loading -> {
                    // 加载状态已经在上面设置
                }
            }

            // Reset after every outcome, including Error and Loading results.
            _isLoading.value = false
        }
    }
}
