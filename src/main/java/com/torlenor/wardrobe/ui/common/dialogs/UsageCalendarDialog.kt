/*
 * Shows a bottom-sheet month calendar in which the user toggles days on and off, then reports
 * which days were added and which were removed. A companion factory stores the existing days, an
 * optional replacing date, a mode flag and a price in the arguments, and sets the save callback.
 * onCreate reads the arguments back, and onViewCreated builds the calendar before it seeds
 * selectedDates. Every day cell styles itself from the shared selectedDates and originalUseDays. A
 * tap changes selectedDates and redraws the calendar. On confirm, the selection is compared with
 * originalUseDays to build the two lists passed to onSave.
 */
package com.torlenor.wardrobe.ui.common.dialogs

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.kizitonwose.calendar.core.CalendarDay
import com.kizitonwose.calendar.core.DayPosition
import com.kizitonwose.calendar.view.CalendarView
import com.kizitonwose.calendar.view.MonthDayBinder
import com.kizitonwose.calendar.view.ViewContainer
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.databinding.DialogUsageCalendarBinding
import com.torlenor.wardrobe.utils.ColorManager
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter

/**
 * 使用日历选择Dialog
 * 基于BottomSheetDialogBase实现，使用日历视图进行日期选择
 * 已标记有记录的日期会显示背景颜色
 * 非当前月份的日期置灰不可选择
 * 已选中的日期会显示选中状态
 *
 * 功能：
 * 1. 添加模式：在已有记录基础上选择日期
 * 2. 修改模式：在已有记录基础上选择日期，并默认勾选被替换的日期
 * 确认时返回新增的日期列表和被取消的日期列表
 */
class UsageCalendarDialog : BottomSheetDialogBase<DialogUsageCalendarBinding>() {

    /**
     * The first list holds dates to add and the second holds dates to remove, both built in
     * onRightConfirmClick. Only the factories set this field. When it is null, confirm just
     * dismisses.
     */
    private var onSave: ((List<String>, List<String>) -> Unit)? = null
    private lateinit var calendarView: CalendarView
    /**
     * Starts at the month when the dialog is created. It anchors the scrollable range, and the
     * scroll listener updates it so the title follows the visible month.
     */
    private var currentMonth = YearMonth.now()
    private var isModifyMode: Boolean = false

    /**
     * Matched as plain strings against LocalDate.toString(), so entries must be in ISO yyyy-MM-dd
     * form to match any calendar day.
     */
    private var originalUseDays = listOf<String>()
    /**
     * Only the modify factory writes this. It is used only when isModifyMode is true.
     */
    private var replacingDate: String? = null
    private var itemPrice: Double = 0.0
    /**
     * The working selection. Because it is a set, duplicate entries in originalUseDays collapse
     * into one.
     */
    private val selectedDates = mutableSetOf<String>()

    override fun getContentViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): DialogUsageCalendarBinding {
        return DialogUsageCalendarBinding.inflate(inflater, container, false)
    }

    /**
     * The title is a four-digit year, a hyphen and a two-digit month, the same format
     * updateDialogTitle uses after a scroll.
     */
    override fun getDialogTitle(): String = currentMonth.format(DateTimeFormatter.ofPattern("yyyy-MM"))

    override fun getSelectionMode(): SelectionMode = SelectionMode.MULTIPLE

    override fun showRightClearButton(): Boolean = false  // 隐藏清空按钮
    override fun showRightConfirmButton(): Boolean = true  // 显示确认按钮

    /**
     * Example: with original days a and b and a selection of b and c, the call saves [c] and
     * deletes [a]. A replacing date that was not already recorded shows up in the save list.
     */
    override fun onRightConfirmClick() {
        val selectedDatesList = selectedDates.toList()
        val filteredToSave = selectedDatesList.filter { !originalUseDays.contains(it) }
        val filteredToDelete = originalUseDays.filter { !selectedDatesList.contains(it) }
        // The callback runs before dismiss, so the receiver gets both lists while the dialog still
        // exists.
        onSave?.invoke(filteredToSave, filteredToDelete)
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without arguments the defaults stay in place: no recorded days, add mode and a price of
        // zero.
        arguments?.let { bundle ->
            originalUseDays = bundle.getStringArrayList(ARG_USE_DAYS) ?: emptyList()
            replacingDate = bundle.getString(ARG_REPLACING_DATE)
            isModifyMode = bundle.getBoolean(ARG_IS_MODIFY_MODE, false)
            itemPrice = bundle.getDouble(ARG_ITEM_PRICE, 0.0)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // setupCalendar must run first. initializeSelectedDates uses the lateinit calendarView and
        // would throw if it were not yet assigned.
        setupCalendar()
        setupColors()  // 设置颜色
        initializeSelectedDates()
    }

    private fun setupCalendar() {
        calendarView = getContentBinding().calendarView

        // The range covers thirteen months: six before the current month, the current month and
        // six after. Days outside it cannot be shown or toggled.
        val startMonth = currentMonth.minusMonths(6)
        val endMonth = currentMonth.plusMonths(6)

        calendarView.setup(
            startMonth = startMonth,
            endMonth = endMonth,
            firstDayOfWeek = DayOfWeek.SUNDAY
        )

        // Without this scroll, the calendar would open on startMonth, six months back.
        calendarView.scrollToMonth(currentMonth)

        // The calendar calls create once for each cell view and calls bind on every redraw.
        // Styling is left to the container so that it reads the current selection.
        calendarView.dayBinder = object : MonthDayBinder<DayViewContainer> {
            override fun create(view: View): DayViewContainer {
                return DayViewContainer(view)
            }

            override fun bind(container: DayViewContainer, data: CalendarDay) {
                container.bind(data)
            }
        }

        // 设置月份滚动监听器，同步dialog title
        calendarView.monthScrollListener = { month ->
            currentMonth = month.yearMonth
            updateDialogTitle()
        }
    }

    private fun initializeSelectedDates() {
        // 初始化时加载已有的使用日期，同时保存originalUseDays用于变化跟踪
        selectedDates.clear()
        selectedDates.addAll(originalUseDays)  // UI可以在originalUseDays基础上修改

        // 修改模式下默认勾选被替换的日期
        if (isModifyMode && !replacingDate.isNullOrEmpty()) {
            // The non-null assertion holds because of the isNullOrEmpty check. If the date is
            // already recorded, the set ignores it.
            selectedDates.add(replacingDate!!)
        }
        // Rebinds cells that may have been drawn before the selection was seeded.
        calendarView.notifyCalendarChanged()
    }

    /**
     * 更新dialog title显示当前月份
     */
    private fun updateDialogTitle() {
        val title = currentMonth.format(DateTimeFormatter.ofPattern("yyyy-MM"))
        // Writes straight into the header view so the title changes while the dialog is open.
        binding.tvTitle.text = title
    }

    private fun setupColors() {
    }

    /**
     * 日历日期容器类
     */
    inner class DayViewContainer(view: View) : ViewContainer(view) {
        private val dayText: TextView = view.findViewById(R.id.day_text)
        private val selectionBackground: View = view.findViewById(R.id.selection_background)
        private val dataIndicator: View = view.findViewById(R.id.data_indicator)
        private var day: CalendarDay? = null

        fun bind(calendarDay: CalendarDay) {
            this.day = calendarDay
            dayText.text = calendarDay.date.dayOfMonth.toString()

            val dateString = calendarDay.date.toString()
            // Only MonthDate cells belong to the displayed month. Leading and trailing days from
            // the neighbouring months fail this check.
            val isCurrentMonth = calendarDay.position == DayPosition.MonthDate
            val isSelected = selectedDates.contains(dateString)
            // Checked against the original days, not the selection, so a recorded day the user
            // deselects still shows the log background.
            val hasLog = originalUseDays.contains(dateString)
            val isToday = calendarDay.date == LocalDate.now()

            // 根据不同状态设置不同的颜色
            if (!isCurrentMonth) {
                // 非当前月份：置灰不可选择
                dayText.setTextColor(ContextCompat.getColor(view.context, R.color.gray_999))
                // Each branch sets alpha because cell views are reused across months and would
                // otherwise keep the previous state.
                dayText.alpha = 0.3f
            } else if (isSelected) {
                // 选中状态（包括记录+选中）：白色文字
                dayText.setTextColor(Color.WHITE)
                dayText.alpha = 1.0f
            } else {
                // 其他状态（包括仅记录未选中）：今天用强调色文字，其余用主题文字颜色
                if (isToday) {
                    dayText.setTextColor(ColorManager.getAccentTextColor(view.context))
                } else {
                    dayText.setTextColor(ColorManager.getTextColor(view.context))
                }
                dayText.alpha = 1.0f
            }

            // 设置选择背景
            when {
                // Branch order matters: a day that is both recorded and selected shows the
                // selected background.
                isSelected -> {
                    selectionBackground.visibility = View.VISIBLE
                    selectionBackground.background = ContextCompat.getDrawable(
                        view.context,
                        R.drawable.calendar_selected_bg
                    )
                }

                hasLog -> {
                    selectionBackground.visibility = View.VISIBLE
                    selectionBackground.background = ContextCompat.getDrawable(
                        view.context,
                        R.drawable.calendar_has_log_bg
                    )
                }

                else -> {
                    selectionBackground.visibility = View.GONE
                }
            }

            // 设置点击监听 - 只有当前月份的日期可选择
            view.setOnClickListener {
                // The listener is replaced on every bind and captures this bind's date and month
                // flag, so a reused cell never acts on a stale day.
                if (isCurrentMonth) {
                    onDateClick(dateString)
                }
            }
        }

        /**
         * Toggles membership. notifyCalendarChanged then rebinds all cells, not only the tapped
         * one.
         */
        private fun onDateClick(dateString: String) {
            if (selectedDates.contains(dateString)) {
                selectedDates.remove(dateString)
            } else {
                selectedDates.add(dateString)
            }

            calendarView.notifyCalendarChanged()
        }
    }

    companion object {
        private const val ARG_USE_DAYS = "use_days"
        private const val ARG_REPLACING_DATE = "replacing_date"
        private const val ARG_IS_MODIFY_MODE = "is_modify_mode"
        private const val ARG_ITEM_PRICE = "item_price"

        /**
         * 添加模式：选择新的使用记录
         * @param useDays 已有的使用记录
         * @param onSave 保存回调，返回要添加的日期列表和要删除的日期列表
         */
        fun newInstanceForAdd(
            useDays: List<String>,
            itemPrice: Double = 0.0,
            onSave: (List<String>, List<String>) -> Unit
        ): UsageCalendarDialog {
            return UsageCalendarDialog().apply {
                arguments = Bundle().apply {
                    // Bundle requires an ArrayList, so the list is copied into one.
                    putStringArrayList(ARG_USE_DAYS, ArrayList(useDays))
                    putBoolean(ARG_IS_MODIFY_MODE, false)
                    putDouble(ARG_ITEM_PRICE, itemPrice)
                }
                // The callback is kept only in this field. The arguments carry just the data.
                this.onSave = onSave
            }
        }

        /**
         * 修改模式：修改已有的使用记录
         * @param useDays 已有的使用记录（可以选择，进行变化跟踪）
         * @param replacingDate 要被替换的日期
         * @param onSave 保存回调，返回要添加的日期列表和要删除的日期列表
         */
        fun newInstanceForModify(
            useDays: List<String>,
            replacingDate: String,
            itemPrice: Double = 0.0,
            onSave: (List<String>, List<String>) -> Unit
        ): UsageCalendarDialog {
            return UsageCalendarDialog().apply {
                arguments = Bundle().apply {
                    putStringArrayList(ARG_USE_DAYS, ArrayList(useDays))
                    // The replacing date is stored here. onCreate reads it back, and
                    // initializeSelectedDates uses it only when the modify flag is true.
                    putString(ARG_REPLACING_DATE, replacingDate)
                    putBoolean(ARG_IS_MODIFY_MODE, true)
                    putDouble(ARG_ITEM_PRICE, itemPrice)
                }
                this.onSave = onSave
            }
        }
    }
}
