/*
 * A bottom-sheet dialog that creates, edits or deletes one day's weather record. It copies the
 * record from the fragment arguments into a mutable draft. The user changes the draft's date, its
 * condition and a low/high pair on a two-thumb slider, or replaces the draft with fetched weather.
 * Saving, deleting and fetching go to the host through the onSaveWeather, onDeleteWeather and
 * onFetchWeather callbacks, each of which answers through a completion lambda; isBusy locks most
 * controls until that answer arrives. A second page slides in horizontally to edit the slider's
 * bounds, which are kept as a separate draft and only reach PreferenceManager when confirmed.
 */
package com.torlenor.wardrobe.ui.calendar

import android.app.Dialog
import android.os.Bundle
import android.text.format.DateFormat
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.google.android.material.slider.Slider
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.WeatherInfoModel
import com.torlenor.wardrobe.data.prefs.PreferenceManager
import com.torlenor.wardrobe.data.repository.FetchedWeatherResult
import com.torlenor.wardrobe.databinding.DialogWeatherEditorBinding
import com.torlenor.wardrobe.localization.currentAppLocale
import com.torlenor.wardrobe.ui.common.dialogs.BottomSheetDialogBase
import com.torlenor.wardrobe.utils.DatePickerHelper
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlin.math.roundToInt

/** 新建、编辑或删除单日天气记录的底部对话框。 */
class WeatherEditorDialog : BottomSheetDialogBase<DialogWeatherEditorBinding>() {

    /**
     * Assigned in onViewCreated before loadTemperatureRange, so anything that touches it earlier
     * throws because it is lateinit.
     */
    private lateinit var preferenceManager: PreferenceManager

    /**
     * Working copy of the record. The slider and pickers mutate it in place, and a successful
     * fetch replaces the whole object, identity fields included.
     */
    private lateinit var draftWeather: WeatherInfoModel
    /**
     * Whether the draft's temperatures count. It starts from the model's hasTemperature, becomes
     * true on the first user move of the slider, and is re-read after a fetch. While false, the UI
     * shows "not set" and a save writes 0 for both temperatures.
     */
    private var hasTemperature = false
    /**
     * True from the start of a save, delete or fetch until its completion runs. Most click
     * handlers and the header buttons check it.
     */
    private var isBusy = false
    /**
     * Flipped at the start of switchContentPage, before any animation ends, so the header already
     * shows the labels of the target page.
     */
    private var isTemperatureRangePageVisible = false
    /**
     * Set only for animated switches. It blocks header clicks and further page switches until the
     * slide's end action clears it.
     */
    private var isPageTransitionRunning = false
    /**
     * Committed bounds of the main temperature slider. loadTemperatureRange overwrites them from
     * preferences in onViewCreated, and saveTemperatureRangeSettings replaces them.
     */
    private var temperatureRangeMin = -20f
    private var temperatureRangeMax = 40f
    /**
     * Uncommitted bounds edited on the range page. They are reset from the committed pair each
     * time that page opens and only copied back by saveTemperatureRangeSettings.
     */
    private var draftTemperatureRangeMin = -20f
    private var draftTemperatureRangeMax = 40f
    /**
     * Forecast list from the last successful fetch, passed to onSaveWeather with the record. It is
     * emptied when the user picks a different date, so a forecast fetched for the old date is not
     * sent.
     */
    private var pendingForecastWeather: List<WeatherInfoModel> = emptyList()

    /**
     * Receives the record to save, the pending forecasts and a completion taking (success,
     * errorMessage). On success the dialog dismisses; on failure it shows the message or a generic
     * toast and stays open.
     */
    var onSaveWeather: ((WeatherInfoModel, List<WeatherInfoModel>, (Boolean, String?) -> Unit) -> Unit)? =
        null
    /**
     * Receives the draft's date string and a completion with the same (success, errorMessage)
     * shape as save.
     */
    var onDeleteWeather: ((String, (Boolean, String?) -> Unit) -> Unit)? = null
    /**
     * Receives the date and a completion with either a result holding the selected day plus
     * forecasts, or null plus an optional error message.
     */
    var onFetchWeather: ((String, (FetchedWeatherResult?, String?) -> Unit) -> Unit)? = null

    companion object {
        const val TAG = "WeatherEditorDialog"
        private const val ARG_ID = "arg_id"
        private const val ARG_USER_ID = "arg_user_id"
        private const val ARG_CREATE_DATE = "arg_create_date"
        private const val ARG_WARDROBE_ID = "arg_wardrobe_id"
        private const val ARG_DATE = "arg_date"
        private const val ARG_HIGH_TEMP = "arg_high_temp"
        private const val ARG_LOW_TEMP = "arg_low_temp"
        private const val ARG_SYMBOL_NAME = "arg_symbol_name"
        private const val ARG_CONDITION = "arg_condition"
        /**
         * Thumb positions shown for a record without temperatures. They are not written into the
         * draft unless the user moves a thumb.
         */
        private const val DEFAULT_HIGH_TEMP = 30f
        private const val DEFAULT_LOW_TEMP = 20f
        private const val PAGE_TRANSITION_DURATION_MS = 220L

        /**
         * Flattens the model into the arguments Bundle, storing a null date as an empty string.
         * The callbacks are not in the Bundle, so the host must assign them on the returned
         * instance.
         */
        fun newInstance(weather: WeatherInfoModel): WeatherEditorDialog {
            return WeatherEditorDialog().apply {
                arguments = Bundle().apply {
                    putLong(ARG_ID, weather.ID)
                    putLong(ARG_USER_ID, weather.userID)
                    putLong(ARG_CREATE_DATE, weather.createDate)
                    putLong(ARG_WARDROBE_ID, weather.wardrobeID)
                    putString(ARG_DATE, weather.date ?: "")
                    putFloat(ARG_HIGH_TEMP, weather.highTemp)
                    putFloat(ARG_LOW_TEMP, weather.lowTemp)
                    putString(ARG_SYMBOL_NAME, weather.symbolName)
                    putString(ARG_CONDITION, weather.condition)
                }
            }
        }
    }

    override fun getContentViewBinding(inflater: LayoutInflater, container: ViewGroup?): DialogWeatherEditorBinding = DialogWeatherEditorBinding.inflate(inflater, container, false)

    /**
     * Outside taps do not close the sheet. On the range page, the back key returns to the editor
     * instead of dismissing. The listener only reacts to ACTION_UP so one press switches once, and
     * it returns true to consume that press.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = super.onCreateDialog(savedInstanceState).apply {
        setCanceledOnTouchOutside(false)
        setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP && isTemperatureRangePageVisible) {
                showWeatherEditorPage(animate = true)
                true
            } else {
                false
            }
        }
    }

    /**
     * The title depends on whether the arguments carry an ID above zero.
     */
    override fun getDialogTitle(): String = getWeatherEditorTitle()

    /**
     * Order matters here. The temperature range must be loaded before setupTemperatureSlider uses
     * it as slider bounds, and the draft must be read before hasTemperature and the sliders are
     * set. The final updateBusyState(false) applies the initial enabled states.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupHeaderActions()
        preferenceManager = PreferenceManager(requireContext())
        loadTemperatureRange()
        draftWeather = readWeatherFromArguments()
        hasTemperature = draftWeather.hasTemperature
        setupTemperatureSlider()
        setupTemperatureRangeSliders()
        setupClicks()
        renderWeather()
        updateBusyState(false)
    }

    override fun getAdaptiveMaxHeightRatio(): Float = 0.82f

    override fun getAdaptiveMinHeightRatio(): Float = 0.45f

    override fun showLeftSettingsButton(): Boolean = true

    override fun showRightClearButton(): Boolean = false

    /**
     * The left header button means "back" on the range page and "cancel" on the editor page. It is
     * ignored while busy or while a slide is running.
     */
    override fun onLeftSettingsClick() {
        if (isBusy || isPageTransitionRunning) return
        if (isTemperatureRangePageVisible) {
            showWeatherEditorPage(animate = true)
        } else {
            dismiss()
        }
    }

    /**
     * On the range page, confirm commits the bounds even while busy, matching the enabled rule in
     * renderHeaderForCurrentPage. On the editor page an incomplete draft only shows a toast.
     * Without a save callback the dialog closes without saving. The isAdded check skips a
     * completion that arrives after the fragment is gone, where requireContext would throw.
     */
    override fun onRightConfirmClick() {
        if (isPageTransitionRunning) return
        if (isTemperatureRangePageVisible) {
            saveTemperatureRangeSettings()
            return
        }
        if (isBusy) return
        val weather = buildWeatherForSave()
        if (weather == null) {
            Toast.makeText(requireContext(), R.string.behavior_weather_enter_information, Toast.LENGTH_SHORT).show()
            return
        }
        updateBusyState(true)
        val callback = onSaveWeather
        if (callback == null) {
            updateBusyState(false)
            dismiss()
            return
        }
        callback(weather, pendingForecastWeather) { success, errorMessage ->
            if (!isAdded) return@callback
            updateBusyState(false)
            if (success) {
                dismiss()
            } else {
                Toast.makeText(requireContext(), errorMessage ?: getString(R.string.behavior_weather_save_failed), Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun setupHeaderActions() {
        binding.ivLeftSettings.visibility = View.GONE
        binding.tvLeftSettings.visibility = View.VISIBLE
        renderHeaderForCurrentPage()
    }

    /**
     * Missing arguments yield 0, so they produce the create title.
     */
    private fun getWeatherEditorTitle(): String {
        return if ((arguments?.getLong(ARG_ID, 0L) ?: 0L) > 0L) {
            getString(R.string.behavior_weather_edit_title)
        } else {
            getString(R.string.behavior_weather_create_title)
        }
    }

    /**
     * Rebuilds labels and enabled state for the current page and flags. The left button is
     * disabled while busy or sliding. The right button stays usable while busy on the range page,
     * because committing bounds does not wait on any callback. Disabled buttons are drawn at 0.4
     * alpha.
     */
    private fun renderHeaderForCurrentPage() {
        binding.tvTitle.text = if (isTemperatureRangePageVisible) {
            getString(R.string.behavior_weather_temperature_range_title)
        } else {
            getWeatherEditorTitle()
        }
        binding.tvLeftSettings.text = getString(if (isTemperatureRangePageVisible) R.string.back else R.string.cancel)
        binding.tvRightConfirm.text = getString(if (isTemperatureRangePageVisible) R.string.complete else R.string.save_action)
        val rightEnabled = !isPageTransitionRunning && (isTemperatureRangePageVisible || !isBusy)
        binding.llLeftSettings.isEnabled = !isPageTransitionRunning && !isBusy
        binding.llLeftSettings.alpha = if (binding.llLeftSettings.isEnabled) 1f else 0.4f
        binding.tvRightConfirm.isEnabled = rightEnabled
        binding.tvRightConfirm.alpha = if (rightEnabled) 1f else 0.4f
    }

    /**
     * The listener ignores programmatic changes, so applying bounds or fetched values never flips
     * hasTemperature by itself. Sorting the thumb values makes the draft's low never exceed its
     * high.
     */
    private fun setupTemperatureSlider() {
        // 滑杆使用用户设置的温度范围作为基础范围；
        // 单独的 Slider value 列表表示当前记录的最低温和最高温。
        val sliderLow = if (hasTemperature) draftWeather.lowTemp else DEFAULT_LOW_TEMP
        val sliderHigh = if (hasTemperature) draftWeather.highTemp else DEFAULT_HIGH_TEMP
        applyTemperatureSliderRangeAndValues(sliderLow, sliderHigh, updateDraft = hasTemperature)
        contentBinding.sliderTemperature.setLabelFormatter { value -> formatTemperature(value) }
        contentBinding.sliderTemperature.addOnChangeListener { slider, _, fromUser ->
            if (!fromUser) return@addOnChangeListener
            val values = slider.values.sorted()
            draftWeather.lowTemp = values.first()
            draftWeather.highTemp = values.last()
            hasTemperature = true
            renderWeather()
        }
    }

    /**
     * Both listeners react only to user drags. This lets renderTemperatureRangeSettings set slider
     * values without re-entering the update functions.
     */
    private fun setupTemperatureRangeSliders() {
        // 两个独立的 Slider 分别调整最低温和最高温设置。
        setupSingleTemperatureRangeSlider(contentBinding.sliderMinimumTemperature)
        setupSingleTemperatureRangeSlider(contentBinding.sliderMaximumTemperature)
        contentBinding.sliderMinimumTemperature.addOnChangeListener { _, value, fromUser ->
            if (fromUser) {
                updateDraftMinimumTemperature(value)
            }
        }
        contentBinding.sliderMaximumTemperature.addOnChangeListener { _, value, fromUser ->
            if (fromUser) {
                updateDraftMaximumTemperature(value)
            }
        }
    }

    /**
     * The fixed -30..45 span with 1° steps matches the clamps in the draft update functions, which
     * keep every value a whole number inside it.
     */
    private fun setupSingleTemperatureRangeSlider(slider: Slider) {
        slider.valueFrom = -30f
        slider.valueTo = 45f
        slider.stepSize = 1f
        slider.setLabelFormatter { value -> formatTemperature(value) }
    }

    private fun loadTemperatureRange() {
        val range = preferenceManager.getWeatherTemperatureRange()
        temperatureRangeMin = range.first
        temperatureRangeMax = range.second
    }

    /**
     * Worked case: the slider bounds are -20..40, the new range is 0..25 and the input is low 20,
     * high 30. The coerced values are [20, 25]. The bounds first widen to -20..40 and the values
     * are set, then the bounds narrow to 0..25 and the values are set again. With updateDraft, the
     * draft takes the coerced pair, so it matches what the slider shows.
     */
    private fun applyTemperatureSliderRangeAndValues(lowTemp: Float, highTemp: Float, updateDraft: Boolean) {
        val slider = contentBinding.sliderTemperature
        // 先临时扩大滑杆边界，避免切换到新范围时当前值越界导致 Slider 抛出异常。
        val sliderValues = coerceTemperatureSliderValues(lowTemp, highTemp)
        val sliderMin = minOf(slider.valueFrom, temperatureRangeMin, sliderValues.first())
        val sliderMax = maxOf(slider.valueTo, temperatureRangeMax, sliderValues.last())

        slider.valueFrom = sliderMin
        slider.valueTo = sliderMax
        slider.values = sliderValues
        slider.valueFrom = temperatureRangeMin
        slider.valueTo = temperatureRangeMax
        slider.values = sliderValues

        if (updateDraft) {
            draftWeather.lowTemp = sliderValues.first()
            draftWeather.highTemp = sliderValues.last()
        }
    }

    /**
     * Clamps both ends into the committed range, then sorts them. For example, low 50 and high 10
     * with range -20..40 become [10, 40].
     */
    private fun coerceTemperatureSliderValues(lowTemp: Float, highTemp: Float): List<Float> = listOf(lowTemp.coerceIn(temperatureRangeMin, temperatureRangeMax), highTemp.coerceIn(temperatureRangeMin, temperatureRangeMax)).sorted()
    /**
     * Every row except the reset link checks isBusy first. The reset only changes the draft bounds
     * back to -20..40 and redraws the range page.
     */
    private fun setupClicks() {
        contentBinding.rowWeatherDate.setOnClickListener {
            if (!isBusy) showDatePicker()
        }
        contentBinding.rowWeatherCondition.setOnClickListener {
            if (!isBusy) showConditionPicker()
        }
        contentBinding.tvTemperatureRangeSettings.setOnClickListener {
            if (!isBusy) showTemperatureRangeSettings()
        }
        contentBinding.btnFetchWeather.setOnClickListener {
            if (!isBusy) fetchCurrentLocationWeather()
        }
        contentBinding.tvDeleteWeather.setOnClickListener {
            if (!isBusy) confirmDeleteWeather()
        }
        contentBinding.tvResetTemperatureRange.setOnClickListener {
            updateDraftTemperatureRange(
                -20f,
                40f
            )
            renderTemperatureRangeSettings()
        }
    }

    /**
     * An empty or unparsable draft date opens the picker at the current time. A blank result or
     * the same date changes nothing. A new date clears the pending forecasts but triggers no
     * fetch.
     */
    private fun showDatePicker() {
        val currentDateString = draftWeather.date ?: ""
        val currentMillis = dateStringToMillis(currentDateString)

        DatePickerHelper.showDatePicker(
            parentFragmentManager,
            getString(R.string.behavior_weather_change_date),
            currentMillis
        ) { selectedMillis ->
            val newDateString = DatePickerHelper.formatDate(selectedMillis)
            if (newDateString.isBlank() || newDateString == draftWeather.date) return@showDatePicker

            draftWeather.date = newDateString
            pendingForecastWeather = emptyList()
            renderWeather()
        }
    }

    /**
     * Picking an item sets the condition key and its default symbol together. The negative button
     * clears both.
     */
    private fun showConditionPicker() {
        // 弹出预设的天气选项供用户选择。
        val conditions = WeatherConditionMapper.manualConditions(requireContext())
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.behavior_weather_condition_title)
            .setItems(conditions.map { it.label }.toTypedArray()) { _, which ->
                val selected = conditions[which]
                draftWeather.condition = selected.key
                draftWeather.symbolName = WeatherConditionMapper.defaultSymbolForCondition(selected.key)
                renderWeather()
            }
            .setNegativeButton(R.string.behavior_clear) { _, _ ->
                draftWeather.condition = null
                draftWeather.symbolName = null
                renderWeather()
            }
            .show()
    }

    /**
     * Re-seeding the draft bounds from the committed ones discards edits from an earlier visit
     * that was left with back or cancel.
     */
    private fun showTemperatureRangeSettings() {
        if (isTemperatureRangePageVisible || isPageTransitionRunning) return

        updateDraftTemperatureRange(temperatureRangeMin, temperatureRangeMax)
        renderTemperatureRangeSettings()
        showTemperatureRangePage(animate = true)
    }

    private fun showTemperatureRangePage(animate: Boolean) {
        switchContentPage(showRangePage = true, animate = animate)
    }

    private fun showWeatherEditorPage(animate: Boolean) {
        switchContentPage(showRangePage = false, animate = animate)
    }

    /**
     * Does nothing if a slide is running or the target page is already shown. Before layout the
     * container width is 0, so the switch is retried after the next layout pass. Worked case with
     * width 1080 going to the range page: the editor moves from 0 to -1080 while the range page
     * enters from 1080 to 0; going back mirrors these signs. Both the animated and the direct path
     * end with the old page hidden at translation 0 and the sheet height recalculated.
     */
    private fun switchContentPage(showRangePage: Boolean, animate: Boolean) {
        if (isPageTransitionRunning || isTemperatureRangePageVisible == showRangePage) return

        val pageWidth = contentBinding.weatherEditorPages.width
        if (pageWidth <= 0) {
            contentBinding.weatherEditorPages.post { switchContentPage(showRangePage, animate) }
            return
        }

        val currentPage = if (showRangePage) contentBinding.weatherEditorPage else contentBinding.temperatureRangePage
        val nextPage = if (showRangePage) contentBinding.temperatureRangePage else contentBinding.weatherEditorPage
        val outTranslation = if (showRangePage) -pageWidth.toFloat() else pageWidth.toFloat()
        val inStartTranslation = if (showRangePage) pageWidth.toFloat() else -pageWidth.toFloat()

        nextPage.visibility = View.VISIBLE
        nextPage.translationX = inStartTranslation
        currentPage.visibility = View.VISIBLE
        currentPage.translationX = 0f
        isTemperatureRangePageVisible = showRangePage

        if (!animate) {
            nextPage.translationX = 0f
            currentPage.translationX = 0f
            currentPage.visibility = View.GONE
            renderHeaderForCurrentPage()
            refreshBottomSheetHeight()
            return
        }

        isPageTransitionRunning = true
        renderHeaderForCurrentPage()
        currentPage.animate()
            .translationX(outTranslation)
            .setDuration(PAGE_TRANSITION_DURATION_MS)
            .start()
        nextPage.animate()
            .translationX(0f)
            .setDuration(PAGE_TRANSITION_DURATION_MS)
            .withEndAction {
                currentPage.translationX = 0f
                currentPage.visibility = View.GONE
                isPageTransitionRunning = false
                renderHeaderForCurrentPage()
                refreshBottomSheetHeight()
            }
            .start()
    }

    /**
     * Rejects a minimum that is not below the maximum. Otherwise it persists and commits the draft
     * bounds, then re-applies the current thumbs clamped into the new range. For example, thumbs
     * at 20 and 30 with a new range of 0..25 end at 20 and 25. The draft temperatures change only
     * if hasTemperature is true.
     */
    private fun saveTemperatureRangeSettings() {
        if (draftTemperatureRangeMin >= draftTemperatureRangeMax) {
            Toast.makeText(requireContext(), R.string.behavior_weather_temperature_range_invalid, Toast.LENGTH_SHORT).show()
            return
        }

        preferenceManager.setWeatherTemperatureRange(draftTemperatureRangeMin, draftTemperatureRangeMax)
        temperatureRangeMin = draftTemperatureRangeMin
        temperatureRangeMax = draftTemperatureRangeMax

        val currentValues = contentBinding.sliderTemperature.values.sorted()
        val updatedLowTemp = currentValues.firstOrNull() ?: DEFAULT_LOW_TEMP
        val updatedHighTemp = currentValues.lastOrNull() ?: DEFAULT_HIGH_TEMP
        applyTemperatureSliderRangeAndValues(updatedLowTemp, updatedHighTemp, updateDraft = hasTemperature)
        renderWeather()
        showWeatherEditorPage(animate = true)
    }

    /**
     * The minimum is rounded and capped at 44 so a maximum can sit above it. If the maximum is not
     * above the new minimum, the maximum is pushed to min + 1. For example, with max 10, dragging
     * min to 12 gives 12..13, and min 44 gives 44..45.
     */
    private fun updateDraftMinimumTemperature(value: Float) {
        var newMin = value.roundToInt().toFloat()
        var newMax = draftTemperatureRangeMax

        newMin = newMin.coerceIn(-30f, 44f)
        if (newMax <= newMin) {
            newMax = (newMin + 1f).coerceAtMost(45f)
            newMin = (newMax - 1f).coerceAtLeast(-30f)
        }

        updateDraftTemperatureRange(newMin, newMax)
        renderTemperatureRangeSettings()
    }

    /**
     * Mirror of the minimum rule, with the floor at -29. For example, with min 5, dragging max to
     * 3 moves min to 2, giving 2..3.
     */
    private fun updateDraftMaximumTemperature(value: Float) {
        var newMin = draftTemperatureRangeMin
        var newMax = value.roundToInt().toFloat()

        newMax = newMax.coerceIn(-29f, 45f)
        if (newMax <= newMin) {
            newMin = (newMax - 1f).coerceAtLeast(-30f)
            newMax = (newMin + 1f).coerceAtMost(45f)
        }

        updateDraftTemperatureRange(newMin, newMax)
        renderTemperatureRangeSettings()
    }

    /**
     * Final normalisation for every draft-bound write. It rounds to whole degrees to fit the 1°
     * step, clamps each end, and keeps max at least one degree above min. For example, (40, 40)
     * becomes 40..41, and (45, 45) becomes 44..45.
     */
    private fun updateDraftTemperatureRange(min: Float, max: Float) {
        var newMin = min.roundToInt().toFloat().coerceIn(-30f, 44f)
        var newMax = max.roundToInt().toFloat().coerceIn(-29f, 45f)

        if (newMin >= newMax) {
            newMax = (newMin + 1f).coerceAtMost(45f)
            newMin = (newMax - 1f).coerceAtLeast(-30f)
        }

        draftTemperatureRangeMin = newMin
        draftTemperatureRangeMax = newMax
    }

    private fun renderTemperatureRangeSettings() {
        // 顶部文本显示草稿状态的合并范围；
        // 下方 TextView + Slider 分别显示最低温和最高温设置。
        contentBinding.tvTemperatureRangeValue.text = getString(
            R.string.behavior_weather_temperature_range_format,
            formatTemperature(draftTemperatureRangeMin),
            formatTemperature(draftTemperatureRangeMax)
        )
        contentBinding.tvMinimumTemperatureValue.text = formatTemperature(draftTemperatureRangeMin)
        contentBinding.tvMaximumTemperatureValue.text = formatTemperature(draftTemperatureRangeMax)
        updateSingleSliderValue(contentBinding.sliderMinimumTemperature, draftTemperatureRangeMin)
        updateSingleSliderValue(contentBinding.sliderMaximumTemperature, draftTemperatureRangeMax)
    }

    /**
     * Compares rounded values and assigns only on a difference, so a slider already showing the
     * right whole degree is left alone.
     */
    private fun updateSingleSliderValue(slider: Slider, value: Float) {
        if (slider.value.roundToInt() != value.roundToInt()) {
            slider.value = value
        }
    }

    /**
     * A blank draft date stops the fetch with a prompt. Otherwise the dialog stays busy until the
     * completion runs. On success, the draft, forecasts and hasTemperature all come from the
     * result, and the slider is re-applied with the values clamped to the committed range.
     */
    private fun fetchCurrentLocationWeather() {
        // 无效日期（空串）说明用户还没选日期，提示后直接返回。
        val date = draftWeather.date ?: ""
        if (date.isBlank()) {
            Toast.makeText(requireContext(), R.string.behavior_weather_select_date, Toast.LENGTH_SHORT).show()
            return
        }

        val callback = onFetchWeather
        if (callback == null) {
            Toast.makeText(requireContext(), R.string.behavior_weather_service_unavailable, Toast.LENGTH_SHORT).show()
            return
        }

        updateBusyState(true)
        callback(date) { fetchedWeather, errorMessage ->
            if (!isAdded) return@callback
            updateBusyState(false)
            if (fetchedWeather == null) {
                Toast.makeText(requireContext(), errorMessage ?: getString(R.string.behavior_weather_fetch_failed), Toast.LENGTH_SHORT).show()
            } else {
                draftWeather = fetchedWeather.selectedWeather
                pendingForecastWeather = fetchedWeather.forecastWeather
                hasTemperature = draftWeather.hasTemperature
                applyTemperatureSliderRangeAndValues(draftWeather.lowTemp, draftWeather.highTemp, updateDraft = hasTemperature)
                renderWeather()
            }
        }
    }

    /**
     * A blank date returns silently. After confirmation the delete uses the date captured here,
     * not any later draft.
     */
    private fun confirmDeleteWeather() {
        val date = draftWeather.date ?: ""
        if (date.isBlank()) return

        AlertDialog.Builder(requireContext())
            .setTitle(R.string.behavior_weather_delete_title)
            .setMessage(R.string.behavior_weather_delete_message)
            .setPositiveButton(R.string.behavior_delete) { _, _ -> deleteWeather(date) }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    /**
     * Same pattern as save: a missing callback just closes the dialog, and the completion is
     * skipped once the fragment is detached.
     */
    private fun deleteWeather(date: String) {
        updateBusyState(true)
        val callback = onDeleteWeather
        if (callback == null) {
            updateBusyState(false)
            dismiss()
            return
        }

        callback(date) { success, errorMessage ->
            if (!isAdded) return@callback
            updateBusyState(false)
            if (success) {
                dismiss()
            } else {
                Toast.makeText(requireContext(), errorMessage ?: getString(R.string.behavior_weather_delete_failed), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * The mapper may return null for the temperature text, which also shows "not set". The delete
     * action only appears for records with an ID above zero.
     */
    private fun renderWeather() {
        // 占位文案：仅当有温度信息（用户主动设置或网络拉取）时才显示真实
        // 范围，否则显示"未设置"；天气描述为空同样显示"未设置"。
        contentBinding.tvWeatherDate.text = formatDisplayDate(draftWeather.date ?: "")
        contentBinding.tvWeatherTemperature.text = if (hasTemperature) {
            WeatherConditionMapper.temperatureRange(requireContext(), draftWeather)
                ?: getString(R.string.behavior_not_set)
        } else {
            getString(R.string.behavior_not_set)
        }
        contentBinding.tvWeatherCondition.text = WeatherConditionMapper.localizedName(requireContext(), draftWeather.symbolName, draftWeather.condition).ifBlank { getString(R.string.behavior_not_set) }
        contentBinding.ivWeatherCondition.setImageResource(WeatherConditionMapper.iconRes(draftWeather.symbolName, draftWeather.condition))
        contentBinding.tvDeleteWeather.visibility = if (draftWeather.ID > 0L) View.VISIBLE else View.GONE
    }

    /**
     * The range-settings link is also disabled while the range page is visible. The fetch button
     * swaps its icon for a progress indicator and changes its label while busy.
     */
    private fun updateBusyState(busy: Boolean) {
        isBusy = busy
        renderHeaderForCurrentPage()
        contentBinding.tvTemperatureRangeSettings.isEnabled = !busy && !isTemperatureRangePageVisible
        contentBinding.tvTemperatureRangeSettings.alpha = if (contentBinding.tvTemperatureRangeSettings.isEnabled) 1f else 0.4f
        contentBinding.btnFetchWeather.isEnabled = !busy
        contentBinding.btnFetchWeather.alpha = if (busy) 0.6f else 1f
        contentBinding.progressFetchWeather.visibility = if (busy) View.VISIBLE else View.GONE
        contentBinding.ivFetchWeather.visibility = if (busy) View.GONE else View.VISIBLE
        contentBinding.tvFetchWeather.text = getString(
            if (busy) R.string.behavior_weather_fetching else R.string.behavior_weather_fetch_current
        )
    }

    /**
     * A condition of only spaces counts as missing. A missing symbol falls back to the condition's
     * default. The identity fields are copied so the host can tell an update from a new record.
     * Example: no temperature and condition "  " gives null, so confirm shows the
     * enter-information toast.
     */
    private fun buildWeatherForSave(): WeatherInfoModel? {
        // 保存要求至少有日期 + （温度 或 描述）之一；都没有则返回 null。
        val date = draftWeather.date?.takeIf { it.isNotBlank() } ?: return null
        val condition = draftWeather.condition?.trim()?.takeIf { it.isNotEmpty() }
        if (!hasTemperature && condition == null) return null

        return WeatherInfoModel(
            date = date,
            // hasTemperature=false 时高低温都置为 0。
            highTemp = if (hasTemperature) draftWeather.highTemp else 0f,
            lowTemp = if (hasTemperature) draftWeather.lowTemp else 0f,
            symbolName = draftWeather.symbolName ?: WeatherConditionMapper.defaultSymbolForCondition(condition),
            condition = WeatherConditionMapper.stableValue(draftWeather.symbolName, condition)
        ).apply {
            ID = draftWeather.ID
            wardrobeID = draftWeather.wardrobeID
            userID = draftWeather.userID
            createDate = draftWeather.createDate
        }
    }

    /**
     * Missing keys default to an empty date, 0 temperatures and 0 IDs. createDate keeps the
     * model's own default when its key is absent.
     */
    private fun readWeatherFromArguments(): WeatherInfoModel {
        val args = requireArguments()
        return WeatherInfoModel(
            date = args.getString(ARG_DATE) ?: "",
            highTemp = args.getFloat(ARG_HIGH_TEMP, 0f),
            lowTemp = args.getFloat(ARG_LOW_TEMP, 0f),
            symbolName = args.getString(ARG_SYMBOL_NAME),
            condition = args.getString(ARG_CONDITION)
        ).apply {
            ID = args.getLong(ARG_ID, 0L)
            wardrobeID = args.getLong(ARG_WARDROBE_ID, 0L)
            userID = args.getLong(ARG_USER_ID, 0L)
            createDate = args.getLong(ARG_CREATE_DATE, createDate)
        }
    }

    /**
     * Parses a yyyy-MM-dd string to local midnight in epoch milliseconds. Any parse failure, the
     * empty string included, falls back to the current instant.
     */
    private fun dateStringToMillis(dateString: String): Long {
        return runCatching {
            LocalDate.parse(dateString, DateTimeFormatter.ISO_LOCAL_DATE)
                .atStartOfDay(ZoneId.systemDefault())
                .toInstant()
                .toEpochMilli()
        }.getOrElse { Instant.now().toEpochMilli() }
    }

    /**
     * Rounds to the nearest whole degree, so 21.6 shows as "22°".
     */
    private fun formatTemperature(value: Float): String = "${value.roundToInt()}°"

    /**
     * Builds a locale-specific year/month/day pattern from the skeleton. If parsing fails, the raw
     * string is shown unchanged, so an empty date displays as empty.
     */
    private fun formatDisplayDate(dateString: String): String {
        val locale = requireContext().currentAppLocale()
        return runCatching {
            val skeleton = DateFormat.getBestDateTimePattern(locale, "yMMMd")
            LocalDate.parse(dateString, DateTimeFormatter.ISO_LOCAL_DATE)
                .format(DateTimeFormatter.ofPattern(skeleton, locale))
        }.getOrDefault(dateString)
    }
}
