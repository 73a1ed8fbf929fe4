/*
 * Lets the user pick a day on three number pickers and reports that day's start, in the system
 * time zone, as epoch millis. Title, starting time and callback are plain fields set only by
 * newInstance, so the dialog must be built through it. onViewCreated seeds the pickers from the
 * starting time. Each year or month change re-clamps the day through updateDayRange. The confirm
 * click builds the date, calls back and dismisses.
 */
package com.torlenor.wardrobe.ui.common.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.torlenor.wardrobe.databinding.DialogDatePickerContentBinding
import java.time.Instant
import java.time.LocalDate
import java.time.YearMonth
import java.time.ZoneId

/**
 * 年/月/日滚轮日期选择弹窗，确认后回传所选日期当天零点的毫秒时间戳。
 */
class CustomDatePickerDialog : BottomSheetDialogBase<DialogDatePickerContentBinding>() {

    private var title = ""
    /**
     * Epoch millis whose system-zone date seeds the pickers; it is the current time unless
     * newInstance sets another.
     */
    private var initialTime = System.currentTimeMillis()
    private var onDateSelected: ((Long) -> Unit)? = null

    override fun getContentViewBinding(inflater: LayoutInflater, container: ViewGroup?): DialogDatePickerContentBinding =
        DialogDatePickerContentBinding.inflate(inflater, container, false)

    override fun getDialogTitle(): String = title

    override fun isWrapContent(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recreated by the system, the factory's title, date and callback are gone and a picked date would be
        // lost, so the dialog closes.
        if (savedInstanceState != null && onDateSelected == null) dismissAllowingStateLoss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val date = Instant.ofEpochMilli(initialTime).atZone(ZoneId.systemDefault()).toLocalDate()
        contentBinding.npYear.apply { minValue = 1900; maxValue = 2100; value = date.year }
        contentBinding.npMonth.apply { minValue = 1; maxValue = 12; value = date.monthValue }
        contentBinding.npDay.minValue = 1
        // Runs after year and month are set, since the day range depends on both of them.
        updateDayRange(date.dayOfMonth)
        // Both listeners pass the current day, so it is kept wherever the new month has it: day
        // 31, after switching to a 30-day month, becomes 30.
        contentBinding.npYear.setOnValueChangedListener { _, _, _ -> updateDayRange(contentBinding.npDay.value) }
        contentBinding.npMonth.setOnValueChangedListener { _, _, _ -> updateDayRange(contentBinding.npDay.value) }
    }

    private fun updateDayRange(day: Int) {
        // YearMonth counts leap years, so February gives 29 days in a leap year and 28 otherwise.
        val length = YearMonth.of(contentBinding.npYear.value, contentBinding.npMonth.value).lengthOfMonth()
        // The maximum is set before the value, so the clamped day lies inside the picker's range.
        contentBinding.npDay.maxValue = length
        contentBinding.npDay.value = day.coerceIn(1, length)
    }

    override fun onRightConfirmClick() {
        val date = LocalDate.of(contentBinding.npYear.value, contentBinding.npMonth.value, contentBinding.npDay.value)
        // A null callback is skipped, yet the dialog still dismisses.
        onDateSelected?.invoke(date.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli())
        dismiss()
    }

    companion object {
        fun newInstance(title: String, initialTime: Long, onDateSelected: (Long) -> Unit): CustomDatePickerDialog =
            CustomDatePickerDialog().apply {
                this.title = title
                this.initialTime = initialTime
                this.onDateSelected = onDateSelected
            }
    }
}
