package com.torlenor.wardrobe.ui.matchcontainer

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.dao.MatchItemDao
import com.torlenor.wardrobe.data.model.MatchDisplayData
import com.torlenor.wardrobe.data.model.MatchItemModel
import com.torlenor.wardrobe.localization.localizedString
import com.torlenor.wardrobe.utils.Logger
import com.torlenor.wardrobe.utils.MatchDataConverter
import kotlinx.coroutines.launch

/**
 * Holds the state for paging through a list of matches in edit mode. Both init methods set
 * _isAddNew and _isAddMulti to false, and they fill _matchModels, _currentIndex, _currentMatch and
 * the display lists.
 */
class MatchContainerViewModel(context: Context) : ViewModel() {

    // Context
    private val context: Context = context
    private val matchItemDao = MatchItemDao(context)

    // 数据转换器
    private val matchDataConverter = MatchDataConverter(context)

    // 私有LiveData
    private val _isAddNew = MutableLiveData<Boolean>(false)
    private val _isAddMulti = MutableLiveData<Boolean>(false)
    private val _matchModels = MutableLiveData<List<MatchItemModel>>(emptyList())
    private val _matchDisplayDataList =
         MutableLiveData<List<MatchDisplayData>>(emptyList())
    private val _currentIndex = MutableLiveData<Int>(0)
    private val _currentMatch = MutableLiveData<MatchItemModel>()
    private val _currentDisplayData = MutableLiveData<MatchDisplayData>()
    private val _isLoading = MutableLiveData<Boolean>(false)
    private val _loadingText = MutableLiveData<String>("")
    private val _errorMessage = MutableLiveData<String>("")

    /**
     * 设置编辑模式（传递ID列表）
     */
    fun initForEditByMatchIds(matchIds: List<Long>, currentMatchId: Long) {
        // This outer try covers only the synchronous setup up to launch. Failures inside the
        // coroutine are handled by its own try, whose finally resets the loading state.
        try {
            _isLoading.setValue(true)
            _loadingText.setValue(context.localizedString(R.string.leftovers_initializing))

            // Returns before any coroutine starts, so the loading flags must be cleared here by
            // hand.
            if (matchIds.isEmpty()) {
                _errorMessage.setValue((context.localizedString(R.string.leftovers_match_list_empty)))
                _isLoading.setValue(false)
                _loadingText.setValue("")
                return
            }

            // 根据传递的ID列表加载数据
            _isAddNew.setValue(false)
            _isAddMulti.setValue(false)

            // Loading stays true until the coroutine's finally block runs, so the UI shows
            // progress across the database read and the conversion.
            viewModelScope.launch {
                try {
                    // 从数据库加载这些ID对应的数据，按matchIds顺序排列
                    val matchMap = matchItemDao.getByIds(matchIds)
                        .associateBy { it.ID }
                    // Rebuild the list in matchIds order, because getByIds gives no order
                    // guarantee. IDs with no row are dropped and repeated IDs repeat, so later
                    // indexes count positions in this filtered list, not in matchIds.
                    val matches = matchIds
                        .mapNotNull { matchMap[it] }

                    // return@launch still runs the finally block below, so the loading state is
                    // cleared even when nothing could be loaded.
                    if (matches.isEmpty()) {
                        _errorMessage.setValue((context.localizedString(R.string.leftovers_cannot_load_match)))
                        return@launch
                    }

                    _matchModels.setValue(matches)

                    // If currentMatchId is not in the loaded list, fall back to the first match.
                    // For IDs [5, 9, 12] with current 9 the index is 1; with current 7 it is 0.
                    val currentIndex = matches.indexOfFirst { (it.ID == currentMatchId) }
                        .takeIf { it >= 0 } ?: 0
                    _currentIndex.setValue(currentIndex)
                    _currentMatch.setValue(matches[currentIndex])
                    _loadingText.setValue((context.localizedString(R.string.leftovers_loading_display_data)))
                    // 使用真实数据加载和转换服装信息

                    val displayDataList =
                        convertMatchesToDisplayData(matches)
                    _matchDisplayDataList.setValue(displayDataList)
                    _currentDisplayData.setValue(displayDataList[currentIndex])
                    // 更新UI状态
                    updateUIForEditMode(currentIndex, matches.size)
                    updateTitleText()
                } catch (e: Exception) {
                    Logger.e("MatchContainerViewModel", ("ID列表模式加载失败"), e)
                    _errorMessage.setValue((context.localizedString(R.string.leftovers_load_matches_failed)))
                } finally {
                    _isLoading.setValue(false)
                    _loadingText.setValue("")
                }
            }
        } catch (e: Exception) {
            Logger.e("MatchContainerViewModel", ("ID列表模式初始化失败"), e)
            _errorMessage.setValue((context.localizedString(R.string.ui_operation_failed)))
            _isLoading.setValue(false)
            _loadingText.setValue("")
        }
    }

    /**
     * 设置编辑模式（传递完整数据列表）
     */
    fun initForEditByMatchList(matches: List<MatchItemModel>, currentMatchId: Long) {
        try {
            _isLoading.setValue(true)
            _loadingText.setValue((context.localizedString(R.string.leftovers_initializing)))

            // Same early exit as the ID mode: no coroutine is started, so the loading state is
            // reset directly.
            if (matches.isEmpty()) {
                _errorMessage.setValue((context.localizedString(R.string.leftovers_match_list_empty)))
                _isLoading.setValue(false)
                _loadingText.setValue("")
                return
            }

            // 使用传递的数据列表
            _isAddNew.setValue(false)
            _isAddMulti.setValue(false)
            _matchModels.setValue(matches)

            // Same fallback rule as the ID mode: an unknown currentMatchId selects index 0.
            val currentIndex = matches.indexOfFirst { (it.ID == currentMatchId) }
                .takeIf { it >= 0 } ?: 0
            _currentIndex.setValue(currentIndex)
            _currentMatch.setValue(matches[currentIndex])

            // 加载数据库中的最新数据
            val targetIndex = currentIndex


            // The database check and display conversion run after this method returns. Until then
            // the observers already see the caller's list and current item.
            viewModelScope.launch {
                try {
                    // 重新从数据库加载当前搭配的最新数据
                    // 激活数据新鲜度验证流程
                    _loadingText.setValue((context.localizedString(R.string.leftovers_validating_freshness)))
                    // The database is looked up by currentMatchId, while the result is placed at
                    // targetIndex.
                    val freshMatch = matchItemDao.getById(currentMatchId)

                    val updatedMatches: List<MatchItemModel> =
                        if (freshMatch != null) {
                            // 检查数据是否确实有变化
                            val updatedMatches = matches.toMutableList()
                            // targetIndex is always in range here because matches was checked to
                            // be non-empty. The null check only guards the comparison.
                            val originalMatch = updatedMatches.getOrNull(targetIndex)

                            // 比较关键字段是否有变化
                            if (originalMatch == null ||
                                originalMatch.remark != freshMatch.remark ||
                                originalMatch.tags != freshMatch.tags ||
                                originalMatch.season != freshMatch.season ||
                                originalMatch.occassionIDs != freshMatch.occassionIDs ||
                                originalMatch.remarkImgs != freshMatch.remarkImgs ||
                                originalMatch.rating != freshMatch.rating
                            ) {
                                // Swap in the database copy only when one of the compared fields
                                // differs. Otherwise the caller's instance stays, and so does
                                // _currentMatch.
                                updatedMatches[targetIndex] = freshMatch
                                // 更新current引用
                                _currentMatch.setValue(freshMatch)
                            }
                            updatedMatches
                        } else {
                            // A missing row is not an error: the caller's list is shown as passed.
                            Logger.w("MatchContainerViewModel", "⚠️ 无法从数据库获取最新搭配数据，使用传入数据")
                            matches
                        }
                    _matchModels.setValue(updatedMatches)
                    // 使用真实数据加载和转换服装信息
                    _loadingText.setValue((context.localizedString(R.string.leftovers_loading_display_data)))

                    val displayDataList =
                        convertMatchesToDisplayData(updatedMatches)
                    _matchDisplayDataList.setValue(displayDataList)
                    // targetIndex is the same position chosen before the coroutine started, so the
                    // display item lines up with _currentMatch.
                    _currentDisplayData.setValue(displayDataList[targetIndex])
                    // 更新UI状态
                    updateUIForEditMode(targetIndex, updatedMatches.size)
                    updateTitleText()
                } catch (e: Exception) {
                    Logger.e("MatchContainerViewModel", ("显示数据转换失败"), e)
                    _errorMessage.setValue((context.localizedString(R.string.ui_operation_failed)))
                } finally {
                    _isLoading.setValue(false)
                    _loadingText.setValue("")
                }
            }
        } catch (e: Exception) {
            Logger.e("MatchContainerViewModel", ("搭配列表模式初始化失败"), e)
            _errorMessage.setValue((context.localizedString(R.string.ui_operation_failed)))
            _isLoading.setValue(false)
            _loadingText.setValue("")
        }
    }


    /**
     * 转换为显示数据
     */
    suspend fun convertMatchesToDisplayData(matches: List<MatchItemModel>): List<MatchDisplayData> {
        // Empty input returns an empty list without calling the converter.
        if (matches.isEmpty()) return emptyList()

        // 使用数据转换器
        return matchDataConverter.convertToDisplayDataList(matches)
    }

    /**
     * 转换单个搭配为显示数据
     */
    private suspend fun convertMatchToDisplayData(match: MatchItemModel): MatchDisplayData {
        return matchDataConverter.convertToDisplayData(match)
    }

}
