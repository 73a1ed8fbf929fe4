/*
 * Loads one kind of range statistics for a wardrobe from AnalyticsRepository and publishes the
 * outcome through three LiveData streams: the item list, a loading flag and an error message. Each
 * call to loadStatistics starts its own coroutine. That coroutine maps the type key to one
 * repository call and, on success, copies the returned categories. For three of the four types it
 * then appends two sort-order entries before publishing the list. A failure only sets the error
 * text, so observers keep whatever list was published last.
 */
package com.torlenor.wardrobe.ui.statistics

import dagger.hilt.android.lifecycle.HiltViewModel
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.repository.AnalyticsRepository
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.localization.localizedString
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * 范围统计视图模型
 *
 * 负责处理各类范围统计数据的加载和管理，包括：
 * - 平均价格统计
 * - 穿着频率统计
 * - 适宜温度统计
 * - 搭配次数统计
 */
@HiltViewModel
class RangeStatisticsViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val analyticsRepository: AnalyticsRepository
) : ViewModel() {
    
    /**
     * 统计数据列表
     * 存储加载的各类范围统计数据
     */
    private val _statistics = MutableLiveData<List<AnalyticsRepository.AnalyticsItem>>()
    val statistics: LiveData<List<AnalyticsRepository.AnalyticsItem>> = _statistics
    
    /**
     * 加载状态
     * 用于显示数据加载过程
     */
    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> = _isLoading
    
    /**
     * 错误信息
     * 用于显示数据加载错误信息
     */
    private val _error = MutableLiveData<String?>()
    val error: LiveData<String?> = _error
    
    /**
     * 加载统计数据
     * 根据统计类型和衣柜ID加载对应的范围统计数据
     * 
     * @param wardrobeId 衣柜ID
     * @param rangeType 统计类型（AVG_PRICE、WEAR_FREQUENCY、SUITABLE_TEMPERATURE、MATCH_COUNT）
     * @param symbol 货币符号（用于平均价格统计时使用）
     */
    fun loadStatistics(wardrobeId: Long, rangeType: String, symbol: String = "¥") {
        // viewModelScope runs on the main dispatcher, so the direct `.value` writes below happen
        // on the main thread, and the coroutine is cancelled when the ViewModel is cleared.
        viewModelScope.launch {
            _isLoading.value = true
            
            // 根据统计类型调用对应的分析方法
            val result = when (rangeType) {
                "AVG_PRICE" -> analyticsRepository.getAvgPriceAnalytics(wardrobeId, symbol)
                "WEAR_FREQUENCY" -> analyticsRepository.getWearFrequencyAnalytics(wardrobeId)
                "SUITABLE_TEMPERATURE" -> analyticsRepository.getSuitableTemperatureAnalytics(wardrobeId)
                "MATCH_COUNT" -> analyticsRepository.getMatchCountAnalytics(wardrobeId)
                else -> {
                    // An unknown key becomes an ordinary Error result instead of an exception, so
                    // it takes the same branch as a repository failure and shows the generic
                    // load-failed text.
                    DataResult.Error(IllegalArgumentException("Unsupported range type: $rangeType"))
                }
            }
            
            // 处理分析结果
            when (result) {
                is DataResult.Success -> {
                    // Copied into a new mutable list so the extra sort entries can be appended
                    // without touching the repository's result.
                    val rangeStatistics = result.data.categories.toMutableList()
                    
                    // 当类型为MATCH_COUNT、WEAR_FREQUENCY或AVG_PRICE时，添加正序和逆序项目
                    if (rangeType == "MATCH_COUNT" || rangeType == "WEAR_FREQUENCY" || rangeType == "AVG_PRICE") {
                        // Picks the prefix for the sort entries: WEAR_FREQUENCY yields
                        // WEAR_COUNT_DESC and WEAR_COUNT_ASC, while the other two keys keep their
                        // own name. The else branch cannot be reached, because of the check above.
                        val baseCategoryName = when (rangeType) {
                            "MATCH_COUNT" -> "MATCH_COUNT"
                            "WEAR_FREQUENCY" -> "WEAR_COUNT"
                            "AVG_PRICE" -> "AVG_PRICE"
                            else -> ""
                        }
                        
                        // 添加逆序项目
                        rangeStatistics.add(
                            AnalyticsRepository.AnalyticsItem(
                                id = -100L, // 使用特殊ID标识逆序项目
                                name = "",
                                count = result.data.totalItems,
                                percentage = 100f,
                                groupId = 1,
                                extraData = "${baseCategoryName}_DESC"
                            )
                        )
                        
                        // 添加正序项目
                        rangeStatistics.add(
                            AnalyticsRepository.AnalyticsItem(
                                id = -101L, // 使用特殊ID标识正序项目
                                name = "",
                                count = result.data.totalItems,
                                percentage = 100f,
                                groupId = 1,
                                extraData = "${baseCategoryName}_ASC"
                            )
                        )
                    }
                    
                    // The published list is the categories followed by the DESC entry (id -100)
                    // and then the ASC entry (id -101). SUITABLE_TEMPERATURE gets no extra
                    // entries.
                    _statistics.value = rangeStatistics
                    // The error is cleared only on success, so a later success hides an earlier
                    // failure message.
                    _error.value = null
                }
                is DataResult.Error -> {
                    // The exception itself is dropped and only a localized generic message is
                    // shown, and the previous statistics value is left in place.
                    _error.value = context.localizedString(R.string.ui_load_failed)
                }
                is DataResult.Loading -> {
                    // 保持现有状态
                }
            }
            // Reset after every branch, including Loading, so the flag never stays true once the
            // coroutine finishes.
            _isLoading.value = false
        }
    }
}
