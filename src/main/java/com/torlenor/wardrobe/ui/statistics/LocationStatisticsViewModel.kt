/*
 * Fetches location statistics for one wardrobe and one parent level from the class repository. It
 * publishes them through LiveData, together with a loading flag and a localized error message.
 * Each load runs in viewModelScope, so it is cancelled when the view model is cleared.
 */
package com.torlenor.wardrobe.ui.statistics

import dagger.hilt.android.lifecycle.HiltViewModel
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.LocationStatistics
import com.torlenor.wardrobe.data.repository.ClassRepository
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.localization.localizedString
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class LocationStatisticsViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val classRepository: ClassRepository
) : ViewModel() {

    /**
     * The mutable holders stay private; observers only get the read-only LiveData views below.
     */
    private val _locationStatistics = MutableLiveData<List<LocationStatistics>>()
    val locationStatistics: LiveData<List<LocationStatistics>> = _locationStatistics

    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> = _isLoading

    private val _error = MutableLiveData<String?>()
    val error: LiveData<String?> = _error

    /**
     * parentId 0L requests the top level. The fragment passes the id of the level being opened or
     * returned to.
     */
    fun loadLocationStatistics(wardrobeId: Long, parentId: Long = 0L) {
        viewModelScope.launch {
            // viewModelScope runs on the main dispatcher, so setting value directly is allowed
            // here.
            _isLoading.value = true

            val result = classRepository.getLocationStatistics(wardrobeId, parentId)

            when (result) {
                is DataResult.Success -> {
                    _locationStatistics.value = result.data
                    // A successful load clears any earlier error.
                    _error.value = null
                }
                is DataResult.Error -> {
                    // The list keeps its previous value, so the last loaded level stays on screen.
                    _error.value = context.localizedString(R.string.ui_load_failed)
                }
                is DataResult.Loading -> {
                    // 加载状态由_isLoading表示
                }
            }

            // Reached after every branch, including Loading, so the flag is reset once the
            // repository returns.
            _isLoading.value = false
        }
    }
}
