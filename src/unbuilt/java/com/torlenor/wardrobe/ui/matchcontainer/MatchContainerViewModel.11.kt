package com.torlenor.wardrobe.ui.matchcontainer

import android.app.Application
import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.WardrobeApplication
import com.torlenor.wardrobe.data.model.MatchItemModel
import com.torlenor.wardrobe.data.repository.MatchItemRepository
import com.torlenor.wardrobe.data.repository.membership.MembershipQuotaCheckResult
import com.torlenor.wardrobe.data.repository.membership.MembershipQuotaGate
import com.torlenor.wardrobe.data.repository.membership.MembershipQuotaPrompt
import com.torlenor.wardrobe.localization.localizedString
import com.torlenor.wardrobe.manager.RefreshEventManager
import com.torlenor.wardrobe.manager.WardrobeManager
import com.torlenor.wardrobe.utils.ImageStorageUtils
import com.torlenor.wardrobe.utils.Logger
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@Suppress("unused")
class MatchContainerViewModel(
    application: Application
) : ViewModel() {

    private val context: Context = application.applicationContext

    private val wardrobeManager = WardrobeManager.getInstance(application)
    private val refreshEventManager = RefreshEventManager.getInstance(application)
    private val matchItemRepository = MatchItemRepository.getInstance(application)
    private val membershipQuotaGate = MembershipQuotaGate.getInstance(application)

    // 记录已保存的图片名称（用于清理未保存的图片）
    private val savedMatchImageNames = mutableListOf<String>()

    // 新增模式相关状态
    private val _isAddNew = MutableLiveData(false)
    private val _isAddMulti = MutableLiveData(false)

    private var addNewInitializationJob: Job? = null
    private var batchImageMutationJob: Job? = null

    // 批量添加图片名称列表
    private val _batchImageNames = MutableLiveData<List<String>>(emptyList())

    // 存储所有的搭配方案
    private val _matchModels = MutableLiveData<List<MatchItemModel>>(emptyList())

    // 当前显示的搭配索引及搭配
    private val _currentIndex = MutableLiveData(0)
    private val _currentMatch = MutableLiveData<MatchItemModel?>()

    /**
     * 加载状态和错误信息
     */
    private val _isLoading = MutableLiveData(false)
    private val _loadingText = MutableLiveData<String?>(null)

    private val _errorMessage = MutableLiveData<String?>()

    private val _membershipQuotaPrompt = MutableLiveData<MembershipQuotaPrompt?>()
    private val _saveSuccess = MutableLiveData(false)

    fun saveAllMatches() {
        // 只有新增模式才能保存所有
        if (_isAddNew.value != true) {
            Logger.w(TAG, "只有新增模式才能调用保存所有搭配")
            return
        }

        viewModelScope.launch {
            try {
                // Wait for any add-new initialization and batch image change still running, so the
                // match and image list read below are final.
                addNewInitializationJob?.join()
                batchImageMutationJob?.join()

                // Only a list of exactly one match counts as the template; an empty list or one
                // with several entries gives null and nothing is saved.
                val matchToSave = _matchModels.value?.singleOrNull()
                if (matchToSave == null) {
                    Logger.e(TAG, "⚠️ _matchModels 为空，无法保存")
                    _errorMessage.value = localizedString(context, R.string.leftovers_nothing_to_save)
                    return@launch
                }

                // In multi-add mode one match is saved per batch image. Otherwise only the
                // template's own image is used, and a null imgName leaves the list empty.
                val imagesToSave = if (_isAddMulti.value == true) {
                    _batchImageNames.value ?: emptyList()
                } else {
                    listOfNotNull(matchToSave.imgName)
                }
                if (imagesToSave.isEmpty()) {
                    _errorMessage.value = localizedString(context, R.string.leftovers_nothing_to_save)
                    return@launch
                }
                // Each copy differs from the template only in imgName, so three batch images give
                // three matches that share every other field.
                val matches = imagesToSave.map { imgName ->
                    matchToSave.copy(imgName = imgName)
                }
                // The quota is checked for the whole count at once, so either all matches are
                // saved or none are.
                when (val quotaCheck = membershipQuotaGate.checkMatchCreationAllowance(matches.size)) {
                    is MembershipQuotaCheckResult.Allowed -> Unit
                    is MembershipQuotaCheckResult.LimitReached -> {
                        _membershipQuotaPrompt.value = quotaCheck.prompt
                        return@launch
                    }
                    is MembershipQuotaCheckResult.CheckFailed -> {
                        _errorMessage.value = quotaCheck.message
                        return@launch
                    }
                }

                _isLoading.value = true
                _loadingText.value = localizedString(context, R.string.leftovers_saving)

                val defaultWardrobeId = wardrobeManager.getCurrentWardrobeID()
                // A missing or non-positive wardrobeID falls back to the current wardrobe. If that
                // is also not positive, the save stops before anything is written.
                matches.forEach { match ->
                    if (match.wardrobeID <= 0) {
                        match.wardrobeID = defaultWardrobeId
                    }
                    if (match.wardrobeID <= 0) {
                        Logger.e(TAG, "⚠️ wardrobeID 仍然无效: ${match.wardrobeID}")
                        _errorMessage.value = localizedString(context, R.string.leftovers_wardrobe_unknown_save_failed)
                        return@launch
                    }
                }

                // 保存编辑后的搭配到数据库
                val insertedIds = matchItemRepository.insertMatches(matches)

                // IDs are assigned by position, which needs exactly one inserted ID per match. A
                // shorter or empty result is reported as a partial failure and nothing is
                // assigned.
                if (insertedIds.isNotEmpty() && insertedIds.size == matches.size) {
                    matches.indices.forEach { index ->
                        matches[index].ID = insertedIds[index].toLong()
                    }
                    _matchModels.value = matches
                    // The list may now be shorter than before the save. Clamping keeps the index
                    // valid, so an index of 4 with two saved matches shows index 1.
                    val displayIndex = (_currentIndex.value ?: 0).coerceIn(0, matches.lastIndex)
                    _currentMatch.value = matches[displayIndex]
                    // The images now belong to saved matches, so the list is cleared to keep
                    // cleanupUnsavedImages from deleting them.
                    savedMatchImageNames.clear()
                    _saveSuccess.value = true
                    refreshEventManager.onDataChanged("match_saved", "保存了 ${insertedIds.size} 个搭配")
                } else {
                    _errorMessage.value = localizedString(context, R.string.leftovers_partial_save_failed)
                }

            } catch (e: Exception) {
                Logger.e(TAG, "保存搭配失败", e)
                _errorMessage.value = localizedString(context, R.string.leftovers_save_failed)
            } finally {
                _isLoading.value = false
                _loadingText.value = null
            }
        }
    }


    /**
     * 清理未保存的图片文件
     */
    private suspend fun cleanupUnsavedImages() {
        // A failed deletion is logged and skipped, so one bad file does not stop the others, and
        // the list is still cleared.
        savedMatchImageNames.forEach { imgName ->
            try {
                ImageStorageUtils.deleteImageWithName(WardrobeApplication.getInstance(), imgName)
            } catch (e: Exception) {
                Logger.e(TAG, "删除图片文件失败: $imgName", e)
            }
        }
        savedMatchImageNames.clear()
    }

    companion object {
        private const val TAG = "MatchContainerViewModel"
    }
}
