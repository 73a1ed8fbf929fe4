/*
 * Fetches per-tag statistics for one wardrobe and tag type from ClassRepository, and publishes the
 * list, a loading flag and an error message as LiveData. Each load runs in viewModelScope and
 * updates these values on the coroutine's thread.
 */
package com.torlenor.wardrobe.ui.statistics

import dagger.hilt.android.lifecycle.HiltViewModel
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.TagStatistics
import com.torlenor.wardrobe.data.repository.ClassRepository
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.localization.localizedString
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * 标签统计ViewModel
 * 管理标签统计相关的数据和业务逻辑
 */
@HiltViewModel
class TagStatisticsViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val classRepository: ClassRepository
) : ViewModel() {
    
    private val _tagStatistics = MutableLiveData<List<TagStatistics>>()
    val tagStatistics: LiveData<List<TagStatistics>> = _tagStatistics
    
    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> = _isLoading
    
    private val _error = MutableLiveData<String?>()
    val error: LiveData<String?> = _error
    
    /**
     * 加载标签统计数据
     */
    fun loadTagStatistics(wardrobeId: Long, tagTypeId: Long) {
        viewModelScope.launch {
            _isLoading.value = true
            
            when (val result = classRepository.getTagStatistics(wardrobeId, tagTypeId)) {
                is DataResult.Success -> {
                    // A successful result replaces the whole list.
                    _tagStatistics.value = result.data
                    // Clears a message left by an earlier failed load.
                    _error.value = null
                }
                is DataResult.Error -> {
                    // On failure the previous list is kept, so the screen keeps showing old data
                    // alongside the message.
                    _error.value = context.localizedString(R.string.ui_load_failed)
                }
                is DataResult.Loading -> {
                    // 已经在开始时设置了加载状态
                }
            }
            
            // Reached after every branch, including Loading, so the flag never stays true once
            // this load ends.
            _isLoading.value = false
        }
    }
}
