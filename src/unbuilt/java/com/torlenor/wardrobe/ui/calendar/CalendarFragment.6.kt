package com.torlenor.wardrobe.ui.calendar

import android.Manifest
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.kizitonwose.calendar.view.CalendarView
import com.kizitonwose.calendar.view.WeekCalendarView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.WeatherInfoModel
import com.torlenor.wardrobe.data.repository.FetchedWeatherResult
import com.torlenor.wardrobe.databinding.FragmentCalendarBinding
import com.torlenor.wardrobe.localization.currentAppLocale
import com.torlenor.wardrobe.ui.common.menu.AttachActionMenu
import com.torlenor.wardrobe.ui.common.menu.AttachActionMenuItem
import com.torlenor.wardrobe.ui.common.menu.AttachActionMenuPopup
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.Logger
import com.torlenor.wardrobe.utils.PermissionUtils
import dagger.hilt.android.AndroidEntryPoint
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/**
 * Calendar fragment using the calendar-view library.
 */
@AndroidEntryPoint(BaseFragment::class)
class CalendarFragment : Hilt_CalendarFragment<FragmentCalendarBinding>() {

    private val viewModel: CalendarViewModel by viewModels()

    private lateinit var calendarView: CalendarView
    private lateinit var weekCalendarView: WeekCalendarView

    private var currentViewMode: CalendarViewMode? = null
    private var isLogSelectionMode: Boolean = false
    private var isCalendarItemDragging: Boolean = false
    private var modeSwitchTouchSlop: Int = 0
    private var calendarItemMenuPopup: AttachActionMenuPopup? = null

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentCalendarBinding {
        return FragmentCalendarBinding.inflate(inflater, container, false)
    }

    override fun init() {
        // The slop must be read before the listeners are installed. At 0, any vertical movement
        // would count as a switch.
        modeSwitchTouchSlop = ViewConfiguration.get(requireContext()).scaledTouchSlop
        setupViews()
        loadData()
        setupCollapsibleInteractions()
        setupListeners()
    }

    /**
     * 纵向滑动日历区域或列表时，在月视图与周视图之间切换。
     */
    private fun setupCollapsibleInteractions() {
        val touchListener = createModeSwitchTouchListener()
        binding.monthWeekdaysRow.setOnTouchListener(touchListener)
        binding.weekWeekdaysRow.setOnTouchListener(touchListener)
        binding.calendarView.setOnTouchListener(touchListener)
        binding.weekCalendarView.setOnTouchListener(touchListener)
        binding.selectedDateInfo.setOnTouchListener(touchListener)

        binding.rvWardrobeItems.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
            private var downX = 0f
            private var downY = 0f
            private var hasHandledModeSwitch = false

            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                // While an item is dragged or logs are being selected, the list receives all
                // events untouched.
                if (isCalendarItemDragging || isLogSelectionMode) {
                    return false
                }
                when (e.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        // Raw screen coordinates keep the deltas consistent even if the list moves
                        // while the layout switches mode.
                        downX = e.rawX
                        downY = e.rawY
                        hasHandledModeSwitch = false
                    }
                    MotionEvent.ACTION_MOVE -> {
                        // Once a switch has fired, the rest of the gesture is intercepted. Later
                        // moves then neither trigger another switch nor scroll the list.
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
                    // After a switch, returning true on UP or CANCEL keeps the release from
                    // reaching a list child as a click. The flag is reset for the next gesture.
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
     * One listener instance is shared by all five views, so they share a single down position and
     * handled flag.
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
                MotionEvent.ACTION_DOWN -> {
                    downX = event.rawX
                    downY = event.rawY
                    hasHandledModeSwitch = false
                    // DOWN is not consumed, so the view's own tap and click handling still works
                    // when no switch follows.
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
     * Returns null when no date is selected or the position falls outside that date's items.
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

    private fun showCalendarItemAttachMenu(anchorView: View, calendarItem: CalendarItemData) {
        // Only one item menu is kept open at a time.
        dismissCalendarItemMenu()
        // Each action drops the popup reference before running, since the menu closes on
        // selection.
        val actions = listOf(
            AttachActionMenuItem(
                title = getString(
                    if (calendarItem.isCalendarCover) R.string.core_remaining_remove_cover else R.string.core_remaining_set_as_cover
                ),
                action = {
                    calendarItemMenuPopup = null
                    viewModel.toggleCalendarCover(calendarItem, coverToggleHandler(this))
                }
            ),
            AttachActionMenuItem(
                title = getString(R.string.core_remaining_delete_record),
                textColorRes = R.color.error_color,
                action = {
                    calendarItemMenuPopup = null
                    confirmDeleteCalendarItem(calendarItem)
                }
            )
        )
        calendarItemMenuPopup = AttachActionMenu.show(anchorView, actions, xOffsetDp = 132, yOffsetDp = 6)
    }

    private fun confirmDeleteCalendarItem(itemToDelete: CalendarItemData) {
        // The match branch is checked before the item branch, so a record with both shows the
        // outfit message.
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
                    deleteCalendarItemHandler(this)
                )
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    /**
     * Closes any open item menu, then redraws both calendars so month and week cells stay in step.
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
     * A gesture counts only when vertical travel exceeds the touch slop and also exceeds
     * horizontal travel. With a slop of 24 px, dx=10 and dy=-30 qualifies, but dx=40 and dy=30
     * does not and is left for horizontal paging.
     */
    private fun isModeSwitchGesture(deltaX: Float, deltaY: Float): Boolean {
        return kotlin.math.abs(deltaY) > modeSwitchTouchSlop &&
            kotlin.math.abs(deltaY) > kotlin.math.abs(deltaX)
    }

    private fun handleModeSwitchGesture(deltaY: Float, canExpand: Boolean): Boolean {
        return when {
            // A negative deltaY means the finger moved up, which collapses month to week. A
            // positive deltaY means it moved down, which expands week to month.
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

    private fun collapseCalendarForGesture() {
        // Calls are no-ops unless the calendar is in the opposite mode, so repeated triggers do
        // nothing.
        if (currentViewMode != CalendarViewMode.MONTH) return
        // Stops any running fling so the list does not keep scrolling while the calendar changes
        // size.
        binding.rvWardrobeItems.stopScroll()
        applyCalendarViewMode(CalendarViewMode.WEEK)
    }

    private fun expandCalendarForGesture() {
        if (currentViewMode != CalendarViewMode.WEEK) return
        binding.rvWardrobeItems.stopScroll()
        applyCalendarViewMode(CalendarViewMode.MONTH)
    }

    private fun showRemarkEditor() {
        // No selected date means no editor is shown.
        val date = viewModel.selectedDate.value ?: return
        CalendarRemarkEditorDialog.newInstance(
            selectedDate = date.format(DateTimeFormatter.ISO_LOCAL_DATE),
            existingRemark = viewModel.dateRemark.value
        ).apply {
            setOnSaveRemark { remarkText, finish ->
                viewModel.saveDateRemark(remarkText, remarkSaveHandler(this@CalendarFragment, remarkText, finish))
            }
        }.show(childFragmentManager, "CalendarRemarkEditorDialog")
    }

    private fun showWeatherEditor() {
        val date = viewModel.selectedDate.value ?: return
        val selectedDate = date.format(DateTimeFormatter.ISO_LOCAL_DATE)
        // With no stored weather, the editor starts from an empty model that carries only the ISO
        // date.
        val weather = viewModel.selectedWeather.value ?: WeatherInfoModel(date = selectedDate)

        WeatherEditorDialog.newInstance(weather).apply {
            setOnSaveWeather { updatedWeather, forecastWeather, finish ->
                viewModel.saveWeatherWithForecasts(
                    weather = updatedWeather,
                    sourceWeather = forecastWeather,
                    onResult = weatherSaveHandler(this@CalendarFragment, finish)
                )
            }
            setOnDeleteWeather { date, finish ->
                viewModel.deleteWeather(date, weatherDeleteHandler(this@CalendarFragment, finish))
            }
            setOnFetchWeather { date, finishFetch ->
                requestLocationAndFetchWeather(date, finishFetch)
            }
        }.show(childFragmentManager, "WeatherEditorDialog")
    }

    private fun requestLocationAndFetchWeather(
        date: String,
        finish: (FetchedWeatherResult, String) -> Unit
    ) {
        // Weather is fetched only after location is granted. On denial, the fetch callback is
        // still finished through the denied handler.
        PermissionUtils.requestPermissions(
            fragment = this,
            permissions = listOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ),
            onGranted = {
                viewModel.fetchWeatherForDate(
                    date = date,
                    onResult = weatherFetchHandler(this, finish)
                )
            },
            onDenied = locationDeniedHandler(finish, this)
        )
    }

    private fun updateSelectedDateInfo(date: LocalDate) {
        val locale = requireContext().currentAppLocale()
        // The "yMMMd" skeleton lets the locale choose the order and separators of year, short
        // month and day.
        val pattern = DateFormat.getBestDateTimePattern(locale, "yMMMd")
        val formatter = DateTimeFormatter.ofPattern(pattern, locale)
        binding.selectedDateText.text = date.format(formatter)
    }

    private fun renderWeatherInfo(weather: WeatherInfoModel?) {
        val weatherRangeText = weather?.let { WeatherConditionMapper.temperatureRange(requireContext(), it) }
        // Without a range, the container stays visible with the default thermometer icon and no
        // tint, and the text is hidden.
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

    companion object

}
