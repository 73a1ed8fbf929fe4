/*
 * Shows one Sunday-to-Saturday week as seven equal-width day cells; the user taps a cell to select
 * a day or flings sideways to change the week. currentWeekStart decides which dates the cells
 * show. setupWeekView inflates fresh cells whenever it changes, while refreshWeekView only
 * restyles the existing cells from selectedDate, showImages and the two host-supplied lookup
 * functions. Those function setters do not refresh by themselves, so the host should install the
 * functions before calling a refreshing setter; until then every day counts as empty. Only
 * goToPreviousWeek and goToNextWeek report week changes to the listener.
 */
package com.torlenor.wardrobe.ui.calendar

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.utils.ColorManager
import java.time.LocalDate
import kotlin.math.abs

class WeekCalendarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    
    /**
     * Holds the cells in date order, with index 0 as the Sunday; refreshWeekView depends on this
     * order.
     */
    private val dayViews = mutableListOf<View>()
    /**
     * Null means no day is highlighted.
     */
    private var selectedDate: LocalDate? = null
    private var wardrobeData: Map<String, List<String>> = emptyMap()
    private var showImages = false

    private var hasDataForDateFunction: ((LocalDate) -> Boolean)? = null
    private var getImagesForDateFunction: ((LocalDate) -> List<String>)? = null

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Claiming the down event keeps the detector receiving the rest of the gesture, which it
        // needs in order to report a fling.
        override fun onDown(e: MotionEvent): Boolean = true

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            val diffX = velocityX
            val diffY = velocityY

            // Only mostly horizontal flings count. A rightward fling (positive velocity) moves
            // back a week and a leftward one moves forward; vertical flings are left unhandled.
            if (abs(diffX) > abs(diffY)) {
                if (diffX > 0) {
                    goToPreviousWeek()
                } else {
                    goToNextWeek()
                }
                return true
            }
            return false
        }
    })

    private var currentWeekStart: LocalDate = LocalDate.now().let { today ->
        // 获取本周的起始日期（周日）
        val dayOfWeek = today.dayOfWeek.value // 1=Monday, 7=Sunday
        // dayOfWeek runs from 1 (Monday) to 7 (Sunday), so a Wednesday (3) goes back 3 days to
        // Sunday and a Sunday stays where it is.
        val daysFromSunday = if (dayOfWeek == 7) 0 else dayOfWeek // 转换为周日起始
        today.minusDays(daysFromSunday.toLong())
    }
    private var onDateSelectedListener: ((LocalDate) -> Unit)? = null
    private var onWeekChangedListener: ((LocalDate) -> Unit)? = null

    init {
        orientation = HORIZONTAL
        setupWeekView()
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // The detector also sees touches that start on a day view; only a fling takes them over,
        // never the down, so a tap still selects the day.
        return gestureDetector.onTouchEvent(ev) && ev.actionMasked != MotionEvent.ACTION_DOWN
    }

    /**
     * Touches that reach the strip itself go to the detector first, and then to the normal
     * LinearLayout handling.
     */
    override fun onTouchEvent(event: android.view.MotionEvent): Boolean {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event)
    }
    
    /**
     * Rebuilds every cell from scratch, which also rebinds each click listener to its new date.
     */
    private fun setupWeekView() {
        removeAllViews()
        dayViews.clear()

        // 创建7天的视图
        repeat(7) { index ->
            val date = currentWeekStart.plusDays(index.toLong())
            // Inflating with this as the parent, but not attached, gives LinearLayout params, and
            // the cast below depends on that.
            val dayView = LayoutInflater.from(context).inflate(R.layout.calendar_day_layout, this, false)

            setupDayView(dayView, date)
            addView(dayView)
            dayViews.add(dayView)

            // 设置布局参数
            val layoutParams = dayView.layoutParams as LinearLayout.LayoutParams
            // Zero width with equal weight splits the strip into seven equal columns.
            layoutParams.weight = 1f
            layoutParams.width = 0
            dayView.layoutParams = layoutParams
        }
    }
    
    private fun setupDayView(dayView: View, date: LocalDate) {
        val dayText = dayView.findViewById<TextView>(R.id.day_text)

        // 显示日期
        dayText.text = date.dayOfMonth.toString()

        // 设置点击事件
        dayView.setOnClickListener {
            // The listener fires before the restyle and receives the tapped date.
            selectedDate = date
            onDateSelectedListener?.invoke(date)
            refreshWeekView()
        }

        updateDayViewAppearance(dayView, date)
    }
    
    private fun updateDayViewAppearance(dayView: View, date: LocalDate) {
        val dayText = dayView.findViewById<TextView>(R.id.day_text)
        val selectionBackground = dayView.findViewById<View>(R.id.selection_background)
        val dataIndicator = dayView.findViewById<View>(R.id.data_indicator)
        val wardrobeIcon = dayView.findViewById<ImageView>(R.id.wardrobe_icon)

        val isToday = date == LocalDate.now()
        val isSelected = date == selectedDate
        // With no function installed, every day counts as having no data.
        val hasData = hasDataForDateFunction?.invoke(date) ?: false

        // 设置日期颜色
        when {
            // Selection wins over today, so a selected today is drawn white on the selection
            // background.
            isSelected -> {
                dayText.setTextColor(ContextCompat.getColor(context, android.R.color.white))
                selectionBackground.visibility = View.VISIBLE
            }
            isToday -> {
                dayText.setTextColor(ColorManager.getAccentTextColor(context))
                selectionBackground.visibility = View.GONE
            }
            else -> {
                dayText.setTextColor(ColorManager.getTextColor(context))
                selectionBackground.visibility = View.GONE
            }
        }

        // 根据模式显示不同的内容
        if (showImages && hasData) {
            // "显示好看图片"模式
            dataIndicator.visibility = View.GONE
            wardrobeIcon.visibility = View.VISIBLE

            // 使用Glide加载图片
            val images = getImagesForDateFunction?.invoke(date) ?: emptyList()
            // Only the first image is loaded. An empty list, or an exception thrown while starting
            // the load, shows the default wardrobe icon instead.
            if (images.isNotEmpty()) {
                try {
                    Glide.with(context)
                        .load(images.first()) // 只显示第一张
                        .placeholder(R.drawable.ic_wardrobe_item)
                        .error(R.drawable.ic_wardrobe_item)
                        .circleCrop()
                        .into(wardrobeIcon)
                } catch (_: Exception) {
                    wardrobeIcon.setImageResource(R.drawable.ic_wardrobe_item)
                }
            } else {
                wardrobeIcon.setImageResource(R.drawable.ic_wardrobe_item)
            }
        } else if (hasData) {
            // Outside image mode, data is marked only by the small indicator.
            dataIndicator.visibility = View.VISIBLE
            wardrobeIcon.visibility = View.GONE
        } else {
            dataIndicator.visibility = View.GONE
            wardrobeIcon.visibility = View.GONE
        }
    }
    
    fun setSelectedDate(date: LocalDate) {
        // 如果选择的日期不在当前周范围内，自动滚动到包含该日期的周
        val targetWeekStart = date.minusDays((date.dayOfWeek.value % 7).toLong())
        if (targetWeekStart != currentWeekStart) {
            currentWeekStart = targetWeekStart
            setupWeekView()
        }

        selectedDate = date
        refreshWeekView()
    }
    
    fun getCurrentWeekStart(): LocalDate = currentWeekStart
    
    /**
     * Setters that change what the cells show refresh at once; the two function setters below do
     * not.
     */
    fun setShowImages(show: Boolean) {
        showImages = show
        refreshWeekView()
    }
    
    fun setWardrobeData(data: Map<String, List<String>>) {
        wardrobeData = data
        refreshWeekView()
    }
    
    fun setOnDateSelectedListener(listener: (LocalDate) -> Unit) {
        onDateSelectedListener = listener
    }
    
    fun setOnWeekChangedListener(listener: (LocalDate) -> Unit) {
        onWeekChangedListener = listener
    }

    /**
     * Does not refresh; the new function takes effect on the next restyle.
     */
    fun setHasDataForDateFunction(function: (LocalDate) -> Boolean) {
        hasDataForDateFunction = function
    }

    fun setGetImagesForDateFunction(function: (LocalDate) -> List<String>) {
        getImagesForDateFunction = function
    }

    /**
     * Rebuilds the cells and then reports the new Sunday to the week listener.
     */
    fun goToPreviousWeek() {
        currentWeekStart = currentWeekStart.minusWeeks(1)
        setupWeekView()
        onWeekChangedListener?.invoke(currentWeekStart)
    }

    fun goToNextWeek() {
        currentWeekStart = currentWeekStart.plusWeeks(1)
        setupWeekView()
        onWeekChangedListener?.invoke(currentWeekStart)
    }

    /**
     * Unlike setSelectedDate, this leaves the selection untouched; like it, it does not call the
     * week listener.
     */
    fun jumpToWeekContaining(date: LocalDate) {
        // 直接跳转到包含指定日期的周
        val targetWeekStart = date.minusDays((date.dayOfWeek.value % 7).toLong())
        if (targetWeekStart != currentWeekStart) {
            currentWeekStart = targetWeekStart
            setupWeekView()
        }
    }
    
    private fun refreshWeekView() {
        for (i in 0 until 7) {
            // The guard keeps indexing within dayViews. Only appearance is updated; the date texts
            // stay as setupWeekView wrote them.
            if (i < dayViews.size) {
                val date = currentWeekStart.plusDays(i.toLong())
                val dayView = dayViews[i]
                updateDayViewAppearance(dayView, date)
            }
        }
    }
}
