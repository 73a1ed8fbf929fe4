/*
 * Shows a bottom sheet with two pages that slide within one container. On the main page, a range
 * slider picks a suitable temperature interval, which is reported through onConfirmSelection or
 * cleared through onClearSelection. On the settings page, the saved weather temperature bounds
 * that limit that slider are edited. onViewCreated loads the saved bounds from PreferenceManager,
 * reads the initial selection from the arguments, configures the sliders and renders the text.
 * Header clicks are dispatched by isTemperatureRangePageVisible and ignored while a slide runs.
 * Settings edits stay in draft fields until saved; saving then re-clamps the main slider to the
 * new bounds.
 */
package com.torlenor.wardrobe.ui.common.dialogs

import android.app.Dialog
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.google.android.material.slider.Slider
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.prefs.PreferenceManager
import com.torlenor.wardrobe.databinding.DialogSuitableTemperaturePickerBinding
import com.torlenor.wardrobe.utils.SuitableTemperatureHelper
import com.torlenor.wardrobe.utils.SuitableTemperatureSelection
import kotlin.math.roundToInt

/**
 * 选择“符合体感温度区间”的底部浮层。
 */
class SuitableTemperaturePickerDialog : BottomSheetDialogBase<DialogSuitableTemperaturePickerBinding>() {

    /**
     * Created in onViewCreated, which must happen before loadTemperatureRange reads from it.
     */
    private lateinit var preferenceManager: PreferenceManager
    /**
     * Read from the arguments before setupTemperatureSlider uses it to seed the main slider.
     */
    private lateinit var initialSelection: SuitableTemperatureSelection
    /**
     * Saved weather bounds that become the main slider's valueFrom and valueTo; these defaults are
     * replaced by loadTemperatureRange during setup.
     */
    private var temperatureRangeMin = -20f
    private var temperatureRangeMax = 40f
    /**
     * Unsaved bounds for the settings page. updateDraftTemperatureRange keeps them whole degrees,
     * with the minimum in -30..44, the maximum in -29..45, and the minimum strictly below the
     * maximum.
     */
    private var draftTemperatureRangeMin = -20f
    private var draftTemperatureRangeMax = 40f
    /**
     * Drives the title, height ratios, back key and button meaning. switchContentPage flips it as
     * the slide starts, not when it ends.
     */
    private var isTemperatureRangePageVisible = false
    /**
     * True only during an animated slide; header clicks are ignored and renderHeaderForCurrentPage
     * dims the buttons to 0.4 alpha.
     */
    private var isPageTransitionRunning = false

    /**
     * 用户点击完成后回传当前体感温度区间（中心轨道 RangeSlider）。
     */
    var onConfirmSelection: ((SuitableTemperatureSelection) -> Unit)? = null

    /**
     * 用户点击右侧清除按钮后通知调用方。
     */
    var onClearSelection: (() -> Unit)? = null

    /**
     * 优先使用调用方传入的非空标题，否则使用默认的“符合体感温度”标题。
     */
    override fun getDialogTitle(): String {
        // A missing argument bundle or title key falls through to the default string, as does a
        // title made only of whitespace.
        val rawTitle = arguments?.getString(ARG_TITLE).orEmpty()
        if (rawTitle.isNotBlank()) {
            return rawTitle
        }
        return getString(R.string.remaining_suitable_temperature)
    }

    /**
     * 温度设置页需要容纳两个滑块与说明文字，高度比主页高一些。
     */
    override fun getAdaptiveMinHeightRatio(): Float {
        return if (isTemperatureRangePageVisible) 0.45f else 0.2f
    }

    /**
     * Paired with the minimum ratio: 0.45 to 0.78 on the settings page, 0.2 to 0.34 on the main
     * page.
     */
    override fun getAdaptiveMaxHeightRatio(): Float {
        return if (isTemperatureRangePageVisible) 0.78f else 0.34f
    }

    override fun showLeftSettingsButton(): Boolean {
        return true
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // On the settings page, only the release of the back key is consumed and returns to the
        // main page instead of closing the sheet. Every other key event returns false and keeps
        // its default handling.
        return super.onCreateDialog(savedInstanceState).also { dialog ->
            dialog.setOnKeyListener { _, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_BACK &&
                    event.action == KeyEvent.ACTION_UP &&
                    isTemperatureRangePageVisible
                ) {
                    showSuitableTemperaturePage(animate = true)
                    true
                } else {
                    false
                }
            }
        }
    }

    override fun getContentViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): DialogSuitableTemperaturePickerBinding {
        return DialogSuitableTemperaturePickerBinding.inflate(inflater, container, false)
    }

    /**
     * 弹窗一旦创建完成，就先把当前已选区间恢复到滑块里，
     * 用户再次打开时可以直接继续编辑，而不是被重置回默认值。
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters: the saved bounds must be loaded before the initial selection is applied,
        // because applyTemperatureSliderRangeAndValues clamps to them, and renderSelection runs
        // last so it reads the final slider values.
        preferenceManager = PreferenceManager(requireContext())
        loadTemperatureRange()
        initialSelection = readInitialSelection()
        setupHeader()
        setupTemperatureSlider()
        setupTemperatureRangeSliders()
        setupClicks()
        renderSelection()
    }

    /**
     * 左侧设置按钮：主页时切到温度区间设置页，设置页时返回主页。
     */
    override fun onLeftSettingsClick() {
        // Ignoring clicks during a slide keeps the page flag and the visible page from getting out
        // of step.
        if (isPageTransitionRunning) {
            return
        }
        if (isTemperatureRangePageVisible) {
            showSuitableTemperaturePage(animate = true)
        } else {
            showTemperatureRangeSettings()
        }
    }

    /**
     * 主页的右侧按钮确认当前区间；
     * 温度区间设置页的右侧按钮保存天气温度区间。二者在同一个浮层内按页面状态切换。
     */
    override fun onRightConfirmClick() {
        if (isPageTransitionRunning) {
            return
        }
        // The same confirm button saves bounds on the settings page and confirms the selection on
        // the main page.
        if (isTemperatureRangePageVisible) {
            saveTemperatureRangeSettings()
        } else {
            // The selection is read from the slider at click time, rounded and normalized by
            // currentSelection.
            onConfirmSelection?.invoke(currentSelection())
            dismiss()
        }
    }

    override fun onRightClearClick() {
        // The clear button is hidden on the settings page, and this guard also makes a click there
        // do nothing.
        if (isTemperatureRangePageVisible) {
            return
        }
        onClearSelection?.invoke()
        dismiss()
    }

    override fun showRightClearButton(): Boolean {
        return true
    }

    /**
     * 设置 Header 右侧按钮文案，并按当前页面渲染 Header。
     */
    private fun setupHeader() {
        binding.tvRightConfirm.setText(R.string.remaining_done)
        binding.tvRightClear.setText(R.string.behavior_clear)
        renderHeaderForCurrentPage()
    }

    private fun renderHeaderForCurrentPage() {
        // When hasBatchEditActions returns true, the settings icon and the clear button stay
        // hidden on the main page as well.
        val hasBatchEditActions = hasBatchEditActions()
        binding.tvTitle.text = if (isTemperatureRangePageVisible) {
            getString(R.string.remaining_temperature_settings)
        } else {
            getDialogTitle()
        }
        // The left slot shows the icon on the main page and the text Back label on the settings
        // page.
        binding.ivLeftSettings.visibility = if (isTemperatureRangePageVisible || hasBatchEditActions) {
            View.GONE
        } else {
            View.VISIBLE
        }
        binding.tvLeftSettings.visibility = if (isTemperatureRangePageVisible) {
            View.VISIBLE
        } else {
            View.GONE
        }
        binding.tvLeftSettings.setText(R.string.remaining_back)
        binding.tvRightConfirm.setText(R.string.remaining_done)
        binding.tvRightClear.visibility = if (isTemperatureRangePageVisible || hasBatchEditActions) {
            View.GONE
        } else {
            View.VISIBLE
        }
        // Enabled state and alpha are recomputed on every call, so calling this before and after a
        // slide first dims and then restores the buttons.
        binding.llLeftSettings.isEnabled = !isPageTransitionRunning
        binding.llLeftSettings.alpha = if (binding.llLeftSettings.isEnabled) 1f else 0.4f
        binding.tvRightConfirm.isEnabled = !isPageTransitionRunning
        binding.tvRightConfirm.alpha = if (binding.tvRightConfirm.isEnabled) 1f else 0.4f
        binding.tvRightClear.isEnabled = !isPageTransitionRunning
        binding.tvRightClear.alpha = if (binding.tvRightClear.isEnabled) 1f else 0.4f
    }

    /**
     * 体感温度区间滑块：整数刻度，恢复初始区间，拖动时实时刷新已选区间文字。
     */
    private fun setupTemperatureSlider() {
        val slider = contentBinding.sliderTemperature
        // Whole-degree steps match the rounding in coerceTemperatureSliderValues, so programmatic
        // values land on the step grid.
        slider.stepSize = 1f
        slider.setLabelFormatter { value ->
            SuitableTemperatureHelper.formatTemperature(value.roundToInt())
        }
        applyTemperatureSliderRangeAndValues(
            minimumCandidate = initialSelection.min.toFloat(),
            maximumCandidate = initialSelection.max.toFloat()
        )
        // Only user drags refresh the text here; programmatic changes are followed by explicit
        // renderSelection calls in onViewCreated and saveTemperatureRangeSettings.
        slider.addOnChangeListener { _, _, fromUser ->
            if (fromUser) {
                renderSelection()
            }
        }
    }

    /**
     * 两个独立滑块共享同一套设置页逻辑。
     * 这里统一注册监听，避免最小值、最大值分别各写一遍一模一样的更新代码。
     */
    private fun setupTemperatureRangeSliders() {
        // Both settings sliders share one fixed scale, but each gets its own listener because an
        // edit to one bound may push the other.
        listOf(contentBinding.sliderMinimumTemperature, contentBinding.sliderMaximumTemperature).forEach { slider ->
            setupSingleTemperatureRangeSlider(slider)
        }
        contentBinding.sliderMinimumTemperature.addOnChangeListener { _, value, fromUser ->
            if (fromUser) {
                // The fromUser filter stops the value written back by updateSingleSliderValue from
                // re-entering this update.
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
     * 单个滑块：-30° 到 45°、整数刻度、统一标签格式。
     */
    private fun setupSingleTemperatureRangeSlider(slider: Slider) {
        // This scale equals the outer limits used by the draft update methods and the wide range
        // used in applyTemperatureSliderRangeAndValues.
        slider.valueFrom = -30f
        slider.valueTo = 45f
        slider.stepSize = 1f
        slider.setLabelFormatter { value ->
            formatWeatherTemperature(value)
        }
    }

    /**
     * 重置只影响当前设置页的草稿；
     * 只有点击右侧保存后，才真正写入偏好设置。
     */
    private fun setupClicks() {
        // Resets to -20 to 40, the same values as the field defaults, and touches only the draft.
        contentBinding.tvResetTemperatureRange.setOnClickListener {
            updateDraftTemperatureRange(
                minimum = -20f,
                maximum = 40f
            )
            renderTemperatureRangeSettings()
        }
    }

    private fun loadTemperatureRange() {
        // The pair's first value becomes the lower bound and the second the upper bound.
        val savedRange = preferenceManager.getWeatherTemperatureRange()
        temperatureRangeMin = savedRange.first
        temperatureRangeMax = savedRange.second
    }

    /**
     * 先放宽到滑块的最大取值范围写入数值，再收窄到已保存的天气温度区间，
     * 避免切换范围时旧值超出边界。
     */
    private fun applyTemperatureSliderRangeAndValues(minimumCandidate: Float, maximumCandidate: Float) {
        // Example: the slider has bounds 0..30 and values [5, 25], and the new saved bounds are
        // 10..40. The candidates become [10, 25]. Widening to -30..45 first means no value sits
        // outside the bounds at any step; narrowing then leaves [10, 25] inside 10..40, and the
        // values are set again under the final bounds.
        val slider = contentBinding.sliderTemperature
        val values = coerceTemperatureSliderValues(
            minimumCandidate = minimumCandidate,
            maximumCandidate = maximumCandidate
        )
        slider.valueFrom = -30f
        slider.valueTo = 45f
        slider.values = values
        slider.valueFrom = temperatureRangeMin
        slider.valueTo = temperatureRangeMax
        slider.values = values
    }

    private fun coerceTemperatureSliderValues(
        minimumCandidate: Float,
        maximumCandidate: Float
    ): List<Float> {
        // Each candidate is rounded and then clamped to the saved bounds, and sorting puts
        // reversed input in order. Example: candidates 27.6 and 12.2 with bounds -20..40 give 28
        // and 12, returned as [12, 28].
        val minimum = minimumCandidate
            .roundToInt()
            .toFloat()
            .coerceIn(temperatureRangeMin, temperatureRangeMax)
        val maximum = maximumCandidate
            .roundToInt()
            .toFloat()
            .coerceIn(temperatureRangeMin, temperatureRangeMax)
        return listOf(minimum, maximum).sorted()
    }

    /**
     * 用已保存的区间初始化草稿，然后在同一个浮层内切换到温度区间设置页。
     */
    private fun showTemperatureRangeSettings() {
        // The draft is reseeded from the saved bounds on every visit, so unsaved edits from an
        // earlier visit are dropped.
        if (isTemperatureRangePageVisible || isPageTransitionRunning) {
            return
        }
        updateDraftTemperatureRange(
            minimum = temperatureRangeMin,
            maximum = temperatureRangeMax
        )
        renderTemperatureRangeSettings()
        showTemperatureRangePage(animate = true)
    }

    private fun showTemperatureRangePage(animate: Boolean) {
        switchContentPage(showTemperatureRangePage = true, animate = animate)
    }

    private fun showSuitableTemperaturePage(animate: Boolean) {
        switchContentPage(showTemperatureRangePage = false, animate = animate)
    }

    /**
     * 两个页面在同一个底部容器内横向滑入/滑出切换，避免出现跳窗或 Activity 级跳转。
     */
    private fun switchContentPage(showTemperatureRangePage: Boolean, animate: Boolean) {
        // Does nothing when the target page is already shown or a slide is running, which makes
        // repeated back presses or clicks harmless.
        if (isPageTransitionRunning || isTemperatureRangePageVisible == showTemperatureRangePage) {
            return
        }
        val contentRoot = contentBinding.suitableTemperaturePages
        val contentWidth = contentRoot.width
        // Before layout the width is zero; posting retries after layout, so the off-screen start
        // offset uses a real width.
        if (contentWidth <= 0) {
            contentRoot.post {
                switchContentPage(showTemperatureRangePage = showTemperatureRangePage, animate = animate)
            }
            return
        }

        val suitableTemperaturePage = contentBinding.suitableTemperaturePage
        val temperatureRangePage = contentBinding.temperatureRangePage
        // currentPage is the page leaving the screen, which is the opposite of the target page.
        val currentPage = if (showTemperatureRangePage) {
            suitableTemperaturePage
        } else {
            temperatureRangePage
        }
        val nextPage = if (showTemperatureRangePage) {
            temperatureRangePage
        } else {
            suitableTemperaturePage
        }
        // The settings page enters from the right and the main page from the left, and the leaving
        // page exits the other way. Example: with a width of 1080, going to settings starts the
        // settings page at 1080 and moves the main page to -1080.
        val enterStartX = if (showTemperatureRangePage) {
            contentWidth.toFloat()
        } else {
            -contentWidth.toFloat()
        }
        val exitEndX = if (showTemperatureRangePage) {
            -contentWidth.toFloat()
        } else {
            contentWidth.toFloat()
        }
        nextPage.visibility = View.VISIBLE
        nextPage.translationX = enterStartX
        currentPage.visibility = View.VISIBLE
        currentPage.translationX = 0f
        // Flipped before any animation, so the header and height ratios already reflect the target
        // page during the slide.
        isTemperatureRangePageVisible = showTemperatureRangePage

        // Without animation, the old page is hidden at once and the header and height are
        // refreshed right away.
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
        // The sheet grows before sliding into settings but shrinks only in the end action on the
        // way back, so it is enlarged while the taller settings page is visible.
        if (showTemperatureRangePage) {
            // 进入温度设置页时提前适配到设置页需要的更高高度。
            refreshBottomSheetHeight()
        }
        currentPage.animate()
            .translationX(exitEndX)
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
     * 设置页点击保存时，既要写入用户偏好，又要把当前区间滑块约束到新的边界内，
     * 避免出现旧区间超出新区间导致滑块高亮和值不一致。
     */
    private fun saveTemperatureRangeSettings() {
        // Shows a toast and stays on the settings page without saving.
        if (draftTemperatureRangeMin >= draftTemperatureRangeMax) {
            Toast.makeText(
                requireContext(),
                R.string.remaining_temperature_order_error,
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        // Persists the draft and then reloads it, so the bound fields hold whatever the
        // preferences return.
        preferenceManager.setWeatherTemperatureRange(
            draftTemperatureRangeMin,
            draftTemperatureRangeMax
        )
        loadTemperatureRange()

        // The fallbacks of 15 and 25 apply only if the slider has no values; these are the same
        // defaults readInitialSelection uses.
        val values = contentBinding.sliderTemperature.values.sorted()
        val currentMinimum = values.firstOrNull() ?: 15f
        val currentMaximum = values.lastOrNull() ?: 25f
        applyTemperatureSliderRangeAndValues(
            minimumCandidate = currentMinimum,
            maximumCandidate = currentMaximum
        )

        renderSelection()
        // Returns to the main page only after the save has been accepted.
        showSuitableTemperaturePage(animate = true)
    }

    private fun updateDraftMinimumTemperature(value: Float) {
        // The minimum is capped at 44 to leave one degree for the maximum. Example: the draft
        // maximum is 10 and the minimum is dragged to 12.3. It rounds to 12, the maximum is pushed
        // up to 13, and the minimum stays 12.
        var nextMinimum = value
            .roundToInt()
            .toFloat()
            .coerceIn(-30f, 44f)
        var nextMaximum = draftTemperatureRangeMax
        if (nextMaximum <= nextMinimum) {
            nextMaximum = (nextMinimum + 1f)
                .coerceAtMost(45f)
            nextMinimum = (nextMaximum - 1f)
                .coerceAtLeast(-30f)
        }
        updateDraftTemperatureRange(nextMinimum, nextMaximum)
        renderTemperatureRangeSettings()
    }

    private fun updateDraftMaximumTemperature(value: Float) {
        // Mirrors the minimum case: dragging the maximum down pushes the minimum down. Example:
        // the draft minimum is 5 and the maximum is dragged to 3, giving a minimum of 2 and a
        // maximum of 3.
        var nextMaximum = value
            .roundToInt()
            .toFloat()
            .coerceIn(-29f, 45f)
        var nextMinimum = draftTemperatureRangeMin
        if (nextMinimum >= nextMaximum) {
            nextMinimum = (nextMaximum - 1f)
                .coerceAtLeast(-30f)
            nextMaximum = (nextMinimum + 1f)
                .coerceAtMost(45f)
        }
        updateDraftTemperatureRange(nextMinimum, nextMaximum)
        renderTemperatureRangeSettings()
    }

    /**
     * Shared by reset, seeding and the drag handlers. Example: (30, 30) becomes 30 and 31.
     * Example: (44.6, -50) rounds and clamps to 44 and -29, so the maximum becomes 45 and the
     * minimum 44.
     */
    private fun updateDraftTemperatureRange(minimum: Float, maximum: Float) {
        var nextMinimum = minimum
            .roundToInt()
            .toFloat()
            .coerceIn(-30f, 44f)
        var nextMaximum = maximum
            .roundToInt()
            .toFloat()
            .coerceIn(-29f, 45f)
        if (nextMinimum >= nextMaximum) {
            nextMaximum = (nextMinimum + 1f)
                .coerceAtMost(45f)
            nextMinimum = (nextMaximum - 1f)
                .coerceAtLeast(-30f)
        }
        draftTemperatureRangeMin = nextMinimum
        draftTemperatureRangeMax = nextMaximum
    }

    private fun renderTemperatureRangeSettings() {
        // All text comes from the draft, and the sliders are synced to it afterward.
        contentBinding.tvTemperatureRangeValue.text =
            "${formatWeatherTemperature(draftTemperatureRangeMin)} ~ ${formatWeatherTemperature(draftTemperatureRangeMax)}"
        contentBinding.tvMinimumTemperatureValue.text = formatWeatherTemperature(draftTemperatureRangeMin)
        contentBinding.tvMaximumTemperatureValue.text = formatWeatherTemperature(draftTemperatureRangeMax)
        updateSingleSliderValue(contentBinding.sliderMinimumTemperature, draftTemperatureRangeMin)
        updateSingleSliderValue(contentBinding.sliderMaximumTemperature, draftTemperatureRangeMax)
    }

    /**
     * 只有在滑块值确实变化时才回写，能够避免 OnChange 与程序自身 setValue 互相触发造成抖动。
     */
    private fun updateSingleSliderValue(slider: Slider, value: Float) {
        // Rounded comparison ignores sub-degree differences between the slider and the draft.
        if (slider.value.roundToInt() != value.roundToInt()) {
            slider.value = value
        }
    }

    private fun currentSelection(): SuitableTemperatureSelection {
        // Sorting makes the first value the lower bound; the result then goes through
        // SuitableTemperatureHelper.normalize.
        val values = contentBinding.sliderTemperature.values.sorted()
        val valueFrom = values.firstOrNull()?.roundToInt() ?: 15
        val valueTo = values.lastOrNull()?.roundToInt() ?: 25
        return SuitableTemperatureHelper.normalize(valueFrom, valueTo)
    }

    private fun renderSelection() {
        val selection = currentSelection()
        // Runs at setup, on each user drag of the main slider and after bounds are saved.
        contentBinding.tvSelectedRange.setText(
            SuitableTemperatureHelper.formatRange(selection.min, selection.max)
        )
    }

    private fun readInitialSelection(): SuitableTemperatureSelection {
        // getInt supplies 15 or 25 when a key is missing, and the elvis operator covers a null
        // argument bundle.
        val minimum = arguments?.getInt(ARG_MIN, 15)
            ?: 15
        val maximum = arguments?.getInt(ARG_MAX, 25)
            ?: 25
        return SuitableTemperatureHelper.normalize(minimum, maximum)
    }

    private fun formatWeatherTemperature(value: Float): String {
        // Settings-page labels use this whole-degree format, while the main slider uses
        // SuitableTemperatureHelper.formatTemperature.
        return "${value.roundToInt()}°"
    }

    companion object {
        private const val ARG_TITLE = "title"
        private const val ARG_MIN = "min"
        private const val ARG_MAX = "max"
        /**
         * Used by both pages' slide animations, so they finish together.
         */
        private const val PAGE_TRANSITION_DURATION_MS = 220L

        /**
         * 创建体感温度选择浮层，可额外传入标题；标题为空时使用默认标题。
         */
        fun newInstance(
            title: String = "",
            initialSelection: SuitableTemperatureSelection = SuitableTemperatureHelper.defaultSelection()
        ): SuitableTemperaturePickerDialog {
            // Storing the title and selection bounds in the fragment arguments keeps them
            // available when the dialog is recreated; readInitialSelection and getDialogTitle read
            // them back.
            return SuitableTemperaturePickerDialog().apply {
                arguments = Bundle().apply {
                    putString(ARG_TITLE, title)
                    putInt(ARG_MIN, initialSelection.min)
                    putInt(ARG_MAX, initialSelection.max)
                }
            }
        }
    }
}
