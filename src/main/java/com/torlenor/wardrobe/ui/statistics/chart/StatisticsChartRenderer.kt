/*
 * Draws statistics buckets onto MPAndroidChart pie and bar charts, with colours taken from
 * ColorManager. Each render method turns its input into chart entries and then resets and
 * reconfigures the chart before setting data and invalidating it. Both bar variants share
 * configureBarChart. Every value label and axis label goes through formatValue, so the chosen
 * metric is shown either as a price in the current currency or as an integer count.
 */
package com.torlenor.wardrobe.ui.statistics.chart

import android.content.Context
import android.graphics.Color
import androidx.core.graphics.ColorUtils
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.formatter.ValueFormatter
import com.torlenor.wardrobe.data.model.StatisticsChartBucket
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.formatPriceByCurrentCurrency
import java.text.NumberFormat

class StatisticsChartRenderer(
    private val context: Context
) {

    /**
     * Picks the metric for a bucket. For example, a bucket of 3 items totalling 120.5 yields 120.5
     * in value mode and 3.0 in count mode.
     */
    fun bucketValue(bucket: StatisticsChartBucket, useValue: Boolean): Float {
        return if (useValue) bucket.totalValue else bucket.itemCount.toFloat()
    }

    fun formatValue(value: Float, useValue: Boolean): String {
        return if (useValue) {
            context.formatPriceByCurrentCurrency(value)
        } else {
            // Count mode truncates the value and formats it with locale grouping, so 1234.0
            // becomes "1,234" in an English locale.
            NumberFormat.getIntegerInstance().format(value.toInt())
        }
    }

    fun renderPieChart(
        chart: PieChart,
        buckets: List<StatisticsChartBucket>,
        useValue: Boolean,
        useBucketColors: Boolean
    ) {
        // Each entry carries its bucket as its data object, so a selected slice can be mapped back
        // to its bucket.
        val entries = buckets.map { bucket ->
            PieEntry(
                bucketValue(bucket, useValue),
                bucket.label,
                bucket
            )
        }

        val dataSet = PieDataSet(entries, "").apply {
            // Colours are listed in the same order as the entries, so slice i takes the colour
            // chosen for bucket i.
            colors = buckets.mapIndexed { index, bucket -> bucketColor(bucket, index, useBucketColors) }
            sliceSpace = 2f
            selectionShift = 6f
            valueTextColor = ColorManager.getTextColor(context)
            valueTextSize = 11f
        }

        // Clearing first drops the previous data, so a render in a different mode replaces the old
        // chart instead of adding to it.
        chart.clear()
        chart.description.isEnabled = false
        chart.setUsePercentValues(false)
        chart.isRotationEnabled = false
        chart.isHighlightPerTapEnabled = true
        // Slice labels are hidden, so bucket labels appear only in the legend.
        chart.setDrawEntryLabels(false)
        chart.setHoleColor(Color.TRANSPARENT)
        chart.setTransparentCircleRadius(0f)
        chart.setHoleRadius(42f)

        chart.legend.apply {
            isEnabled = true
            textColor = ColorManager.getDetailTextColor(chart.context)
            textSize = 12f
            form = Legend.LegendForm.CIRCLE
            verticalAlignment = Legend.LegendVerticalAlignment.BOTTOM
            horizontalAlignment = Legend.LegendHorizontalAlignment.CENTER
            orientation = Legend.LegendOrientation.HORIZONTAL
            setDrawInside(false)
            isWordWrapEnabled = true
        }

        // Slice value labels use the same price or count formatting as the bar charts.
        chart.data = PieData(dataSet).apply {
            setValueFormatter(valueFormatter(useValue))
        }
        chart.invalidate()
    }

    fun renderHorizontalBarChart(
        chart: BarChart,
        buckets: List<StatisticsChartBucket>,
        useValue: Boolean
    ) {
        // The x position equals the list index, which is how IndexAxisValueFormatter matches each
        // bar to its label.
        val entries = buckets.mapIndexed { index, bucket ->
            BarEntry(
                index.toFloat(),
                bucketValue(bucket, useValue),
                bucket
            )
        }
        // The isHorizontal flag only changes the label size and the extra offsets. The bar
        // direction comes from the chart instance that is passed in.
        configureBarChart(
            barChart = chart,
            entries = entries,
            labels = buckets.map { bucket -> bucket.label },
            isValueMode = useValue,
            isHorizontal = true
        )
    }

    fun renderVerticalBarChart(
        chart: BarChart,
        values: List<Float>,
        labels: List<String>,
        useValue: Boolean
    ) {
        // values and labels are matched by index, and these entries carry no bucket data.
        val entries = values.mapIndexed { index, value ->
            BarEntry(index.toFloat(), value)
        }
        configureBarChart(
            barChart = chart,
            entries = entries,
            labels = labels,
            isValueMode = useValue,
            isHorizontal = false
        )
    }

    private fun configureBarChart(
        barChart: BarChart,
        entries: List<BarEntry>,
        labels: List<String>,
        isValueMode: Boolean,
        isHorizontal: Boolean
    ) {
        val dataSet = BarDataSet(entries, "").apply {
            color = ColorManager.getAccentFillColor(context)
            valueTextColor = ColorManager.getTextColor(context)
            valueTextSize = 11f
        }

        barChart.clear()
        barChart.description.isEnabled = false
        barChart.legend.isEnabled = false
        barChart.setDrawGridBackground(false)
        barChart.setPinchZoom(false)
        barChart.setDoubleTapToZoomEnabled(false)
        barChart.setScaleEnabled(false)
        barChart.isHighlightPerTapEnabled = true
        barChart.axisRight.isEnabled = false

        barChart.axisLeft.apply {
            // A fixed zero minimum makes every bar start at the baseline.
            axisMinimum = 0f
            textColor = ColorManager.getDetailTextColor(barChart.context)
            valueFormatter = valueFormatter(isValueMode)
            setDrawAxisLine(false)
        }

        barChart.xAxis.apply {
            valueFormatter = IndexAxisValueFormatter(labels)
            // A granularity of 1 keeps the axis on whole indices, so a label is never repeated at
            // a fractional position.
            granularity = 1f
            setLabelCount(labels.size, false)
            textColor = ColorManager.getDetailTextColor(barChart.context)
            textSize = if (isHorizontal) 11f else 10f
            setDrawGridLines(false)
            setDrawAxisLine(false)
            position = XAxis.XAxisPosition.BOTTOM
        }

        barChart.data = BarData(dataSet).apply {
            // The width is in x units, so each bar leaves a gap of 0.38 before the next index.
            barWidth = 0.62f
        }
        if (isHorizontal) {
            barChart.setExtraOffsets(8f, 4f, 16f, 4f)
        } else {
            barChart.setExtraOffsets(4f, 8f, 4f, 4f)
        }
        barChart.invalidate()
    }

    private fun bucketColor(
        bucket: StatisticsChartBucket,
        index: Int,
        useBucketColor: Boolean
    ): Int {
        // An "other" bucket, or one with no colourHex and an id of zero or less, is grey. Any
        // other bucket uses its own parsed colour when useBucketColor is set and parsing succeeds.
        // If not, it takes a palette colour by index. For example, index 7 maps to 7 % 6 = 1,
        // which is primaryDark.
        if (!bucket.isOther && (bucket.colorHex != null || bucket.id > 0L)) {
            if (useBucketColor) {
                bucket.colorHex?.let { parseColor(it) }?.let { return it }
            }
            return fallbackPalette()[index % fallbackPalette().size]
        }
        return ColorManager.getGray999Color(context)
    }

    /**
     * The palette is built from the current theme colours on each call. Each blend ratio is the
     * share taken from the second colour, so 0.28 means 28% greyLight.
     */
    private fun fallbackPalette(): List<Int> {
        val primary = ColorManager.getAccentFillColor(context)
        val primaryDark = ColorManager.getAccentTextColor(context)
        val greyLight = ColorManager.getWhiteBg2Color(context)
        return listOf(
            primary,
            primaryDark,
            ColorUtils.blendARGB(primary, greyLight, 0.28f),
            ColorUtils.blendARGB(primaryDark, greyLight, 0.36f),
            ColorUtils.blendARGB(primary, primaryDark, 0.42f),
            ColorUtils.blendARGB(primary, greyLight, 0.56f)
        )
    }

    private fun parseColor(hex: String): Int? {
        return runCatching {
            val normalized = hex.trim()
                .let {
                    // A string with "#" is passed through unchanged, and Color.parseColor then
                    // decides whether it is valid.
                    if (it.startsWith("#")) {
                        // The return null exits parseColor itself, because the runCatching lambda
                        // is inlined.
                        it
                    } else if (it.length != 6 && it.length != 8) {
                        // 不带 "#" 时仅接受 RRGGBB 或 AARRGGBB
                        return null
                    } else {
                        "#$it"
                    }
                }
            // An invalid string makes parseColor throw IllegalArgumentException, and runCatching
            // turns that into null. For example, "ff0000" becomes "#ff0000".
            Color.parseColor(normalized)
        }.getOrNull()
    }

    private fun valueFormatter(isValueMode: Boolean): ValueFormatter {
        // The formatter delegates to formatValue, so axis labels and slice values use the same
        // formatting as other callers of formatValue.
        return object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                return formatValue(value, isValueMode)
            }
        }
    }
}
