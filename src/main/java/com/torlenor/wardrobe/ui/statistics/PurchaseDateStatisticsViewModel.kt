/*
 * Loads purchase-date statistics for one wardrobe from the repository and publishes them through
 * LiveData. The load can use the default range or a start and end date given by the caller. Each
 * load launches a coroutine that raises the loading flag and waits for the repository. It then
 * publishes either the data or a localized error message and lowers the flag.
 */
package com.torlenor.wardrobe.ui.statistics

import dagger.hilt.android.lifecycle.HiltViewModel
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.PurchaseDateStatistics
import com.torlenor.wardrobe.data.repository.ClassRepository
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.localization.localizedString
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * 购买日期统计ViewModel
 */
@HiltViewModel
class PurchaseDateStatisticsViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val classRepository: ClassRepository
) : ViewModel() {

    /**
     * Holds the last successful list; a failed load leaves it unchanged.
     */
    private val _purchaseDateStatistics = MutableLiveData<List<PurchaseDateStatistics>>()
    val purchaseDateStatistics: LiveData<List<PurchaseDateStatistics>> = _purchaseDateStatistics

    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> = _isLoading

    /**
     * Cleared to null after a success; on failure it is set to a fixed localized message, not the
     * repository's error details.
     */
    private val _error = MutableLiveData<String?>()
    val error: LiveData<String?> = _error

    /**
     * 加载购买日期统计数据
     */
    fun loadPurchaseDateStatistics(wardrobeId: Long) {
        // viewModelScope runs on the main dispatcher, so setting .value directly is allowed inside
        // this coroutine.
        viewModelScope.launch {
            _isLoading.value = true
            
            when (val result = classRepository.getPurchaseDateStatistics(wardrobeId)) {
                is DataResult.Success -> {
                    _purchaseDateStatistics.value = result.data
                    _error.value = null
                }
                is DataResult.Error -> {
                    _error.value = localizedString(context, R.string.ui_load_failed)
                }
                is DataResult.Loading -> {
                    // Loading state is already handled
                }
            }
            
            // Reached after every branch, including Loading, so any result returned by the
            // repository clears the flag.
            _isLoading.value = false
        }
    }

    /**
     * 使用自定义时间区间加载购买日期统计数据
     */
    fun loadPurchaseDateStatisticsWithCustomRange(wardrobeId: Long, startDate: Long, endDate: Long) {
        viewModelScope.launch {
            _isLoading.value = true
            
            // startDate and endDate go to the repository exactly as given.
            when (val result = classRepository.getPurchaseDateStatisticsWithCustomRange(wardrobeId, startDate, endDate)) {
                is DataResult.Success -> {
                    _purchaseDateStatistics.value = result.data
                    _error.value = null
                }
                is DataResult.Error -> {
                    _error.value = localizedString(context, R.string.ui_load_failed)
                }
                is DataResult.Loading -> {
                    // Loading state is already handled
                }
            }
            
            // Same as the default-range load: the flag is cleared whichever branch ran.
            _isLoading.value = false
        }
    }
}
