package com.torlenor.wardrobe.ui.calendar

import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.databinding.FragmentCalendarBinding
import com.torlenor.wardrobe.ui.common.dialogs.ImagePreviewDialog
import com.torlenor.wardrobe.utils.Logger
import dagger.hilt.android.AndroidEntryPoint
import java.time.LocalDate
import java.time.YearMonth
import kotlinx.coroutines.launch

/**
 * 日历页面Fragment
 * 
 * 显示用户的穿搭日历，支持月/周视图切换、日期选择、单品记录和搭配记录展示。
 * 
 * 主要功能：
 * - 月/周视图切换和日历导航
 * - 日期选择和详情查看
 * - 单品穿搭记录管理
 * - 搭配记录关联和显示
 * - 图片预加载和缓存优化
 */
@AndroidEntryPoint
    class CalendarFragment : Hilt_CalendarFragment() {
    
    // MARK: - 视图绑定和数据
    private var _binding: FragmentCalendarBinding? = null
    /**
     * This is only valid between view creation and onDestroyView. After _binding is cleared,
     * access throws.
     */
    private val binding get() = _binding!!
    
    // MARK: - 状态变量
    // 当前选中的日期
    private var selectedDate = LocalDate.now()
    // 跟踪是否需要在日历数据生成完成后更新日历显示
    private var calendarDataBound: Boolean = false
    // 保存上次删除后的选中日期，用于在日历数据生成后自动选中
    private var _selectedDateAfterDeletion: LocalDate? = null
    
    // MARK: - 日历适配器
    // 垂直日历适配器
    private lateinit var verticalCalendarAdapter: VerticalCalendarAdapter
    private var _wearLogListAdapter: WearLogListAdapter? = null
    
    // WearPhoto 图片预览
    private var wearPhotoImageViewer: ImagePreviewDialog? = null
    
    // MARK: - 多选模式状态
    // 穿搭记录列表多选模式状态
    private var isLogSelectionMode = false
    /**
     * Insertion order is kept and duplicate IDs are ignored.
     */
    private val selectedWearLogIds = LinkedHashSet<Long>()  // 已选中的穿搭记录ID集合
    private lateinit var currentViewMode: CalendarViewMode  // 当前视图模式
    
    /**
     * 刷新日历界面（当外部数据变化时）
     * 
     * 重新生成日历数据并更新UI显示。
     */
    private fun refreshCalendarAfterExternalDataChange() {
        
        // These values are read once, before the cache is cleared, so both callbacks below use the
        // same date, month and image setting.
        val focusDate = viewModel.selectedDate.value ?: LocalDate.now()
        val focusMonth = viewModel.currentMonth.value ?: YearMonth.from(focusDate)
        val shouldRefreshImages = viewModel.showImages.value ?: false

        // 清空缓存，延迟重建日历数据
        viewModel.clearCache()

        // 先在后台重建数据，完成后再统一刷新 UI
        viewModel.selectDate(focusDate)
        val (startDate, endDate) = if (currentViewMode == CalendarViewMode.WEEK) {
            // dayOfWeek runs from Monday = 1 to Sunday = 7, so % 7 maps Sunday to 0 and the week
            // starts on Sunday. A Wednesday (3) steps back 3 days; a Sunday stays put.
            val weekStart = focusDate.minusDays((focusDate.dayOfWeek.value % 7).toLong())
            weekStart to weekStart.plusDays(6)
        } else {
            // Month view loads from the first to the last day of the focused month.
            focusMonth.atDay(1) to focusMonth.atEndOfMonth()
        }
        // The UI refresh waits for the rebuilt data. If the fragment is detached when the callback
        // fires, activity is null and the refresh is skipped.
        viewModel.preloadCalendarData(startDate, endDate) {
            activity?.runOnUiThread {
                // Images for the month are preloaded only when images are shown. The refresh then
                // waits for that second load too.
                if (shouldRefreshImages) {
                    viewModel.preloadMonthImageData(focusMonth) {
                        refreshCalendarForDate(focusDate)
                    }
                } else {
                    refreshCalendarForDate(focusDate)
                }
            }
        }
    }

    /**
     * 跳转到单品详情页面
     * 使用itemModels和currentItemId参数导航到单品容器页面
     * @param itemId 单品ID
     */
    private fun navigateToItemDetail(itemId: Long) {
        // This try only covers starting the coroutine. Failures inside it are caught by the inner
        // try.
        try {
            // 在协程中查询单品数据
            lifecycleScope.launch {
                try {
                    // 从日历数据中查找单品数据
                    val itemModel = getItemById(itemId)
                    
                    if (itemModel != null) {
                        // 将单品数据放入列表
                        val itemModels = arrayListOf(itemModel)
                        
                        // 构建参数
                        val arguments = Bundle().apply {
                            // The destination receives a list holding just this one item.
                            putParcelableArrayList("itemModels", itemModels)
                            putLong("currentItemId", itemId)
                            putBoolean("isMulti", false)
                            putBoolean("isAddNew", false)
                        }
                        
                        // 导航到单品容器页面
                        androidx.navigation.fragment.NavHostFragment.findNavController(this@CalendarFragment)
                            .navigate(R.id.action_calendar_to_item_container, arguments)
                    } else {
                        Logger.w("CalendarFragment", "单品数据不存在: itemId=$itemId")
                        Toast.makeText(requireContext(), R.string.core_remaining_item_not_found, Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    Logger.e("CalendarFragment", "查询单品数据失败", e)
                    Toast.makeText(requireContext(), R.string.core_remaining_get_item_data_failed, Toast.LENGTH_SHORT).show()
                }
            }
        } catch (e: Exception) {
            Logger.e("CalendarFragment", "跳转到单品详情页面失败", e)
            Toast.makeText(requireContext(), R.string.core_remaining_navigation_failed, Toast.LENGTH_SHORT).show()
        }
    }
    
    /**
     * 根据itemId获取单品数据
     * @param itemId 单品ID
     * @return 单品数据，如果不存在则返回null
     */
    private suspend fun getItemById(itemId: Long): ItemModel? {
        // This returns null when no date is selected or on any exception. The caller then shows
        // the same not-found message for both cases.
        return try {
            // 获取当前选中的日期
            val date = viewModel.selectedDate.value ?: return null
            
            // 从ViewModel获取日历数据
            val calendarDataList = viewModel.getDataForDate(date)
            
            // 查找穿搭记录指向指定itemId且带有单品的数据
            calendarDataList.firstOrNull { calendarData ->
                calendarData.item != null && calendarData.wearLog.itemID == itemId
            }?.item
        } catch (e: Exception) {
            Logger.e("CalendarFragment", "获取单品数据异常", e)
            null
        }
    }

    /**
     * 跳转到搭配详情页面
     * 使用matchId参数导航到搭配容器页面
     * @param matchId 搭配ID
     */
    private fun navigateToMatchDetail(matchId: Long) {
        try {
            // 构建参数
            val arguments = Bundle().apply {
                putLong("matchId", matchId)
                putBoolean("isMulti", false)
                putBoolean("isAddNew", false)
            }
            
            // 使用Navigation导航
            androidx.navigation.fragment.NavHostFragment.findNavController(this)
                .navigate(R.id.action_calendar_to_match_container, arguments)
        } catch (e: Exception) {
            Logger.e("CalendarFragment", "跳转到搭配详情页面失败", e)
            Toast.makeText(requireContext(), R.string.core_remaining_navigation_failed, Toast.LENGTH_SHORT).show()
        }
    }
    
    /**
     * Fragment视图销毁时清理资源
     * 
     * 关闭菜单和图片预览、退出多选模式，并释放视图绑定
     */
    override fun onDestroyView() {
        
        // 关闭长按菜单
        dismissCalendarItemMenu()

        // 退出多选模式
        if (isLogSelectionMode) {
            // The view mode is not restored, since the view is being torn down.
            exitLogSelectionMode(restoreViewMode = false)
        }

        // 关闭图片预览
        wearPhotoImageViewer?.dismissImmediately()
        // Dropping the reference keeps the dialog from outliving the view.
        wearPhotoImageViewer = null
        
        super.onDestroyView()
        // Clearing this makes any later binding access fail fast.
        _binding = null
    }

    // MARK: - 事件处理器
    
    /**
     * 搜索点击处理
     * 
     * 占位方法。
     */
    private fun onSearchClick() {
    }

    // MARK: - 内部数据类

    private data class PendingQuickMatchRequest(
        val flowType: String,
        val dateString: String,
        val selectedItemIds: LongArray,
        val selectedWearLogIds: LongArray = longArrayOf()
    )

    private data class CalendarDayPreview(
        val singleImageName: String? = null,
        val gridImageNames: List<String> = emptyList()
    ) {
        /**
         * A single image does not count as a grid.
         */
        val showsGrid: Boolean
            get() = gridImageNames.size > 1
    }

    internal data class WearPhotoPreviewEntry(
        val calendarPosition: Int,
        val imagePath: String
    )

    private data class CalendarComposeCandidate(
        val item: ItemModel,
        val wearLogId: Long
    )

    companion object
}
