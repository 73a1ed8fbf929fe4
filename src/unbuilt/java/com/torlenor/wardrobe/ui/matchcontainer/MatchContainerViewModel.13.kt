package com.torlenor.wardrobe.ui.matchcontainer

import android.content.Context
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.dao.WearLogDao
import com.torlenor.wardrobe.data.model.MatchDisplayData
import com.torlenor.wardrobe.data.model.MatchItemModel
import com.torlenor.wardrobe.data.model.WearLogModel
import com.torlenor.wardrobe.localization.localizedString
import com.torlenor.wardrobe.manager.WardrobeManager
import com.torlenor.wardrobe.ui.common.dialogs.UsageCalendarDialog
import com.torlenor.wardrobe.utils.Logger
import com.torlenor.wardrobe.utils.TimeUtils
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class MatchContainerViewModel @Inject constructor(
    @param:ApplicationContext private val context: Context,
    private val wearLogDao: WearLogDao,
    private val wardrobeManager: WardrobeManager
) : ViewModel() {

    // ✅ 当前消息是否为成功消息（默认 false，ViewModel 初始化时消息为空）
    private var currentMessageIsSuccess = false

    // LiveData
    private val _currentMatch = MutableLiveData<MatchItemModel?>()
    private val _currentDisplayData = MutableLiveData<MatchDisplayData?>()
    private val _isLoading = MutableLiveData<Boolean>(false)
    private val _loadingText = MutableLiveData<String>("")
    private val _errorMessage = MutableLiveData<String?>()

    companion object {
        private const val TAG = "MatchContainerViewModel"
    }

    /**
     * 添加穿着日期
     */
    fun addWearLogForMatch(wearDates: List<String>) {
        // Empty input returns before anything else, so no loading state or message is shown.
        if (wearDates.isEmpty()) return

        val currentMatch = _currentMatch.value
        // An ID of 0 or below means the match has no database row. Logs written against it would
        // point at nothing, and 0 is also the "no match" value in item logs.
        if (currentMatch == null || currentMatch.ID <= 0) {
            Logger.w(TAG, "⚠️ 当前搭配无效或未保存到数据库，无法添加穿着记录")
            _errorMessage.value = localizedString(context, R.string.leftovers_current_match_cannot_add_wear)
            return
        }

        viewModelScope.launch {
            try {
                _isLoading.value = true
                _loadingText.value = localizedString(context, R.string.leftovers_adding_wear)

                // The wardrobe ID is read once, so every row from this call goes to the same
                // wardrobe.
                val wardrobeID = wardrobeManager.getCurrentWardrobeID()
                val allLogs = mutableListOf<WearLogModel>()
                val relatedItemIds = parseRelatedItemIds(currentMatch)
                var successCount = 0

                for (dateStr in wearDates) {
                    // 1. 格式校验
                    if (!isValidDateFormat(dateStr)) {
                        Logger.w(TAG, "⚠️ 日期格式错误: $dateStr，跳过")
                        continue
                    }

                    // 2. ✅ 【防护层】检查是否已存在真实的搭配穿着记录
                    if (wearLogDao.existsMatchOwnLog(currentMatch.ID, dateStr)) {
                        Logger.w(TAG, "⚠️ 该搭配在 $dateStr 已有穿着记录，跳过添加")
                        continue
                    }

                    // 3. ✅ 【清理层】检测并清理孤儿数据（有单品记录但无搭配记录）
                    val orphanedItemIds = mutableListOf<Long>()
                    for (itemId in relatedItemIds) {
                        // 检查：这个单品是否在这天有 "wearOnMatchID = xxx" (即作为子单品记录过)
                        if (wearLogDao.existsItemRelatedLog(itemId, dateStr, currentMatch.ID.toString())) {
                            orphanedItemIds.add(itemId)
                        }
                    }

                    // A day with item logs but no match log (step 2 already ruled the match log
                    // out) is half-written. Its item logs are deleted before being rebuilt, so the
                    // insert below never doubles them.
                    if (orphanedItemIds.isNotEmpty()) {
                        Logger.w(TAG, "⚠️ 检测到孤儿数据：有 ${orphanedItemIds.size} 个单品记录但无搭配主记录")
                        for (itemId in orphanedItemIds) {
                            wearLogDao.deleteMatchRelatedItemLog(dateStr, itemId, currentMatch.ID.toString())
                        }
                    }

                    // 4. 准备数据：创建搭配本身的记录（主记录）
                    val matchLogs = mutableListOf<WearLogModel>()

                    // ✅ 主搭配记录：itemID = 0, matchID = 当前ID
                    val matchLog = WearLogModel(
                        itemID = 0,
                        matchID = currentMatch.ID,
                        date = dateStr,
                        wearOnMatchID = null
                    ).apply {
                        this.wardrobeID = wardrobeID
                        createDate = TimeUtils.getCurrentTimestampMillis()
                    }
                    // The match log always comes before its item logs for each date. It uses
                    // itemID 0, while item logs use matchID 0, so each row belongs to exactly one
                    // side.
                    matchLogs.add(matchLog)

                    // ✅ 子单品记录：itemID = id, matchID = 0, wearOnMatchID = 当前搭配ID字符串
                    for (itemId in relatedItemIds) {
                        val itemLog = WearLogModel(
                            itemID = itemId,
                            matchID = 0,
                            date = dateStr,
                            // 用于关联主记录，方便查询 "这件单品是为了搭配而穿的"
                            wearOnMatchID = currentMatch.ID.toString()
                        ).apply {
                            this.wardrobeID = wardrobeID
                            createDate = TimeUtils.getCurrentTimestampMillis()
                        }
                        matchLogs.add(itemLog)
                    }

                    allLogs.addAll(matchLogs)
                    // This counts dates, not rows. With 3 valid new dates and 4 related items,
                    // allLogs holds 3 × (1 + 4) = 15 rows while successCount is 3.
                    successCount++
                }

                if (allLogs.isNotEmpty()) {
                    // All dates are inserted in one batch only after the loop. A failure during
                    // checks or cleanup means nothing new is written, though deletions already
                    // made stay deleted.
                    wearLogDao.insertBatch(allLogs)

                    // 刷新显示
                    refreshMatchData(currentMatch.ID)

                    // 强制发送成功消息
                    currentMessageIsSuccess = true
                    // Setting this flag before posting marks the next message as a success, so
                    // observers can tell it apart from an error even though both go through
                    // _errorMessage.
                    _errorMessage.value = localizedString(context, R.string.leftovers_wear_days_added, successCount)
                } else {
                    // 没有需要添加的记录（可能都是重复的）
                    Logger.w(TAG, "⚠️ 没有需要添加的记录（可能都是重复日期）")
                    // This is reached when every date was malformed or already recorded. Malformed
                    // dates also end here, even though the message only speaks of recorded dates.
                    _errorMessage.value = localizedString(context, R.string.leftovers_dates_already_recorded)
                }

            } catch (e: Exception) {
                Logger.e(TAG, "❌ 添加穿着记录失败", e)
                _errorMessage.value = localizedString(context, R.string.ui_operation_failed)
            } finally {
                // Loading is cleared on success, on the empty case and on failure alike.
                _isLoading.value = false
            }
        }
    }

    /**
     * 显示穿着日期选择器
     */
    fun showWearDatePicker(fragmentManager: FragmentManager) {
        val currentMatch = _currentMatch.value
        if (currentMatch == null || currentMatch.ID <= 0) {
            _errorMessage.value = localizedString(context, R.string.leftovers_current_match_cannot_add_wear)
            return
        }

        viewModelScope.launch {
            try {
                // The existing dates come from the display data; if none is loaded, the calendar
                // opens with no marked history.
                val existingDates = _currentDisplayData.value?.wearDates ?: emptyList()

                val dialog = UsageCalendarDialog.newInstanceForAdd(
                    usageHistory = existingDates,
                    lastWearDate = 0.0,
                    onWearDateSelected = { dates, _ -> addWearLogForMatch(dates) }
                )
                dialog.show(fragmentManager, "UsageCalendar")

            } catch (e: Exception) {
                Logger.e(TAG, "显示使用日历弹窗失败", e)
                _errorMessage.value = localizedString(context, R.string.ui_operation_failed)
            }
        }
    }
}
