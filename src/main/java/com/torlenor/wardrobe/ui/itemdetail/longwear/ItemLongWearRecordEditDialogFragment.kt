/*
 * Edits one long-wear period in a bottom sheet, either as a day count that ends on a cutoff date
 * or as a start date with an optional end date, and passes the result to a callback supplied by
 * the caller. All editing state lives in private fields for the mode, the ongoing flag, the start
 * date, the end date and the cutoff date. bindInitialState seeds these fields from InitialRecord.
 * Each click handler changes a field and then calls render, which redraws visibility, date labels,
 * the estimated start and the segment styles from those fields. Saving runs buildResultOrNull for
 * validation, calls onSave with the periodID and two date strings, and then dismisses. The dialog
 * must be created through newInstance so the callback and record are set before it is shown.
 */
package com.torlenor.wardrobe.ui.itemdetail.longwear

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.databinding.DialogItemLongWearRecordEditBinding
import com.torlenor.wardrobe.localization.currentAppLocale
import com.torlenor.wardrobe.ui.common.dialogs.BottomSheetDialogBase
import com.torlenor.wardrobe.ui.common.dialogs.CustomDatePickerDialog
import com.torlenor.wardrobe.utils.ColorManager
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * 长期佩戴记录编辑弹窗
 *
 * 功能说明：
 * 1. 支持天数 / 日期区间两种录入模式（底部一键保存）。
 * 2. 点击右上角取消，仅关闭弹窗，不触发任何数据保存。
 */
class ItemLongWearRecordEditDialogFragment : BottomSheetDialogBase<DialogItemLongWearRecordEditBinding>() {
    /**
     * Input for the dialog, with dates as ISO strings read by LocalDate.parse; a blank endDate
     * means the period is still ongoing. The default startDate is today's date at the moment the
     * object is constructed.
     */
    data class InitialRecord(
        val periodID: Long = 0L,
        val startDate: String = LocalDate.now().toString(),
        val endDate: String = "",
        val defaultToDaysMode: Boolean = false
    )

    companion object {
        fun newInstance(
            initialRecord: InitialRecord,
            onSave: (Long, String, String) -> Unit
        ): ItemLongWearRecordEditDialogFragment {
            // The record and callback are plain fields, not arguments in a Bundle, so they do not
            // survive recreation; onCreate closes the dialog in that case.
            return ItemLongWearRecordEditDialogFragment().apply {
                this.initialRecord = initialRecord
                this.onSave = onSave
            }
        }
    }

    /**
     * Gets the periodID, the start string and the end string. In date mode the end string is empty
     * when the period is ongoing.
     */
    private var onSave: ((Long, String, String) -> Unit)? = null
    private var initialRecord = InitialRecord()

    /** true: 天数模式；false: 日期区间模式 */
    private var useDaysMode = false

    /** true: 至今；false: 已结束 */
    private var isOngoing = true

    /** 开始日期 */
    private var startDate: LocalDate = LocalDate.now()

    /** 截至日期 */
    private var endDate: LocalDate = LocalDate.now()

    /** 天数模式用于参考推算的截至日期 */
    private var cutoffDate: LocalDate = LocalDate.now()

    override fun getContentViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): DialogItemLongWearRecordEditBinding {
        return DialogItemLongWearRecordEditBinding.inflate(inflater, container, false)
    }

    override fun getDialogTitle(): String = getString(R.string.long_wear_record_duration_title)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A dialog recreated by the system has lost its save callback and initial record, so it closes.
        if (savedInstanceState != null && onSave == null) dismissAllowingStateLoss()
    }

    /**
     * 内容区域最小高度。
     */
    override fun getContentMinHeightDp(): Int = 360

    /**
     * 显示右上角按钮。
     */
    override fun showRightConfirmButton(): Boolean = true

    /**
     * 初始化界面，绑定数据并刷新状态。
     */
    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 右上角按钮显示为“取消”文案
        binding.tvRightConfirm.text = getString(R.string.cancel)

        // bindInitialState sets the days text before setupListeners attaches the TextWatcher, so
        // that setText does not trigger a redraw. render then draws the full state once.
        bindInitialState()
        setupStaticStyle()
        setupBottomSafeArea()
        setupListeners()
        render()
    }

    /**
     * 关闭弹窗。
     */
    override fun onRightConfirmClick() {
        // 点击“取消”仅关闭弹窗，不触发保存。
        dismiss()
    }

    /**
     * 根据已有记录初始化默认状态。
     */
    private fun bindInitialState() {
        // A blank or unparseable start falls back to today.
        startDate = parseDate(initialRecord.startDate) ?: LocalDate.now()
        // A blank end yields null because of takeIf. A non-blank but unparseable end also yields
        // null, so endDate becomes today while isOngoing stays false and cutoffDate equals that
        // same today.
        val parsedEndDate = parseDate(initialRecord.endDate).takeIf { initialRecord.endDate.isNotBlank() }
        endDate = parsedEndDate ?: LocalDate.now()
        cutoffDate = if (initialRecord.endDate.isBlank()) LocalDate.now() else endDate
        useDaysMode = initialRecord.defaultToDaysMode
        isOngoing = initialRecord.endDate.isBlank()
        // The day count always starts at 1; it is not derived from the record's dates.
        getContentBinding().etDays.setText("1")
    }

    /**
     * 设置卡片及文字的静态样式。
     */
    private fun setupStaticStyle() {
        val primary = ColorManager.getTextColor(requireContext())
        val secondary = ColorManager.getDetailTextColor(requireContext())
        val accent = ColorManager.getAccentTextColor(requireContext())
        val controlBg = roundedBackground(ColorManager.getTagBgColor(requireContext()), 12f)
        // Each row gets its own drawable from the shared constant state, so the rows do not share
        // one mutable background instance.
        listOf(
            getContentBinding().rowDaysCount,
            getContentBinding().rowCutoffDate,
            getContentBinding().rowStartDate,
            getContentBinding().rowEndDate
        ).forEach { it.background = controlBg.constantState?.newDrawable() }

        listOf(getContentBinding().tvCutoffDate, getContentBinding().tvStartDate, getContentBinding().tvEndDate).forEach { text ->
            text.setTextColor(secondary)
            text.background = null
        }
        listOf(getContentBinding().ivCutoffArrow, getContentBinding().ivStartArrow, getContentBinding().ivEndArrow).forEach { icon ->
            icon.setColorFilter(ColorManager.getGray999Color(requireContext()))
        }
        listOf(
            getContentBinding().tvDaysLabel,
            getContentBinding().tvCutoffLabel,
            getContentBinding().tvStartLabel,
            getContentBinding().tvEndLabel,
            getContentBinding().tvDaysUnit
        ).forEach { it.setTextColor(primary) }
        getContentBinding().etDays.setTextColor(accent)
        getContentBinding().tvEstimatedStart.setTextColor(secondary)
        getContentBinding().tvOngoingHint.setTextColor(secondary)
        getContentBinding().btnSaveRecord.background =
            roundedBackground(ColorManager.getAccentFillForLightContentColor(requireContext()), 8f)
    }

    /**
     * 适配底部导航，避免按钮被手势栏挤压。
     */
    private fun setupBottomSafeArea() {
        // The original bottom padding is captured once, so each inset dispatch sets the base plus
        // the nav bar height instead of adding padding again on every dispatch.
        val basePadding = getContentBinding().layoutSaveContainer.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(getContentBinding().layoutSaveContainer) { view, insets ->
            val navigationBottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
            view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, basePadding + navigationBottom)
            insets
        }
        // Asks for insets to be dispatched now, so the padding is applied without waiting for the
        // next layout change.
        ViewCompat.requestApplyInsets(getContentBinding().layoutSaveContainer)
    }

    /**
     * 绑定关键交互事件：模式切换、状态切换、日期选择与保存。
     */
    private fun setupListeners() {
        getContentBinding().tvModeDays.setOnClickListener {
            useDaysMode = true
            render()
        }
        getContentBinding().tvModeDates.setOnClickListener {
            useDaysMode = false
            render()
        }

        getContentBinding().tvStatusOngoing.setOnClickListener {
            isOngoing = true
            render()
        }
        getContentBinding().tvStatusEnded.setOnClickListener {
            isOngoing = false
            // Switching to "ended" pulls the end up to the start when it lies before it, so the
            // range shown is never reversed.
            if (endDate.isBefore(startDate)) endDate = startDate
            render()
        }

        getContentBinding().rowStartDate.setOnClickListener {
            showDatePicker(getString(R.string.long_wear_start_date), startDate) {
                startDate = it
                // The same clamp applies when the start moves past the end. The end picker does
                // not clamp; buildResultOrNull rejects an end before the start at save time.
                if (endDate.isBefore(startDate)) endDate = startDate
                render()
            }
        }
        getContentBinding().rowEndDate.setOnClickListener {
            showDatePicker(getString(R.string.long_wear_end_date), endDate) {
                endDate = it
                render()
            }
        }
        getContentBinding().rowCutoffDate.setOnClickListener {
            showDatePicker(getString(R.string.long_wear_cutoff_date), cutoffDate) {
                cutoffDate = it
                render()
            }
        }

        // Every edit to the day count refreshes only the estimated-start label, not the whole
        // render.
        getContentBinding().etDays.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                updateEstimatedStart()
            }
        })

        getContentBinding().btnSaveRecord.setOnClickListener {
            // A null result means a toast has already explained the problem, and the dialog stays
            // open.
            val result = buildResultOrNull() ?: return@setOnClickListener
            onSave?.invoke(initialRecord.periodID, result.first, result.second)
            dismiss()
        }
    }

    /**
     * 按当前状态刷新 UI。
     */
    private fun render() {
        getContentBinding().groupDays.isVisible = useDaysMode
        getContentBinding().groupDates.isVisible = !useDaysMode
        // Hiding the end row while ongoing keeps endDate in memory, so switching back to "ended"
        // shows the earlier choice again.
        getContentBinding().rowEndDate.isVisible = !isOngoing
        getContentBinding().tvOngoingHint.isVisible = isOngoing

        getContentBinding().tvStartDate.text = formatDisplayDate(startDate)
        getContentBinding().tvEndDate.text = formatDisplayDate(endDate)
        getContentBinding().tvCutoffDate.text = formatDisplayDate(cutoffDate)

        updateEstimatedStart()
        updateSegmentStyle()
        updateOngoingSegmentStyle()
    }

    /**
     * 计算预估开始日。
     */
    private fun updateEstimatedStart() {
        val days = getContentBinding().etDays.text?.toString()?.toLongOrNull()
        // The cutoff day counts as day one: with 3 days and cutoff day D the estimate is D minus 2
        // days. Empty, non-numeric, zero or negative input shows "--".
        val estimated = if (days == null || days <= 0) "--" else cutoffDate.minusDays(days - 1).toString()
        getContentBinding().tvEstimatedStart.text = getString(R.string.long_wear_estimated_start, estimated)
    }

    /**
     * 更新天数/日期录入模式分段样式。
     */
    private fun updateSegmentStyle() {
        updateTwoOptionSegment(getContentBinding().tvModeDays, getContentBinding().tvModeDates, useDaysMode)
    }

    /**
     * 更新“至今/已结束”分段样式。
     */
    private fun updateOngoingSegmentStyle() {
        updateTwoOptionSegment(getContentBinding().tvStatusOngoing, getContentBinding().tvStatusEnded, isOngoing)
    }

    /**
     * 统一处理两项分段的选中/未选中样式。
     */
    private fun updateTwoOptionSegment(left: TextView, right: TextView, leftSelected: Boolean) {
        val selectedBg = ColorManager.getCardBackgroundColor(requireContext())
        val normalBg = Color.TRANSPARENT
        // A fresh drawable is built on each call, because the selected and unselected colors swap
        // between the two views.
        left.background = roundedBackground(if (leftSelected) selectedBg else normalBg, 8f)
        right.background = roundedBackground(if (leftSelected) normalBg else selectedBg, 8f)
        left.setTextColor(if (leftSelected) ColorManager.getTextColor(requireContext()) else ColorManager.getDetailTextColor(requireContext()))
        right.setTextColor(if (!leftSelected) ColorManager.getTextColor(requireContext()) else ColorManager.getDetailTextColor(requireContext()))
    }

    private fun roundedBackground(color: Int, radiusDp: Float): GradientDrawable {
        return GradientDrawable().apply {
            // Converts dp to pixels, so a radius of 8 at density 2.0 becomes 16 px.
            cornerRadius = radiusDp * resources.displayMetrics.density
            setColor(color)
        }
    }

    /**
     * 组装保存结果，并完成基础校验。
     */
    private fun buildResultOrNull(): Pair<String, String>? {
        return if (useDaysMode) {
            val days = getContentBinding().etDays.text?.toString()?.toIntOrNull()
            // Empty, non-numeric, zero or negative day counts are rejected with a toast.
            if (days == null || days <= 0) {
                Toast.makeText(requireContext(), R.string.long_wear_invalid_days, Toast.LENGTH_SHORT).show()
                return null
            }
            // A cutoff date after today is rejected, so an estimated period cannot end in the
            // future.
            if (cutoffDate.isAfter(LocalDate.now())) {
                Toast.makeText(requireContext(), R.string.long_wear_date_after_today, Toast.LENGTH_SHORT).show()
                return null
            }
            // The resolver receives the day count, the cutoff date and today as ISO strings; its
            // startDate and endDate become the saved pair.
            val resolved = LongWearRecordInputResolver.resolveDaysMode(days, cutoffDate.toString(), LocalDate.now().toString())
            resolved.startDate to resolved.endDate
        } else {
            // The end date is checked against today only when the period has ended, because an
            // ongoing period saves no end.
            if (startDate.isAfter(LocalDate.now()) || (!isOngoing && endDate.isAfter(LocalDate.now()))) {
                Toast.makeText(requireContext(), R.string.long_wear_date_after_today, Toast.LENGTH_SHORT).show()
                return null
            }
            // An end before the start can still arrive here, because the end picker accepts any
            // date without clamping.
            if (!isOngoing && endDate.isBefore(startDate)) {
                Toast.makeText(requireContext(), R.string.long_wear_end_before_start, Toast.LENGTH_SHORT).show()
                return null
            }
            // An empty end string marks the period as ongoing, matching how bindInitialState
            // treats a blank endDate.
            startDate.toString() to if (isOngoing) "" else endDate.toString()
        }
    }

    /**
     * 弹出日期选择器，并在用户确认后回传日期。
     */
    private fun showDatePicker(title: String, current: LocalDate, onSelected: (LocalDate) -> Unit) {
        // Dates become epoch millis at the start of the day and back again through the same
        // system-default zone, so a picked day converts back to that same calendar date.
        CustomDatePickerDialog.newInstance(
            title = title,
            initialTime = current.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli(),
            onDateSelected = { selectedMillis ->
                onSelected(Instant.ofEpochMilli(selectedMillis).atZone(ZoneId.systemDefault()).toLocalDate())
            }
        ).show(parentFragmentManager, "ItemLongWearDatePicker")
    }

    /**
     * 按本地化规则格式化日期。
     */
    private fun formatDisplayDate(date: LocalDate): String {
        val locale: Locale = requireContext().currentAppLocale()
        // Asks Android for the locale's preferred ordering of year, abbreviated month and day,
        // then formats with that pattern in the app locale.
        val pattern = DateFormat.getBestDateTimePattern(locale, "yMMMd")
        return date.format(DateTimeFormatter.ofPattern(pattern, locale))
    }

    /**
     * Turns any parse failure into null instead of an exception, leaving each caller to choose its
     * fallback date.
     */
    private fun parseDate(value: String): LocalDate? = runCatching { LocalDate.parse(value) }.getOrNull()
}
