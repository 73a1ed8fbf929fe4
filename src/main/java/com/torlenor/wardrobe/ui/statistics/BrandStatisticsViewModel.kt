/*
 * Fetches brand statistics for one wardrobe from the class repository on the view model's
 * coroutine scope and publishes the outcome through three read-only LiveData streams: the brand
 * list, a loading flag and a localized error message. A caller starts a load with
 * loadBrandStatistics and observes the streams. Each load raises the loading flag before the
 * suspending repository call and lowers it after the result is handled.
 */
package com.torlenor.wardrobe.ui.statistics

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.BrandStatistics
import com.torlenor.wardrobe.data.repository.ClassRepository
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.localization.localizedString
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class BrandStatisticsViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val classRepository: ClassRepository
) : ViewModel() {

    /**
     * Holds the last successful list; a failed load does not overwrite it, so observers keep
     * seeing the earlier data.
     */
    private val _brandStatistics = MutableLiveData<List<BrandStatistics>>()
    val brandStatistics: LiveData<List<BrandStatistics>> = _brandStatistics

    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> = _isLoading

    /**
     * Null after a successful load, the localized failure text after an error.
     */
    private val _error = MutableLiveData<String?>()
    val error: LiveData<String?> = _error

    /**
     * Each call launches its own coroutine, so calling again while a load is running starts a
     * second request alongside the first.
     */
    fun loadBrandStatistics(wardrobeId: Long) {
        viewModelScope.launch {
            _isLoading.value = true
            when (val result = classRepository.getBrandStatistics(wardrobeId)) {
                is DataResult.Success -> {
                    _brandStatistics.value = result.data
                    _error.value = null
                }
                is DataResult.Error -> {
                    _error.value = context.localizedString(R.string.ui_load_failed)
                }
                is DataResult.Loading -> {}
            }
            // Runs after every branch, so the flag returns to false on error as well as on
            // success.
            _isLoading.value = false
        }
    }
}
