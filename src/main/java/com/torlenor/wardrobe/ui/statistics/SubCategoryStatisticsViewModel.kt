/*
 * Loads the subcategory statistics of one top-level category from ClassRepository inside
 * viewModelScope. It exposes the list, a loading flag and an error message as read-only LiveData.
 * The fragment calls loadSubCategoryStatistics and observes only the list.
 */
package com.torlenor.wardrobe.ui.statistics

import dagger.hilt.android.lifecycle.HiltViewModel
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.SubCategoryStatistics
import com.torlenor.wardrobe.data.repository.ClassRepository
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.localization.localizedString
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * 子分类统计ViewModel
 */
@HiltViewModel
class SubCategoryStatisticsViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val classRepository: ClassRepository
) : ViewModel() {
    
    private val _subCategoryStatistics = MutableLiveData<List<SubCategoryStatistics>>()
    val subCategoryStatistics: LiveData<List<SubCategoryStatistics>> = _subCategoryStatistics
    
    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> = _isLoading
    
    private val _error = MutableLiveData<String?>()
    val error: LiveData<String?> = _error
    
    /**
     * 加载子分类统计
     * @param categoryId 一级分类ID
     */
    fun loadSubCategoryStatistics(categoryId: Long) {
        // Each call starts a new coroutine and earlier ones are not cancelled, so the successful
        // load that finishes last decides the list.
        viewModelScope.launch {
            _isLoading.value = true
            
            val result = classRepository.getSubCategoryStatistics(categoryId)
            
            when (result) {
                is DataResult.Success -> {
                    // On success the new list replaces the old one and any earlier error message
                    // is cleared.
                    _subCategoryStatistics.value = result.data
                    _error.value = null
                }
                is DataResult.Error -> {
                    // On failure the list shown before is kept and only the error message changes;
                    // its text comes from the injected application context.
                    _error.value = context.localizedString(R.string.ui_load_failed)
                }
                is DataResult.Loading -> {
                    // 不处理
                }
            }
            
            // Set back to false after the Success, Error and Loading cases alike.
            _isLoading.value = false
        }
    }
}
