/*
 * Loads category statistics for a wardrobe from the class repository and publishes the list, a
 * loading flag and a localized error message as read-only LiveData. Each call to
 * loadCategoryStatistics launches a coroutine on the view model's scope that raises the flag,
 * awaits the repository, stores the list or the error, and then lowers the flag.
 */
package com.torlenor.wardrobe.ui.statistics

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.CategoryStatistics
import com.torlenor.wardrobe.data.repository.ClassRepository
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.localization.localizedString
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class CategoryStatisticsViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val classRepository: ClassRepository
) : ViewModel() {

    /**
     * Keeps the last successful list; an error leaves it untouched, so observers still see the
     * earlier categories.
     */
    private val _categoryStatistics = MutableLiveData<List<CategoryStatistics>>()
    val categoryStatistics: LiveData<List<CategoryStatistics>> = _categoryStatistics

    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> = _isLoading

    /**
     * Cleared to null on success and set to the localized failure text on error.
     */
    private val _error = MutableLiveData<String?>()
    val error: LiveData<String?> = _error

    /**
     * No guard against overlapping calls: each call starts an independent coroutine that writes to
     * the same streams.
     */
    fun loadCategoryStatistics(wardrobeId: Long) {
        viewModelScope.launch {
            _isLoading.value = true
            when (val result = classRepository.getCategoryStatistics(wardrobeId)) {
                is DataResult.Success -> {
                    _categoryStatistics.value = result.data
                    _error.value = null
                }
                is DataResult.Error -> {
                    // The repository's own error details are not exposed; observers only get the
                    // generic localized message.
                    _error.value = context.localizedString(R.string.ui_load_failed)
                }
                is DataResult.Loading -> {}
            }
            // Reached after any result, including Loading, so the flag never stays raised once the
            // call returns.
            _isLoading.value = false
        }
    }
}
