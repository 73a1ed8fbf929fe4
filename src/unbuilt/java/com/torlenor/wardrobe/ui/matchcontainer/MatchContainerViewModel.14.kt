package com.torlenor.wardrobe.ui.matchcontainer

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.data.dao.MatchItemDao
import com.torlenor.wardrobe.data.model.MatchDisplayData
import com.torlenor.wardrobe.data.model.MatchItemModel
import com.torlenor.wardrobe.utils.ImagePathManager
import com.torlenor.wardrobe.utils.Logger
import com.torlenor.wardrobe.utils.MatchDataConverter
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class MatchContainerViewModel : ViewModel() {

    // ==================== 数据层 ====================

    private lateinit var context: Context
    private lateinit var matchItemDao: MatchItemDao
    private lateinit var matchDataConverter: MatchDataConverter // 数据转换器

    /** 用户在编辑期间新增并已落盘的图片文件名，未保存时用于回滚文件 */
    private lateinit var savedMatchImageNames: MutableList<String>

    // ==================== 协程作用域管理 ====================

    /** 新增搭配初始化的 Job，ViewModel 销毁时取消 */
    private var addNewInitializationJob: Job? = null

    /** 批量图片改动的 Job，ViewModel 销毁时取消 */
    private var batchImageMutationJob: Job? = null

    // ==================== 数据层 ====================

    /** 所有搭配Model */
    private lateinit var _matchModels: MutableLiveData<List<MatchItemModel>>

    /** 所有搭配的展示数据 */
    private lateinit var _matchDisplayDataList: MutableLiveData<List<MatchDisplayData>>

    /** 当前搭配的索引 */
    private lateinit var _currentIndex: MutableLiveData<Int>

    /** 当前搭配Model */
    private lateinit var _currentMatch: MutableLiveData<MatchItemModel>

    /** 当前搭配展示数据 */
    private lateinit var _currentDisplayData: MutableLiveData<MatchDisplayData>

    private var tempUpdatedMatches: List<MatchItemModel>? = null

    /**
     * 解析衣物ID列表（增强错误处理）
     */
    private fun parseRelatedItemIds(match: MatchItemModel): List<Long> {
        val relatedItemIds = mutableListOf<Long>()

        // 首先尝试从 relatedItemIDs 解析（格式：ID1,ID2,ID3）
        if (!match.relatedItemIDs.isNullOrBlank()) {
            try {
                // For example, " 3, ,x,-1,3" gives 3 and 3, which distinct() later reduces to [3].
                // Blank parts are skipped; parts that are not numbers and IDs ≤ 0 are dropped with
                // a warning.
                val ids = match.relatedItemIDs!!.split(",")
                    .mapNotNull {
                        val trimmed = it.trim()
                        if (trimmed.isBlank()) return@mapNotNull null
                        val parsed = trimmed.toLongOrNull()
                        if (parsed == null) {
                            Logger.w("MatchContainerViewModel", "    无法解析为Long: '$trimmed'")
                        }
                        parsed
                    }
                    .filter {
                        if (it <= 0) {
                            Logger.w("MatchContainerViewModel", "    无效ID（≤0）: $it")
                            false
                        } else {
                            true
                        }
                    }
                relatedItemIds.addAll(ids)
            } catch (e: Exception) {
                Logger.e(
                    "MatchContainerViewModel",
                    "  ❌ 解析 relatedItemIDs 失败: ${match.relatedItemIDs}",
                    e
                )
            }
        }

        // 如果 relatedItemIDs 为空或没有解析到数据，才尝试从 itemsInfo 解析
        val itemsInfoStr = match.itemsInfo
        // itemsInfo is used only when relatedItemIDs gives no valid ID. It is never merged with
        // relatedItemIDs.
        if (relatedItemIds.isEmpty() && !itemsInfoStr.isNullOrBlank()) {

            try {
                if (itemsInfoStr.contains(",")) {
                    val ids = itemsInfoStr.split(",").mapNotNull { it.trim().toLongOrNull() }
                        .filter { it > 0 }
                    relatedItemIds.addAll(ids)
                } else {
                    // A single value is parsed without trim(), so surrounding spaces make it
                    // invalid.
                    val singleId = itemsInfoStr.toLongOrNull()
                    if (singleId != null && singleId > 0) {
                        relatedItemIds.add(singleId)
                    } else {
                        Logger.w("MatchContainerViewModel", "  无法解析为有效ID: '$itemsInfoStr'")
                    }
                }
            } catch (e: Exception) {
                Logger.e("MatchContainerViewModel", "  ❌ 解析 itemsInfo 失败: ${match.itemsInfo}", e)
            }
        } else if (relatedItemIds.isEmpty()) {
        }

        // distinct() keeps the order in which each ID first appears.
        val result = relatedItemIds.distinct()
        return result
    }



    /**
     * 日期格式校验
     */
    private fun isValidDateFormat(dateString: String): Boolean {
        try {
            // The regex requires exactly 4-2-2 digits, so toInt() cannot fail here.
            if (!dateString.matches(Regex("^\\d{4}-\\d{2}-\\d{2}$"))) return false
            // 额外的日期有效性验证
            val parts = dateString.split("-")
            // Each part is checked on its own range only, so "2023-02-31" passes; the month length
            // is not checked.
            val year = parts[0].toInt()
            val month = parts[1].toInt()
            val day = parts[2].toInt()

            // 检查年份合理范围
            if (year < 2000 || year > 2100) return false
            // 检查月份
            if (month < 1 || month > 12) return false
            // 检查日期
            if (day < 1 || day > 31) return false

            return true
        } catch (e: Exception) {
            return false
        }
    }

    /**
     * 清理转换器缓存
     */
    fun clearConverterCache() {
        matchDataConverter.clearCache()
    }

    /**
     * 强制刷新当前搭配数据（支持快速模式和完整模式）
     */
    fun forceRefreshCurrentMatch(quickMode: Boolean = false) {
        val currentIndex = _currentIndex.value ?: return
        viewModelScope.launch {
            try {
                // The pending list in tempUpdatedMatches takes priority over _matchModels, so the
                // index is read against the newest edits. onPageDestroyed drops the pending list.
                val matchList = tempUpdatedMatches ?: _matchModels.value

                // The index is checked against the chosen list, because the pending list may be
                // shorter than the one the index came from.
                if (matchList != null && currentIndex < matchList.size) {
                    val currentMatch = matchList[currentIndex]

                    if (quickMode) {
                        // 快速模式：直接从当前数据修改备注，不查数据库
                        val currentDisplay = _currentDisplayData.value
                        // Quick mode copies only the remark onto the current display data, and a
                        // null remark becomes "". If no display data exists yet, the LiveData is
                        // set to null.
                        val updatedDisplay = currentDisplay?.copy(
                            remark = currentMatch.remark ?: ""
                        )
                        _currentDisplayData.value = updatedDisplay
                    } else {
                        // 完整模式：从数据库重新查询
                        val databaseMatch = matchItemDao.getById(currentMatch.ID)
                        // A match that is no longer in the database leaves the display unchanged.
                        if (databaseMatch != null) {
                            val updatedDisplay = matchDataConverter.convertToDisplayData(databaseMatch)
                            _currentDisplayData.value = updatedDisplay
                        }
                    }
                }
            } catch (e: Exception) {
                Logger.e("MatchContainerViewModel", "强制刷新当前搭配失败", e)
            }
        }
    }

    /**
     * 页面销毁时的清理
     */
    fun onPageDestroyed() {
        tempUpdatedMatches = null
    }

    /**
     * 从数据库刷新某个搭配的数据（包括 Model 和 DisplayData）
     */
    fun refreshMatchData(matchId: Long) {
        viewModelScope.launch {
            try {
                val updatedMatch = matchItemDao.getById(matchId)
                if (updatedMatch == null) {
                    Logger.w("MatchContainerViewModel", "搭配不存在: matchId=$matchId")
                    return@launch
                }

                // 更新 _matchModels
                val mutableList = _matchModels.value?.toMutableList()
                // The position comes from matching IDs, not from _currentIndex, and -1 means the
                // match is not in the list. The same index is reused below for the display list,
                // so both lists must stay in the same order.
                val matchIndex = mutableList?.indexOfFirst { it.ID == matchId } ?: -1
                if (mutableList != null && matchIndex >= 0) {
                    // Values are written only when they differ, so observers are not notified for
                    // data that has not changed.
                    if (mutableList[matchIndex] != updatedMatch) {
                        mutableList[matchIndex] = updatedMatch
                        _matchModels.value = mutableList
                    }
                }

                // 如果是当前展示的搭配，更新 _currentMatch
                val currentMatch = _currentMatch.value
                if (currentMatch?.ID == matchId) {
                    if (_currentMatch.value != updatedMatch) {
                        _currentMatch.value = updatedMatch
                    }
                }

                // 清除转换器缓存并重新转换
                matchDataConverter.clearCache()
                val updatedDisplay = matchDataConverter.convertToDisplayData(updatedMatch)

                // 更新 _matchDisplayDataList
                val displayMutableList = _matchDisplayDataList.value?.toMutableList()
                // The display list may be shorter than the model list, so the index is
                // bounds-checked again.
                if (displayMutableList != null && matchIndex >= 0 && matchIndex < displayMutableList.size) {
                    if (displayMutableList[matchIndex] != updatedDisplay) {
                        displayMutableList[matchIndex] = updatedDisplay
                        _matchDisplayDataList.value = displayMutableList
                    }
                }

                // 如果是当前展示的搭配，更新 _currentDisplayData
                val currentMatchNow = _currentMatch.value
                if (currentMatchNow?.ID == matchId) {
                    if (_currentDisplayData.value != updatedDisplay) {
                        _currentDisplayData.value = updatedDisplay
                    }
                }

            } catch (e: Exception) {
                Logger.e("MatchContainerViewModel", "刷新搭配数据失败", e)
            }
        }
    }

    /**
     * ViewModel销毁时清理所有Job
     */
    override fun onCleared() {
        // 取消所有 Job
        addNewInitializationJob?.cancel()
        batchImageMutationJob?.cancel()
        // 同步清理未保存就退出时新增的图片文件
        cleanupTrackedUnsavedImagesImmediately()
        // 清理转换器缓存
        clearConverterCache()
        super.onCleared()
    }

    /**
     * ViewModel 销毁前同步清理所有未保存就退出时新增的图片文件
     */
    private fun cleanupTrackedUnsavedImagesImmediately() {
        // Copies the names and then clears the tracked list before deleting, so each file is
        // deleted at most once even if this runs again; a failure on one name is logged and the
        // loop goes on to the next.
        val names = savedMatchImageNames.toList()
        savedMatchImageNames.clear()

        for (imageName in names) {
            try {
                // Deletes the original image and then its thumbnail. Catching Throwable keeps a
                // file error from escaping onCleared, so super.onCleared() still runs.
                ImagePathManager.getOriginalImageFile(context, imageName)?.delete()
                ImagePathManager.clearThumbnail(context, imageName)
            } catch (deleteError: Throwable) {
                Logger.e("MatchContainerViewModel", "删除图片文件失败: $imageName", deleteError)
            }
        }
    }
}
