package com.torlenor.wardrobe.ui.calendar

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import com.kizitonwose.calendar.view.CalendarView
import com.kizitonwose.calendar.view.WeekCalendarView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.dao.MatchItemDao
import com.torlenor.wardrobe.databinding.FragmentCalendarBinding
import com.torlenor.wardrobe.manager.RefreshEventManager
import com.torlenor.wardrobe.ui.calendar.adapter.CalendarWardrobeAdapter
import com.torlenor.wardrobe.ui.common.dialogs.ImagePreviewDialog
import com.torlenor.wardrobe.ui.common.menu.AttachActionMenuPopup
import com.torlenor.wardrobe.utils.ColorManager
import dagger.hilt.android.AndroidEntryPoint
import java.time.LocalDate
import java.time.YearMonth
import javax.inject.Inject

@AndroidEntryPoint(Fragment::class)
class CalendarFragment : Hilt_CalendarFragment() {

    companion object {
        private const val REQUEST_CODE_SELECT_ITEMS = 1001
        private const val REQUEST_CODE_SELECT_MATCHES = 1002
        private const val REQUEST_CODE_PIN_EDITOR = 1003
        private const val REMARK_CARD_STABLE_ID_BASE = -1_000_000_000L
        private const val STATE_QUICK_MATCH_FLOW_TYPE = "state_quick_match_flow_type"
        private const val STATE_QUICK_MATCH_DATE = "state_quick_match_date"
        private const val STATE_QUICK_MATCH_ITEM_IDS = "state_quick_match_item_ids"
        private const val STATE_QUICK_MATCH_WEAR_LOG_IDS = "state_quick_match_wear_log_ids"
    }

    private var _binding: FragmentCalendarBinding? = null
    /**
     * Valid only between onCreateView and the view's destruction; reading it outside that window
     * throws.
     */
    private val binding get() = _binding!!
    private val viewModel: CalendarViewModel by viewModels()

    @Inject
    lateinit var matchItemDao: MatchItemDao

    @Inject
    lateinit var refreshEventManager: RefreshEventManager

    private var weekCalendarView: WeekCalendarView? = null
    private var calendarView: CalendarView? = null
    private var wardrobeAdapter: CalendarWardrobeAdapter? = null
    private var wardrobeLayoutManager: GridLayoutManager? = null
    private var wardrobeListBaseBottomPadding = 0
    private var calendarItemMenuPopup: AttachActionMenuPopup? = null
    private var isCalendarItemDragging: Boolean = false
    private var modeSwitchTouchSlop: Int = 0
    
    // 当前日历模式
    private var currentViewMode: CalendarViewMode = CalendarViewMode.MONTH
    private var lastRenderedWearLogIds: List<Long> = emptyList()
    private var lastRenderedWardrobeDate: LocalDate? = null
    /**
     * Keeps the order in which logs were selected and ignores a log id selected twice.
     */
    private val selectedWearLogIds = linkedSetOf<Long>()
    private var logSelectionDate: LocalDate? = null
    private var pendingQuickMatchRequest: PendingQuickMatchRequest? = null
    private var isLogSelectionMode = false
    private var viewModeBeforeLogSelection = CalendarViewMode.MONTH

    // 待办提醒卡片展开状态
    private var isRemarkExpanded = false

    private var wearPhotoImageViewer: ImagePreviewDialog? = null

    private var isLogBatchDeleteInProgress = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The quick-match request is rebuilt only when flow type, date and at least one item id
        // all survived; wear log ids are optional and default to an empty array.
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

    override fun onSaveInstanceState(outState: Bundle) {
        // Nothing is written when no request is pending, so onCreate finds blank values and leaves
        // pendingQuickMatchRequest null.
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
        _binding = FragmentCalendarBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs first so the list's bottom padding is read before anything else changes it.
        setupWindowInsets()
        modeSwitchTouchSlop = ViewConfiguration.get(requireContext()).scaledTouchSlop
        setupToolbar()
        setupCalendar()
        // Falls back to month mode when the ViewModel has not published a mode yet.
        applyCalendarViewMode(viewModel.viewMode.value ?: CalendarViewMode.MONTH)
        setupWardrobeRecyclerView()
        setupObservers()
        setupClickListeners()
        setupCollapsibleInteractions()
        setupBackPressHandling()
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
        // Captured once from the inflated layout, before any insets are applied, so repeated inset
        // passes add to the layout value instead of stacking on earlier results.
        wardrobeListBaseBottomPadding = binding.rvWardrobeItems.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(binding.rvWardrobeItems) { view, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.updatePadding(
                left = systemBars.left,
                right = systemBars.right,
                bottom = wardrobeListBottomPadding
            )
            // Returned unconsumed so other views still receive the same insets.
            insets
        }
    }

    /**
     * For example, a 16px layout padding with a 56px action bar gives 72px in log selection mode
     * and 16px otherwise.
     */
    private val wardrobeListBottomPadding: Int
        get() = wardrobeListBaseBottomPadding +
            if (isLogSelectionMode) {
                resources.getDimensionPixelSize(R.dimen.calendar_log_selection_action_bar_height)
            } else {
                0
            }

    /**
     * The insets listener does not run again when selection mode toggles, so callers reapply the
     * bottom padding here.
     */
    private fun updateWardrobeListBottomPadding() {
        binding.rvWardrobeItems.updatePadding(bottom = wardrobeListBottomPadding)
    }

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
        updateToolbarTitle(currentMonth)
        updateViewModeButton(viewModel.viewMode.value ?: CalendarViewMode.MONTH)
        updateImageModeButton(viewModel.showImages.value ?: false)
    }

}
