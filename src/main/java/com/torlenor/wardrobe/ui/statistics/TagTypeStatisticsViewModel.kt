/*
 * Loads tag type statistics for one wardrobe from ClassRepository. It exposes the list, a loading
 * flag and an error message as read-only LiveData backed by private mutable fields. Each call to
 * loadTagTypeStatistics launches a coroutine in viewModelScope, so the work is cancelled when the
 * view model is cleared.
 */
package com.torlenor.wardrobe.ui.statistics

import dagger.hilt.android.lifecycle.HiltViewModel
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.TagTypeStatistics
import com.torlenor.wardrobe.data.repository.ClassRepository
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.localization.localizedString
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * 标签类型统计页面ViewModel
 */
@HiltViewModel
class TagTypeStatisticsViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val classRepository: ClassRepository
) : ViewModel() {

    private val _tagTypeStatistics = MutableLiveData<List<TagTypeStatistics>>()
    val tagTypeStatistics: LiveData<List<TagTypeStatistics>> = _tagTypeStatistics

    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> = _isLoading

    /**
     * Holds a localized message after a failed load and null after a successful one. It is not
     * cleared when a new load starts.
     */
    private val _error = MutableLiveData<String?>()
    val error: LiveData<String?> = _error

    /**
     * 加载标签类型统计数据
     */
    fun loadTagTypeStatistics(wardrobeId: Long) {
        viewModelScope.launch {
            _isLoading.value = true
            
            // On Error the previous list stays in _tagTypeStatistics, so observers keep the old
            // data while error is set.
            when (val result = classRepository.getTagTypeStatistics(wardrobeId)) {
                is DataResult.Success -> {
                    _tagTypeStatistics.value = result.data
                    _error.value = null
                }
                is DataResult.Error -> {
                    _error.value = context.localizedString(R.string.ui_load_failed)
                }
                is DataResult.Loading -> {
                    // 加载中状态已在开始时设置
                }
            }
            
            // Reset after every branch, including Loading, once the repository call has returned.
            _isLoading.value = false
        }
    }
}
