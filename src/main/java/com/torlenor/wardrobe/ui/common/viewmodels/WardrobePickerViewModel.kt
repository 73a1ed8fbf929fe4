/*
 * Loads wardrobe lists from the repository and publishes them, a loading flag and a localized
 * error message as read-only state flows. Each load runs in viewModelScope, raises the flag and
 * clears the error, then maps Success to the list and an Error result or a thrown exception to the
 * failure string plus an empty list. The flag drops in finally. The lookup helpers read the
 * current snapshot synchronously, so they reflect only the last finished load.
 */
package com.torlenor.wardrobe.ui.common.viewmodels

import dagger.hilt.android.lifecycle.HiltViewModel
import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.WardrobeModel
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.data.repository.WardrobeRepository
import com.torlenor.wardrobe.localization.localizedString
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * 衣橱选择ViewModel
 * 负责加载和管理用户的衣橱列表
 */
@HiltViewModel
class WardrobePickerViewModel @Inject constructor(
    private val wardrobeRepository: WardrobeRepository,
    @ApplicationContext private val context: Context
) : ViewModel() {
    
    // 衣橱列表状态
    private val _wardrobes = MutableStateFlow<List<WardrobeModel>>(emptyList())
    /**
     * Starts empty, so helpers report no wardrobes until a load succeeds.
     */
    val wardrobes: StateFlow<List<WardrobeModel>> = _wardrobes.asStateFlow()
    
    // 加载状态
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()
    
    // 错误信息
    private val _errorMessage = MutableStateFlow<String?>(null)
    /**
     * Null means no error to show.
     */
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()
    
    /**
     * 加载所有衣橱
     */
    fun loadWardrobes() {
        viewModelScope.launch {
            _isLoading.value = true
            // Cleared before the request so an old failure message is not shown while a new load
            // runs.
            _errorMessage.value = null
            
            try {
                when (val result = wardrobeRepository.getAllWardrobes()) {
                    is DataResult.Success -> {
                        _wardrobes.value = result.data
                    }
                    is DataResult.Error -> {
                        // Only a generic message is shown; the list is emptied so the picker shows
                        // no stale entries after a failure.
                        _errorMessage.value = context.localizedString(R.string.remaining_wardrobe_list_load_failed)
                        _wardrobes.value = emptyList()
                    }
                    is DataResult.Loading -> {
                        // 加载状态已经在外层设置
                    }
                }
            } catch (_: Exception) {
                // A thrown exception is handled the same way as an Error result.
                _errorMessage.value = context.localizedString(R.string.remaining_wardrobe_list_load_failed)
                _wardrobes.value = emptyList()
            } finally {
                // Runs on every path, including a Loading result, which leaves the list unchanged.
                _isLoading.value = false
            }
        }
    }
    
    /**
     * 根据用户ID加载衣橱
     */
    fun loadWardrobesByUser(userID: Long) {
        viewModelScope.launch {
            _isLoading.value = true
            _errorMessage.value = null
            
            try {
                // Same state handling as loadWardrobes, but limited to one user's wardrobes.
                when (val result = wardrobeRepository.getWardrobesByUser(userID)) {
                    is DataResult.Success -> {
                        _wardrobes.value = result.data
                    }
                    is DataResult.Error -> {
                        _errorMessage.value = context.localizedString(R.string.remaining_wardrobe_list_load_failed)
                        _wardrobes.value = emptyList()
                    }
                    is DataResult.Loading -> {
                        // 加载状态已经在外层设置
                    }
                }
            } catch (_: Exception) {
                _errorMessage.value = context.localizedString(R.string.remaining_wardrobe_list_load_failed)
                _wardrobes.value = emptyList()
            } finally {
                _isLoading.value = false
            }
        }
    }
    
    /**
     * 刷新衣橱列表
     */
    fun refresh() {
        // Always reloads all wardrobes; after loadWardrobesByUser(5), refresh replaces that user's
        // list with every wardrobe.
        loadWardrobes()
    }
    
    /**
     * 清除错误信息
     */
    fun clearError() {
        _errorMessage.value = null
    }
    
    /**
     * 根据ID获取衣橱
     */
    fun getWardrobeById(wardrobeId: Long): WardrobeModel? {
        // Linear search over the snapshot; null if nothing is loaded or no ID matches, and the
        // first match if IDs repeat.
        return _wardrobes.value.find { it.ID == wardrobeId }
    }
    
    /**
     * 检查是否有衣橱
     */
    fun hasWardrobes(): Boolean {
        return _wardrobes.value.isNotEmpty()
    }
    
    /**
     * 获取衣橱数量
     */
    fun getWardrobeCount(): Int {
        // Zero after a failed load, since failures empty the list.
        return _wardrobes.value.size
    }
}
