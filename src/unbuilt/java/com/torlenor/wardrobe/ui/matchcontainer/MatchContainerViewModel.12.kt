package com.torlenor.wardrobe.ui.matchcontainer

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.dao.MatchItemDao
import com.torlenor.wardrobe.data.model.MatchItemModel
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.data.repository.MatchItemRepository
import com.torlenor.wardrobe.localization.localizedString
import com.torlenor.wardrobe.utils.Logger
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch

class MatchContainerViewModel : ViewModel() {

    private var currentMessageIsSuccess = false
    /**
     * context, the repository and the DAO are lateinit, so they must be set before any delete
     * call; otherwise access throws.
     */
    private lateinit var context: Context

    // Repository（事务统一入口）。
    private lateinit var matchItemRepository: MatchItemRepository
    private lateinit var matchItemDao: MatchItemDao
    private val _isAddNew = MutableLiveData<Boolean>()
    private val _currentMatch = MutableLiveData<MatchItemModel?>()
    private val _isLoading = MutableLiveData<Boolean>(false)
    private val _loadingText = MutableLiveData<String?>()

    private val _errorMessage = MutableLiveData<String>()

    /**
     * 新增模式异步初始化 Job（用于取消上一轮未完成初始化）
     */
    private var addNewInitializationJob: Job? = null

    /**
     * 批量图片流水线 Job。
     *
     * 所有会跨整批图片（删除/替换）的长耗时操作都要登记到这里，
     * 让 [cancelAndCleanup] 返回前能够保证它们已完成，避免清理时与还在运行的
     * 流水线产生竞态。
     */
    private var batchImageMutationJob: Job? = null

    /**
     * 取消进行中的任务并清理未保存的图片。
     */
    suspend fun cancelAndCleanup() {
        // 等两条流水线都停下来，避免清理时仍有写入未收敛。
        addNewInitializationJob?.cancelAndJoin()
        // Both jobs are joined before cleanup, so no running init or batch pipeline can still
        // write images while unsaved ones are removed.
        batchImageMutationJob?.cancelAndJoin()
        cleanupUnsavedImages()
    }

    private val _deleteSuccess = MutableLiveData<Boolean>()
    val deleteSuccess: LiveData<Boolean> = _deleteSuccess

    // 删除确认状态
    private val _showDeleteConfirmDialog = MutableLiveData<MatchItemModel?>()
    val showDeleteConfirmDialog: LiveData<MatchItemModel?> = _showDeleteConfirmDialog

    /**
     * 删除当前展示的搭配（显示确认对话框）
     */
    fun deleteCurrentMatch() {
        val match = _currentMatch.value
        // IDs of zero or below mean the match was never saved, and such a match cannot be deleted.
        if (match == null || match.ID <= 0) {
            Logger.w("MatchContainerViewModel", "⚠️ 当前搭配无效或未保存，无法删除")
            _errorMessage.value = context.localizedString(R.string.leftovers_current_match_cannot_delete)
            return
        }
        // 新增模式下不应该允许删除
        if (_isAddNew.value == true) {
            Logger.w("MatchContainerViewModel", "⚠️ 新增模式的搭配不能被删除")
            _errorMessage.value = context.localizedString(R.string.leftovers_new_match_cannot_delete)
            return
        }
        // 显示确认对话框
        _showDeleteConfirmDialog.value = match
    }

    /**
     * 确认删除（用户点击确定后调用）
     */
    fun onDeleteConfirmed() {
        val match = _showDeleteConfirmDialog.value
        if (match != null) {
            performDeleteMatch(match)
        }
        // The dialog state is cleared even when it held no match, so the dialog never stays open.
        _showDeleteConfirmDialog.value = null
    }

    /**
     * 取消删除
     */
    fun onDeleteCancelled() {
        _showDeleteConfirmDialog.value = null
    }

    /**
     * 实际执行删除操作（内部方法）
     */
    private fun performDeleteMatch(matchToDelete: MatchItemModel) {
        viewModelScope.launch {
            try {
                _isLoading.value = true
                _loadingText.value = context.localizedString(R.string.leftovers_deleting)
                // 使用 matchToDelete.ID，确保删除的是用户看到的搭配，而不是当前 LiveData 中的搭配
                val matchIdToDelete = matchToDelete.ID
                if (matchIdToDelete <= 0) {
                    Logger.e("MatchContainerViewModel", "⚠️ 搭配ID无效: $matchIdToDelete")
                    _errorMessage.value = context.localizedString(R.string.leftovers_invalid_match_delete_failed)
                    return@launch
                }
                // 验证要删除的搭配是否还存在
                val verifyMatch = matchItemDao.getById(matchIdToDelete)
                if (verifyMatch == null) {
                    Logger.w("MatchContainerViewModel", "⚠️ 搭配不存在，可能已被删除: ID=$matchIdToDelete")
                    _errorMessage.value = context.localizedString(R.string.leftovers_match_already_missing)
                    return@launch
                }
                // 已在回收站的搭配不再重复移入
                if (verifyMatch.trash) {
                    Logger.w("MatchContainerViewModel", "⚠️ 搭配已在回收站: ID=$matchIdToDelete")
                    _errorMessage.value = context.localizedString(R.string.leftovers_match_already_recycled)
                    return@launch
                }
                // 软删：移入回收站
                when (val result = matchItemRepository.moveMatchesToTrash(listOf(matchIdToDelete))) {
                    is DataResult.Success -> {}
                    is DataResult.Error -> {
                        _errorMessage.value = context.localizedString(R.string.ui_delete_failed)
                        return@launch
                    }

                    // Loading is treated like success here, so execution falls through and the
                    // success message is shown.
                    DataResult.Loading -> {}
                }
                // 标记操作成功
                currentMessageIsSuccess = true
                // 设置成功消息
                _errorMessage.value = context.localizedString(R.string.leftovers_match_deleted)
                // 触发删除成功事件
                _deleteSuccess.value = true
            } catch (e: Exception) {
                Logger.e("MatchContainerViewModel", "删除搭配失败", e)
                _errorMessage.value = context.localizedString(R.string.ui_delete_failed)
            } finally {
                // Runs on every exit, including the early returns and exceptions, so the loading
                // state is always cleared.
                _isLoading.value = false
                _loadingText.value = null
            }
        }
    }

    /**
     * 清空删除成功标志
     */
    fun clearDeleteSuccess() {
        // Resetting to false stops an observer from seeing the earlier true again and repeating
        // the delete success handling.
        _deleteSuccess.value = false
    }
}
