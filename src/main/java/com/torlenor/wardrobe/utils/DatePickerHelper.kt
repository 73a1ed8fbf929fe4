package com.torlenor.wardrobe.utils

import androidx.fragment.app.FragmentManager
import com.torlenor.wardrobe.ui.common.dialogs.CustomDatePickerDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** Opens the wheel date picker and formats picked dates as yyyy-MM-dd. */
object DatePickerHelper {

    private const val DATE_PATTERN = "yyyy-MM-dd"
    /**
     * Fragment tag for the dialog.
     */
    private const val TAG = "DatePickerHelper"

    /** A selectedDate of 0 or less opens on today; the picked day is kept within [minDate, maxDate]. */
    fun showDatePicker(
        fragmentManager: FragmentManager,
        title: String,
        selectedDate: Long,
        minDate: Long? = null,
        maxDate: Long? = null,
        onDateSelected: (Long) -> Unit
    ) {
        val initial = if (selectedDate > 0L) selectedDate else System.currentTimeMillis()
        CustomDatePickerDialog.newInstance(title, initial) { picked ->
            var date = picked
            // The day before minDate is raised to the start of minDate's day.
            minDate?.let { if (date < TimeUtils.getStartOfDayMillis(it)) date = TimeUtils.getStartOfDayMillis(it) }
            // maxDate is compared as given, and a later pick becomes the start of maxDate's day.
            maxDate?.let { if (date > it) date = TimeUtils.getStartOfDayMillis(it) }
            onDateSelected(date)
        }.show(fragmentManager, TAG)
    }

    /**
     * Formats in the device time zone; seconds are not converted here.
     */
    fun formatDate(millis: Long): String = SimpleDateFormat(DATE_PATTERN, Locale.getDefault()).format(Date(millis))

    /** Returns -1 when the text is no date. */
    fun parseDate(text: String): Long =
        runCatching { SimpleDateFormat(DATE_PATTERN, Locale.getDefault()).parse(text)?.time }.getOrNull() ?: -1L

    /** 1900-01-01, the first year the picker offers. */
    fun getDefaultMinDate(): Long = Calendar.getInstance().apply { clear(); set(1900, Calendar.JANUARY, 1) }.timeInMillis

    /** The end of today. */
    fun getDefaultMaxDate(): Long = TimeUtils.getEndOfDayMillis(System.currentTimeMillis())
}
