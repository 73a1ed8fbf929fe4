package com.torlenor.wardrobe.ui.matchcontainer

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.dao.MatchItemDao
import com.torlenor.wardrobe.data.model.MatchItemModel
import com.torlenor.wardrobe.data.repository.MatchItemRepository
import com.torlenor.wardrobe.localization.localizedString
import com.torlenor.wardrobe.manager.RefreshEventManager
import com.torlenor.wardrobe.utils.Logger
import com.torlenor.wardrobe.utils.MatchDataConverter
import com.torlenor.wardrobe.utils.RatingUtils
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Edits the match at the current index; saved matches are persisted, new ones stay in memory.
 */
class MatchContainerViewModel(
    private val context: Context,
    private val matchItemDao: MatchItemDao,
    private val matchDataConverter: MatchDataConverter,
    private val refreshEventManager: RefreshEventManager,
    private val matchItemRepository: MatchItemRepository
) : ViewModel() {

    // 编辑保存并发锁
    private val editSaveMutex = Mutex()
    // 评分请求版本号:只有最新一次请求失败时才提示错误
    private val ratingUpdateVersion = AtomicLong(0L)

    private val _isAddNew = MutableLiveData(false)

    private val _matchModels = MutableLiveData<List<MatchItemModel>>()

    private val _currentIndex = MutableLiveData<Int>()

    private val _errorMessage = MutableLiveData<String?>()

    fun updateMatchRating(rating: Int) {
        val normalizedRating = RatingUtils.normalize(rating)
        val position = _currentIndex.value ?: return

        val current = latestMatchAt(position) ?: return
        val matchIdSnapshot = current.ID
        // Captured at call time so a mode change while the coroutine waits does not switch between
        // persisting and memory-only updates.
        val persistChanges = _isAddNew.value == false

        // Taken before launching so each call gets a stamp; a later call bumps the counter and
        // silences error messages from older requests.
        val requestVersion = ratingUpdateVersion.incrementAndGet()

        viewModelScope.launch {
            editSaveMutex.withLock {
                // Re-read inside the lock because another edit may have replaced the model at this
                // position since the call was made.
                val latest = latestMatchAt(position) ?: return@withLock
                // A positive snapshot ID that no longer matches means the list shifted or reloaded
                // while waiting for the lock, so this rating belongs to a different match and is
                // dropped.
                if (matchIdSnapshot > 0L && latest.ID != matchIdSnapshot) return@withLock
                // Skips the write and refresh events when the rating is unchanged.
                if (latest.rating == normalizedRating) return@withLock
                val updated = latest.copy(rating = normalizedRating)

                try {
                    if (persistChanges) {
                        matchItemDao.update(updated)
                    }
                    syncMatchAndDisplayData(updated, position, normalizedRating.toString(), "rating")
                    if (persistChanges) {
                        matchDataConverter.clearCache()
                        refreshEventManager.onDataChanged("match_updated", "搭配评分已更新")
                    }
                } catch (e: Exception) {
                    Logger.e("MatchContainerViewModel", "更新评分失败", e)
                    if (requestVersion == ratingUpdateVersion.get()) {
                        _errorMessage.value = localizedString(context, R.string.ui_update_failed)
                    }
                }
            }
        }
    }

    // 已保存的搭配先写库再从库中重新读取,新建中的搭配只更新内存中的数据
    fun applyMarkEditorResult(markItemsJson: String, relatedItemIDs: String?) {
        val position = _currentIndex.value ?: return
        val modelToUpdate = _matchModels.value?.getOrNull(position) ?: return
        // Blank IDs are stored as null so empty and missing mean the same thing.
        val normalizedRelatedItemIDs = relatedItemIDs?.takeIf { it.isNotBlank() }

        viewModelScope.launch {
            try {
                // Matches still being created or without a positive ID have no row yet, so only
                // the in-memory copy is changed.
                if (_isAddNew.value == true || modelToUpdate.ID <= 0L) {
                    syncMatchAndDisplayData(modelToUpdate.copy(
                        markItemsJson = markItemsJson,
                        relatedItemIDs = normalizedRelatedItemIDs
                    ), position)
                } else {
                    val saved = matchItemRepository.updateMarkData(
                        modelToUpdate.ID,
                        markItemsJson,
                        normalizedRelatedItemIDs
                    )
                    if (!saved) {
                        _errorMessage.value = localizedString(context, R.string.leftovers_annotation_save_failed)
                        return@launch
                    }

                    // Reload from the database to pick up fields the repository wrote, keeping the
                    // new markItemsJson; if the row is gone, fall back to patching the in-memory
                    // model.
                    val updated = matchItemDao.getById(modelToUpdate.ID)?.copy(markItemsJson = markItemsJson)
                        ?: modelToUpdate.copy(
                            markItemsJson = markItemsJson,
                            relatedItemIDs = normalizedRelatedItemIDs
                        )
                    syncMatchAndDisplayData(updated, position)
                    refreshEventManager.onDataChanged("match_updated", "照片标注已更新: ${modelToUpdate.ID}")
                    matchDataConverter.clearCache()
                }
            } catch (e: Exception) {
                Logger.e("MatchContainerViewModel", "应用标注编辑结果失败", e)
                _errorMessage.value = localizedString(context, R.string.ui_operation_failed)
            }
        }
    }

}
