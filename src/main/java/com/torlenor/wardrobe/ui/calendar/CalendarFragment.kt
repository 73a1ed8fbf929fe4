/*
 * Drives the calendar screen, where a month grid and a one-week strip share one selected date,
 * with a per-day list of wear logs that ends in a remark card, and a weather summary, all fed by
 * CalendarViewModel LiveData. Date cells are bound on demand from the view model's per-date data,
 * and every range preload or image preload ends in notifyCalendarChanged so cells rebind once data
 * arrives. Vertical swipes on the calendar area or at the top of the list switch between month and
 * week mode, while a multi-select mode pins the week view and takes over the back press. Adding
 * logs, composing outfits and batch copy, move or clear run through child activities and dialogs
 * whose results are saved by the view model and followed by refreshCalendarForDate. The
 * quick-outfit flow keeps a pending request across recreation, hands it to the match container,
 * and gets the saved match id back through the calendar back stack entry's SavedStateHandle.
 */
package com.torlenor.wardrobe.ui.calendar

import android.Manifest
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.os.Bundle
import android.text.format.DateFormat
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.kizitonwose.calendar.core.CalendarDay
import com.kizitonwose.calendar.core.DayPosition
import com.kizitonwose.calendar.core.Week
import com.kizitonwose.calendar.core.WeekDay
import com.kizitonwose.calendar.view.CalendarView
import com.kizitonwose.calendar.view.MonthDayBinder
import com.kizitonwose.calendar.view.WeekCalendarView
import com.kizitonwose.calendar.view.WeekDayBinder
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.dao.MatchItemDao
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.model.MatchItemModel
import com.torlenor.wardrobe.data.model.PinResultData
import com.torlenor.wardrobe.data.model.WeatherInfoModel
import com.torlenor.wardrobe.data.repository.FetchedWeatherResult
import com.torlenor.wardrobe.databinding.FragmentCalendarBinding
import com.torlenor.wardrobe.localization.currentAppLocale
import com.torlenor.wardrobe.manager.RefreshEventManager
import com.torlenor.wardrobe.ui.calendar.adapter.CalendarWardrobeAdapter
import com.torlenor.wardrobe.ui.common.actionsheet.ActionSheetOption
import com.torlenor.wardrobe.ui.common.actionsheet.ActionSheetUtils
import com.torlenor.wardrobe.ui.common.dialogs.ImagePreviewDialog
import com.torlenor.wardrobe.ui.common.menu.AttachActionMenu
import com.torlenor.wardrobe.ui.common.menu.AttachActionMenuItem
import com.torlenor.wardrobe.ui.common.menu.AttachActionMenuPopup
import com.torlenor.wardrobe.ui.common.widgets.NavigationBarStyle
import com.torlenor.wardrobe.ui.itemselection.ItemSelectionActivity
import com.torlenor.wardrobe.ui.match.MatchSelectionActivity
import com.torlenor.wardrobe.ui.matchcontainer.MatchContainerFragment
import com.torlenor.wardrobe.ui.pin.PinEditorActivity
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.DatePickerHelper
import com.torlenor.wardrobe.utils.HapticFeedbackUtils
import com.torlenor.wardrobe.utils.ImagePickerHelper
import com.torlenor.wardrobe.utils.ImagePreviewHelper
import com.torlenor.wardrobe.utils.ImageStorageUtils
import com.torlenor.wardrobe.utils.Logger
import com.torlenor.wardrobe.utils.PermissionUtils
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.time.temporal.TemporalAdjusters
import java.util.Calendar
import javax.inject.Inject
import kotlinx.coroutines.launch

@AndroidEntryPoint(Fragment::class)
class CalendarFragment : Hilt_CalendarFragment() {
    companion object {
        /**
         * Request codes pair each startActivityForResult call with a branch of onActivityResult;
         * the launch sites pass the same values as literals (1001, 1002, 1003), so both sides must
         * change together.
         */
        private const val REQUEST_CODE_SELECT_ITEMS = 1001
        private const val REQUEST_CODE_SELECT_MATCHES = 1002
        private const val REQUEST_CODE_PIN_EDITOR = 1003
        private const val REMARK_CARD_STABLE_ID_BASE = -1_000_000_000L
        /**
         * Bundle keys under which onSaveInstanceState stores a pending quick-outfit request and
         * onCreate reads it back.
         */
        private const val STATE_QUICK_MATCH_FLOW_TYPE = "state_quick_match_flow_type"
        private const val STATE_QUICK_MATCH_DATE = "state_quick_match_date"
        private const val STATE_QUICK_MATCH_ITEM_IDS = "state_quick_match_item_ids"
        private const val STATE_QUICK_MATCH_WEAR_LOG_IDS = "state_quick_match_wear_log_ids"
        private const val TAG = "CalendarFragment"
    }

    /**
     * Non-null only between onCreateView and onDestroyView; binding dereferences it with !!, so
     * any access outside that window throws.
     */
    internal var _binding: FragmentCalendarBinding? = null
    internal val binding get() = _binding!!
    /**
     * Fragment-scoped view model from the viewModels() delegate; it holds the selected date,
     * visible month, view mode, image toggle and the per-date data that both cell binders read.
     */
    internal val viewModel: CalendarViewModel by viewModels()

    /**
     * Queried inside lifecycleScope when an outfit selection returns, to load the chosen matches
     * by id.
     */
    @Inject
    lateinit var matchItemDao: MatchItemDao

    /**
     * Source of app-wide refresh events; setupObservers reacts to initialization, data change and
     * wardrobe switch triggers by rebuilding calendar data.
     */
    @Inject
    lateinit var refreshEventManager: RefreshEventManager

    /**
     * Both calendars are assigned from the binding at the start of setupCalendar and must be set
     * before any observer or refresh calls notifyCalendarChanged on them.
     */
    internal lateinit var weekCalendarView: WeekCalendarView
    internal lateinit var calendarView: CalendarView
    /**
     * Created in setupWardrobeRecyclerView; the span lookup reads wardrobeLayoutManager to give
     * the remark card a whole row.
     */
    private lateinit var wardrobeAdapter: CalendarWardrobeAdapter
    private lateinit var wardrobeLayoutManager: GridLayoutManager
    /**
     * Bottom padding from the layout, captured once before any extra is added, so each
     * recomputation starts from the same base and never compounds.
     */
    private var wardrobeListBaseBottomPadding = 0
    /**
     * The currently shown long-press menu, kept so scrolls, drags, re-renders and a new menu can
     * dismiss it.
     */
    private var calendarItemMenuPopup: AttachActionMenuPopup? = null
    /**
     * Set by the drag helper while a tile is dragged; both mode-switch touch handlers ignore
     * gestures while it is true so a drag is not read as a swipe.
     */
    private var isCalendarItemDragging: Boolean = false
    /**
     * System touch slop in pixels, read in onViewCreated; a vertical move must exceed it before it
     * can count as a mode-switch swipe.
     */
    private var modeSwitchTouchSlop: Int = 0
    
    // 当前日历模式
    private var currentViewMode: CalendarViewMode = CalendarViewMode.MONTH
    /**
     * Ids and date of the last rendered list; renderCalendarContent jumps back to the top only
     * when either of them differs.
     */
    private var lastRenderedWearLogIds: List<Long> = emptyList()
    private var lastRenderedWardrobeDate: LocalDate? = null
    /**
     * Wear log ids ticked in selection mode; the linked set keeps tick order and ignores a
     * duplicate add.
     */
    private val selectedWearLogIds = linkedSetOf<Long>()
    /**
     * Date on which selection mode started; once the selected date differs, nothing is selectable.
     */
    private var logSelectionDate: LocalDate? = null
    /**
     * Context for a collage editor round trip, set just before PinEditorActivity starts and
     * cleared when its result is used or rejected.
     */
    private var pendingQuickMatchRequest: PendingQuickMatchRequest? = null
    internal var isLogSelectionMode = false
    /**
     * Mode that was active before selection mode forced the week view, restored on exit.
     */
    private var viewModeBeforeLogSelection = CalendarViewMode.MONTH

    // 待办提醒卡片展开状态
    internal var isRemarkExpanded = false

    /**
     * Open wear-photo preview, dismissed immediately in onDestroyView.
     */
    internal var wearPhotoImageViewer: ImagePreviewDialog? = null

    /**
     * True while a batch delete runs; ticking, select-all, back and the delete button are all
     * blocked until the view model callback clears it.
     */
    internal var isLogBatchDeleteInProgress = false

    /**
     * Rebuilds the pending quick-outfit request only when a flow type, a date and at least one
     * item id were all saved; wear log ids are optional and default to an empty array.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val flowType = savedInstanceState?.getString(STATE_QUICK_MATCH_FLOW_TYPE).orEmpty()
        val dateString = savedInstanceState?.getString(STATE_QUICK_MATCH_DATE).orEmpty()
        val selectedItemIds = savedInstanceState?.getLongArray(STATE_QUICK_MATCH_ITEM_IDS) ?: longArrayOf()
        if (flowType.isNotBlank() && dateString.isNotBlank() && selectedItemIds.isNotEmpty()) {
            pendingQuickMatchRequest = PendingQuickMatchRequest(
                flowType = flowType,
                dateString = dateString,
                selectedItemIds = selectedItemIds,
                selectedWearLogIds = savedInstanceState?.getLongArray(STATE_QUICK_MATCH_WEAR_LOG_IDS) ?: longArrayOf()
            )
        }
    }

    /**
     * Writes the pending request, if any, so onCreate can rebuild it when the fragment is
     * recreated while PinEditorActivity is open; with no request nothing is written.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        pendingQuickMatchRequest?.let { request ->
            outState.putString(STATE_QUICK_MATCH_FLOW_TYPE, request.flowType)
            outState.putString(STATE_QUICK_MATCH_DATE, request.dateString)
            outState.putLongArray(STATE_QUICK_MATCH_ITEM_IDS, request.selectedItemIds)
            outState.putLongArray(STATE_QUICK_MATCH_WEAR_LOG_IDS, request.selectedWearLogIds)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding created here is the one released in onDestroyView; every view access in this
        // class goes through it.
        _binding = FragmentCalendarBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Order matters: insets capture the base padding first, setupCalendar assigns the calendar
     * fields that applyCalendarViewMode and the observers use, and the wardrobe adapter exists
     * before any observer delivers to renderCalendarContent.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupWindowInsets()
        modeSwitchTouchSlop = ViewConfiguration.get(requireContext()).scaledTouchSlop
        setupToolbar()
        setupCalendar()
        // Applies the stored mode right away; later changes arrive through the viewMode observer.
        applyCalendarViewMode(viewModel.viewMode.value ?: CalendarViewMode.MONTH)
        setupWardrobeRecyclerView()
        setupObservers()
        setupClickListeners()
        setupCollapsibleInteractions()
        setupBackPressHandling()
        // The same page colour is painted on every calendar section and on the list so no gaps
        // show between them.
        val pageBackgroundColor = ColorManager.getPageBackgroundColor(requireContext())
        binding.root.setBackgroundColor(pageBackgroundColor)
        binding.calendarContainer.setBackgroundColor(pageBackgroundColor)
        binding.monthWeekdaysRow.setBackgroundColor(pageBackgroundColor)
        binding.weekWeekdaysRow.setBackgroundColor(pageBackgroundColor)
        binding.selectedDateInfo.setBackgroundColor(pageBackgroundColor)
        binding.calendarContentContainer.setBackgroundColor(pageBackgroundColor)
        binding.rvWardrobeItems.setBackgroundColor(pageBackgroundColor)
    }

    private fun setupWindowInsets() {
        wardrobeListBaseBottomPadding = binding.rvWardrobeItems.paddingBottom
        // Only left and right follow the system bars; the bottom always uses
        // wardrobeListBottomPadding, so it reflects selection mode rather than the navigation bar
        // inset.
        ViewCompat.setOnApplyWindowInsetsListener(binding.rvWardrobeItems) { view, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.updatePadding(
                left = systemBars.left,
                right = systemBars.right,
                bottom = wardrobeListBottomPadding
            )
            insets
        }
    }

    /**
     * Example: a 24 px base with a 56 px action bar gives 80 px in selection mode and 24 px
     * otherwise.
     */
    private val wardrobeListBottomPadding: Int
        get() = wardrobeListBaseBottomPadding +
            if (isLogSelectionMode) {
                resources.getDimensionPixelSize(R.dimen.calendar_log_selection_action_bar_height)
            } else {
                0
            }

    /**
     * Called when entering and leaving selection mode so the derived padding applies at once
     * instead of waiting for the next insets pass.
     */
    private fun updateWardrobeListBottomPadding() {
        binding.rvWardrobeItems.updatePadding(bottom = wardrobeListBottomPadding)
    }

    /**
     * The left action and right text buttons are only shown in selection mode, where they act as
     * select-all and done.
     */
    private fun setupToolbar() {
        binding.toolbar.apply {
            setShowDropdownArrow(true)
            setLeftTitleClickListener {
                onDatePickerClick()
            }
            setRightButton1ClickListener {
                onViewModeToggle()
            }
            setRightButton2ClickListener {
                viewModel.toggleImageDisplay()
            }
            setLeftActionClickListener {
                toggleSelectAllLogs()
            }
            setRightTextClickListener {
                exitLogSelectionMode()
            }
        }
        
        // 初始化标题
        val currentMonth = viewModel.currentMonth.value ?: YearMonth.now()
        // Initial toolbar state is read from the view model now; later changes reach the toolbar
        // through the observers.
        updateToolbarTitle(currentMonth)
        updateViewModeButton(viewModel.viewMode.value ?: CalendarViewMode.MONTH)
        updateImageModeButton(viewModel.showImages.value ?: false)
    }

    /**
     * Configures the month grid over 24 months before and after today with Sunday first, preloads
     * the current month, installs the cell binder and the month scroll listener, and finally sets
     * up the week strip.
     */
    private fun setupCalendar() {
        // 初始化 CalendarView
        calendarView = binding.calendarView
        weekCalendarView = binding.weekCalendarView
        
        // 设置月份范围
        val currentMonth = YearMonth.now()
        val startMonth = currentMonth.minusMonths(24) // 允许向前查看24个月
        val endMonth = currentMonth.plusMonths(24) // 允许向后查看24个月
        val firstDayOfWeek = DayOfWeek.SUNDAY // 星期日为每周的第一天
        
        calendarView.setup(startMonth, endMonth, firstDayOfWeek)
        calendarView.scrollToMonth(currentMonth)
        
        
        // 首次进入日历页面时，查询当月数据
        val startDate = currentMonth.atDay(1)
        val endDate = currentMonth.atEndOfMonth()
        // The callback rebinds both calendars, so cells drawn before the data arrived pick up
        // their indicators and previews.
        viewModel.preloadCalendarData(startDate, endDate) {
            // 回调可能在后台线程执行，需要在主线程刷新日历
            activity?.runOnUiThread {
                calendarView.notifyCalendarChanged()
                weekCalendarView.notifyCalendarChanged()
            }
        }
        
        // 根据当前月份调整高度
        updateCalendarHeight(currentMonth, viewModel.showImages.value == true)
        
        // 设置日期绑定器
        calendarView.dayBinder = object : MonthDayBinder<CalendarFragmentSetupCalendarDayViewContainer> {
            override fun create(view: View): CalendarFragmentSetupCalendarDayViewContainer {
                // Each cell container gets this fragment so its click handling can reach the view
                // model.
                return CalendarFragmentSetupCalendarDayViewContainer(this@CalendarFragment, view)
            }
            
            // Cell containers are recycled across dates, so every bind first clears previews and
            // status icons; the whole body is guarded so that if binding throws the cell still
            // shows its day number with everything else hidden.
            override fun bind(container: CalendarFragmentSetupCalendarDayViewContainer, data: CalendarDay) {
                try {
                    container.day = data
                    container.dayText.text = data.date.dayOfMonth.toString()
                    clearCalendarPreviewViews(
                        singleImageView = container.wardrobeIcon,
                        previewGrid = container.previewGrid,
                        previewGridImages = container.previewGridImages
                    )
                    clearCalendarStatusIcons(
                        statusIconContainer = container.statusIconContainer,
                        remarkStatusIcon = container.remarkStatusIcon,
                        weatherStatusIcon = container.weatherStatusIcon
                    )
                
                val selectedDate = viewModel.selectedDate.value
                val showImages = viewModel.showImages.value == true
                // Despite its name, isCurrentMonth is true only for today's date; it selects the
                // accent text colour.
                val isCurrentMonth = data.date == LocalDate.now()

                // 设置尺寸和背景
                val resources = requireContext().resources
                // Image mode uses a taller cell with margins on every side and moves the day
                // number and selection circle into a small badge at the top left; standard mode
                // centres them. Both branches set the same properties, so a recycled cell never
                // keeps the other mode's layout.
                if (showImages) {
                    val layoutParams = container.view.layoutParams as ViewGroup.MarginLayoutParams
                    layoutParams.height = resources.getDimensionPixelSize(R.dimen.calendar_day_height_image_mode)
                    layoutParams.setMargins(
                        resources.getDimensionPixelSize(R.dimen.calendar_cell_margin),
                        resources.getDimensionPixelSize(R.dimen.calendar_cell_margin),
                        resources.getDimensionPixelSize(R.dimen.calendar_cell_margin),
                        resources.getDimensionPixelSize(R.dimen.calendar_cell_margin)
                    )
                    container.view.layoutParams = layoutParams
                    container.view.setBackgroundResource(R.drawable.calendar_day_image_mode_background)
                    //预览图模式下将日期数字移动到左上角
                    val dayTextMargin = resources.getDimensionPixelSize(R.dimen.calendar_image_mode_margin)
                    val selectionSize = resources.getDimensionPixelSize(R.dimen.calendar_image_mode_selection_size)
                    
                    // 日期数字在左上角
                    val dayTextParams = container.dayText.layoutParams as FrameLayout.LayoutParams
                    dayTextParams.gravity = Gravity.TOP or Gravity.START
                    dayTextParams.width = selectionSize
                    dayTextParams.height = selectionSize
                    dayTextParams.setMargins(dayTextMargin, dayTextMargin, 0, 0)
                    container.dayText.layoutParams = dayTextParams
                    container.dayText.gravity = Gravity.CENTER
                    container.dayText.textSize = 10f
                    
                    // 选中背景也在左上角
                    val selectionParams = container.selectionBackground.layoutParams as FrameLayout.LayoutParams
                    selectionParams.gravity = Gravity.TOP or Gravity.START
                    selectionParams.width = selectionSize
                    selectionParams.height = selectionSize
                    selectionParams.setMargins(dayTextMargin, dayTextMargin, 0, 0)
                    container.selectionBackground.layoutParams = selectionParams
                    container.selectionBackground.setBackgroundResource(R.drawable.calendar_selected_bg_small)
                } else {
                    val layoutParams = container.view.layoutParams as ViewGroup.MarginLayoutParams
                    layoutParams.height = resources.getDimensionPixelSize(R.dimen.calendar_day_height)
                    layoutParams.setMargins(0, 0, 0, 0)
                    container.view.layoutParams = layoutParams
                    container.view.setBackgroundResource(R.drawable.calendar_day_background)
                    
                    // 预览模式下日期数字在中间
                    val dayTextParams = container.dayText.layoutParams as FrameLayout.LayoutParams
                    dayTextParams.gravity = Gravity.CENTER
                    dayTextParams.width = FrameLayout.LayoutParams.WRAP_CONTENT
                    dayTextParams.height = FrameLayout.LayoutParams.WRAP_CONTENT
                    dayTextParams.setMargins(0, 0, 0, 0)
                    container.dayText.layoutParams = dayTextParams
                    container.dayText.gravity = Gravity.CENTER
                    container.dayText.textSize = 14f
                    
                    // 恢复预览模式的选中框大小
                    val selectionParams = container.selectionBackground.layoutParams as FrameLayout.LayoutParams
                    selectionParams.gravity = Gravity.CENTER
                    selectionParams.width = resources.getDimensionPixelSize(R.dimen.calendar_normal_selection_size)
                    selectionParams.height = resources.getDimensionPixelSize(R.dimen.calendar_normal_selection_size)
                    selectionParams.setMargins(0, 0, 0, 0)
                    container.selectionBackground.layoutParams = selectionParams
                    container.selectionBackground.setBackgroundResource(R.drawable.calendar_selected_bg)
                }

                // 日期数字颜色和选择状态
                if (data.date == selectedDate) {
                    container.selectionBackground.visibility = View.VISIBLE
                    container.dayText.setTextColor(ContextCompat.getColor(requireContext(), android.R.color.white))
                } else {
                    container.selectionBackground.visibility = View.GONE
                    // Unselected dates: today is accented, dates inside the month use the normal
                    // text colour, and leading or trailing days from neighbouring months use grey
                    // 999.
                    when (data.position) {
                        DayPosition.MonthDate -> {
                            if (isCurrentMonth) {
                                container.dayText.setTextColor(ColorManager.getAccentTextColor(requireContext()))
                            } else {
                                container.dayText.setTextColor(ColorManager.getTextColor(requireContext()))
                            }
                        }
                        else -> {
                            if (isCurrentMonth) {
                                container.dayText.setTextColor(ColorManager.getAccentTextColor(requireContext()))
                            } else {
                                container.dayText.setTextColor(ColorManager.getGray999Color(requireContext()))
                            }
                        }
                    }
                }

                // 数据指示点
                val hasData = viewModel.hasDataForDate(data.date)
                // The selected state drives the dot colour below, so the dot stays visible on the
                // white-text selection circle.
                val isSelected = data.date == selectedDate
                
                // Weather icons appear in both modes, remark icons only in image mode, decided
                // inside bindCalendarStatusIcons.
                bindCalendarStatusIcons(
                    date = data.date,
                    isImageMode = showImages,
                    statusIconContainer = container.statusIconContainer,
                    remarkStatusIcon = container.remarkStatusIcon,
                    weatherStatusIcon = container.weatherStatusIcon
                )
                
                // Image mode hides the dot and shows a preview for dates with data; standard mode
                // hides previews and shows the dot for any date with data.
                if (showImages) {
                    container.dataIndicator.visibility = View.GONE
                    if (hasData) {
                        val calendarItems = viewModel.getDataForDate(data.date)
                        bindCalendarPreview(
                            calendarItems = calendarItems,
                            singleImageView = container.wardrobeIcon,
                            previewGrid = container.previewGrid,
                            previewGridImages = container.previewGridImages
                        )
                    } else {
                        clearCalendarPreviewViews(
                            singleImageView = container.wardrobeIcon,
                            previewGrid = container.previewGrid,
                            previewGridImages = container.previewGridImages
                        )
                    }
                } else {
                    clearCalendarPreviewViews(
                        singleImageView = container.wardrobeIcon,
                        previewGrid = container.previewGrid,
                        previewGridImages = container.previewGridImages
                    )
                    if (hasData) {
                        container.dataIndicator.visibility = View.VISIBLE
                        val indicatorColor = if (isSelected) {
                            ContextCompat.getColor(requireContext(), android.R.color.white)
                        } else {
                            ColorManager.getDetailTextColor(requireContext())
                        }
                        // 使用 drawable 的 tint
                        val drawable = ContextCompat.getDrawable(requireContext(), R.drawable.calendar_data_indicator)?.mutate()
                        // mutate() gives this cell its own drawable state, so tinting one dot does
                        // not recolour the indicator drawable in other cells.
                        drawable?.setTint(indicatorColor)
                        container.dataIndicator.background = drawable
                    } else {
                        container.dataIndicator.visibility = View.GONE
                    }
                }
                } catch (e: Exception) {
                    // 安全异常处理：确保绑定过程不会崩溃
                    // 如果出现异常，至少显示日期数字，不显示其他内容
                    try {
                        // Fallback state: only the day number remains, with selection, dot,
                        // previews and status icons hidden; if even this throws, the error is
                        // swallowed.
                        container.dayText.text = data.date.dayOfMonth.toString()
                        clearCalendarPreviewViews(
                            singleImageView = container.wardrobeIcon,
                            previewGrid = container.previewGrid,
                            previewGridImages = container.previewGridImages
                        )
                        container.selectionBackground.visibility = View.GONE
                        container.dataIndicator.visibility = View.GONE
                        clearCalendarStatusIcons(
                            statusIconContainer = container.statusIconContainer,
                            remarkStatusIcon = container.remarkStatusIcon,
                            weatherStatusIcon = container.weatherStatusIcon
                        )
                    } catch (innerException: Exception) {
                        // 如果连基本的 UI 更新都失败了，忽略异常以避免崩溃
                    }
                }
            }
        }

        // 监听月份变化
        calendarView.monthScrollListener = { month ->
            viewModel.setCurrentMonth(month.yearMonth)
            // 主动预加载新月份的数据
            val startDate = month.yearMonth.atDay(1)
            val endDate = month.yearMonth.atEndOfMonth()
            viewModel.preloadCalendarData(startDate, endDate) {
                // Month scrolls store the new month in the view model, which the currentMonth
                // observer turns into the toolbar title, and preload that month's logs, redrawing
                // on the main thread when they arrive.
                activity?.runOnUiThread {
                    calendarView.notifyCalendarChanged()
                }
            }
            // 延迟刷新日历显示，确保数据已加载
            calendarView.post {
                // Posted so the height change runs after the scroll is laid out; image mode then
                // waits for the month's image preload before redrawing, otherwise the grid redraws
                // at once.
                val showImages = viewModel.showImages.value == true
                updateCalendarHeight(month.yearMonth, showImages)
                // 如果是有图模式，主动加载图片数据
                if (showImages) {
                    viewModel.preloadMonthImageData(month.yearMonth) {
                        activity?.runOnUiThread {
                            calendarView.notifyCalendarChanged()
                        }
                    }
                } else {
                    calendarView.notifyCalendarChanged()
                }
            }
        }

        // setupWeekView relies on weekCalendarView, assigned at the top of this method.
        setupWeekView()
    }
    
    /**
     * 获取月份实际显示的周数
     * 日历总是以周为单位显示，即使月份只占一部分，也会占用一整行
     */
    private fun getMonthDisplayRows(yearMonth: YearMonth): Int {
        // Counts grid rows for a month laid out Sunday to Saturday, including partial weeks at
        // either end.
        val firstDay = yearMonth.atDay(1)
        val lastDay = yearMonth.atEndOfMonth()
        
        // 日历以周为单位，从日历的第一天（周日）到最后一天（周六）
        // 日历的起始日期：包含月份第一天的那一周的周日
        val calendarStart = firstDay.with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY))
        // 日历的结束日期：包含月份最后一天的那一周的周六
        val calendarEnd = lastDay.with(TemporalAdjusters.nextOrSame(DayOfWeek.SATURDAY))
        
        // 计算从日历起始到结束一共有多少周（包括部分周）
        val weeksBetween = ChronoUnit.WEEKS.between(calendarStart, calendarEnd)
        // The span from calendarStart to calendarEnd is always a whole number of weeks minus one
        // day, so WEEKS.between returns one less than the row count. Example: a 31-day month
        // starting on Saturday begins six days before the 1st and ends five days after the 31st,
        // 41 days apart, 5 complete weeks, so 6 rows; a 28-day month starting on Sunday spans 27
        // days, so 4 rows.
        val rows = (weeksBetween + 1).toInt()
        
        return rows
    }
    
    /**
     * 计算日历视图的高度（按月份实际显示的行数计算）
     */
    private fun calculateCalendarViewHeight(yearMonth: YearMonth, showImages: Boolean): Int {
        val rows = getMonthDisplayRows(yearMonth)
        val resources = requireContext().resources
        
        // Image-mode cells carry the margin above and below, so it is added twice per row.
        val dayHeight = if (showImages) {
            // 有图模式：使用大尺寸 + margin
            resources.getDimensionPixelSize(R.dimen.calendar_day_height_image_mode) + 
            resources.getDimensionPixelSize(R.dimen.calendar_cell_margin) * 2
        } else {
            resources.getDimensionPixelSize(R.dimen.calendar_day_height)
        }
        
        // Example: 5 rows of 48 px cells give 240 px; with 80 px image cells and 2 px margins each
        // row takes 84 px, so 5 rows give 420 px.
        return rows * dayHeight
    }
    
    /**
     * 更新日历视图高度（动态调整高度以适应实际行数）
     */
    private fun updateCalendarHeight(yearMonth: YearMonth, showImages: Boolean) {
        // Sizes the month grid to exactly the rows its month needs, so the content below moves up
        // or down when a 4-, 5- or 6-row month comes into view.
        val totalHeight = calculateCalendarViewHeight(yearMonth, showImages)
        
        // 立即更新日历视图高度，确保包含所有行
        val layoutParams = calendarView.layoutParams
        layoutParams.height = totalHeight
        calendarView.layoutParams = layoutParams
        
        // 确保布局参数更新后立即生效
        calendarView.requestLayout()
        // The posted notify rebinds the cells once the new height has gone through layout.
        calendarView.invalidate()
        
        // 强制重新测量和布局，确保高度立即变化
        calendarView.post {
            // 通知日历视图重新计算和绘制，确保所有行都显示
            calendarView.notifyCalendarChanged()
        }
    }

    /**
     * The week strip always holds a single row, so its height is one cell height, with both
     * margins added in image mode.
     */
    private fun updateWeekCalendarHeight(showImages: Boolean) {
        val res = requireContext().resources
        // Image mode cells carry a margin on both top and bottom
        val calendarHeight = if (showImages) {
            res.getDimensionPixelSize(R.dimen.calendar_day_height_image_mode) +
                res.getDimensionPixelSize(R.dimen.calendar_cell_margin) * 2
        } else {
            res.getDimensionPixelSize(R.dimen.calendar_day_height)
        }

        val params = weekCalendarView.layoutParams
        params.height = calendarHeight
        weekCalendarView.layoutParams = params
        weekCalendarView.requestLayout()
        weekCalendarView.invalidate()

        weekCalendarView.post {
            weekCalendarView.notifyCalendarChanged()
        }
    }

    /**
     * Covers the same 24-month span as the month grid, from the first day of the earliest month to
     * the last day of the latest, with Sunday first.
     */
    private fun setupWeekView() {
        val currentDate = LocalDate.now()
        val currentMonth = YearMonth.now()
        
        val startMonth = currentMonth.minusMonths(24)
        val endMonth = currentMonth.plusMonths(24)
        
        val startDate = startMonth.atDay(1)
        val endDate = endMonth.atEndOfMonth()
        
        val firstDayOfWeek = DayOfWeek.SUNDAY

        weekCalendarView.setup(
            startDate = startDate,
            endDate = endDate,
            firstDayOfWeek = firstDayOfWeek
        )
        
        // Starts on the week containing today, independent of any stored selection.
        weekCalendarView.scrollToWeek(currentDate)

        // Each week scroll recomputes the header month, writing it to the view model only when it
        // changed, and preloads exactly the seven visible days.
        weekCalendarView.weekScrollListener = { week ->
            val displayMonth = resolveWeekDisplayMonth(week)
            if (viewModel.currentMonth.value != displayMonth) {
                viewModel.setCurrentMonth(displayMonth)
            }
            
            val visibleFirstDay = week.days.first().date
            val visibleLastDay = week.days.last().date
            
            viewModel.preloadCalendarData(visibleFirstDay, visibleLastDay) {
                weekCalendarView.notifyCalendarChanged()
            }
        }
        
        // Height follows the current image toggle; the showImages observer updates it on later
        // changes.
        val isImageMode = viewModel.showImages.value ?: false
        updateWeekCalendarHeight(isImageMode)

        // Week cell binder follows the month binder's layout and indicator rules, except that text
        // colour depends only on selection and today, with no grey for neighbouring-month days.
        weekCalendarView.dayBinder = object : WeekDayBinder<CalendarFragmentSetupWeekViewWeekDayViewContainer> {
            override fun create(view: View) = CalendarFragmentSetupWeekViewWeekDayViewContainer(this@CalendarFragment, view)

            override fun bind(container: CalendarFragmentSetupWeekViewWeekDayViewContainer, data: WeekDay) {
                container.day = data
                container.dayText.text = data.date.dayOfMonth.toString()

                clearCalendarPreviewViews(
                    container.wardrobeIcon,
                    container.previewGrid,
                    container.previewGridImages
                )
                clearCalendarStatusIcons(
                    container.statusIconContainer,
                    container.remarkStatusIcon,
                    container.weatherStatusIcon
                )
                
                val selectedDate = viewModel.selectedDate.value
                val isImageMode = viewModel.showImages.value ?: false
                val isToday = data.date == LocalDate.now()
                val res = requireContext().resources

                if (isImageMode) {
                    val params = container.view.layoutParams as ViewGroup.MarginLayoutParams
                    params.height = res.getDimensionPixelSize(R.dimen.calendar_day_height_image_mode)
                    params.setMargins(
                        res.getDimensionPixelSize(R.dimen.calendar_cell_margin),
                        res.getDimensionPixelSize(R.dimen.calendar_cell_margin),
                        res.getDimensionPixelSize(R.dimen.calendar_cell_margin),
                        res.getDimensionPixelSize(R.dimen.calendar_cell_margin)
                    )
                    container.view.layoutParams = params
                    container.view.setBackgroundResource(R.drawable.calendar_day_image_mode_background)
                    val badgeMargin = res.getDimensionPixelSize(R.dimen.calendar_image_mode_margin)
                    val selectionSize = res.getDimensionPixelSize(R.dimen.calendar_image_mode_selection_size)

                    val textParams = container.dayText.layoutParams as FrameLayout.LayoutParams
                    textParams.gravity = Gravity.TOP or Gravity.START
                    textParams.width = selectionSize
                    textParams.height = selectionSize
                    textParams.setMargins(badgeMargin, badgeMargin, 0, 0)
                    container.dayText.layoutParams = textParams
                    container.dayText.gravity = Gravity.CENTER
                    container.dayText.textSize = 10f
                    
                    val selectionParams = container.selectionBackground.layoutParams as FrameLayout.LayoutParams
                    selectionParams.gravity = Gravity.TOP or Gravity.START
                    selectionParams.width = selectionSize
                    selectionParams.height = selectionSize
                    selectionParams.setMargins(badgeMargin, badgeMargin, 0, 0)
                    container.selectionBackground.layoutParams = selectionParams
                    container.selectionBackground.setBackgroundResource(R.drawable.calendar_selected_bg_small)
                } else {
                    val params = container.view.layoutParams as ViewGroup.MarginLayoutParams
                    params.height = res.getDimensionPixelSize(R.dimen.calendar_day_height)
                    params.setMargins(0, 0, 0, 0)
                    container.view.layoutParams = params
                    container.view.setBackgroundResource(R.drawable.calendar_day_background)

                    val textParams = container.dayText.layoutParams as FrameLayout.LayoutParams
                    textParams.gravity = Gravity.CENTER
                    textParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                    textParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    textParams.setMargins(0, 0, 0, 0)
                    container.dayText.layoutParams = textParams
                    container.dayText.gravity = Gravity.CENTER
                    container.dayText.textSize = 14f
                    
                    val selectionParams = container.selectionBackground.layoutParams as FrameLayout.LayoutParams
                    selectionParams.gravity = Gravity.CENTER
                    selectionParams.width = res.getDimensionPixelSize(R.dimen.calendar_normal_selection_size)
                    selectionParams.height = res.getDimensionPixelSize(R.dimen.calendar_normal_selection_size)
                    selectionParams.setMargins(0, 0, 0, 0)
                    container.selectionBackground.layoutParams = selectionParams
                    container.selectionBackground.setBackgroundResource(R.drawable.calendar_selected_bg)
                }
                
                // Selected cells show the circle and white text; other cells show accent text for
                // today and normal text otherwise.
                if (data.date == selectedDate) {
                    container.selectionBackground.visibility = View.VISIBLE
                    container.dayText.setTextColor(
                        ContextCompat.getColor(requireContext(), android.R.color.white)
                    )
                } else {
                    container.selectionBackground.visibility = View.GONE
                    if (isToday) {
                        container.dayText.setTextColor(ColorManager.getAccentTextColor(requireContext()))
                    } else {
                        container.dayText.setTextColor(ColorManager.getTextColor(requireContext()))
                    }
                }
                
                val hasData = viewModel.hasDataForDate(data.date)
                val isSelected = data.date == selectedDate
                bindCalendarStatusIcons(
                    data.date,
                    isImageMode,
                    container.statusIconContainer,
                    container.remarkStatusIcon,
                    container.weatherStatusIcon
                )

                // As in the month grid, image mode shows previews for dates with data while
                // standard mode shows a dot, white when selected.
                if (isImageMode) {
                    container.dataIndicator.visibility = View.GONE

                    if (hasData) {
                        val calendarItems = viewModel.getDataForDate(data.date)
                        bindCalendarPreview(
                            calendarItems,
                            container.wardrobeIcon,
                            container.previewGrid,
                            container.previewGridImages
                        )
                    } else {
                        clearCalendarPreviewViews(
                            container.wardrobeIcon,
                            container.previewGrid,
                            container.previewGridImages
                        )
                    }
                } else {
                    clearCalendarPreviewViews(
                        container.wardrobeIcon,
                        container.previewGrid,
                        container.previewGridImages
                    )
                    if (hasData) {
                        container.dataIndicator.visibility = View.VISIBLE
                        val indicatorColor = if (isSelected) {
                            ContextCompat.getColor(requireContext(), android.R.color.white)
                        } else {
                            ColorManager.getDetailTextColor(requireContext())
                        }
                        val drawable = ContextCompat.getDrawable(requireContext(), R.drawable.calendar_data_indicator)
                            ?.mutate()
                        drawable?.setTint(indicatorColor)
                        container.dataIndicator.background = drawable
                    } else {
                        container.dataIndicator.visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * Returns null for an empty list. A cover record with a non-blank image wins outright.
     * Otherwise the first record decides: an outfit or wear photo shows only its own image, or
     * null if blank; an item takes up to four non-blank images from all item records, shown as a
     * grid when two or more exist or as one image when exactly one. Any other first record yields
     * null. Example: records [item A, photo, item B, item C] give a grid of A, B and C.
     */
    private fun buildCalendarDayPreview(calendarItems: List<CalendarItemData>): CalendarDayPreview? {
        if (calendarItems.isEmpty()) return null

        // A record marked as calendar cover takes precedence over everything else
        val coverRecord = calendarItems.firstOrNull { it.isCalendarCover }
        val coverImageName = coverRecord?.displayImageName?.takeIf { it.isNotBlank() }
        if (coverImageName != null) {
            return CalendarDayPreview(singleImageName = coverImageName)
        }

        val firstRecord = calendarItems.firstOrNull() ?: return null

        if (firstRecord.match != null || firstRecord.isWearPhoto) {
            val singleImageName = firstRecord.displayImageName?.takeIf { it.isNotBlank() }
            if (singleImageName != null) {
                return CalendarDayPreview(singleImageName = singleImageName)
            }
            return null
        }

        if (firstRecord.item != null) {
            val allItemImages = calendarItems
                .filter { it.item != null }
                .mapNotNull { it.displayImageName?.takeIf { name -> name.isNotBlank() } }
                .take(4)

            if (allItemImages.size > 1) {
                return CalendarDayPreview(gridImageNames = allItemImages)
            }

            val singleWardrobeImage = allItemImages.firstOrNull()
            if (singleWardrobeImage != null) {
                return CalendarDayPreview(singleImageName = singleWardrobeImage)
            }
        }

        return null
    }

    /**
     * Cancels any pending Glide load into each view before clearing its drawable, so a request
     * started for the cell's previous date cannot land after rebinding. Grid slots become
     * INVISIBLE rather than GONE, keeping their space inside the grid.
     */
    private fun clearCalendarPreviewViews(
        singleImageView: ImageView,
        previewGrid: ViewGroup,
        previewGridImages: List<ImageView>
    ) {
        Glide.with(this).clear(singleImageView)
        singleImageView.setImageDrawable(null)
        singleImageView.visibility = View.GONE
        previewGrid.visibility = View.GONE

        previewGridImages.forEach { imageView ->
            Glide.with(this).clear(imageView)
            imageView.setImageDrawable(null)
            imageView.visibility = View.INVISIBLE
        }
    }

    /**
     * Hides the container and both icons; bindCalendarStatusIcons shows them again as needed.
     */
    private fun clearCalendarStatusIcons(
        statusIconContainer: ViewGroup,
        remarkStatusIcon: ImageView,
        weatherStatusIcon: ImageView
    ) {
        statusIconContainer.visibility = View.GONE
        remarkStatusIcon.visibility = View.GONE
        weatherStatusIcon.visibility = View.GONE
    }

    /**
     * The weather icon resource comes from WeatherConditionMapper using the symbol name and
     * condition; the container is shown when at least one of the two icons is visible.
     */
    private fun bindCalendarStatusIcons(
        date: LocalDate,
        isImageMode: Boolean,
        statusIconContainer: ViewGroup,
        remarkStatusIcon: ImageView,
        weatherStatusIcon: ImageView
    ) {
        val weather = viewModel.getWeatherForDate(date)
        // Remark icons are only shown in image mode
        val hasRemark = isImageMode && viewModel.hasRemarkForDate(date)
        val hasWeather = weather != null

        remarkStatusIcon.visibility = if (hasRemark) View.VISIBLE else View.GONE
        weatherStatusIcon.visibility = if (hasWeather) View.VISIBLE else View.GONE

        if (weather != null) {
            weatherStatusIcon.setImageResource(
                WeatherConditionMapper.iconRes(weather.symbolName, weather.condition)
            )
        }

        statusIconContainer.visibility = if (hasWeather || hasRemark) View.VISIBLE else View.GONE
    }





    /**
     * Loads from the app's image storage path with full disk caching and no animation; both the
     * placeholder and error images are the item icon, and any exception while resolving the path
     * also falls back to that icon.
     */
    private fun loadCalendarPreviewImage(imageView: ImageView, imageName: String) {
        try {
            // 使用ImageStorageUtils获取图片路径
            val imagePath = ImageStorageUtils.getImagePath(requireContext(), imageName)

            Glide.with(this)
                .load(File(imagePath))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.ic_wardrobe_item)
                .error(R.drawable.ic_wardrobe_item)
                .dontAnimate()
                .fitCenter()
                .into(imageView)
        } catch (e: Exception) {
            imageView.setImageResource(R.drawable.ic_wardrobe_item)
        }
    }

    /**
     * Always clears first so no stale image survives. With a grid, slot i shows name i and slots
     * past the end of the list stay invisible; three names fill slots 0 to 2 and leave slot 3
     * hidden. Without a grid, the single view is still shown, using the item icon when no name was
     * found, so a date with data never looks empty.
     */
    private fun bindCalendarPreview(
        calendarItems: List<CalendarItemData>,
        singleImageView: ImageView,
        previewGrid: ViewGroup,
        previewGridImages: List<ImageView>
    ) {
        clearCalendarPreviewViews(singleImageView, previewGrid, previewGridImages)
        if (calendarItems.isEmpty()) return

        val preview = buildCalendarDayPreview(calendarItems)
        if (preview?.showsGrid == true) {
            previewGrid.isVisible = true
            previewGridImages.forEachIndexed { index, imageView ->
                val imageName = preview.gridImageNames.getOrNull(index)
                if (imageName.isNullOrBlank()) {
                    imageView.isInvisible = true
                } else {
                    imageView.isVisible = true
                    loadCalendarPreviewImage(imageView, imageName)
                }
            }
            return
        }

        val imageName = preview?.singleImageName
        if (imageName.isNullOrBlank()) {
            singleImageView.isVisible = true
            singleImageView.setImageResource(R.drawable.ic_wardrobe_item)
        } else {
            singleImageView.isVisible = true
            loadCalendarPreviewImage(singleImageView, imageName)
        }
    }

    /**
     * All observers are bound to the view lifecycle, so they stop with the view and are
     * re-registered on each new view.
     */
    private fun setupObservers() {
        // 选中日期变化时，刷新日期详情、衣橱区和日历视图。
        viewModel.selectedDate.observe(viewLifecycleOwner) { date ->
            date?.let {

                // 如果已经进入了日志选择模式，并且切换到了一个新的日期
                if (isLogSelectionMode && logSelectionDate != date) {
                    // 强制退出选择模式
                    exitLogSelectionMode()
                }

                // Each new date collapses the remark card and re-renders the list; the two hide
                // calls run after that render, so the action and layout buttons stay hidden until
                // a later render from wardrobeData or dateRemark shows them again.
                isRemarkExpanded = false
                updateSelectedDateInfo(it)
                updateWardrobeDisplay(it)
                updateSelectedDateActionButtonVisibility(false)
                updateLogLayoutButtonVisibility(false)
                // dayOfWeek.value is 1 for Monday through 7 for Sunday; modulo 7 turns Sunday into
                // 0, so subtracting lands on the week's Sunday. Example: a Wednesday (3) moves
                // back three days; a Sunday (7 % 7 = 0) stays put.
                val weekStart = it.minusDays(it.dayOfWeek.value.toLong() % 7)
                val weekEnd = weekStart.plusDays(6)
                // 预加载选中日期所在周（周日至周六）的日历数据。
                viewModel.preloadCalendarData(
                    startDate = weekStart,
                    endDate = weekEnd,
                    callback = {
                        calendarView.notifyCalendarChanged()
                        weekCalendarView.notifyCalendarChanged()
                    }
                )
                // The month grid always redraws so the selection circle moves; the week strip
                // redraws and scrolls to the selected week only while week mode is active.
                calendarView.notifyCalendarChanged()
                if (currentViewMode == CalendarViewMode.WEEK) {
                    // 周视图需要显式刷新并滚动到选中日期所在的那一周。
                    weekCalendarView.notifyCalendarChanged()
                    weekCalendarView.scrollToWeek(it)
                }
            }
        }

        // 日历标题、当前可见月份与 ViewModel 的自然月状态保持一致。
        viewModel.currentMonth.observe(viewLifecycleOwner) {
            // Scrolling only on a mismatch means a month set by the user's own scroll, through
            // monthScrollListener, does not trigger a second scroll.
            it?.let {
                // 更新标题
                updateToolbarTitle(it)

                // 如果日历当前显示的月份与 ViewModel 的月份不一致，才进行滚动
                if (calendarView.findFirstVisibleMonth()?.yearMonth != it) {
                    calendarView.scrollToMonth(it)
                }
            }
        }

        // 天气信息变化时渲染天气卡片。
        viewModel.selectedWeather.observe(viewLifecycleOwner) { weather ->
            renderWeatherInfo(weather)
        }

        //监听日期备注变化。
        viewModel.dateRemark.observe(viewLifecycleOwner) {
            // The remark card is part of the day list, so a remark change re-renders the whole
            // list.
            renderCalendarContent()
        }

        // 图片显示开关变化时，调整单元格高度并在需要时预加载月图片数据。
        viewModel.showImages.observe(viewLifecycleOwner) { showImages ->
            val currentMonth = viewModel.currentMonth.value ?: java.time.YearMonth.now()

            // 更新日历高度
            updateCalendarHeight(currentMonth, showImages)
            // Both calendars are resized, so the hidden one already has the right height when the
            // mode changes.
            updateWeekCalendarHeight(showImages)

            // 更新图片模式按钮状态
            updateImageModeButton(showImages)

            // 如果开启图片显示，预加载月图片数据
            if (showImages) {
                // With images on, the redraw waits for the month's image preload, and
                // return@observe skips the immediate redraw below.
                viewModel.preloadMonthImageData(currentMonth) {
                    calendarView.notifyCalendarChanged()
                    weekCalendarView.notifyCalendarChanged()
                }
                return@observe
            }

            // 关闭图片显示时直接刷新月视图与周视图。
            calendarView.notifyCalendarChanged()
            weekCalendarView.notifyCalendarChanged()
        }

        // 只有在非日志选择模式下，才允许 ViewModel 里的普通模式变化去改写当前月/周视图。
        viewModel.viewMode.observe(viewLifecycleOwner) { mode ->
            if (!isLogSelectionMode) {
                // While selection mode is on, the view stays pinned to week; exitLogSelectionMode
                // restores the earlier mode itself.
                applyCalendarViewMode(mode)
            }
        }
        // Column preference changes go straight to the grid layout and the layout button.
        viewModel.logLayoutColumns.observe(viewLifecycleOwner) { applyLogLayoutColumns(it) }

        // Any change to the selected date's logs rebuilds the list, including selection pruning
        // and scroll reset.
        viewModel.wardrobeData.observe(viewLifecycleOwner) {
            renderCalendarContent()
        }
        //监听首页刷新事件，在应用初始化、数据变化或切换衣橱时刷新日历。
        refreshEventManager.homeRefreshEvent.observe(viewLifecycleOwner) { refreshEvent ->
            when (refreshEvent.triggerSource) {
                "app_initialization",
                "data_change" -> {
                    // Initialization and data-change events rebuild the calendar; trigger sources
                    // not listed here are ignored.
                    refreshCalendarAfterExternalDataChange()
                }

                "wardrobe_switch" -> {
                    // 切换衣橱时退出日志选择模式
                    if (isLogSelectionMode) {
                        // Selection mode is left before the rebuild, so no ticks from before the
                        // switch stay active.
                        exitLogSelectionMode()
                    }
                    refreshCalendarAfterExternalDataChange()
                }
            }
        }
        // The result key is removed from the entry before it is handled, so each stored result is
        // consumed once.
        val savedStateHandle =
            NavHostFragment.findNavController(this).currentBackStackEntry?.savedStateHandle
        // 监听快速搭配保存结果，处理后从 SavedStateHandle 中移除
        savedStateHandle?.getLiveData<Bundle>("calendar_quick_match_saved")
            ?.observe(viewLifecycleOwner) { result ->
            NavHostFragment.findNavController(this).currentBackStackEntry?.savedStateHandle?.remove<Bundle>("calendar_quick_match_saved")
            handleCalendarQuickMatchSaved(result)
        }
    }



    /**
     * 渲染日历内容，合并数据和备注展示
     */
    private fun renderCalendarContent() {
        // Rebuilds the whole day list from wardrobeData and dateRemark, one image tile per log
        // followed by a single remark card, while keeping selection, button visibility and scroll
        // position in step; any open menu is closed first since its anchor tile may be rebound.
        dismissCalendarItemMenu()
        val selectedDate = viewModel.selectedDate.value ?: LocalDate.now()
        val wardrobeData = viewModel.wardrobeData.value ?: emptyList()
        val remark = viewModel.dateRemark.value
        val currentWearLogIds = wardrobeData.map { it.wearLog.ID }
        // Example: switching dates, or the same date gaining, losing or reordering logs, resets
        // the scroll; a change that only affects the remark leaves it where it is.
        val shouldResetScroll = lastRenderedWardrobeDate != selectedDate ||
            lastRenderedWearLogIds != currentWearLogIds

        // In selection mode, ticks for logs that no longer exist are dropped, and a day left with
        // no logs ends the mode.
        if (isLogSelectionMode) {
            selectedWearLogIds.retainAll(currentWearLogIds.toSet())
            if (wardrobeData.isEmpty()) {
                exitLogSelectionMode()
            }
        }

        // The action and layout buttons need at least one log and stay hidden in selection mode.
        updateSelectedDateActionButtonVisibility(wardrobeData.isNotEmpty() && !isLogSelectionMode)
        updateLogLayoutButtonVisibility(wardrobeData.isNotEmpty() && !isLogSelectionMode)

        // 显示列表
        binding.rvWardrobeItems.visibility = View.VISIBLE
        binding.layoutEmptyWardrobe.visibility = View.GONE

        val listItems = mutableListOf<CalendarWardrobeAdapter.CalendarListItem>()

        // Tiles with a null or empty image name get a placeholder; dragging is allowed only when
        // the day has at least two logs to reorder.
        wardrobeData.forEach { calendarItem ->
            val wearLog = calendarItem.wearLog
            val item = calendarItem.displayImageName
            val id = wearLog.ID
            val imageData = if (!item.isNullOrEmpty()) {
                CalendarWardrobeAdapter.WardrobeImageData.ImageName(item, id)
            } else {
                CalendarWardrobeAdapter.WardrobeImageData.Placeholder
            }
            listItems.add(
                CalendarWardrobeAdapter.CalendarListItem.ImageItem(
                    imageData = imageData,
                    wearLogId = id,
                    isCover = calendarItem.isCalendarCover,
                    canDrag = wardrobeData.size > 1
                )
            )
        }

        // The remark card is always last, so image tile positions equal indexes into wardrobeData;
        // click and long-press handlers index getDataForDate(selectedDate) with those positions,
        // so both lists must share one order. Its stable id is far below zero and differs per
        // date: epoch day 20000 gives -1_000_020_000.
        listItems.add(
            CalendarWardrobeAdapter.CalendarListItem.RemarkCard(
                stableId = -1_000_000_000L - selectedDate.toEpochDay(),
                remark = remark,
                hasLogs = wardrobeData.isNotEmpty(),
                isExpanded = isRemarkExpanded
            )
        )
        wardrobeAdapter.submitList(listItems)
        // Selection state is pushed after submitList so the new tiles are drawn with the current
        // ticks.
        wardrobeAdapter.updateSelectionState(isLogSelectionMode, selectedWearLogIds)
        if (isLogSelectionMode) {
            updateLogSelectionControls()
        }
        if (shouldResetScroll) {
            resetWardrobeListOffset()
        }
        lastRenderedWardrobeDate = selectedDate
        lastRenderedWearLogIds = currentWearLogIds
    }

    /**
     * 设置列表
     */
    private fun setupWardrobeRecyclerView() {
        // Adapter callbacks route clicks, long presses, ticks and remark actions back here;
        // toggling the remark card flips the flag and re-renders the whole list.
        wardrobeAdapter = CalendarWardrobeAdapter(
            onItemClick = { position, _, sourceView -> onWardrobeItemClick(position, sourceView) },
            onItemLongPress = { anchorView, position, _ -> onWardrobeItemLongPress(anchorView, position) },
            onItemSelectionToggle = { wearLogId -> toggleLogSelection(wearLogId) },
            onRemarkToggle = {
                isRemarkExpanded = !isRemarkExpanded
                renderCalendarContent()
            },
            onRemarkClick = { showRemarkEditor() }
        )
        // Three columns are used until the stored column preference is known.
        val spanCount = viewModel.logLayoutColumns.value ?: 3
        wardrobeAdapter.updateGridSpanCount(spanCount)
        wardrobeLayoutManager = GridLayoutManager(requireContext(), spanCount)
        // The remark card spans the whole row at any column count; every log tile takes one span.
        wardrobeLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (wardrobeAdapter.isRemarkPosition(position)) {
                    wardrobeLayoutManager.spanCount
                } else {
                    1
                }
            }
        }
        binding.rvWardrobeItems.apply {
            layoutManager = wardrobeLayoutManager
            adapter = wardrobeAdapter
            // Item animations are off, and any scroll closes the long-press menu, whose popup is
            // anchored to a tile that moves with the list.
            itemAnimator = null
            setHasFixedSize(true)
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                        dismissCalendarItemMenu()
                    }
                }
            })
        }

        // Dragging only starts through onStartDragRequested because long-press drag is disabled,
        // which leaves long press free for the item menu; tiles may move in all four directions
        // within the grid and swiping is off.
        val dragHelper = androidx.recyclerview.widget.ItemTouchHelper(object : ItemTouchHelper.Callback() {
            override fun getMovementFlags(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder
            ): Int {
                // Positions the adapter reports as not draggable get no movement flags, so they
                // can neither be picked up nor moved.
                if (!wardrobeAdapter.canDragPosition(viewHolder.bindingAdapterPosition)) {
                    return makeMovementFlags(0, 0)
                }
                return makeMovementFlags(
                    ItemTouchHelper.UP or ItemTouchHelper.DOWN or
                        ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT,
                    0
                )
            }

            override fun onMove(
                recyclerView: RecyclerView,
                source: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                return wardrobeAdapter.onItemMove(
                    source.bindingAdapterPosition,
                    target.bindingAdapterPosition
                )
            }

            override fun isLongPressDragEnabled(): Boolean = false

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) = Unit

            override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
                super.onSelectedChanged(viewHolder, actionState)
                // Drag state is tracked here so the touch handlers stand aside for the whole drag.
                isCalendarItemDragging = actionState == ItemTouchHelper.ACTION_STATE_DRAG
            }

            // clearView runs once the drag ends; the adapter hands over the new order a single
            // time, or null when nothing moved, and only then is it persisted. A failed save shows
            // a toast.
            override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                super.clearView(recyclerView, viewHolder)
                isCalendarItemDragging = false
                val reorderedIds = wardrobeAdapter.consumePendingOrderChange() ?: return
                viewModel.updateCalendarSortOrder(reorderedIds) { success, _ ->
                    if (!success) {
                        Toast.makeText(requireContext(), R.string.calendar_sort_order_update_failed, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        })
        dragHelper.attachToRecyclerView(binding.rvWardrobeItems)
        // Starting a drag closes the item menu first so the popup does not stay over a moving
        // tile.
        wardrobeAdapter.onStartDragRequested = { holder ->
            dismissCalendarItemMenu()
            dragHelper.startDrag(holder)
        }
    }

    /**
     * 点击穿搭，跳转
     */
    private fun onWardrobeItemClick(position: Int, sourceImageView: ImageView) {
        // position indexes the selected date's data list and is checked against its bounds, so a
        // stale or out-of-range position only logs a warning. Outfits open the match, items the
        // item, wear photos a preview; checks run in that order, so a record with both a match and
        // an item opens the match.
        dismissCalendarItemMenu()
        try {
            val selectedDate = viewModel.selectedDate.value ?: run {
                Logger.w(TAG, "没有选中的日期，无法获取数据")
                return
            }

            val wardrobeData = viewModel.getDataForDate(selectedDate)
            if (wardrobeData.isEmpty()) {
                Logger.w(TAG, "当前日期没有数据")
                return
            }

            if (position < 0 || position >= wardrobeData.size) {
                Logger.w(TAG, "点击位置超出范围: $position, 数据大小: ${wardrobeData.size}")
                return
            }

            val calendarItem = wardrobeData[position]

            when {
                calendarItem.match != null -> navigateToMatchDetail(calendarItem.wearLog.matchID)
                calendarItem.item != null -> navigateToItemDetail(calendarItem.wearLog.itemID)
                calendarItem.isWearPhoto -> previewWearPhotoLogs(position, sourceImageView)
                else -> Logger.w(TAG, "数据项既没有单品也没有搭配信息")
            }
        } catch (e: Exception) {
            Logger.e(TAG, "处理点击事件时发生异常", e)
            Toast.makeText(requireContext(), R.string.core_remaining_navigation_failed, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Long press does nothing in selection mode, where taps toggle ticks instead.
     */
    private fun onWardrobeItemLongPress(anchorView: View, position: Int) {
        if (isLogSelectionMode) return
        val calendarItem = getCalendarItemAt(position) ?: return
        showCalendarItemAttachMenu(anchorView, calendarItem)
    }


    private fun setupClickListeners() {
        binding.fabAdd.setOnClickListener {
            onAddClick()
        }
        binding.calendarLogLayoutButton.setOnClickListener { view ->
            onLogLayoutToggle(view)
        }
        // Listeners stay attached during selection mode, so each handler checks the flag itself.
        binding.selectedDateActionButton.setOnClickListener { view ->
            if (!isLogSelectionMode) {
                HapticFeedbackUtils.performContextClick(view)
                onMoreClick()
            }
        }
        // Tapping the weather block opens the weather editor, with haptic feedback, outside
        // selection mode.
        val weatherManualRetryListener = View.OnClickListener { view ->
            if (!isLogSelectionMode) {
                HapticFeedbackUtils.performContextClick(view)
                showWeatherEditor()
            }
        }
        binding.weatherInfoContainer.setOnClickListener(weatherManualRetryListener)
        // Deletes the ticked logs after confirmation; the button is enabled only while something
        // is ticked.
        binding.calendarLogSelectionDeleteButton.setOnClickListener {
            confirmDeleteSelectedCalendarLogs()
        }
    }

    /**
     * 纵向滑动日历区域或列表时，在月视图与周视图之间切换。
     */
    private fun setupCollapsibleInteractions() {
        // One listener instance is shared by the five calendar-area views, so its down position
        // and handled flag describe whichever view received the current gesture.
        val touchListener = createModeSwitchTouchListener()
        binding.monthWeekdaysRow.setOnTouchListener(touchListener)
        binding.weekWeekdaysRow.setOnTouchListener(touchListener)
        binding.calendarView.setOnTouchListener(touchListener)
        binding.weekCalendarView.setOnTouchListener(touchListener)
        binding.selectedDateInfo.setOnTouchListener(touchListener)

        // The list uses an item touch listener so it can intercept a vertical swipe before the
        // list itself scrolls. Expanding is allowed only when the list is already at its top, so a
        // downward swipe first scrolls the list back up.
        binding.rvWardrobeItems.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
            private var downX = 0f
            private var downY = 0f
            private var hasHandledModeSwitch = false

            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                // During a drag or selection mode the list never intercepts, so its own handling
                // runs unchanged.
                if (isCalendarItemDragging || isLogSelectionMode) {
                    return false
                }
                when (e.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        downX = e.rawX
                        downY = e.rawY
                        hasHandledModeSwitch = false
                    }
                    MotionEvent.ACTION_MOVE -> {
                        // Once a switch has happened, the rest of the gesture is intercepted so
                        // the list does not scroll as well.
                        if (hasHandledModeSwitch) {
                            return true
                        }
                        val deltaX = e.rawX - downX
                        val deltaY = e.rawY - downY
                        if (!isModeSwitchGesture(deltaX, deltaY)) {
                            return false
                        }
                        val handled = handleModeSwitchGesture(
                            deltaY = deltaY,
                            canExpand = !rv.canScrollVertically(-1)
                        )
                        if (handled) {
                            hasHandledModeSwitch = true
                        }
                        return handled
                    }
                    // Returning the handled flag on up or cancel swallows the end of a switching
                    // gesture, and the flag is reset for the next one.
                    MotionEvent.ACTION_UP,
                    MotionEvent.ACTION_CANCEL -> {
                        val wasHandled = hasHandledModeSwitch
                        hasHandledModeSwitch = false
                        return wasHandled
                    }
                }
                return false
            }
        })
    }

    /**
     * State lives in the closure, so every call makes an independent tracker. In selection mode
     * the listener reports every event as consumed; during a drag it passes every event on.
     */
    private fun createModeSwitchTouchListener(): View.OnTouchListener {
        var downX = 0f
        var downY = 0f
        var hasHandledModeSwitch = false
        return View.OnTouchListener { view, event ->
            if (isLogSelectionMode) {
                return@OnTouchListener true
            }
            if (isCalendarItemDragging) {
                return@OnTouchListener false
            }
            when (event.actionMasked) {
                // ACTION_DOWN is never consumed, so the view keeps its normal tap and scroll
                // handling until a switch is detected.
                MotionEvent.ACTION_DOWN -> {
                    downX = event.rawX
                    downY = event.rawY
                    hasHandledModeSwitch = false
                    false
                }
                MotionEvent.ACTION_MOVE -> {
                    if (hasHandledModeSwitch) {
                        return@OnTouchListener true
                    }
                    val deltaX = event.rawX - downX
                    val deltaY = event.rawY - downY
                    if (!isModeSwitchGesture(deltaX, deltaY)) {
                        return@OnTouchListener false
                    }
                    val handled = handleModeSwitchGesture(
                        deltaY = deltaY,
                        canExpand = true
                    )
                    if (handled) {
                        hasHandledModeSwitch = true
                    }
                    handled
                }
                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL -> {
                    val wasHandled = hasHandledModeSwitch
                    hasHandledModeSwitch = false
                    wasHandled
                }
                else -> false
            }
        }
    }

    /**
     * Bounds-checked lookup by list position; returns null with a warning when no date is selected
     * or the position falls outside the day's data.
     */
    private fun getCalendarItemAt(position: Int): CalendarItemData? {
        val selectedDate = viewModel.selectedDate.value
        if (selectedDate == null) {
            Logger.w("CalendarFragment", "没有选中的日期，无法获取日历项")
            return null
        }

        val items = viewModel.getDataForDate(selectedDate)
        if (position < 0 || position >= items.size) {
            Logger.w("CalendarFragment", "日历项位置超出范围: $position, 数据大小: ${items.size}")
            return null
        }
        return items[position]
    }

    /**
     * Offers a cover toggle, labelled by the record's current cover state, and a red delete entry
     * that asks for confirmation; both clear the stored popup reference before acting.
     */
    private fun showCalendarItemAttachMenu(anchorView: View, calendarItem: CalendarItemData) {
        dismissCalendarItemMenu()
        val actions = listOf(
            AttachActionMenuItem(
                title = getString(
                    if (calendarItem.isCalendarCover) R.string.core_remaining_remove_cover else R.string.core_remaining_set_as_cover
                ),
                onClick = {
                    calendarItemMenuPopup = null
                    viewModel.toggleCalendarCover(calendarItem, CalendarFragmentAttachMenuSaveResult(this))
                }
            ),
            AttachActionMenuItem(
                title = getString(R.string.core_remaining_delete_record),
                textColorRes = R.color.error_color,
                onClick = {
                    calendarItemMenuPopup = null
                    confirmDeleteCalendarItem(calendarItem)
                }
            )
        )
        calendarItemMenuPopup = AttachActionMenu.show(anchorView, actions, offsetYDp = 6)
    }

    /**
     * The message follows the same precedence as taps: outfit, then item, then wear photo, with a
     * generic text for anything else.
     */
    private fun confirmDeleteCalendarItem(itemToDelete: CalendarItemData) {
        val messageRes = when {
            itemToDelete.match != null -> R.string.core_remaining_delete_outfit_wear_record_confirmation
            itemToDelete.item != null -> R.string.core_remaining_delete_item_wear_record_confirmation
            itemToDelete.isWearPhoto -> R.string.core_remaining_delete_wear_photo_confirmation
            else -> R.string.core_remaining_delete_wear_record_confirmation
        }
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.core_remaining_delete_wear_record)
            .setMessage(getString(messageRes))
            .setPositiveButton(R.string.core_remaining_delete) { _, _ ->
                viewModel.deleteCalendarItem(
                    itemToDelete,
                    DeleteCalendarItemCallback(this)
                )
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    /**
     * Closes the item menu and rebinds every cell of both calendars.
     */
    internal fun refreshCalendarDateCells() {
        dismissCalendarItemMenu()
        calendarView.notifyCalendarChanged()
        weekCalendarView.notifyCalendarChanged()
    }

    private fun dismissCalendarItemMenu() {
        calendarItemMenuPopup?.dismiss()
        calendarItemMenuPopup = null
    }

    /**
     * Example with a 16 px slop: a move of (10, -40) counts and is upward; (30, 20) does not, as
     * the horizontal part is larger; (5, 12) does not, as it stays within the slop.
     */
    private fun isModeSwitchGesture(deltaX: Float, deltaY: Float): Boolean {
        return kotlin.math.abs(deltaY) > modeSwitchTouchSlop &&
            kotlin.math.abs(deltaY) > kotlin.math.abs(deltaX)
    }

    /**
     * Upward swipes collapse month to week; downward swipes expand week to month only when
     * canExpand. Any other combination, such as swiping up while already in week mode, is not
     * handled and the event continues as normal scrolling.
     */
    private fun handleModeSwitchGesture(deltaY: Float, canExpand: Boolean): Boolean {
        return when {
            deltaY < 0f && currentViewMode == CalendarViewMode.MONTH -> {
                collapseCalendarForGesture()
                true
            }
            deltaY > 0f && currentViewMode == CalendarViewMode.WEEK && canExpand -> {
                expandCalendarForGesture()
                true
            }
            else -> false
        }
    }

    /**
     * Stops any list fling before switching; this path calls applyCalendarViewMode directly,
     * unlike the toolbar toggle, which goes through viewModel.setViewMode.
     */
    private fun collapseCalendarForGesture() {
        if (currentViewMode != CalendarViewMode.MONTH) return
        binding.rvWardrobeItems.stopScroll()
        applyCalendarViewMode(CalendarViewMode.WEEK)
    }

    private fun expandCalendarForGesture() {
        if (currentViewMode != CalendarViewMode.WEEK) return
        binding.rvWardrobeItems.stopScroll()
        applyCalendarViewMode(CalendarViewMode.MONTH)
    }

    /**
     * Opens the editor with the selected date and its current remark; the dialog's finish callback
     * travels with the result object so the dialog learns whether the save succeeded.
     */
    private fun showRemarkEditor() {
        val date = viewModel.selectedDate.value ?: return
        CalendarRemarkEditorDialog.newInstance(
            dateText = date.format(DateTimeFormatter.ISO_LOCAL_DATE),
            initialRemark = viewModel.dateRemark.value
        ).apply {
            onSaveRemark = { remarkText, finish ->
                viewModel.saveDateRemark(remarkText, CalendarFragmentShowRemarkEditorResult(this@CalendarFragment, remarkText, finish))
            }
        }.show(childFragmentManager, "CalendarRemarkEditorDialog")
    }

    /**
     * Without stored weather, the editor starts from a model carrying only the ISO date. Save,
     * delete and fetch each pass the dialog's own finish callback on, so it learns every outcome.
     */
    private fun showWeatherEditor() {
        val date = viewModel.selectedDate.value ?: return
        val selectedDate = date.format(DateTimeFormatter.ISO_LOCAL_DATE)
        val weather = viewModel.selectedWeather.value ?: WeatherInfoModel(date = selectedDate)

        WeatherEditorDialog.newInstance(weather).apply {
            onSaveWeather = { updatedWeather, forecastWeather, finish ->
                viewModel.saveWeatherWithForecasts(
                    weather = updatedWeather,
                    forecastWeather = forecastWeather,
                    callback = CalendarFragmentShowWeatherEditorResult(this@CalendarFragment, finish)
                )
            }
            // This date is the string the dialog passes and shadows the outer LocalDate.
            onDeleteWeather = { date, finish ->
                viewModel.deleteWeather(date, CalendarFragmentShowWeatherDeleteResult(this@CalendarFragment, finish))
            }
            onFetchWeather = { date, finishFetch ->
                requestLocationAndFetchWeather(date, finishFetch)
            }
        }.show(childFragmentManager, "WeatherEditorDialog")
    }

    /**
     * Asks for fine and coarse location first; the fetch only runs when granted, and the denied
     * callback receives the same finish callback so the dialog can end its fetch state.
     */
    private fun requestLocationAndFetchWeather(
        date: String,
        finish: (FetchedWeatherResult?, String?) -> Unit
    ) {
        PermissionUtils.requestPermissions(
            fragment = this,
            permissions = listOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ),
            onGranted = {
                viewModel.fetchWeatherForDate(
                    dateString = date,
                    callback = WeatherResultCallback(this, finish)
                )
            },
            onDenied = LocationPermissionDeniedCallback(finish, this)
        )
    }

    /**
     * Uses the app locale's preferred arrangement of year, abbreviated month and day instead of
     * one fixed pattern.
     */
    private fun updateSelectedDateInfo(date: LocalDate) {
        val locale = requireContext().currentAppLocale()
        val pattern = DateFormat.getBestDateTimePattern(locale, "yMMMd")
        val formatter = DateTimeFormatter.ofPattern(pattern, locale)
        binding.selectedDateText.text = date.format(formatter)
    }

    /**
     * A missing or blank range shows the default thermometer icon with its colour filter cleared
     * and hides the text; the container stays visible either way so it can still open the editor.
     * weather is non-null past the early return because a null weather gives a null range.
     */
    private fun renderWeatherInfo(weather: WeatherInfoModel?) {
        val weatherRangeText = weather?.let { WeatherConditionMapper.temperatureRange(requireContext(), it) }
        if (weatherRangeText.isNullOrBlank()) {
            binding.weatherInfoContainer.visibility = View.VISIBLE
            binding.weatherInfoIcon.setImageResource(R.drawable.ic_weather_thermometer_sun)
            binding.weatherInfoIcon.clearColorFilter()
            binding.weatherInfoText.text = ""
            binding.weatherInfoText.visibility = View.GONE
            return
        }

        binding.weatherInfoContainer.visibility = View.VISIBLE
        binding.weatherInfoIcon.setImageResource(
            WeatherConditionMapper.iconRes(weather!!.symbolName, weather.condition)
        )
        val iconColor = ColorManager.getTextColor(requireContext())
        binding.weatherInfoIcon.setColorFilter(iconColor)
        binding.weatherInfoText.text = weatherRangeText
        binding.weatherInfoText.setTextColor(iconColor)
        binding.weatherInfoText.visibility = View.VISIBLE
    }


    /**
     * Redraws the list from the view model's current LiveData state.
     */
    internal fun updateWardrobeDisplay(date: LocalDate) {
        viewModel.getDataForDate(date)
        renderCalendarContent()
    }

    /**
     * Uses the app locale's preferred year and full month name arrangement.
     */
    private fun updateToolbarTitle(yearMonth: YearMonth) {
        val locale = requireContext().currentAppLocale()
        val pattern = DateFormat.getBestDateTimePattern(locale, "yMMMM")
        binding.toolbar.setLeftTitle(yearMonth.format(DateTimeFormatter.ofPattern(pattern, locale)))
    }

    /**
     * The selected date's month wins if that date lies in this week; otherwise the middle day
     * decides. Example: a week running 28, 29, 30, 31, 1, 2, 3 with no selected date in it uses
     * index 3, the 31st, so the earlier month is shown.
     */
    private fun resolveWeekDisplayMonth(week: Week): YearMonth {
        val selectedDate = viewModel.selectedDate.value
        val displayDate = if (selectedDate != null && week.days.any { it.date == selectedDate }) {
            selectedDate
        } else {
            week.days[week.days.size / 2].date
        }
        return YearMonth.from(displayDate)
    }

    /**
     * Sets currentViewMode first because touch handlers and refreshes read it. Month mode scrolls
     * to the view model's month and week mode to the selected date's week, or today's; the toolbar
     * icon then shows the mode a tap would switch to.
     */
    private fun applyCalendarViewMode(mode: CalendarViewMode) {
        currentViewMode = mode
        when (mode) {
            CalendarViewMode.MONTH -> {
                binding.monthViewContainer.visibility = View.VISIBLE
                binding.weekViewContainer.visibility = View.GONE
                val yearMonth = viewModel.currentMonth.value ?: YearMonth.now()
                calendarView.scrollToMonth(yearMonth)
                calendarView.notifyCalendarChanged()
            }

            CalendarViewMode.WEEK -> {
                binding.monthViewContainer.visibility = View.GONE
                binding.weekViewContainer.visibility = View.VISIBLE
                val selectedDate = viewModel.selectedDate.value ?: LocalDate.now()
                weekCalendarView.scrollToWeek(selectedDate)
                weekCalendarView.notifyCalendarChanged()
            }
        }
        updateViewModeButton(mode)
    }

    private fun updateViewModeButton(mode: CalendarViewMode) {
        binding.toolbar.setRightButton1Icon(
            if (mode == CalendarViewMode.MONTH) {
                R.drawable.ic_calendar_view_week
            } else {
                R.drawable.ic_calendar_view_month
            },
        )

        // The content description names the mode a tap switches to, matching the icon.
        binding.toolbar.getRightButton1View().contentDescription = if (mode == CalendarViewMode.MONTH) {
            getString(R.string.behavior_calendar_switch_to_week)
        } else {
            getString(R.string.behavior_calendar_switch_to_month)
        }
    }

    private fun updateImageModeButton(showImages: Boolean) {
        binding.toolbar.setRightButton2Icon(
            if (showImages) {
                R.drawable.ic_calendar_grid_mode
            } else {
                R.drawable.ic_calendar_image_mode
            },
        )

        // As with the view mode button, icon and description describe the display a tap switches
        // to.
        binding.toolbar.getRightButton2View().contentDescription = if (showImages) {
            getString(R.string.behavior_calendar_switch_to_standard_display)
        } else {
            getString(R.string.behavior_calendar_switch_to_image_display)
        }
    }

    /**
     * When the action button is hidden, the weather block takes its trailing margin from
     * calendar_weather_trailing_without_actions; when shown, the margin is zero.
     */
    private fun updateSelectedDateActionButtonVisibility(show: Boolean) {
        binding.selectedDateActionButton.visibility = if (show) View.VISIBLE else View.GONE
        (binding.weatherInfoContainer.layoutParams as? ViewGroup.MarginLayoutParams)?.let { params ->
            params.marginEnd = if (show) {
                0
            } else {
                resources.getDimensionPixelSize(R.dimen.calendar_weather_trailing_without_actions)
            }
            binding.weatherInfoContainer.layoutParams = params
        }
    }

    private fun updateLogLayoutButtonVisibility(show: Boolean) {
        binding.calendarLogLayoutButton.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Any value other than 2 is treated as 3 columns. The span index cache is only invalidated on
     * a real change, and the button shows the layout a tap would switch to: a 2x2 icon while in
     * three columns.
     */
    private fun applyLogLayoutColumns(columns: Int) {
        val spanCount = if (columns == 2) {
            2
        } else {
            3
        }
        wardrobeAdapter.updateGridSpanCount(spanCount)
        if (wardrobeLayoutManager.spanCount != spanCount) {
            wardrobeLayoutManager.spanCount = spanCount
            wardrobeLayoutManager.spanSizeLookup.invalidateSpanIndexCache()
        }
        binding.calendarLogLayoutButton.setImageResource(
            if (spanCount == 3) {
                R.drawable.ic_calendar_log_grid_2x2
            } else {
                R.drawable.ic_calendar_log_grid_3x3
            },
        )
        binding.calendarLogLayoutButton.contentDescription = if (spanCount == 3) {
            getString(R.string.behavior_calendar_switch_to_two_columns)
        } else {
            getString(R.string.behavior_calendar_switch_to_three_columns)
        }
    }

    /**
     * Captures the first visible tile and its top offset before the column count changes, then
     * restores that anchor a frame later, skipping the restore if the date changed meanwhile or
     * the position no longer exists. Example: tile 6 at -30 px stays first visible at -30 px after
     * switching to two columns.
     */
    private fun onLogLayoutToggle(anchorView: View) {
        if (isLogSelectionMode || viewModel.wardrobeData.value.isNullOrEmpty()) {
            return
        }

        HapticFeedbackUtils.performContextClick(anchorView)

        binding.rvWardrobeItems.stopScroll()
        val selectedDateBeforeToggle = viewModel.selectedDate.value
        val firstVisibleAdapterPosition = wardrobeLayoutManager.findFirstVisibleItemPosition()
        val targetOffset = if (firstVisibleAdapterPosition != RecyclerView.NO_POSITION) {
            wardrobeLayoutManager.findViewByPosition(firstVisibleAdapterPosition)?.let { firstVisibleView ->
                wardrobeLayoutManager.getDecoratedTop(firstVisibleView) - binding.rvWardrobeItems.paddingTop
            } ?: 0
        } else {
            0
        }

        viewModel.toggleLogLayoutColumns()
        if (firstVisibleAdapterPosition != RecyclerView.NO_POSITION) {
            // Restore the scroll anchor once the new column layout is applied
            binding.rvWardrobeItems.post {
                if (viewModel.selectedDate.value == selectedDateBeforeToggle &&
                    firstVisibleAdapterPosition < wardrobeAdapter.itemCount
                ) {
                    wardrobeLayoutManager.scrollToPositionWithOffset(
                        firstVisibleAdapterPosition,
                        targetOffset,
                    )
                }
            }
        }
    }

    /**
     * Posted so the jump to the top runs after the freshly submitted list is laid out.
     */
    private fun resetWardrobeListOffset() {
        binding.rvWardrobeItems.stopScroll()
        binding.rvWardrobeItems.post {
            (binding.rvWardrobeItems.layoutManager as? GridLayoutManager)
                ?.scrollToPositionWithOffset(0, 0)
                ?: binding.rvWardrobeItems.scrollToPosition(0)
        }
    }

    /**
     * Goes through the view model so the viewMode observer applies the change; ignored in
     * selection mode.
     */
    private fun onViewModeToggle() {
        if (isLogSelectionMode) {
            return
        }

        val newMode = if (currentViewMode == CalendarViewMode.MONTH) {
            CalendarViewMode.WEEK
        } else {
            CalendarViewMode.MONTH
        }
        
        viewModel.setViewMode(newMode)
    }

    /**
     * Calendar.set(year, month, day) keeps the current time of day, so the millis carry the clock
     * time on the selected date; without a selected date the picker opens at now.
     */
    private fun onDatePickerClick() {
        if (isLogSelectionMode) {
            return
        }

        val currentSelectedDate = viewModel.selectedDate.value
        val selectedDateInMillis = if (currentSelectedDate != null) {
            val calendar = Calendar.getInstance()
            calendar.set(
                currentSelectedDate.year,
                currentSelectedDate.monthValue - 1, // Calendar months are zero-based
                currentSelectedDate.dayOfMonth
            )
            calendar.timeInMillis
        } else {
            System.currentTimeMillis()
        }

        DatePickerHelper.showDatePicker(
            fragmentManager = parentFragmentManager,
            title = getString(R.string.core_remaining_select_date),
            selectedDate = selectedDateInMillis,
        ) { selectedDateMillis ->
            viewModel.selectDateFromPicker(selectedDateMillis)
        }
    }

    /**
     * The add sheet routes to wear photos, items, outfits or the weather editor; it does not open
     * in selection mode.
     */
    private fun onAddClick() {
        if (isLogSelectionMode) {
            return
        }

        ActionSheetUtils.showCalendarActionSheet(
            context = requireContext(),
            onSelectWearPhotoClick = {
                openWearPhotoPicker()
            },
            onSelectItemsClick = {
                openItemSelectionActivity()
            },
            onSelectOutfitsClick = {
                openMatchSelectionActivity()
            },
            onWeatherClick = {
                showWeatherEditor()
            }
        )
    }

    /**
     * The picker is capped at the slots left for the date. Example: 7 existing photos leave 2, so
     * two can be picked; 9 or more show the limit toast instead.
     */
    private fun openWearPhotoPicker() {
        if (viewModel.selectedDate.value == null) {
            android.widget.Toast.makeText(
                requireContext(),
                getString(R.string.core_remaining_select_date_first),
                android.widget.Toast.LENGTH_SHORT,
            ).show()
            return
        }

        // At most 9 wear photos per date
        val remainingSlots = 9 - viewModel.getSelectedDateWearPhotoCount()
        if (remainingSlots <= 0) {
            android.widget.Toast.makeText(
                requireContext(),
                getString(R.string.core_remaining_wear_photo_date_limit, 9),
                android.widget.Toast.LENGTH_SHORT,
            ).show()
            return
        }

        ImagePickerHelper.launchMultipleImagePickerNew(
            fragment = this,
            maxCount = remainingSlots,
        ) { imagePaths ->
            if (imagePaths.isNotEmpty()) {
                saveSelectedWearPhotosToCalendar(imagePaths)
            }
        }
    }

    /**
     * Request code 1001 is REQUEST_CODE_SELECT_ITEMS, so the result lands in that branch of
     * onActivityResult.
     */
    private fun openItemSelectionActivity() {
        val intent = ItemSelectionActivity.createIntent(requireContext()).apply {
            putExtra("source", "calendar_add_item")
            putExtra("enable_create_match", true)
        }
        startActivityForResult(intent, 1001)
    }

    /**
     * Rejects a non-positive wardrobe id; otherwise the selector opens with a limit of 10 and with
     * the outfits already logged on the date preselected. Request code 1002 is
     * REQUEST_CODE_SELECT_MATCHES.
     */
    private fun openMatchSelectionActivity() {
        val wardrobeId = viewModel.getCurrentWardrobeId()
        if (wardrobeId <= 0L) {
            Toast.makeText(
                requireContext(),
                getString(R.string.core_remaining_invalid_current_wardrobe),
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        val selectedDate = viewModel.selectedDate.value ?: LocalDate.now()
        val selectedMatchIds = getCurrentMatchIdsForDate(selectedDate)

        startActivityForResult(
            Intent(requireContext(), MatchSelectionActivity::class.java).apply {
                putExtra("extra_title", getString(R.string.core_remaining_select_outfit))
                putExtra("extra_wardrobe_id", wardrobeId)
                putExtra("extra_max_selection", 10)
                putExtra(
                    "extra_pre_selected",
                    selectedMatchIds.toLongArray(),
                )
            },
            1002,
        )
    }

    /**
     * Select appears only when the date has logs; the other four options are always listed and
     * each checks for suitable content itself when chosen.
     */
    private fun onMoreClick() {
        if (isLogSelectionMode) return

        val selectedDate = viewModel.selectedDate.value
        val selectedDateText = selectedDate?.format(DateTimeFormatter.ISO_LOCAL_DATE).orEmpty()
        val options = mutableListOf<ActionSheetOption>()

        if (selectedDate != null && viewModel.getDataForDate(selectedDate).isNotEmpty()) {
            options.add(
                ActionSheetOption(
                    iconResId = R.drawable.ic_list_checks,
                    title = getString(R.string.ui_select)
                ) {
                    enterLogSelectionMode()
                }
            )
        }

        options.addAll(
            listOf(
                ActionSheetOption(
                    iconResId = R.drawable.ic_calendar_action_match,
                    title = getString(R.string.core_remaining_create_outfit)
                ) { handleComposeExistingLogs() },
                ActionSheetOption(
                    iconResId = R.drawable.ic_collections,
                    title = getString(R.string.core_remaining_copy_to)
                ) { handleCopyCalendarContent() },
                ActionSheetOption(
                    iconResId = R.drawable.ic_tab_calendar,
                    title = getString(R.string.core_remaining_move_to)
                ) { handleMoveCalendarContent() },
                ActionSheetOption(
                    iconResId = R.drawable.ic_delete,
                    title = getString(R.string.core_remaining_clear_all),
                    isDangerous = true
                ) { handleClearCalendarContent(selectedDateText) }
            )
        )

        ActionSheetUtils.showCustomActionSheet(
            context = requireContext(),
            title = selectedDateText.ifBlank { getString(R.string.core_remaining_more_actions) },
            options = options
        )
    }

    // region Calendar log selection
    private fun enterLogSelectionMode() {
        // Needs at least one log with a positive id; otherwise nothing changes.
        val selectedDate = viewModel.selectedDate.value ?: return
        val currentLogs = viewModel.getDataForDate(selectedDate)
        val currentLogIds = currentLogs.map { it.wearLog.id }.filter { it > 0L }.toSet()
        if (currentLogIds.isEmpty()) return

        // 开始前关闭已显示的条目菜单。
        dismissCalendarItemMenu()
        // Flags and ticks are reset before any view changes, so the adapter and controls below
        // start from an empty selection.
        isLogSelectionMode = true
        isLogBatchDeleteInProgress = false
        selectedWearLogIds.clear()
        logSelectionDate = selectedDate
        // Week view is forced directly, not through the view model, so viewModel.viewMode keeps
        // the user's chosen mode.
        viewModeBeforeLogSelection = currentViewMode

        // 月视图下切换为周视图；退出时可恢复选择前的模式。
        if (viewModeBeforeLogSelection == CalendarViewMode.MONTH) {
            applyCalendarViewMode(CalendarViewMode.WEEK)
        }

        // 完成按钮放在右端文字位。
        binding.toolbar.apply {
            // The toolbar swaps to the secondary style with select-all on the left and done on the
            // right, hiding the mode, image and third buttons.
            setNavigationStyle(NavigationBarStyle.SECONDARY)
            setShowBackButton(false)
            setShowDropdownArrow(false)
            hideRightButton1()
            hideRightButton2()
            hideRightButton3()
            setLeftActionText(getString(R.string.remaining_select_all))
            setRightButtonText(R.string.remaining_done)
        }

        updateToolbarTitle(viewModel.currentMonth.value ?: YearMonth.from(selectedDate))

        // 选择模式期间禁用日历和天气区域的交互。
        binding.calendarView.isEnabled = false
        // Both calendars and the weather block are disabled, and the block is dimmed to half
        // opacity.
        binding.weekCalendarView.isEnabled = false
        binding.weatherInfoContainer.isEnabled = false
        binding.weatherInfoIcon.isEnabled = false
        binding.weatherInfoText.isEnabled = false
        binding.weatherInfoContainer.alpha = 0.5f

        binding.selectedDateActionButton.visibility = View.GONE
        binding.calendarLogLayoutButton.visibility = View.GONE
        binding.fabAdd.visibility = View.GONE
        // The action bar appears before the padding is recomputed, so the last tiles can scroll
        // above it.
        binding.calendarLogSelectionActionBar.visibility = View.VISIBLE
        updateWardrobeListBottomPadding()
        wardrobeAdapter.updateSelectionState(true, emptySet())
        updateLogSelectionControls()
    }

    /** 退出穿搭记录多选；restoreViewMode 为 true 时恢复进入前的视图模式。 */
    internal fun exitLogSelectionMode(restoreViewMode: Boolean = true) {
        // Does nothing when not in selection mode, so it can be called from several paths without
        // checks.
        if (!isLogSelectionMode) return

        isLogSelectionMode = false
        isLogBatchDeleteInProgress = false
        selectedWearLogIds.clear()
        logSelectionDate = null
        wardrobeAdapter.updateSelectionState(false, emptySet())

        binding.toolbar.apply {
            setNavigationStyle(NavigationBarStyle.PRIMARY)
            setShowBackButton(false)
            setShowDropdownArrow(true)
            hideLeftActionButton()
            hideRightTextButton()
        }
        updateToolbarTitle(viewModel.currentMonth.value ?: YearMonth.now())
        // The view mode button reflects the view model's mode, falling back to the remembered one.
        updateViewModeButton(viewModel.viewMode.value ?: viewModeBeforeLogSelection)
        updateImageModeButton(viewModel.showImages.value ?: false)
        binding.calendarView.isEnabled = true
        binding.weekCalendarView.isEnabled = true
        binding.weatherInfoContainer.isEnabled = true
        binding.weatherInfoIcon.isEnabled = true
        binding.weatherInfoText.isEnabled = true
        binding.weatherInfoContainer.alpha = 1f
        binding.calendarLogSelectionActionBar.visibility = View.GONE
        binding.fabAdd.visibility = View.VISIBLE
        // Button visibility is recalculated from the current logs, as renderCalendarContent would
        // outside selection mode.
        updateSelectedDateActionButtonVisibility((viewModel.wardrobeData.value ?: emptyList()).isNotEmpty())
        updateLogLayoutButtonVisibility((viewModel.wardrobeData.value ?: emptyList()).isNotEmpty())
        updateWardrobeListBottomPadding()

        // With restoreViewMode false, as from onDestroyView, the calendar stays in whatever mode
        // it is in.
        if (restoreViewMode && currentViewMode != viewModeBeforeLogSelection) {
            applyCalendarViewMode(viewModeBeforeLogSelection)
        }
    }

    /** 处理单条穿搭记录的勾选/取消勾选。 */
    private fun toggleLogSelection(wearLogId: Long) {
        // Ignored during a batch delete or for ids not selectable now. add returns false for an id
        // already present, which is then removed, so one call flips the tick.
        if (!isLogSelectionMode || isLogBatchDeleteInProgress) return
        if (wearLogId !in getSelectableLogIDs()) return

        if (!selectedWearLogIds.add(wearLogId)) {
            selectedWearLogIds.remove(wearLogId)
        }
        wardrobeAdapter.updateSelectionState(true, selectedWearLogIds)
        updateLogSelectionControls()
    }

    /** 全选或取消全选当前可选的记录。 */
    private fun toggleSelectAllLogs() {
        // If every selectable id is already ticked, the selection is cleared; otherwise it becomes
        // exactly the selectable set. Example: selectable {4, 7, 9} with {4} ticked becomes {4, 7,
        // 9}, and tapping again empties it.
        if (!isLogSelectionMode || isLogBatchDeleteInProgress) return

        val selectableIds = getSelectableLogIDs()
        if (selectableIds.isEmpty()) return

        val wasAllSelected = selectedWearLogIds.containsAll(selectableIds)
        selectedWearLogIds.clear()
        if (!wasAllSelected) {
            selectedWearLogIds.addAll(selectableIds)
        }
        wardrobeAdapter.updateSelectionState(true, selectedWearLogIds)
        updateLogSelectionControls()
    }

    /** 多选只作用于本模式启动日期的真实穿搭记录。 */
    private fun getSelectableLogIDs(): Set<Long> {
        // Empty when no mode date exists or the user has moved to another date; otherwise the mode
        // date's log ids above zero, so records with an id of 0 or below can never be ticked.
        val selectionDate = logSelectionDate ?: return emptySet()
        if (viewModel.selectedDate.value != selectionDate) return emptySet()

        return viewModel.getDataForDate(selectionDate)
            .map { it.wearLog.id }
            .filter { it > 0L }
            .toSet()
    }

    /** 同步工具栏按钮和删除按钮的文字与可用状态。 */
    internal fun updateLogSelectionControls() {
        // Prunes ticks to what is selectable now before building labels. Example: 2 of 3 ticked
        // gives select all and a done label with count 2; 3 of 3 gives deselect all. During a
        // batch delete, select-all, done and delete are all disabled.
        if (!isLogSelectionMode) return
        val selectableIds = getSelectableLogIDs()
        selectedWearLogIds.retainAll(selectableIds)

        val allSelected = selectableIds.isNotEmpty() && selectedWearLogIds.containsAll(selectableIds)
        val selectedCount = selectedWearLogIds.size
        binding.toolbar.apply {
            setLeftActionText(
                getString(
                    if (allSelected) R.string.remaining_deselect_all else R.string.remaining_select_all
                )
            )
            setLeftActionEnabled(selectableIds.isNotEmpty() && !isLogBatchDeleteInProgress)
            setRightButtonText(
                if (selectedCount > 0) {
                    getString(R.string.complete_with_count, selectedCount)
                } else {
                    getString(R.string.remaining_done)
                }
            )
            setRightTextEnabled(!isLogBatchDeleteInProgress)
        }
        binding.calendarLogSelectionDeleteButton.isEnabled =
            selectedCount > 0 && !isLogBatchDeleteInProgress
    }

    /** 删除前弹窗确认，确认后交给 ViewModel 删除所选记录。 */
    private fun confirmDeleteSelectedCalendarLogs() {
        // The ids and date are copied when the dialog opens, and those copies are what the confirm
        // button sends.
        if (!isLogSelectionMode || isLogBatchDeleteInProgress) return
        val dateToDelete = logSelectionDate ?: return
        val selectedIds = selectedWearLogIds.toList()
        if (selectedIds.isEmpty()) return

        AlertDialog.Builder(requireContext())
            .setTitle(R.string.core_remaining_delete_wear_record)
            .setMessage(
                getString(
                    R.string.core_remaining_delete_selected_logs_confirmation,
                    selectedIds.size
                )
            )
            .setPositiveButton(R.string.core_remaining_delete) { _, _ ->
                isLogBatchDeleteInProgress = true
                // Controls are disabled at once; the callback clears the flag and refreshes them
                // only if selection mode is still on the same date, since leaving the mode already
                // reset the controls.
                updateLogSelectionControls()
                viewModel.deleteSelectedCalendarItems(
                    date = dateToDelete,
                    selectedWearLogIDs = selectedIds,
                    callback = { _, _, _ ->
                        isLogBatchDeleteInProgress = false
                        if (logSelectionDate == dateToDelete) {
                            updateLogSelectionControls()
                        }
                    }
                )
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    /**
     * Bound to the view lifecycle, so each new view registers a fresh callback. In selection mode
     * back leaves the mode unless a delete is running; otherwise the callback disables itself and
     * re-dispatches so the next handler acts.
     */
    private fun setupBackPressHandling() {
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (isLogSelectionMode) {
                        // 删除进行中忽略返回；否则退出选择模式。
                        if (!isLogBatchDeleteInProgress) {
                            exitLogSelectionMode()
                        }
                        return
                    }

                    isEnabled = false
                    requireActivity().onBackPressedDispatcher.onBackPressed()
                }
            }
        )
    }
    // endregion



    private fun handleCopyCalendarContent() {
        // Copies to any number of picked dates; the picker leaves out the source date.
        if (!viewModel.hasSelectedDateBatchContent()) {
            Toast.makeText(
                requireContext(),
                getString(R.string.core_remaining_no_organizable_content),
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        showCalendarBatchDatePicker(multiple = true) { targetDates ->
            viewModel.copySelectedDateTo(
                targetDates,
                CopyCalendarContentCallback(this)
            )
        }
    }

    /**
     * Uses a single-date picker; an empty confirmation becomes an empty date string, which is
     * passed to the view model as is.
     */
    private fun handleMoveCalendarContent() {
        if (!viewModel.hasSelectedDateBatchContent()) {
            Toast.makeText(
                requireContext(),
                getString(R.string.core_remaining_no_organizable_content),
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        showCalendarBatchDatePicker(multiple = false) { targetDates ->
            val targetDate = targetDates.firstOrNull().orEmpty()
            viewModel.moveSelectedDateTo(
                targetDate,
                MoveCalendarContentCallback(this)
            )
        }
    }

    /**
     * A blank date string, produced when no date is selected, picks the generic confirmation text.
     */
    private fun confirmClearCalendarContent(dateString: String) {
        val message = if (dateString.isBlank()) {
            getString(R.string.core_remaining_clear_current_date_confirmation)
        } else {
            getString(R.string.core_remaining_clear_date_confirmation, dateString)
        }

        AlertDialog.Builder(requireContext())
            .setTitle(R.string.core_remaining_clear_content)
            .setMessage(message)
            .setPositiveButton(R.string.core_remaining_clear_all) { _, _ ->
                viewModel.clearSelectedDate(ClearCalendarContentCallback(this))
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    /**
     * Shows a toast instead of the confirmation when the date has nothing to clear.
     */
    private fun handleClearCalendarContent(dateString: String) {
        if (!viewModel.hasSelectedDateBatchContent()) {
            Toast.makeText(
                requireContext(),
                getString(R.string.core_remaining_no_organizable_content),
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        confirmClearCalendarContent(dateString)
    }

    /**
     * Needs a selected date. The dates with data for the visible month load asynchronously and are
     * highlighted, and the dialog is skipped if the fragment is no longer added by then, because
     * showing it needs childFragmentManager.
     */
    private fun showCalendarBatchDatePicker(
        multiple: Boolean,
        onConfirm: (List<String>) -> Unit
    ) {
        val focusDate = viewModel.selectedDate.value ?: return
        val monthForPicker = viewModel.currentMonth.value ?: YearMonth.from(focusDate)
        val focusDateString = focusDate.format(DateTimeFormatter.ISO_LOCAL_DATE)
        viewModel.loadBatchPickerDates(monthForPicker) { datesWithData ->
            if (!isAdded) {
                return@loadBatchPickerDates
            }

            CalendarBatchDatePickerDialog
                .newInstance(
                    initialMonth = focusDate,
                    excludedDate = focusDateString,
                    highlightedDates = datesWithData.toList(),
                    multiple = multiple,
                    onConfirm = onConfirm
                )
                .show(childFragmentManager, "CalendarBatchDatePickerDialog")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Routes the three request codes; the collage branch is matched by the literal 1003, the
        // value of REQUEST_CODE_PIN_EDITOR.
        when (requestCode) {
            REQUEST_CODE_SELECT_ITEMS -> {
                // Cancelled or empty selections do nothing. result_action picks the flow, and a
                // missing action behaves as a plain selection that saves the items as logs for the
                // selected date.
                if (resultCode != RESULT_OK) {
                    return
                }

                val selectedItems = data?.getParcelableArrayListExtra<ItemModel>(
                    "selected_items"
                ) ?: emptyList()

                if (selectedItems.isEmpty()) {
                    return
                }

                when (data?.getStringExtra("result_action")
                    ?: "select_items") {
                    "create_match" -> {
                        launchCalendarQuickMatchEditor(
                            flowType = "create_from_selected_items",
                            selectedItems = selectedItems,
                            selectedWearLogIds = longArrayOf()
                        )
                    }

                    "compose_match" -> {
                        // Composing needs the wear log ids that the new outfit will replace;
                        // without them only a toast is shown.
                        val wearLogIds = data?.getLongArrayExtra(
                            "selected_wear_log_ids"
                        ) ?: longArrayOf()
                        if (wearLogIds.isEmpty()) {
                            Toast.makeText(
                                requireContext(),
                                getString(R.string.core_remaining_no_items_to_combine),
                                Toast.LENGTH_SHORT
                            ).show()
                            return
                        }

                        launchCalendarQuickMatchEditor(
                            flowType = "compose_existing_logs",
                            selectedItems = selectedItems,
                            selectedWearLogIds = wearLogIds
                        )
                    }

                    else -> {
                        saveSelectedItemsToCalendar(selectedItems)
                    }
                }
            }
            REQUEST_CODE_SELECT_MATCHES -> {
                if (resultCode == RESULT_OK) {
                    val selectedMatchIds = data?.getLongArrayExtra("extra_selected_match_ids")?.toList()
                        ?: emptyList()

                    if (selectedMatchIds.isNotEmpty()) {
                        // Loads the chosen outfits from the database, then drops any already
                        // logged on the selected date. Example: picks {3, 5} with 5 already logged
                        // save only 3; if every pick is logged, a toast reports nothing new.
                        lifecycleScope.launch {
                            val selectedMatches = matchItemDao.getByIds(selectedMatchIds)
                            // 获取当前日期已有的穿搭ID
                            val currentDate = viewModel.selectedDate.value
                            val existingMatchIds = if (currentDate != null) {
                                getCurrentMatchIdsForDate(currentDate).toSet()
                            } else {
                                emptySet()
                            }
                            // 过滤掉已在当前日期存在的穿搭，只保存新穿搭
                            val newMatches = selectedMatches.filter { match ->
                                !existingMatchIds.contains(match.ID)
                            }
                            if (newMatches.isNotEmpty()) {
                                saveSelectedMatchesToCalendar(newMatches)
                            } else {
                                Toast.makeText(
                                    requireContext(),
                                    getString(R.string.core_remaining_no_new_outfit),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                    }
                }
            }
            // A non-OK result or a missing payload clears the pending request, so it cannot attach
            // to a later editor result.
            1003 -> {
                if (resultCode != RESULT_OK) {
                    pendingQuickMatchRequest = null
                    return
                }

                val pinResultData = data?.getParcelableExtra<PinResultData>("pin_result_data")
                if (pinResultData == null) {
                    pendingQuickMatchRequest = null
                    Toast.makeText(
                        requireContext(),
                        getString(R.string.core_remaining_invalid_collage_save_result),
                        Toast.LENGTH_SHORT
                    ).show()
                    return
                }

                // A valid collage result goes on to the match container together with the pending
                // request.
                navigateToCalendarQuickMatchContainer(pinResultData)
            }
        }
    }

    /**
     * Opens the item selector in quick compose mode limited to the date's composable item logs,
     * all preselected, with the maximum set to their count; the result returns through
     * REQUEST_CODE_SELECT_ITEMS.
     */
    private fun handleComposeExistingLogs() {
        val selectedDate = viewModel.selectedDate.value
        if (selectedDate == null) {
            Toast.makeText(
                requireContext(),
                getString(R.string.core_remaining_select_date_first),
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        val candidates = getComposableItemCandidates(selectedDate)
        if (candidates.isEmpty()) {
            Toast.makeText(
                requireContext(),
                getString(R.string.core_remaining_no_items_to_combine_today),
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        val selectedItemIds = candidates.map { it.item.ID }.toLongArray()
        val allowedItemIds = selectedItemIds
        val composeWearLogIds = candidates.map { it.wearLogId }.toLongArray()

        startActivityForResult(
            ItemSelectionActivity.createIntent(
                requireContext(),
                getString(R.string.core_remaining_create_outfit),
                candidates.size,
                selectedItemIds
            ).apply {
                putExtra("source", "calendar_compose_existing_logs")
                putExtra("quick_compose_mode", true)
                putExtra("allowed_item_ids", allowedItemIds)
                putExtra("compose_wear_log_ids", composeWearLogIds)
            },
            REQUEST_CODE_SELECT_ITEMS
        )
    }

    /**
     * A log qualifies when it has a loaded item, a positive item id, no match id, a blank related
     * match id, and is not invisible. Example: an item log whose relatedMatchID is set is skipped.
     */
    private fun getComposableItemCandidates(date: LocalDate): List<CalendarComposeCandidate> {
        return viewModel.getDataForDate(date)
            .mapNotNull { calendarModel ->
                val wearLog = calendarModel.wearLog
                val item = calendarModel.item ?: return@mapNotNull null
                val isRemainingLog = wearLog.itemID > 0 &&
                    wearLog.matchID == 0L &&
                    wearLog.relatedMatchID.isNullOrBlank() &&
                    !wearLog.invisible

                if (!isRemainingLog) {
                    null
                } else {
                    CalendarComposeCandidate(item = item, wearLogId = wearLog.ID)
                }
            }
    }

    /**
     * The request is stored before launching so onSaveInstanceState can keep it if the fragment is
     * recreated while the editor is open.
     */
    private fun launchCalendarQuickMatchEditor(
        flowType: String,
        selectedItems: List<ItemModel>,
        selectedWearLogIds: LongArray
    ) {
        val selectedDate = viewModel.selectedDate.value
        if (selectedDate == null) {
            Toast.makeText(
                requireContext(),
                getString(R.string.core_remaining_select_date_first),
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        val dateString = selectedDate.format(DateTimeFormatter.ISO_LOCAL_DATE)
        val selectedItemIds = selectedItems.map { it.ID }.toLongArray()
        pendingQuickMatchRequest = PendingQuickMatchRequest(
            flowType = flowType,
            dateString = dateString,
            selectedItemIds = selectedItemIds,
            selectedWearLogIds = selectedWearLogIds
        )

        startActivityForResult(
            Intent(requireContext(), PinEditorActivity::class.java).apply {
                putParcelableArrayListExtra(
                    "INITIAL_ITEMS",
                    ArrayList(selectedItems)
                )
            },
            1003
        )
    }

    /**
     * Consumes the pending request; if it was lost, a toast reports an expired context and nothing
     * opens. The bundle carries the container's pin-mode flags plus the quick-outfit fields that
     * come back with the saved id.
     */
    private fun navigateToCalendarQuickMatchContainer(pinResultData: PinResultData) {
        val request = pendingQuickMatchRequest
        if (request == null) {
            Toast.makeText(
                requireContext(),
                getString(R.string.core_remaining_collage_context_expired),
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        pendingQuickMatchRequest = null

        val args = Bundle().apply {
            putBoolean("isPinMode", true)
            putBoolean("isAddNew", true)
            putBoolean("isMulti", false)
            putParcelable("pinResultData", pinResultData)
            putSerializable(
                "matchModels",
                arrayListOf(pinResultData.matchModel)
            )
            putString("calendar_quick_match_flow_type", request.flowType)
            putString("calendar_quick_match_date", request.dateString)
            putLongArray(
                "calendar_quick_match_selected_item_ids",
                request.selectedItemIds
            )
            putLongArray(
                "calendar_quick_match_selected_wear_log_ids",
                request.selectedWearLogIds
            )
        }

        val navController = NavHostFragment.findNavController(this)
        // Captured before navigate so the callback below writes into the calendar's entry rather
        // than the container's.
        val calendarEntry = navController.currentBackStackEntry
        navController.navigate(R.id.action_calendar_to_match_container, args)
        // The container hands nothing back itself: once its match is saved (an id is assigned),
        // the request and that id go to this entry, whose observer in setupObservers replaces the logs.
        parentFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            // Unregisters at the first MatchContainerFragment view, so only that container is
            // watched; the false argument means fragments in child managers are not reported. A
            // match id is written only when exactly one model with a positive id exists.
            override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
                if (f !is MatchContainerFragment) return
                fm.unregisterFragmentLifecycleCallbacks(this)
                f.viewModel.matchModels.observe(f.viewLifecycleOwner) { models ->
                    val matchId = models?.singleOrNull()?.ID ?: 0L
                    if (matchId > 0L) calendarEntry?.savedStateHandle?.set("calendar_quick_match_saved",
                        Bundle(args).apply { putLong("calendar_quick_match_result_match_id", matchId) })
                }
            }
        }, false)
    }

    /**
     * Rejects a missing or non-positive match id or an unparsable date. Compose replaces the
     * chosen item logs with the outfit, create adds the outfit as a new log, and any other flow
     * type only shows a toast.
     */
    private fun handleCalendarQuickMatchSaved(result: Bundle) {
        val flowTypeStr = result.getString("calendar_quick_match_flow_type").orEmpty()
        val targetDateStr = result.getString("calendar_quick_match_date").orEmpty()
        val targetMatchId = result.getLong("calendar_quick_match_result_match_id", 0L)
        val selectedItemIds = result.getLongArray("calendar_quick_match_selected_item_ids")
            ?.toList()
            .orEmpty()
        val selectedWearLogIds = result.getLongArray("calendar_quick_match_selected_wear_log_ids")
            ?.toList()
            .orEmpty()
        val targetDate = parseCalendarDate(targetDateStr)
        if (targetMatchId <= 0 || targetDate == null) {
            Toast.makeText(requireContext(), getString(R.string.core_remaining_invalid_outfit_save_result), Toast.LENGTH_SHORT).show()
            return
        }
        // On success the date is force-refreshed and then redrawn; on failure the error text, or a
        // generic one, is shown, always on the main thread.
        val onComplete: (Boolean, String?) -> Unit = { success, error ->
            activity?.runOnUiThread {
                if (success) {
                    viewModel.forceRefreshDateForDisplay(targetDate) {
                        refreshCalendarForDate(targetDate)
                    }
                } else {
                    Toast.makeText(
                        requireContext(),
                        error ?: getString(R.string.core_remaining_save_failed),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
        when (flowTypeStr) {
            "compose_existing_logs" -> {
                viewModel.replaceSelectedItemLogsWithMatch(
                    matchID = targetMatchId,
                    dateString = targetDateStr,
                    selectedWearLogIDs = selectedWearLogIds,
                    fallbackItemIDs = selectedItemIds,
                    callback = onComplete
                )
            }
            "create_from_selected_items" -> {
                viewModel.addCreatedMatchToDate(
                    matchID = targetMatchId,
                    dateString = targetDateStr,
                    fallbackItemIDs = selectedItemIds,
                    callback = onComplete
                )
            }
            else -> {
                Toast.makeText(requireContext(), getString(R.string.core_remaining_unknown_outfit_save_source), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Returns null for any string that is not an ISO yyyy-MM-dd date instead of throwing.
     */
    private fun parseCalendarDate(dateString: String): LocalDate? {
        return try {
            LocalDate.parse(dateString, DateTimeFormatter.ISO_LOCAL_DATE)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Example: logs with match ids 0, 4, 4 and 7 yield [4, 7].
     */
    private fun getCurrentMatchIdsForDate(date: LocalDate): List<Long> {
        return viewModel.getDataForDate(date)
            .mapNotNull { it.wearLog.matchID.takeIf { matchId -> matchId > 0 } }
            .distinct()
    }

    /**
     * The callback hops to the main thread; success shows the outfit count and date and redraws
     * that date.
     */
    private fun saveSelectedMatchesToCalendar(selectedMatches: List<MatchItemModel>) {
        val selectedDate = viewModel.selectedDate.value ?: run {
            Toast.makeText(requireContext(), getString(R.string.core_remaining_select_date_first), Toast.LENGTH_SHORT).show()
            return
        }
        val dateString = selectedDate.format(DateTimeFormatter.ISO_LOCAL_DATE)
        viewModel.saveMatchWearLogsForDate(selectedMatches, dateString) { success, error ->
            activity?.runOnUiThread {
                if (success) {
                    Toast.makeText(
                        requireContext(),
                        getString(R.string.core_remaining_outfits_added_to_date, selectedMatches.size, dateString),
                        Toast.LENGTH_SHORT
                    ).show()
                    refreshCalendarForDate(selectedDate)
                } else {
                    Toast.makeText(
                        requireContext(),
                        error ?: getString(R.string.core_remaining_save_failed),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    /**
     * The toast reports createdCount from the callback, not the number of picked paths.
     */
    private fun saveSelectedWearPhotosToCalendar(selectedPaths: List<String>) {
        val selectedDate = viewModel.selectedDate.value ?: run {
            Toast.makeText(requireContext(), getString(R.string.core_remaining_select_date_first), Toast.LENGTH_SHORT).show()
            return
        }
        val dateString = selectedDate.format(DateTimeFormatter.ISO_LOCAL_DATE)
        viewModel.saveWearPhotoLogsForDate(selectedPaths, dateString) { success, error, createdCount ->
            activity?.runOnUiThread {
                if (success) {
                    Toast.makeText(
                        requireContext(),
                        getString(R.string.core_remaining_wear_photos_added_to_date, createdCount, dateString),
                        Toast.LENGTH_SHORT
                    ).show()
                    refreshCalendarForDate(selectedDate)
                } else {
                    Toast.makeText(
                        requireContext(),
                        error ?: getString(R.string.core_remaining_save_failed),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    /**
     * Saves each picked item as a log for the selected date; on success the toast counts the
     * picked items and the date is redrawn.
     */
    private fun saveSelectedItemsToCalendar(selectedItems: List<ItemModel>) {
        val selectedDate = viewModel.selectedDate.value ?: run {
            Toast.makeText(requireContext(), getString(R.string.core_remaining_select_date_first), Toast.LENGTH_SHORT).show()
            return
        }
        val dateString = selectedDate.format(DateTimeFormatter.ISO_LOCAL_DATE)
        viewModel.saveWearLogsForDate(selectedItems, dateString) { success, error ->
            activity?.runOnUiThread {
                if (success) {
                    Toast.makeText(
                        requireContext(),
                        getString(R.string.core_remaining_items_added_to_date, selectedItems.size, dateString),
                        Toast.LENGTH_SHORT
                    ).show()
                    refreshCalendarForDate(selectedDate)
                } else {
                    Toast.makeText(
                        requireContext(),
                        error ?: getString(R.string.core_remaining_save_failed),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    /**
     * Only wear-photo records with a non-blank name whose file exists join the preview, each
     * keeping its list index. The viewer opens at the tapped record; records [item, photo, photo]
     * with the last tapped give entries for indexes 1 and 2 and start index 1. A tapped record
     * missing from the entries opens at 0.
     */
    private fun previewWearPhotoLogs(clickedPosition: Int, sourceImageView: android.widget.ImageView) {
        val selectedDate = viewModel.selectedDate.value ?: return
        val data = viewModel.getDataForDate(selectedDate)
        if (data.isEmpty()) return

        // Collect existing wear photo files together with their position in the day's list
        val previewEntries = mutableListOf<WearPhotoPreviewEntry>()
        data.forEachIndexed { index, item ->
            val imageName = item.displayImageName?.takeIf { it.isNotBlank() } ?: return@forEachIndexed
            if (!item.isWearPhoto) return@forEachIndexed
            val imagePath = ImageStorageUtils.getImagePath(requireContext(), imageName)
            if (java.io.File(imagePath).exists()) {
                previewEntries += WearPhotoPreviewEntry(index, imagePath)
            }
        }

        if (previewEntries.isEmpty()) {
            Toast.makeText(requireContext(), getString(R.string.core_remaining_no_wear_photos_to_preview), Toast.LENGTH_SHORT).show()
            return
        }

        val startIndex = previewEntries.indexOfFirst { it.calendarPosition == clickedPosition }.takeIf { it >= 0 } ?: 0
        wearPhotoImageViewer = ImagePreviewHelper.previewMultipleImages(
            context = requireContext(),
            imagePaths = previewEntries.map { it.imagePath },
            currentIndex = startIndex,
            sourceView = sourceImageView,
            listener = WearPhotoPreviewListener(previewEntries, this)
        )
    }

    /**
     * Returns null when the tile at that position is not currently laid out.
     */
    internal fun findWearPhotoImageView(adapterPosition: Int): android.widget.ImageView? {
        val holder = binding.rvWardrobeItems.findViewHolderForAdapterPosition(adapterPosition) ?: return null
        return holder.itemView.findViewById(R.id.ivWardrobeImage)
    }

    /**
     * lifecycleScope belongs to the fragment, not its view, so the posted work checks the binding
     * before touching views. After the 100 ms wait it redraws the month grid, the week strip only
     * in week mode, and the list.
     */
    internal fun refreshCalendarForDate(date: LocalDate) {
        lifecycleScope.launch {
            // Wait briefly before redrawing the calendars
            kotlinx.coroutines.delay(100)
            activity?.runOnUiThread {
                if (_binding == null) return@runOnUiThread
                calendarView.notifyCalendarChanged()
                if (currentViewMode == CalendarViewMode.WEEK) {
                    weekCalendarView.notifyCalendarChanged()
                }
                updateWardrobeDisplay(date)
            }
        }
    }

    // MARK: - 状态变量
    // 当前选中的日期
    private var selectedDate = LocalDate.now()
    // 跟踪是否需要在日历数据生成完成后更新日历显示
    private var calendarDataBound: Boolean = false
    // 保存上次删除后的选中日期，用于在日历数据生成后自动选中
    private var _selectedDateAfterDeletion: LocalDate? = null
    
    // MARK: - 日历适配器
    // 垂直日历适配器
    private lateinit var verticalCalendarAdapter: CalendarView
    private var _wearLogListAdapter: CalendarWardrobeAdapter? = null
    
    
    
    /**
     * 刷新日历界面（当外部数据变化时）
     * 
     * 重新生成日历数据并更新UI显示。
     */
    private fun refreshCalendarAfterExternalDataChange() {
        
        // Captures focus date, month and image flag before clearing the cache, reselects the date
        // and preloads the visible range; images are preloaded as well when on, and the final
        // redraw waits for them.
        val focusDate = viewModel.selectedDate.value ?: LocalDate.now()
        val focusMonth = viewModel.currentMonth.value ?: YearMonth.from(focusDate)
        val shouldRefreshImages = viewModel.showImages.value ?: false

        // 清空缓存，延迟重建日历数据
        viewModel.clearCache()

        // 先在后台重建数据，完成后再统一刷新 UI
        viewModel.selectDate(focusDate)
        val (startDate, endDate) = if (currentViewMode == CalendarViewMode.WEEK) {
            // Example: a Saturday (6) steps back six days to Sunday, while a Sunday (7 % 7 = 0)
            // stays.
            val weekStart = focusDate.minusDays((focusDate.dayOfWeek.value % 7).toLong())
            weekStart to weekStart.plusDays(6)
        } else {
            focusMonth.atDay(1) to focusMonth.atEndOfMonth()
        }
        viewModel.preloadCalendarData(startDate, endDate) {
            activity?.runOnUiThread {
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
        // Looks the item up only in the selected date's records, so an item not on that date shows
        // the not-found toast. The outer try covers launching the coroutine; failures inside it
        // are caught by the inner one.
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
        // Returns the first record whose log points at itemId and has a loaded item, or null when
        // no date is selected or nothing matches.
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
        // Passes only the match id with non-multi and non-new flags; navigation failures are
        // logged and shown as a toast.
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
            // Selection mode is left while the binding still exists because exitLogSelectionMode
            // updates views through it; restoreViewMode false skips switching calendars on a view
            // that is going away.
            exitLogSelectionMode(restoreViewMode = false)
        }

        // 关闭图片预览
        wearPhotoImageViewer?.dismissImmediately()
        wearPhotoImageViewer = null
        
        super.onDestroyView()
        // Cleared after super so nothing keeps the destroyed view hierarchy reachable through the
        // binding.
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
         * A grid needs at least two names; a single image travels in singleImageName instead.
         */
        val showsGrid: Boolean
            get() = gridImageNames.size > 1
    }

    /**
     * Pairs a file path with the record's index in the day list, which is also its tile's adapter
     * position for findWearPhotoImageView.
     */
    internal data class WearPhotoPreviewEntry(
        val calendarPosition: Int,
        val imagePath: String
    )

    /**
     * Pairs an item with the wear log id that composing it into an outfit replaces.
     */
    private data class CalendarComposeCandidate(
        val item: ItemModel,
        val wearLogId: Long
    )

}
