package com.torlenor.wardrobe.ui.matchcontainer

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.dao.MatchItemDao
import com.torlenor.wardrobe.data.dao.OccassionDao
import com.torlenor.wardrobe.data.model.MatchDisplayData
import com.torlenor.wardrobe.data.model.MatchItemModel
import com.torlenor.wardrobe.localization.localizedString
import com.torlenor.wardrobe.manager.RefreshEventManager
import com.torlenor.wardrobe.utils.Logger
import com.torlenor.wardrobe.utils.MatchDataConverter
import com.torlenor.wardrobe.utils.SuitableTemperatureHelper
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

// updateMatchField saves one edited field of the current match and refreshes its display data.
class MatchContainerViewModel(private val context: Context, private val matchItemDao: MatchItemDao, private val occassionDao: OccassionDao, private val matchDataConverter: MatchDataConverter, private val refreshEventManager: RefreshEventManager) : ViewModel() {
    private val _errorMessage = MutableLiveData<String?>()
    // 通过互斥锁串行保护保存流程，按操作顺序更新同一份数据。
    private val editSaveMutex = Mutex()
    private val _isAddNew = MutableLiveData<Boolean>()
    private val _matchModels = MutableLiveData<List<MatchItemModel>>()
    private val _matchDisplayDataList = MutableLiveData<List<MatchDisplayData>>()
    private val _currentIndex = MutableLiveData<Int>()
    private val _currentDisplayData = MutableLiveData<MatchDisplayData>()

    /**
     * Edits the match at the current index under a mutex, so overlapping edits are applied one at
     * a time in launch order. A null index or list does nothing; an index past the end is only
     * logged.
     */
    fun updateMatchField(fieldName: String, newValue: String, displayValue: String) {
        val pos = _currentIndex.value
        if (pos != null) {
            val matches = _matchModels.value
            if (matches != null) {
                if (pos >= matches.size) {
                    Logger.e("MatchContainerViewModel", "currentIndex (" + pos + ") 超出范围 (" + matches.size + ")")
                } else {
                    viewModelScope.launch {
                        val editSaveMutex = editSaveMutex
                        editSaveMutex.lock()
                        try {
                            val isRemarkFieldEdit = fieldName == "remark"
                            // Re-reads the model after taking the lock instead of using the list
                            // captured above, so this edit builds on any edit saved just before
                            // it. If no model is found, the edit is dropped.
                            val model = latestMatchAt(pos) ?: return@launch
                            // Changes go to a copy, so the stored model stays as it was if the
                            // save below fails.
                            val updatedMatch = model.copy()
                            when (fieldName) {
                                "remark" -> updatedMatch.remark = newValue
                                "name" -> updatedMatch.name = newValue
                                "tags" -> updatedMatch.tags = newValue
                                "season" -> {
                                    updatedMatch.season = displayValue
                                    // A non-numeric season payload stores 0 while the display text
                                    // is still saved.
                                    updatedMatch.season_int = newValue.toLongOrNull() ?: 0L
                                }
                                "occasion" -> {
                                    updatedMatch.occassionIDs = newValue
                                    // Occasion IDs come as a comma-separated list. For example "1,
                                    // 3" with masks 0b01 and 0b100 gives 0b101. Blank input,
                                    // tokens that are not numbers and unknown IDs add no bits, so
                                    // the mask can be 0.
                                    var bitMask = 0L
                                    if (newValue.isNotBlank()) {
                                        val collectionArrayList = ArrayList<Long>()
                                        for (token in newValue.split(",")) {
                                            val longOrNull = token.trim().toLongOrNull()
                                            if (longOrNull != null) collectionArrayList.add(longOrNull)
                                        }
                                        for (item in collectionArrayList) {
                                            val occassion = occassionDao.getById(item)
                                            if (occassion != null) {
                                                bitMask = bitMask or occassion.bitMask
                                            } else {
                                                Logger.w("MatchContainerViewModel", "未找到ID=" + item + " 的场合数据")
                                            }
                                        }
                                    }
                                    updatedMatch.occassionBitMask = bitMask
                                }
                                "suitableTemperature" -> {
                                    val selection = SuitableTemperatureHelper.fromPayload(newValue)
                                    updatedMatch.suitableTempEnabled = selection.enabled
                                    updatedMatch.suitableTempMin = selection.min
                                    updatedMatch.suitableTempMax = selection.max
                                }
                                "remarkImgs" -> updatedMatch.remarkImgs = newValue
                                else -> {
                                    Logger.w("MatchContainerViewModel", "未知字段名: " + fieldName)
                                    // An unknown field leaves the match unchanged. The finally
                                    // block still releases the lock.
                                    return@launch
                                }
                            }
                            // 仅在编辑已有搭配时写入数据库，写入失败则不再继续同步。
                            if (_isAddNew.value == false) {
                                try {
                                    matchItemDao.update(updatedMatch)
                                } catch (e: Exception) {
                                    Logger.e("MatchContainerViewModel", "数据库更新失败", e)
                                    _errorMessage.value = localizedString(context, R.string.leftovers_save_failed)
                                    // Returns before the in-memory sync, so the UI keeps the last
                                    // saved values.
                                    return@launch
                                }
                            }
                            // Runs for both new and existing matches, after a successful write, so
                            // memory never gets ahead of the database.
                            syncMatchAndDisplayData(updatedMatch, pos, displayValue, fieldName, isRemarkFieldEdit)
                            if (_isAddNew.value == false) {
                                refreshEventManager.onDataChanged("match_updated", "搭配信息已更新: " + fieldName)
                                // The converter cache is cleared before converting, so the display
                                // data is rebuilt from the updated model and not from a cached
                                // entry.
                                matchDataConverter.clearCache()
                                // Remark edits skip the full rebuild. Their display data has
                                // already been set by the sync step.
                                if (!isRemarkFieldEdit) {
                                    val convertToDisplayData = matchDataConverter.convertToDisplayData(updatedMatch)
                                    _currentDisplayData.value = convertToDisplayData
                                    val mutableList = (_matchDisplayDataList.value ?: ArrayList()).toMutableList()
                                    val index2 = pos
                                    // The list may have shrunk since the index was read. In that
                                    // case only the current display data is updated.
                                    if (index2 < mutableList.size) {
                                        mutableList[index2] = convertToDisplayData
                                        _matchDisplayDataList.value = mutableList
                                    }
                                }
                            }
                        } catch (e2: Exception) {
                            // Errors are caught here so a failed edit shows a message and does not
                            // cancel the scope. The lock is still released.
                            Logger.e("MatchContainerViewModel", "更新字段[" + fieldName + "]失败", e2)
                            _errorMessage.value = localizedString(context, R.string.ui_operation_failed)
                        } finally {
                            editSaveMutex.unlock()
                        }
                    }
                }
            }
        }
    }
}
