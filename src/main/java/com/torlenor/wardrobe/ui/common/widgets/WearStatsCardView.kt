/*
 * A card that shows how often an item was worn, with two tabs: a count tab that adds usage dates
 * to a count the user can edit, and a long-wear tab with a start date, a day count and action
 * buttons. Incoming data from bindData or setSimpleData is copied into the current* fields, and
 * then the texts and visibilities are redrawn from them. User edits change currentManualCount at
 * once, but they reach the listener only after a debounce, and only when the value differs from
 * lastSubmittedCount. Tab taps only ask the listener to switch; the tab itself changes when new
 * data arrives with a different wearStatsMode.
 */
package com.torlenor.wardrobe.ui.common.widgets

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.databinding.LayoutWearStatsCardBinding
import com.torlenor.wardrobe.manager.CurrencyManager
import com.torlenor.wardrobe.utils.ColorManager

/**
 * 穿着统计卡片组件，支持计数统计与长期穿着统计两种页签显示。
 */
class WearStatsCardView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseCardView<LayoutWearStatsCardBinding>(context, attrs, defStyleAttr) {

    /**
     * Times are in milliseconds. Holding a button waits 300 ms, then steps by 5 every 200 ms.
     * Typed or tapped changes are committed 500 ms after the last change, and the manual count is
     * capped at 999.
     */
    companion object {
        private const val FAST_CHANGE_DELAY = 300L
        private const val FAST_CHANGE_INTERVAL = 200L
        private const val FAST_CHANGE_AMOUNT = 5L
        private const val MANUAL_COUNT_COMMIT_DELAY = 500L
        private const val MAX_MANUAL_COUNT = 999L
    }

    /**
     * Formats the average price per wear in both summary texts.
     */
    private val currencyManager = CurrencyManager.getInstance(context)

    /**
     * usageDateCount defaults to calendarCount. Only usageDateCount enters the summary totals;
     * calendarCount is only shown as text in tvCalendarCount.
     */
    data class WearStatsData(
        val calendarCount: Long = 0,
        val usageDateCount: Long = calendarCount,
        val manualCount: Long = 0,
        val itemPrice: Float = 0f,
        val wearStatsMode: Int = 0,
        val wearDates: List<String> = emptyList(),
        val longWearDays: Int = 0,
        val isLongWearing: Boolean = false,
        val longWearStartDate: String = ""
    )

    private enum class StatsMode(val value: Int) {
        COUNT(0),
        LONG_WEAR(1);

        companion object {
            /**
             * Any value other than 1 falls back to COUNT, so 5 or -1 also gives the count tab.
             */
            fun fromValue(value: Int): StatsMode = if (value == LONG_WEAR.value) LONG_WEAR else COUNT
        }
    }

    /**
     * These fields hold the last bound data. currentManualCount is also changed by typing and by
     * the +/- buttons, so it can run ahead of the bound data.
     */
    private var currentCalendarCount = 0L
    private var currentUsageDateCount = 0L
    private var currentManualCount = 0L
    private var currentItemPrice = 0f
    private var currentLongWearStartDate = ""
    private var currentLongWearDays = 0
    private var currentIsLongWearing = false
    private var selectedMode = StatsMode.COUNT
    /**
     * The count last received from data or last sent to the listener. forceCommitManualCount
     * compares against it so that an unchanged value is never reported twice.
     */
    private var lastSubmittedCount: Long = 0

    private val fastChangeHandler = Handler(Looper.getMainLooper())
    private var fastChangeRunnable: Runnable? = null
    private var isFastChanging = false
    private val commitHandler = Handler(Looper.getMainLooper())
    private var commitRunnable: Runnable? = null
    private var listener: OnWearStatsActionListener? = null

    /**
     * Set while renderManualCountText writes the field, so the TextWatcher ignores that write.
     * Without it, each internal setText would re-enter handleManualCountInput.
     */
    private var isInternalTextChange = false

    fun setOnWearStatsActionListener(listener: OnWearStatsActionListener?) {
        this.listener = listener
    }

    interface OnWearStatsActionListener {
        fun onDateClick(date: String)
        fun onManualCountSet(count: Long)
        fun onWearStatsModeChange(mode: Int)
        fun onLongWearActionClick()
        fun onLongWearRecordsClick()
    }

    override fun getViewBinding(inflater: LayoutInflater): LayoutWearStatsCardBinding {
        return LayoutWearStatsCardBinding.inflate(inflater)
    }

    /**
     * Applies colors and sizes first, then wires input, buttons and tabs. It ends on the count tab
     * so that one content group is visible before any data arrives.
     */
    override fun setupUI() {
        binding.tvSummary.setTextColor(ColorManager.getTextColor(context))
        binding.tvSummary.textSize = 14f
        binding.tvCalendarCount.setTextColor(ColorManager.getTextColor(context))
        binding.tvCalendarCount.textSize = 14f
        binding.tvLongWearStart.setTextColor(ColorManager.getDetailTextColor(context))
        binding.tvLongWearStart.textSize = 14f
        binding.tvLongWearDays.setTextColor(ColorManager.getDetailTextColor(context))
        binding.tvLongWearDays.textSize = 14f
        binding.tvLongWearAction.setTextColor(Color.WHITE)
        binding.tvLongWearAction.textSize = 13f
        binding.tvLongWearAction.background = roundedBackground(
            ColorManager.getAccentFillForLightContentColor(context),
            17f
        )
        binding.tvLongWearRecords.setTextColor(ColorManager.getAccentTextColor(context))
        binding.tvLongWearRecords.textSize = 14f
        binding.etManualCount.setTextColor(ColorManager.getTextColor(context))
        binding.tvDecrease.setTextColor(ColorManager.getAccentTextColor(context))
        binding.tvIncrease.setTextColor(ColorManager.getAccentTextColor(context))

        binding.etManualCount.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (!isInternalTextChange) {
                    handleManualCountInput(s?.toString() ?: "")
                }
            }
        })
        // Losing focus commits at once instead of waiting for the debounce.
        binding.etManualCount.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) forceCommitManualCount()
        }
        // On Done, the count is committed, focus is cleared and the keyboard is hidden. Returning
        // true consumes the action, and other editor actions are left to the default handling.
        binding.etManualCount.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                forceCommitManualCount()
                binding.etManualCount.clearFocus()
                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(binding.etManualCount.windowToken, 0)
                true
            } else {
                false
            }
        }
        setupButtonTouchListener(binding.tvIncrease, true)
        setupButtonTouchListener(binding.tvDecrease, false)
        binding.tvLongWearAction.setOnClickListener {
            listener?.onLongWearActionClick()
        }
        binding.tvLongWearRecords.setOnClickListener {
            listener?.onLongWearRecordsClick()
        }
        // Tab taps go through requestStatsMode, which does not change the tab locally.
        binding.tvSegmentCount.setOnClickListener {
            requestStatsMode(StatsMode.COUNT)
        }
        binding.tvSegmentLongWear.setOnClickListener {
            requestStatsMode(StatsMode.LONG_WEAR)
        }
        setStatsMode(StatsMode.COUNT)
    }

    override fun bindData(data: Any?) {
        if (data is WearStatsData) setWearStatsData(data)
    }

    /**
     * The mode is set before the summary is built, because the summary text depends on
     * selectedMode. applyManualCountFromData runs last and redraws the summary with the new manual
     * count.
     */
    private fun setWearStatsData(data: WearStatsData) {
        currentCalendarCount = data.calendarCount
        currentUsageDateCount = data.usageDateCount
        currentItemPrice = data.itemPrice
        currentLongWearDays = data.longWearDays
        currentIsLongWearing = data.isLongWearing
        currentLongWearStartDate = data.longWearStartDate
        setStatsMode(StatsMode.fromValue(data.wearStatsMode))
        updateSummaryText()
        binding.tvCalendarCount.text = data.calendarCount.toString()
        applyManualCountFromData(data.manualCount)
        updateLongWearDisplay()
    }

    /**
     * Empty text, as when the user clears the field, leaves currentManualCount as it is. Text that
     * does not parse, such as a number too long for a Long, restores the field to the current
     * value. A negative number like "-3" parses and is clamped to 0 in setManualCount.
     */
    private fun handleManualCountInput(input: String) {
        val numValue = input.toLongOrNull()
        if (numValue == null) {
            if (input.isNotEmpty()) setManualCount(currentManualCount)
            return
        }
        setManualCount(numValue)
    }

    /**
     * Typing 1500 gives 999, and the field is rewritten to "999". A commit is scheduled only when
     * the clamped value really changed, so clamping 999 again to 999 schedules nothing.
     */
    private fun setManualCount(count: Long) {
        val clampedCount = count.coerceIn(0, MAX_MANUAL_COUNT)
        val changed = clampedCount != currentManualCount
        currentManualCount = clampedCount
        renderManualCountText(clampedCount)
        if (changed) scheduleManualCountCommit()
    }

    private fun renderManualCountText(count: Long) {
        val target = count.toString()
        if (binding.etManualCount.text?.toString() != target) {
            isInternalTextChange = true
            binding.etManualCount.setText(target)
            // Keeps the cursor at the end after the text is replaced.
            binding.etManualCount.setSelection(target.length)
            isInternalTextChange = false
        }
        updateSummaryText()
    }

    /**
     * lastSubmittedCount takes the incoming value, so data that echoes a committed count is not
     * sent back again. While the field has focus, the user's value in progress is kept and only
     * the summary is refreshed.
     */
    private fun applyManualCountFromData(count: Long) {
        val clampedCount = count.coerceIn(0, MAX_MANUAL_COUNT)
        lastSubmittedCount = clampedCount
        if (binding.etManualCount.hasFocus()) {
            updateSummaryText()
            return
        }
        currentManualCount = clampedCount
        renderManualCountText(clampedCount)
    }

    /**
     * Each change cancels the pending commit and restarts the 500 ms timer. Three quick taps on +
     * therefore lead to a single onManualCountSet call.
     */
    private fun scheduleManualCountCommit() {
        commitRunnable?.let { commitHandler.removeCallbacks(it) }
        val runnable = Runnable { forceCommitManualCount() }
        commitHandler.postDelayed(runnable, MANUAL_COUNT_COMMIT_DELAY)
        commitRunnable = runnable
    }

    /**
     * Public, so callers can flush a pending edit. It cancels the timer and reports only when the
     * value differs from the last submitted one.
     */
    fun forceCommitManualCount() {
        commitRunnable?.let { commitHandler.removeCallbacks(it) }
        commitRunnable = null
        val final = currentManualCount
        if (final != lastSubmittedCount) {
            lastSubmittedCount = final
            listener?.onManualCountSet(final)
        }
    }

    /**
     * The total is usageDateCount plus manualCount. For example, price 120 with 10 usage dates and
     * 2 manual wears gives 120 / 12 = 10 per wear. With a price but a total of 0, an average of 0
     * is formatted.
     */
    private fun buildCountSummaryText(): String {
        val total = currentUsageDateCount + currentManualCount
        return if (currentItemPrice > 0f) {
            val averagePrice = if (total > 0) currentItemPrice / total else 0f
            val priceText = currencyManager.formatPrice(averagePrice)
            context.getString(R.string.ui_wear_summary_with_price, total, priceText)
        } else {
            context.getString(R.string.ui_wear_summary, total)
        }
    }

    /**
     * Blank text hides the summary line, which happens in the long-wear tab when the total is 0.
     * The long-wear row is refreshed on every summary update as well.
     */
    private fun updateSummaryText() {
        val text = if (selectedMode == StatsMode.LONG_WEAR) buildLongWearSummaryText() else buildCountSummaryText()
        binding.tvSummary.text = text
        binding.tvSummary.visibility = if (text.isNotBlank()) View.VISIBLE else View.GONE
        updateLongWearDisplay()
    }

    /**
     * The days text shows only while wearing, since hasRecord is true whenever
     * currentIsLongWearing is. The records link gets a 10 dp start margin while wearing; on a
     * density of 3 that is 30 px.
     */
    private fun updateLongWearDisplay() {
        val hasRecord = currentLongWearDays > 0 || currentIsLongWearing
        binding.tvLongWearStart.text = buildLongWearPrimaryText()
        // 天数行始终显示
        binding.llLongWearDaysRow.visibility = View.VISIBLE
        // 天数记录文字只在穿着中时显示
        binding.tvLongWearDays.visibility = if (hasRecord && currentIsLongWearing) View.VISIBLE else View.GONE
        binding.tvLongWearRecords.visibility = View.VISIBLE
        // 穿着中时 records 增加起始边距
        val params = binding.tvLongWearRecords.layoutParams as ViewGroup.MarginLayoutParams
        params.marginStart = if (currentIsLongWearing) (10 * resources.displayMetrics.density).toInt() else 0
        binding.tvLongWearRecords.layoutParams = params
        binding.tvLongWearDays.text = context.getString(R.string.long_wear_worn_days, currentLongWearDays)
        binding.tvLongWearAction.text =
            if (currentIsLongWearing) context.getString(R.string.long_wear_end) else context.getString(R.string.long_wear_start)
    }

    private fun buildLongWearPrimaryText(): String {
        // Active wearing wins over an ended record. A record with days > 0 shows as ended, and
        // anything else shows the no-record text.
        return when {
            currentIsLongWearing -> context.getString(R.string.long_wear_started_at, currentLongWearStartDate)
            currentLongWearDays > 0 -> context.getString(R.string.long_wear_status_ended, currentLongWearDays)
            else -> context.getString(R.string.long_wear_no_record_card)
        }
    }

    /**
     * Unlike the count summary, this returns an empty string for a total of 0 or less, which hides
     * the summary. The average is computed only when the price is positive, so a division by 0
     * cannot happen here.
     */
    private fun buildLongWearSummaryText(): String {
        val total = currentUsageDateCount + currentManualCount
        if (total <= 0L) return ""
        return if (currentItemPrice <= 0f) {
            context.getString(R.string.long_wear_summary_days, total)
        } else {
            val averagePrice = currentItemPrice / total
            val priceText = currencyManager.formatPrice(averagePrice)
            context.getString(R.string.long_wear_summary_days_with_cost, total, priceText)
        }
    }

    /**
     * Exactly one of the two content groups is visible after this call.
     */
    private fun setStatsMode(mode: StatsMode) {
        selectedMode = mode
        binding.groupCountContent.visibility = if (mode == StatsMode.COUNT) View.VISIBLE else View.GONE
        binding.groupLongWearContent.visibility = if (mode == StatsMode.LONG_WEAR) View.VISIBLE else View.GONE
        updateSegmentStyle()
        updateSummaryText()
    }

    /**
     * Tapping the current tab is ignored. Otherwise only the listener is told, and the view waits
     * for new data carrying the mode.
     */
    private fun requestStatsMode(mode: StatsMode) {
        if (mode == selectedMode) return
        listener?.onWearStatsModeChange(mode.value)
    }

    /**
     * Builds fresh drawables on each call, with an 8 dp radius scaled by screen density.
     */
    private fun updateSegmentStyle() {
        val selectedBg = GradientDrawable().apply {
            cornerRadius = 8 * resources.displayMetrics.density
            setColor(ColorManager.getCardBackgroundColor(context))
        }
        val transparentBg = GradientDrawable().apply {
            cornerRadius = 8 * resources.displayMetrics.density
            setColor(Color.TRANSPARENT)
        }

        binding.tvSegmentCount.background = if (selectedMode == StatsMode.COUNT) selectedBg else transparentBg
        binding.tvSegmentLongWear.background =
            (if (selectedMode == StatsMode.LONG_WEAR) selectedBg else transparentBg).constantState?.newDrawable()
        binding.tvSegmentCount.setTextColor(
            if (selectedMode == StatsMode.COUNT) ColorManager.getTextColor(context)
            else ColorManager.getDetailTextColor(context)
        )
        binding.tvSegmentLongWear.setTextColor(
            if (selectedMode == StatsMode.LONG_WEAR) ColorManager.getTextColor(context)
            else ColorManager.getDetailTextColor(context)
        )
    }

    private fun roundedBackground(color: Int, radiusDp: Float) = GradientDrawable().apply {
        cornerRadius = radiusDp * resources.displayMetrics.density
        setColor(color)
    }

    /**
     * Re-formats the summary prices, for example after the currency setting changed.
     */
    fun refreshCurrencyDisplay() {
        updateSummaryText()
    }

    /**
     * Wraps the arguments in WearStatsData and goes through bindData, with the same defaults as
     * the data class.
     */
    fun setSimpleData(
        calendarCount: Long,
        usageDateCount: Long = calendarCount,
        manualCount: Long,
        itemPrice: Float = 0f,
        wearStatsMode: Int = 0,
        wearDates: List<String> = emptyList(),
        longWearDays: Int = 0,
        isLongWearing: Boolean = false,
        longWearStartDate: String = ""
    ) {
        bindData(
            WearStatsData(
                calendarCount = calendarCount,
                usageDateCount = usageDateCount,
                manualCount = manualCount,
                itemPrice = itemPrice,
                wearStatsMode = wearStatsMode,
                wearDates = wearDates,
                longWearDays = longWearDays,
                isLongWearing = isLongWearing,
                longWearStartDate = longWearStartDate
            )
        )
    }

    private fun setupButtonTouchListener(button: TextView, isIncrease: Boolean) {
        // Returning true consumes the whole gesture, so the click is raised by hand on release.
        button.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // One step is applied at once on press, and the repeat is scheduled to start
                    // after FAST_CHANGE_DELAY.
                    performSingleChange(isIncrease)
                    startFastChange(isIncrease)
                    true
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    stopFastChange()
                    // Release commits at once, so a hold does not wait for the 500 ms debounce.
                    forceCommitManualCount()
                    v.performClick()
                    true
                }
                else -> false
            }
        }
    }

    private fun performSingleChange(isIncrease: Boolean) {
        setManualCount(currentManualCount + if (isIncrease) 1L else -1L)
    }

    /**
     * After 300 ms, this steps by 5 every 200 ms until a bound stops it. Holding + from 990 gives
     * 991 on press, then 996 and 999; the next step stays at 999, so the repeat ends.
     */
    private fun startFastChange(isIncrease: Boolean) {
        fastChangeHandler.postDelayed({
            isFastChanging = true
            fastChangeRunnable = object : Runnable {
                override fun run() {
                    if (isFastChanging) {
                        val newCount = if (isIncrease) {
                            (currentManualCount + FAST_CHANGE_AMOUNT).coerceAtMost(MAX_MANUAL_COUNT)
                        } else {
                            (currentManualCount - FAST_CHANGE_AMOUNT).coerceAtLeast(0L)
                        }
                        if (newCount != currentManualCount) {
                            setManualCount(newCount)
                            fastChangeHandler.postDelayed(this, FAST_CHANGE_INTERVAL)
                        } else {
                            isFastChanging = false
                        }
                    }
                }
            }
            fastChangeHandler.post(fastChangeRunnable!!)
        }, FAST_CHANGE_DELAY)
    }

    private fun stopFastChange() {
        isFastChanging = false
        fastChangeRunnable?.let { fastChangeHandler.removeCallbacks(it) }
        // Also drops the delayed start posted by startFastChange, whose Runnable is not kept in a
        // field.
        fastChangeHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Commits any pending edit before detach so that it is not lost, and stops any repeat still
     * queued.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        forceCommitManualCount()
        stopFastChange()
        fastChangeHandler.removeCallbacksAndMessages(null)
    }
}
