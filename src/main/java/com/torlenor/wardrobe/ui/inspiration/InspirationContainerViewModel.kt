/*
 * Saves a batch of inspiration drafts and publishes the outcome through saveResult. Before
 * inserting, each draft with a wardrobeID of zero or less gets the current wardrobe's ID, and a
 * negative collectionID becomes 0. Any exception during the save is published as an Error, and
 * clearSaveResult resets the state to null.
 */
package com.torlenor.wardrobe.ui.inspiration

import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.data.model.InspirationModel
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.data.repository.InspirationRepository
import com.torlenor.wardrobe.manager.WardrobeManager
import kotlinx.coroutines.launch
import javax.inject.Inject

/**
 * Inspiration container ViewModel
 * 灵感容器ViewModel - 只负责保存操作
 */
@HiltViewModel
class InspirationContainerViewModel @Inject constructor(
    private val inspirationRepository: InspirationRepository,
    private val wardrobeManager: WardrobeManager
) : ViewModel() {

    // 保存结果LiveData
    private val _saveResult = MutableLiveData<DataResult<List<Long>>?>()
    /**
     * Null means no save has finished yet or the last result was cleared.
     */
    val saveResult: LiveData<DataResult<List<Long>>?> = _saveResult

    /**
     * 批量保存灵感草稿
     */
    fun saveDrafts(drafts: List<InspirationModel>) {
        viewModelScope.launch {
            // Any exception from the ID lookup or the insert becomes DataResult.Error instead of
            // escaping the coroutine.
            _saveResult.value = try {
                val wardrobeID = wardrobeManager.getCurrentWardrobeID()
                // apply returns the same draft objects, so the caller's drafts are changed in
                // place.
                val draftsWithWardrobeID = drafts.map { draft ->
                    draft.apply {
                        // 如果wardrobeID为0或负数，使用当前衣橱ID
                        if (this.wardrobeID <= 0) {
                            // For example, with current ID 5, a draft with 0 gets 5 and one with 3
                            // keeps 3.
                            this.wardrobeID = wardrobeID
                        }
                        // 确保collectionID合理
                        this.collectionID = this.collectionID.coerceAtLeast(0)
                    }
                }
                val ids = inspirationRepository.insertInspirations(draftsWithWardrobeID)
                DataResult.Success(ids)
            } catch (e: Exception) {
                DataResult.Error(e)
            }
        }
    }

    /**
     * 清空保存结果状态
     */
    fun clearSaveResult() {
        // Reset this after handling a result so observers don't act on it again.
        _saveResult.value = null
    }
}
