package com.torlenor.wardrobe.ui.matchcontainer

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.data.dao.MatchItemDao
import com.torlenor.wardrobe.data.model.MatchDisplayData
import com.torlenor.wardrobe.data.model.MatchItemModel
import com.torlenor.wardrobe.data.model.updateMatchDisplayField
import com.torlenor.wardrobe.localization.localizedString
import com.torlenor.wardrobe.utils.Logger
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

@HiltViewModel
class MatchContainerViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val matchItemDao: MatchItemDao
) : ViewModel() {

    private var tempUpdatedMatches: List<MatchItemModel>? = null
    private val editSaveMutex = Mutex()
    private val _isAddNew = MutableLiveData<Boolean>()
    private val _matchModels = MutableLiveData<List<MatchItemModel>>()
    private val _matchDisplayDataList = MutableLiveData<List<MatchDisplayData>>()
    private val _currentIndex = MutableLiveData<Int>()
    private val _currentMatch = MutableLiveData<MatchItemModel>()
    private val _currentDisplayData = MutableLiveData<MatchDisplayData>()
    private val _errorMessage = MutableLiveData<String>()

    // 同步更新匹配对象和displayData的方法
    private suspend fun syncMatchAndDisplayData(
        updatedMatch: MatchItemModel,
        position: Int,
        displayValue: String? = null,
        fieldName: String? = null,
        skipCurrentDisplayRefresh: Boolean = false
    ) {
        val matches = _matchModels.value ?: return

        val updatedMatches = matches.toMutableList()
        // An out-of-range position changes nothing, including the display list and the current
        // match.
        if (position !in updatedMatches.indices) return

        updatedMatches[position] = updatedMatch
        tempUpdatedMatches = updatedMatches
        _matchModels.value = updatedMatches

        val displayDataList = _matchDisplayDataList.value
        var updatedDisplayData: MatchDisplayData? = null
        val updatedDisplayDataList = displayDataList?.toMutableList()
        // The display list may be shorter or absent while conversion is pending; then only the
        // models are updated and the current display is left alone.
        if (updatedDisplayDataList != null && position in updatedDisplayDataList.indices) {
            updatedDisplayData = if (displayValue != null && fieldName != null) {
                val currentDisplayData = updatedDisplayDataList[position]
                updateDisplayDataWithValue(currentDisplayData, updatedMatch, displayValue, fieldName)
            } else {
                convertMatchToDisplayData(updatedMatch)
            }
            // Non-null here: both branches above return a value.
            updatedDisplayDataList[position] = updatedDisplayData as MatchDisplayData
            _matchDisplayDataList.value = updatedDisplayDataList
        }

        // With no index set yet, position 0 is treated as current.
        val currentIndex = _currentIndex.value ?: 0
        if (position == currentIndex) {
            _currentMatch.value = updatedMatch
            // Callers that are already showing the edited value pass skipCurrentDisplayRefresh so
            // the current display object is not replaced while the user edits it; the current
            // match is still updated.
            if (!skipCurrentDisplayRefresh && updatedDisplayData != null) {
                _currentDisplayData.value = updatedDisplayData
            }
        }
    }

    private fun updateDisplayDataWithValue(
        currentDisplayData: MatchDisplayData,
        updatedMatch: MatchItemModel,
        displayValue: String,
        fieldName: String? = null
    ): MatchDisplayData {
        var newDisplayData = currentDisplayData.copy()

        // Zero or negative ids are treated as not yet assigned and keep the id already on the
        // display data.
        if (updatedMatch.ID > 0) {
            newDisplayData = newDisplayData.copy(id = updatedMatch.ID)
        }

        if (updatedMatch.wardrobeID > 0) {
            newDisplayData = newDisplayData.copy(wardrobeID = updatedMatch.wardrobeID)
        }

        if (!updatedMatch.imgName.isNullOrBlank()) {
            newDisplayData = newDisplayData.copy(imgName = updatedMatch.imgName!!)
        }
        // The value being edited overrides the image name taken from the model, because it is
        // applied after it.
        if (fieldName == "imgName" && displayValue.isNotBlank()) {
            newDisplayData = newDisplayData.copy(imgName = displayValue)
        }

        if (fieldName != null) {
            // Applied last, so the edited field wins over any value copied from the model above.
            newDisplayData = newDisplayData.updateMatchDisplayField(fieldName, displayValue)
        }

        return newDisplayData
    }

    // 更新当前索引与展示数据
    fun updateCurrentIndex(index: Int) {
        try {
            val currentMatches = _matchModels.value ?: return

            // Invalid indices are logged and ignored, leaving the current selection unchanged.
            if (index < 0 || index >= currentMatches.size) {
                Logger.w("MatchContainerViewModel", "索引无效: index=$index, matches.size=${currentMatches.size}")
                return
            }

            _currentIndex.value = index
            _currentMatch.value = currentMatches[index]

            // 更新MatchDisplayData
            val displayDataList = _matchDisplayDataList.value ?: emptyList()
            if (index < displayDataList.size) {
                _currentDisplayData.value = displayDataList[index]
            } else {
                // displayDataList尚未就绪，等待转换完成
                Logger.w("MatchContainerViewModel", "displayDataList索引越界: index=$index, size=${displayDataList.size}, matches.size=${currentMatches.size}")
                // Deferred so a display list published in the meantime is used; if it still lacks
                // the index, the model captured now is converted directly.
                viewModelScope.launch {
                    // 如果转换完成后，重新应用索引更新
                    val newDisplayDataList = _matchDisplayDataList.value ?: emptyList()
                    if (index < newDisplayDataList.size) {
                        _currentDisplayData.value = newDisplayDataList[index]
                    } else {
                        // 仍然没有，使用convertMatchToDisplayData作为后备
                        _currentDisplayData.value = convertMatchToDisplayData(currentMatches[index])
                    }
                }
            }

            updateTitleText()
        } catch (e: Exception) {
            Logger.e("MatchContainerViewModel", "updateCurrentIndex失败: index=$index", e)
        }
    }

    // 获取当前索引对应的匹配信息
    fun getCurrentMatch(): MatchItemModel? {
        return _currentMatch.value
    }

    fun getDisplayDataAt(index: Int): MatchDisplayData? {
        val displayDataList = _matchDisplayDataList.value ?: emptyList()
        return if (index in displayDataList.indices) {
            displayDataList[index]
        } else {
            null
        }
    }

    // 保留更新当前Match内容的函数（用于部分字段更新）
    fun updateCurrentMatch(updatedMatch: MatchItemModel) {
        val position = _currentIndex.value ?: return
        val currentMatches = _matchModels.value ?: return

        if (position < 0 || position >= currentMatches.size) {
            return
        }

        val isAddNew = _isAddNew.value
        // Only an explicit false counts as editing an existing record; a null (never set) value
        // falls through and publishes in memory like a new entry, without a database write.
        if (isAddNew == false) {
            viewModelScope.launch {
                // The mutex serialises saves so two quick edits reach the database and the
                // published list in the order they were made, and a later publish cannot be
                // overwritten by an earlier one.
                editSaveMutex.withLock {
                    try {
                        // 现有记录：写入数据库
                        matchItemDao.update(updatedMatch)

                        // 发布刷新后的当前匹配对象
                        publishCurrentMatch(updatedMatch, position)
                    } catch (e: Exception) {
                        // 保存失败，通知UI
                        _errorMessage.value = context.localizedString(com.torlenor.wardrobe.R.string.leftovers_save_failed)
                    }
                }
            }
            return
        }

        publishCurrentMatch(updatedMatch, position)
    }

    private fun publishCurrentMatch(updatedMatch: MatchItemModel, position: Int) {
        val currentMatches = _matchModels.value ?: return

        // 实际更新操作：把更新的数据保存到列表中
        val updatedMatches = currentMatches.toMutableList()
        if (position !in updatedMatches.indices) return

        updatedMatches[position] = updatedMatch
        // Kept alongside the live list so latestMatchAt sees the newest write.
        tempUpdatedMatches = updatedMatches
        _matchModels.value = updatedMatches

        // Only refreshes the current match if the user has not moved to another index since the
        // edit started.
        if (_currentIndex.value == position) {
            _currentMatch.value = updatedMatch
        }
    }

    /**
     * Lookup order is current match, then the last written list, then the live list; the current
     * match is checked first because it is set in the same step as the edit.
     */
    private fun latestMatchAt(position: Int): MatchItemModel? {
        if (_currentIndex.value == position) {
            _currentMatch.value?.let { return it }
        }
        tempUpdatedMatches?.getOrNull(position)?.let { return it }
        return _matchModels.value?.getOrNull(position)
    }
}
