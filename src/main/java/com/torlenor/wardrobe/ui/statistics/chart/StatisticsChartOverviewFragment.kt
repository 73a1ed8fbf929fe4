/*
 * Shows a wardrobe statistics overview as six charts built from the view model's state: pie charts
 * for categories, colors and brands, and horizontal bar charts for seasons, prices and purchase
 * ages. onViewCreated sets up the controls, starts observing uiState and metricMode, then calls
 * load. Every state or mode change runs renderOverview, which reads the current mode and rebuilds
 * each chart from scratch, measuring each bucket by item count or by total value through metric. A
 * single tap on a slice or bar maps back to its bucket and opens a filtered result screen, except
 * for the folded "other" bucket and the purchase age chart. The binding is only valid between
 * onCreateView and onDestroyView.
 */
package com.torlenor.wardrobe.ui.statistics.chart

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.graphics.ColorUtils
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.StatisticsChartBucket
import com.torlenor.wardrobe.data.model.StatisticsChartOverview
import com.torlenor.wardrobe.databinding.FragmentStatisticsChartOverviewBinding
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.formatPriceByCurrentCurrency
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(Fragment::class)
class StatisticsChartOverviewFragment : Hilt_StatisticsChartOverviewFragment() {

    /**
     * Null outside the view lifecycle; onDestroyView resets it so the fragment holds no views
     * after they are destroyed.
     */
    private var _binding: FragmentStatisticsChartOverviewBinding? = null
    /**
     * Throws a NullPointerException if read before onCreateView or after onDestroyView, so only
     * view-lifecycle code may use it.
     */
    private val binding get() = _binding!!

    private val viewModel: StatisticsChartOverviewViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentStatisticsChartOverviewBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupUi()
        observeState()

        // The retry button calls load(true) instead, so this no-argument call is the one made on
        // every view creation.
        viewModel.load()
    }

    private fun setupUi() {
        binding.root.setBackgroundColor(ColorManager.getBgColor(requireContext()))
        listOf(
            binding.cardCategories,
            binding.cardColors,
            binding.cardSeasons,
            binding.cardPrices,
            binding.cardBrands,
            binding.cardPurchaseAges
        ).forEach { card ->
            card.setCardBackgroundColor(ColorManager.getCardBackgroundColor(requireContext()))
        }

        // Index 0 selects COUNT and any other index selects VALUE, mirroring the mapping in the
        // metricMode observer.
        binding.segmentMetric.setOnSelectionChangedListener { index ->
            viewModel.setMetricMode(
                if (index == 0) StatisticsChartOverviewViewModel.MetricMode.COUNT
                else StatisticsChartOverviewViewModel.MetricMode.VALUE
            )
        }
        binding.btnRetry.setOnClickListener {
            viewModel.load(true)
        }
    }

    private fun observeState() {
        // A state with a null overview only toggles the progress and error views, so charts from
        // an earlier render stay in place while loading or after an error.
        viewModel.uiState.observe(viewLifecycleOwner) { state ->
            binding.progressBar.visibility = if (state.isLoading) View.VISIBLE else View.GONE
            binding.layoutError.visibility = if (state.hasError) View.VISIBLE else View.GONE

            state.overview?.let { renderOverview(it) }
        }

        viewModel.metricMode.observe(viewLifecycleOwner) { mode ->
            binding.segmentMetric.setSelectedIndex(
                if (mode == StatisticsChartOverviewViewModel.MetricMode.COUNT) 0 else 1
            )
            // Changing only the mode does not emit a new uiState, so the last overview is
            // re-rendered here with the new metric.
            viewModel.uiState.value?.overview?.let { renderOverview(it) }
        }
    }

    private fun renderOverview(overview: StatisticsChartOverview) {
        // This checks itemCount whatever the mode, so in VALUE mode items with zero value still
        // show the scroll content, and each chart then falls back to its own empty view.
        val hasAnyItems = listOf(
            overview.categories,
            overview.colors,
            overview.seasons,
            overview.prices,
            overview.brands,
            overview.purchaseAges
        ).any { buckets -> buckets.any { it.itemCount > 0 } }

        binding.layoutEmpty.visibility = if (!hasAnyItems) View.VISIBLE else View.GONE
        binding.scrollContent.visibility = if (hasAnyItems) View.VISIBLE else View.GONE
        if (!hasAnyItems) {
            return
        }

        // Falls back to COUNT if the mode has not been set yet.
        val mode = viewModel.metricMode.value ?: StatisticsChartOverviewViewModel.MetricMode.COUNT

        // Pie charts are capped by limitBuckets at 6, 8 and 10 slices, while bar charts only drop
        // empty buckets and show every remaining one.
        renderPie(
            chart = binding.chartCategories,
            emptyView = binding.tvCategoriesEmpty,
            buckets = limitBuckets(overview.categories, maxCount = 6, mode = mode),
            mode = mode,
            useContrastBorders = false
        ) { bucket ->
            navigateToResult("CATEGORY", bucket)
        }
        // Only the colors chart asks for contrast borders, because its slices take their colors
        // from the bucket's colorHex and can match the card background.
        renderPie(
            chart = binding.chartColors,
            emptyView = binding.tvColorsEmpty,
            buckets = limitBuckets(overview.colors, maxCount = 8, mode = mode),
            mode = mode,
            useContrastBorders = true
        ) { bucket ->
            navigateToResult("COLOR", bucket)
        }
        renderBar(
            chart = binding.chartSeasons,
            emptyView = binding.tvSeasonsEmpty,
            buckets = overview.seasons.filter { it.itemCount > 0 },
            mode = mode
        ) { bucket ->
            navigateToResult("SEASON", bucket)
        }
        renderBar(
            chart = binding.chartPrices,
            emptyView = binding.tvPricesEmpty,
            buckets = overview.prices.filter { it.itemCount > 0 },
            mode = mode
        ) { bucket ->
            navigateToResult("PRICE_RANGE", bucket)
        }
        renderPie(
            chart = binding.chartBrands,
            emptyView = binding.tvBrandsEmpty,
            buckets = limitBuckets(overview.brands, maxCount = 10, mode = mode),
            mode = mode,
            useContrastBorders = false
        ) { bucket ->
            navigateToResult("BRAND", bucket)
        }
        // No onSelected is passed, so bindSingleTapNavigation clears this chart's gesture listener
        // and taps on it do nothing.
        renderBar(
            chart = binding.chartPurchaseAges,
            emptyView = binding.tvPurchaseAgesEmpty,
            buckets = overview.purchaseAges.filter { it.itemCount > 0 },
            mode = mode
        )
    }

    private fun renderPie(
        chart: com.github.mikephil.charting.charts.PieChart,
        emptyView: View,
        buckets: List<StatisticsChartBucket>,
        mode: StatisticsChartOverviewViewModel.MetricMode,
        useContrastBorders: Boolean,
        onSelected: (StatisticsChartBucket) -> Unit
    ) {
        // limitBuckets already drops non-positive buckets, but the bar charts only filter by
        // itemCount, so this second filter also keeps zero-value buckets out in VALUE mode.
        val visibleBuckets = buckets.filter { metric(it, mode) > 0f }
        chart.visibility = if (visibleBuckets.isNotEmpty()) View.VISIBLE else View.GONE
        emptyView.visibility = if (visibleBuckets.isEmpty()) View.VISIBLE else View.GONE
        if (visibleBuckets.isEmpty()) {
            return
        }

        // Colors are index-aligned with the entries; a bucket without a parsable colorHex at index
        // 7 takes palette entry 7 % 6 = 1.
        val colors = visibleBuckets.mapIndexed { index, bucket ->
            colorOrFallback(bucket, index)
        }
        val entries = visibleBuckets.map { bucket ->
            PieEntry(metric(bucket, mode), bucket.label)
        }
        val dataSet = PieDataSet(entries, null).apply {
            // Slice colors are applied in entry order, so colors[i] paints the slice for
            // visibleBuckets[i].
            setColors(colors)
            valueTextColor = ColorManager.getTextColor(requireContext())
            valueTextSize = 10f
            sliceSpace = 2f
            xValuePosition = PieDataSet.ValuePosition.OUTSIDE_SLICE
            yValuePosition = PieDataSet.ValuePosition.OUTSIDE_SLICE
            // Labels sit outside the slices on two-part connector lines drawn in the separator
            // color rather than each slice's color.
            valueLinePart1OffsetPercentage = 85f
            valueLinePart1Length = 0.4f
            valueLinePart2Length = 0.55f
            valueLineWidth = 1f
            valueLineColor = ColorManager.getSeparatorColor(requireContext())
            isUsingSliceColorAsValueLineColor = false
        }

        chart.description.isEnabled = false
        // With percent values on, the value passed to percentFormatter is the slice's share of the
        // total, not the raw count or amount.
        chart.setUsePercentValues(true)
        chart.setDrawEntryLabels(false)
        // Extra top and bottom offsets reserve room for the outside-slice labels and connector
        // lines.
        chart.setExtraOffsets(0f, 12f, 0f, 24f)
        chart.isDrawHoleEnabled = true
        chart.holeRadius = 45f
        chart.transparentCircleRadius = 50f
        chart.setHoleColor(Color.TRANSPARENT)
        chart.setTransparentCircleColor(ColorManager.getCardBackgroundColor(requireContext()))
        // Alpha 38 of 255 keeps the ring around the hole faint against the card.
        chart.setTransparentCircleAlpha(38)
        chart.legend.apply {
            isEnabled = true
            form = Legend.LegendForm.CIRCLE
            horizontalAlignment = Legend.LegendHorizontalAlignment.LEFT
            xOffset = 0f
            maxSizePercent = 1f
            textColor = ColorManager.getDetailTextColor(requireContext())
            textSize = 12f
            isWordWrapEnabled = true
        }
        val data = PieData(dataSet).apply {
            setDrawValues(true)
            setValueFormatter(percentFormatter())
        }

        chart.data = data
        // Slices that blend into the card background get an outline.
        val borderedSliceIndices = if (useContrastBorders) {
            // These indices refer to colors, and so also to entries, because both come from
            // visibleBuckets in the same order.
            colors.indices.filter { index ->
                needsContrastBorder(colors[index], ColorManager.getCardBackgroundColor(requireContext()))
            }.toSet()
        } else {
            emptySet()
        }
        // Separator color at alpha 180 of 255, the same outline color later given to the legend.
        val borderColor = ColorUtils.setAlphaComponent(
            ColorManager.getSeparatorColor(requireContext()),
            180
        )
        val density = chart.resources.displayMetrics.density
        // The renderer is rebuilt on every render so its bordered indices always match the data
        // just set.
        chart.renderer = LightColorSliceBorderRenderer(
            chart,
            borderedSliceIndices,
            borderColor,
            density
        )
        if (chart is OutlinedLegendPieChart) {
            // The legend is matched by color value rather than slice index, so every slice sharing
            // a low-contrast color gets an outlined legend entry.
            val legendBorderedColors = if (useContrastBorders) {
                colors.filter { color ->
                    needsContrastBorder(color, ColorManager.getCardBackgroundColor(requireContext()))
                }.toSet()
            } else {
                emptySet()
            }
            chart.setOutlinedLegendColors(
                colors = legendBorderedColors,
                borderColor = ColorUtils.setAlphaComponent(
                    ColorManager.getSeparatorColor(requireContext()),
                    180
                )
            )
        }
        // Spoken summary of every slice, built from the string resource with label and
        // displayValue and joined with the default ", " separator.
        chart.contentDescription = visibleBuckets.joinToString {
            getString(
                R.string.statistics_chart_value_summary,
                it.label,
                displayValue(it, mode)
            )
        }
        // Tap highlighting is off; taps are handled only by the gesture listener, and clearing
        // highlights removes any left over from earlier data.
        chart.isHighlightPerTapEnabled = false
        bindSingleTapNavigation(chart, visibleBuckets, onSelected)
        chart.highlightValues(null)
        chart.invalidate()
    }

    private fun renderBar(
        chart: com.github.mikephil.charting.charts.HorizontalBarChart,
        emptyView: View,
        buckets: List<StatisticsChartBucket>,
        mode: StatisticsChartOverviewViewModel.MetricMode,
        onSelected: ((StatisticsChartBucket) -> Unit)? = null
    ) {
        // Same visibility rule as renderPie: the empty view replaces the chart when no bucket has
        // a positive metric.
        val visibleBuckets = buckets.filter { metric(it, mode) > 0f }
        chart.visibility = if (visibleBuckets.isNotEmpty()) View.VISIBLE else View.GONE
        emptyView.visibility = if (visibleBuckets.isEmpty()) View.VISIBLE else View.GONE
        if (visibleBuckets.isEmpty()) {
            return
        }

        chart.description.isEnabled = false
        chart.legend.isEnabled = false
        chart.setDrawGridBackground(false)
        chart.setDrawBarShadow(false)
        chart.setPinchZoom(false)
        chart.isDoubleTapToZoomEnabled = false
        chart.axisRight.isEnabled = false

        chart.axisLeft.apply {
            // Bars always start at zero so their lengths stay comparable.
            axisMinimum = 0f
            textColor = ColorManager.getDetailTextColor(requireContext())
            setDrawGridLines(true)
            gridColor = ColorManager.getLightGrayBgColor(requireContext())
        }

        chart.xAxis.apply {
            position = com.github.mikephil.charting.components.XAxis.XAxisPosition.BOTTOM
            textColor = ColorManager.getDetailTextColor(requireContext())
            // Entries use their index as x, so with three seasons the bars sit at 0, 1 and 2 and
            // the formatter maps each index back to its label; granularity 1 and the label count
            // give one label per bar.
            valueFormatter = IndexAxisValueFormatter(visibleBuckets.map { it.label })
            granularity = 1f
            setDrawGridLines(false)
            setLabelCount(visibleBuckets.size)
        }

        val entries = visibleBuckets.mapIndexed { index, bucket ->
            BarEntry(index.toFloat(), metric(bucket, mode))
        }
        val dataSet = BarDataSet(entries, null).apply {
            color = ColorManager.getAccentTextColor(requireContext())
            valueTextColor = ColorManager.getDetailTextColor(requireContext())
            valueTextSize = 10f
        }

        val data = BarData(dataSet).apply {
            // Width in x units; with bars one unit apart this leaves a gap of 0.44 between
            // neighbours.
            barWidth = 0.56f
        }

        chart.data = data

        chart.contentDescription = visibleBuckets.joinToString {
            getString(
                R.string.statistics_chart_value_summary,
                it.label,
                displayValue(it, mode)
            )
        }
        chart.isHighlightPerTapEnabled = false
        bindSingleTapNavigation(chart, visibleBuckets, onSelected)
        chart.highlightValues(null)
        chart.invalidate()
    }

    private fun bindSingleTapNavigation(
        chart: com.github.mikephil.charting.charts.Chart<*>,
        buckets: List<StatisticsChartBucket>,
        onSelected: ((StatisticsChartBucket) -> Unit)?
    ) {
        // Any value-selected listener is removed so tapping a chart only goes through the gesture
        // listener set below.
        chart.setOnChartValueSelectedListener(null)
        if (onSelected == null) {
            chart.onChartGestureListener = null
            return
        }
        chart.onChartGestureListener = object : com.github.mikephil.charting.listener.OnChartGestureListener {
            override fun onChartGestureStart(me: MotionEvent?, lastPerformedGesture: com.github.mikephil.charting.listener.ChartTouchListener.ChartGesture?) {
            }

            override fun onChartGestureEnd(me: MotionEvent?, lastPerformedGesture: com.github.mikephil.charting.listener.ChartTouchListener.ChartGesture?) {
            }

            override fun onChartLongPressed(me: MotionEvent?) {
            }

            override fun onChartDoubleTapped(me: MotionEvent?) {
            }

            // highlight.x is the bar's index for bar entries and the entry index for pie slices,
            // so it also indexes buckets; getOrNull skips touches that fall outside the list.
            override fun onChartSingleTapped(me: MotionEvent?) {
                val motionEvent = me ?: return
                val highlight = chart.getHighlightByTouchPoint(motionEvent.x, motionEvent.y) ?: return
                val bucket = buckets.getOrNull(highlight.x.toInt()) ?: return
                // The folded bucket has no single id to filter by, so tapping it does nothing.
                if (!bucket.isOther) {
                    onSelected(bucket)
                }
            }

            override fun onChartFling(me1: MotionEvent?, me2: MotionEvent?, velocityX: Float, velocityY: Float) {
            }

            override fun onChartScale(me: MotionEvent?, scaleX: Float, scaleY: Float) {
            }

            override fun onChartTranslate(me: MotionEvent?, dX: Float, dY: Float) {
            }
        }
    }

    private fun percentFormatter(): com.github.mikephil.charting.formatter.ValueFormatter {
        return object : com.github.mikephil.charting.formatter.ValueFormatter() {
            /**
             * value is already a percentage because the chart uses percent values; a missing entry
             * label becomes an empty string.
             */
            override fun getPieLabel(value: Float, pieEntry: PieEntry?): String {
                return getString(R.string.statistics_chart_pie_label_value, pieEntry?.label.orEmpty(), value)
            }
        }
    }

    // Keeps the largest buckets and folds the remainder into a single "other" bucket.
    private fun limitBuckets(
        buckets: List<StatisticsChartBucket>,
        maxCount: Int,
        mode: StatisticsChartOverviewViewModel.MetricMode
    ): List<StatisticsChartBucket> {
        // Sorting follows the current mode, so the slices folded into "other" can change when the
        // metric is switched.
        val sorted = buckets.filter { metric(it, mode) > 0f }.sortedByDescending { metric(it, mode) }
        if (sorted.size <= maxCount) {
            return sorted
        }

        // With maxCount 6 and 9 positive buckets, the top 5 stay and the last 4 become one "other"
        // bucket, giving 6 slices in total.
        val visible = sorted.take(maxCount - 1)
        val other = sorted.drop(maxCount - 1)
        // Both the count and the total value are summed whatever the mode, so the "other" bucket
        // is valid for either metric; totals are added as Double and then narrowed back to Float.
        return visible + StatisticsChartBucket(
            id = OTHER_BUCKET_ID,
            label = getString(R.string.statistics_chart_other),
            itemCount = other.sumOf { it.itemCount },
            totalValue = other.sumOf { it.totalValue.toDouble() }.toFloat(),
            isOther = true
        )
    }

    private fun navigateToResult(
        statisticsType: String,
        bucket: StatisticsChartBucket
    ) {
        // Repeats the tap handler's check so callers of this method also never navigate for the
        // folded bucket.
        if (bucket.isOther) {
            return
        }
        val navController = findNavController()
        val currentDestination = navController.currentDestination
        // Navigation is only attempted while the container destination is current;
        // NavController.navigate throws for an action that does not exist from the current
        // destination, as after a quick second tap.
        if (currentDestination?.id != R.id.navigation_statistics_chart_container) {
            return
        }

        // The bucket id is passed both as filterId and as its string form filterValue; wardrobeId
        // becomes -1 when no state has been loaded.
        navController.navigate(
            R.id.action_statistics_chart_container_to_statistics_result,
            bundleOf(
                "statisticsType" to statisticsType,
                "filterId" to bucket.id,
                "filterValue" to bucket.id.toString(),
                "filterName" to bucket.label,
                "wardrobeId" to (viewModel.uiState.value?.wardrobeID ?: -1L)
            )
        )
    }

    private fun metric(
        bucket: StatisticsChartBucket,
        mode: StatisticsChartOverviewViewModel.MetricMode
    ): Float {
        // COUNT turns itemCount into a Float so both modes can feed chart entries; VALUE uses
        // totalValue as is.
        return if (mode == StatisticsChartOverviewViewModel.MetricMode.COUNT) {
            bucket.itemCount.toFloat()
        } else {
            bucket.totalValue
        }
    }

    private fun displayValue(
        bucket: StatisticsChartBucket,
        mode: StatisticsChartOverviewViewModel.MetricMode
    ): String {
        // Used for content descriptions: counts as plain numbers, values as prices in the current
        // currency.
        return if (mode == StatisticsChartOverviewViewModel.MetricMode.COUNT) {
            bucket.itemCount.toString()
        } else {
            requireContext().formatPriceByCurrentCurrency(bucket.totalValue)
        }
    }

    private fun colorOrFallback(bucket: StatisticsChartBucket, index: Int): Int {
        // A missing '#' is added first, so "FF0000" is parsed as "#FF0000"; a string
        // Color.parseColor rejects throws, which runCatching turns into null and the palette
        // fallback.
        val parsed = bucket.colorHex?.let {
            runCatching {
                Color.parseColor(if (it.startsWith("#")) it else "#$it")
            }.getOrNull()
        }
        return parsed ?: chartPalette()[index % chartPalette().size]
    }

    private fun chartPalette(): IntArray {
        val accent = ColorManager.getAccentTextColor(requireContext())
        val secondary = ColorManager.getDetailTextColor(requireContext())
        val card = ColorManager.getCardBackgroundColor(requireContext())

        // Six colors derived from the theme; blendARGB(a, b, 0.25f) moves a quarter of the way
        // from a to b, so later entries lean toward the detail or card color.
        return intArrayOf(
            accent,
            ColorUtils.blendARGB(accent, secondary, 0.25f),
            ColorUtils.blendARGB(accent, card, 0.28f),
            ColorUtils.blendARGB(secondary, card, 0.25f),
            ColorUtils.blendARGB(accent, secondary, 0.5f),
            ColorUtils.blendARGB(accent, card, 0.5f)
        )
    }

    private fun needsContrastBorder(sliceColor: Int, backgroundColor: Int): Boolean {
        // Translucent slices are first composited over the background so the contrast is measured
        // on the color actually drawn.
        val opaqueSliceColor = if (Color.alpha(sliceColor) < 255) {
            ColorUtils.compositeColors(sliceColor, backgroundColor)
        } else {
            sliceColor
        }
        // Contrast ratios run from 1 for identical colors to 21, so a slice equal to the card
        // background scores 1.0 and gets a border.
        return ColorUtils.calculateContrast(opaqueSliceColor, backgroundColor) < MIN_SLICE_CONTRAST
    }

    override fun onDestroyView() {
        // Both listener kinds reference this fragment and its bucket lists, so they are cleared on
        // every chart before the binding is dropped.
        binding.chartCategories.setOnChartValueSelectedListener(null)
        binding.chartColors.setOnChartValueSelectedListener(null)
        binding.chartSeasons.setOnChartValueSelectedListener(null)
        binding.chartPrices.setOnChartValueSelectedListener(null)
        binding.chartBrands.setOnChartValueSelectedListener(null)
        binding.chartPurchaseAges.setOnChartValueSelectedListener(null)
        binding.chartCategories.onChartGestureListener = null
        binding.chartColors.onChartGestureListener = null
        binding.chartSeasons.onChartGestureListener = null
        binding.chartPrices.onChartGestureListener = null
        binding.chartBrands.onChartGestureListener = null
        binding.chartPurchaseAges.onChartGestureListener = null
        _binding = null
        super.onDestroyView()
    }

    private companion object {
        /**
         * Fixed id for the synthetic "other" bucket; it is never sent to navigation because
         * isOther is checked first.
         */
        const val OTHER_BUCKET_ID = -999L
        /**
         * Contrast ratio below which a colors-chart slice and its legend entry are outlined.
         */
        const val MIN_SLICE_CONTRAST = 1.28
    }
}
