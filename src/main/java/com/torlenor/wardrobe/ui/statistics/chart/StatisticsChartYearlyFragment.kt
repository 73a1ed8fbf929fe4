/*
 * Shows one year's wardrobe statistics: a summary card that expands on tap, two monthly bar
 * charts, top-item and top-match lists, and a block of insight text. The view model owns the
 * selected year, the loaded data and the two chart modes, and this fragment only observes and
 * draws them. After the view is created, listeners are wired first, then observers are attached,
 * and then a load is requested. Any change to the state or to either chart mode rebuilds the whole
 * yearly content through renderYearly, so every render step must be safe to repeat.
 */
package com.torlenor.wardrobe.ui.statistics.chart

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.model.StatisticsChartMonthlyTrend
import com.torlenor.wardrobe.data.model.StatisticsChartRankedItem
import com.torlenor.wardrobe.data.model.StatisticsChartRankedMatch
import com.torlenor.wardrobe.data.model.StatisticsChartYearly
import com.torlenor.wardrobe.databinding.FragmentStatisticsChartYearlyBinding
import com.torlenor.wardrobe.utils.ColorManager
import com.torlenor.wardrobe.utils.formatPriceByCurrentCurrency
import dagger.hilt.android.AndroidEntryPoint
import java.text.NumberFormat

@AndroidEntryPoint(Fragment::class)
class StatisticsChartYearlyFragment : Hilt_StatisticsChartYearlyFragment() {

    /**
     * Scoped to this fragment, so the selected year and chart modes stay in the view model across
     * view recreation, while isSummaryExpanded below is a plain field.
     */
    private val viewModel: StatisticsChartYearlyViewModel by viewModels()

    private var _binding: FragmentStatisticsChartYearlyBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; touching it outside that window throws.
     */
    private val binding get() = _binding!!

    /**
     * Kept here rather than in the view model, so each render must re-apply it to the detail text.
     */
    private var isSummaryExpanded = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentStatisticsChartYearlyBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupUi()
        observeState()
        // Called after observeState so the first emitted state already has observers. Passing no
        // force flag leaves the view model to decide whether to reload.
        viewModel.load()
    }

    private fun setupUi() = with(binding) {
        root.setBackgroundColor(ColorManager.getBgColor(requireContext()))
        arrayOf(
            cardSummary,
            cardWearTrend,
            cardPurchaseTrend,
            cardTopItems,
            cardTopMatches,
            cardInsights
        ).forEach { card ->
            card.setCardBackgroundColor(ColorManager.getCardBackgroundColor(requireContext()))
        }

        btnPreviousYear.setOnClickListener { viewModel.selectPreviousYear() }
        btnNextYear.setOnClickListener { viewModel.selectNextYear() }
        btnRetry.setOnClickListener { viewModel.load(force = true) }

        cardSummary.setOnClickListener {
            isSummaryExpanded = !isSummaryExpanded
            // Only the visibility changes here; the detail text was already filled by the last
            // render.
            tvSummaryDetail.visibility = if (isSummaryExpanded) View.VISIBLE else View.GONE
        }
        // Applies the current flag once at setup, before any data has arrived.
        tvSummaryDetail.visibility = if (isSummaryExpanded) View.VISIBLE else View.GONE

        // Segment index 0 maps to DAYS and any other index to RECORDS; the mode observer maps it
        // back the same way.
        segmentWearTrend.setOnSelectionChangedListener { selectedIndex ->
            viewModel.setWearTrendMode(
                if (selectedIndex == 0) StatisticsChartYearlyViewModel.WearTrendMode.DAYS
                else StatisticsChartYearlyViewModel.WearTrendMode.RECORDS
            )
        }
        segmentPurchaseTrend.setOnSelectionChangedListener { selectedIndex ->
            viewModel.setPurchaseTrendMode(
                if (selectedIndex == 0) StatisticsChartYearlyViewModel.PurchaseTrendMode.COUNT
                else StatisticsChartYearlyViewModel.PurchaseTrendMode.VALUE
            )
        }
    }

    private fun observeState() = with(binding) {
        viewModel.uiState.observe(viewLifecycleOwner) { state ->
            progressBar.visibility = if (state.isLoading) View.VISIBLE else View.GONE
            layoutError.visibility = if (state.hasError) View.VISIBLE else View.GONE
            tvYear.text = getString(R.string.statistics_chart_year_format, state.selectedYear)
            btnNextYear.isEnabled = state.canSelectNextYear
            // The button is dimmed as well as disabled so the disabled state is visible; the
            // previous-year button is never disabled here.
            btnNextYear.alpha = if (state.canSelectNextYear) 1f else DISABLED_ALPHA

            // While loading, or on error with no data, yearly is null and the last rendered
            // content stays as it was.
            state.yearly?.let(::renderYearly)
        }

        viewModel.wearTrendMode.observe(viewLifecycleOwner) { mode ->
            segmentWearTrend.setSelectedIndex(
                if (mode == StatisticsChartYearlyViewModel.WearTrendMode.DAYS) 0 else 1
            )
            // Redraws from the data already held, because the chart value chosen in
            // renderTrendCharts depends on this mode.
            viewModel.uiState.value?.yearly?.let(::renderYearly)
        }

        viewModel.purchaseTrendMode.observe(viewLifecycleOwner) { mode ->
            segmentPurchaseTrend.setSelectedIndex(
                if (mode == StatisticsChartYearlyViewModel.PurchaseTrendMode.COUNT) 0 else 1
            )
            viewModel.uiState.value?.yearly?.let(::renderYearly)
        }
    }

    private fun renderYearly(yearly: StatisticsChartYearly) = with(binding) {
        val summary = yearly.summary
        // A year counts as empty only when it has no wear days and no purchases. If either count
        // is above zero, the cards are shown even if the rest is zero.
        val isEmpty = summary.wearDayCount == 0 && summary.purchaseCount == 0
        layoutContent.visibility = if (isEmpty) View.GONE else View.VISIBLE
        layoutEmpty.visibility = if (isEmpty) View.VISIBLE else View.GONE
        if (isEmpty) return@with

        // A percent instance multiplies by 100, so a coverage of 0.4567 shows as about 45.7%. The
        // decimal and percent signs follow the default locale.
        val percentFormat = NumberFormat.getPercentInstance().apply {
            maximumFractionDigits = 1
        }
        tvCoverage.text = percentFormat.format(summary.coverage)
        tvWearDays.text = summary.wearDayCount.toString()
        tvWornItems.text = summary.wornItemCount.toString()
        tvPurchaseCount.text = summary.purchaseCount.toString()
        tvPurchaseValue.text = requireContext().formatPriceByCurrentCurrency(summary.purchaseValue)
        tvAveragePurchasePrice.text = requireContext().formatPriceByCurrentCurrency(summary.averagePurchasePrice)
        tvSummaryDetail.text = getString(
            R.string.statistics_chart_summary_detail,
            getString(R.string.statistics_chart_wear_records),
            summary.wearRecordCount,
            getString(R.string.statistics_chart_worn_matches),
            summary.wornMatchCount,
            getString(R.string.statistics_chart_average_monthly_wear_days),
            formatOneDecimal(summary.averageMonthlyWearDays),
            getString(R.string.statistics_chart_purchased_unworn_value),
            requireContext().formatPriceByCurrentCurrency(summary.purchasedButUnwornValue)
        )
        // Re-applied because this method runs again on each state or mode change, and the expanded
        // flag must survive those redraws.
        tvSummaryDetail.visibility = if (isSummaryExpanded) View.VISIBLE else View.GONE

        renderTrendCharts(yearly.monthlyTrends)
        renderRankedItems(yearly.topItems)
        renderRankedMatches(yearly.topMatches)
        tvInsights.text = buildInsightsText(yearly)
    }

    private fun renderTrendCharts(trends: List<StatisticsChartMonthlyTrend>) = with(binding) {
        // Before the mode LiveData has a value, DAYS is used, which matches segment index 0.
        val wearMode = viewModel.wearTrendMode.value
            ?: StatisticsChartYearlyViewModel.WearTrendMode.DAYS
        renderMonthlyBarChart(
            chart = chartWearTrend,
            trends = trends,
            value = { trend ->
                if (wearMode == StatisticsChartYearlyViewModel.WearTrendMode.DAYS) {
                    trend.wearDays.toFloat()
                } else {
                    trend.wearRecordCount.toFloat()
                }
            }
        )

        val purchaseMode = viewModel.purchaseTrendMode.value
            ?: StatisticsChartYearlyViewModel.PurchaseTrendMode.COUNT
        renderMonthlyBarChart(
            chart = chartPurchaseTrend,
            trends = trends,
            value = { trend ->
                if (purchaseMode == StatisticsChartYearlyViewModel.PurchaseTrendMode.COUNT) {
                    trend.purchaseCount.toFloat()
                } else {
                    // purchaseValue is drawn as is, while the counts are converted to Float.
                    trend.purchaseValue
                }
            }
        )
    }

    private fun renderMonthlyBarChart(
        chart: BarChart,
        trends: List<StatisticsChartMonthlyTrend>,
        value: (StatisticsChartMonthlyTrend) -> Float
    ) {
        // Bars are placed by list position, so sorting by month keeps the x index and the label
        // list aligned. For months 3, 1 and 2, the sorted order puts month 1 at x=0, month 2 at
        // x=1 and month 3 at x=2.
        val orderedTrends = trends.sortedBy { it.month }
        chart.description.isEnabled = false
        chart.legend.isEnabled = false
        chart.setDrawGridBackground(false)
        chart.setPinchZoom(false)
        chart.setDoubleTapToZoomEnabled(false)
        chart.axisRight.isEnabled = false
        chart.axisLeft.apply {
            // Fixing the minimum at zero keeps bar heights comparable when every value in the year
            // is high.
            axisMinimum = 0f
            textColor = ColorManager.getDetailTextColor(requireContext())
            gridColor = ColorManager.getLightGrayBgColor(requireContext())
        }
        chart.xAxis.apply {
            position = XAxis.XAxisPosition.BOTTOM
            textColor = ColorManager.getDetailTextColor(requireContext())
            valueFormatter = IndexAxisValueFormatter(
                orderedTrends.map { trend ->
                    getString(R.string.statistics_chart_month, trend.month)
                }
            )
            // With a step of 1 the axis labels fall only on whole indices, so
            // IndexAxisValueFormatter never has to label a fractional position between bars.
            granularity = 1f
            labelCount = orderedTrends.size
            setDrawGridLines(false)
        }

        val entries = orderedTrends.mapIndexed { index, trend ->
            BarEntry(index.toFloat(), value(trend))
        }
        // The whole dataset is replaced on each call, so repeated renders do not stack bars.
        chart.data = BarData(
            BarDataSet(entries, null).apply {
                color = ColorManager.getAccentTextColor(requireContext())
                valueTextColor = ColorManager.getDetailTextColor(requireContext())
                valueTextSize = 9f
            }
        ).apply {
            // The width is a fraction of one x step (1.0), which leaves a gap of 0.42 between
            // neighbouring bars.
            barWidth = 0.58f
        }
        // Gives screen readers one string of month and value pairs, joined by the default ", "
        // separator and using the same value function as the bars.
        chart.contentDescription = orderedTrends.joinToString { trend ->
            getString(R.string.statistics_chart_month, trend.month) + " " +
                formatOneDecimal(value(trend))
        }
        // Clears any highlight left from earlier data, which could point at an entry that no
        // longer exists, before invalidate redraws the chart.
        chart.highlightValues(null)
        chart.invalidate()
    }

    private fun renderRankedItems(items: List<StatisticsChartRankedItem>) = with(binding) {
        // Old rows are removed first because this runs on every render.
        layoutTopItems.removeAllViews()
        // Ranks start at 1 and follow the list order as given; nothing here sorts the list.
        items.forEachIndexed { index, item ->
            layoutTopItems.addView(
                rankedRow(
                    "${index + 1}. ${item.name}",
                    getString(R.string.statistics_chart_ranked_wear_days, item.wearDays)
                )
            )
        }
        // A single placeholder row is added when the list is empty, so the card is never left
        // blank.
        if (items.isEmpty()) {
            layoutTopItems.addView(emptyRankedRow())
        }
    }

    private fun renderRankedMatches(matches: List<StatisticsChartRankedMatch>) = with(binding) {
        layoutTopMatches.removeAllViews()
        matches.forEachIndexed { index, match ->
            layoutTopMatches.addView(
                rankedRow(
                    "${index + 1}. ${match.name}",
                    getString(R.string.statistics_chart_ranked_wear_days, match.wearDays)
                )
            )
        }
        if (matches.isEmpty()) {
            layoutTopMatches.addView(emptyRankedRow())
        }
    }

    /**
     * Each row is one TextView whose text comes from the ranked row format string, with the name
     * and value as its arguments.
     */
    private fun rankedRow(name: String, value: String): TextView {
        return TextView(requireContext()).apply {
            text = getString(R.string.statistics_chart_ranked_row, name, value)
            setTextColor(ColorManager.getTextColor(context))
            textSize = 14f
            setPadding(0, rowPadding, 0, rowPadding)
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
    }

    private fun emptyRankedRow(): TextView {
        return TextView(requireContext()).apply {
            text = getString(R.string.statistics_chart_not_available)
            setTextColor(ColorManager.getDetailTextColor(context))
            textSize = 14f
            setPadding(0, rowPadding, 0, rowPadding)
        }
    }

    /**
     * The three unconditional insights always appear. The other four are added only when their
     * value is non-null, so the text has between three and seven lines, in a fixed order.
     */
    private fun buildInsightsText(yearly: StatisticsChartYearly): String {
        val insights = yearly.insights
        val lines = mutableListOf<String>()
        insights.mostActiveMonth?.let { month ->
            lines += getString(
                R.string.statistics_chart_insight_most_active_month,
                month,
                insights.mostActiveMonthDays
            )
        }
        lines += getString(
            R.string.statistics_chart_insight_longest_consecutive,
            insights.longestConsecutiveWearDays
        )
        lines += getString(
            R.string.statistics_chart_insight_purchased_unworn,
            insights.purchasedButUnwornCount
        )
        insights.averageFirstWearDelayDays?.let { delay ->
            lines += getString(R.string.statistics_chart_insight_first_wear_delay, delay)
        }
        insights.mostExpensivePurchasedItem?.let { item ->
            lines += getString(R.string.statistics_chart_insight_most_expensive, item.name)
        }
        insights.lowestCostPerWearValue?.let { value ->
            lines += getString(
                R.string.statistics_chart_insight_lowest_cost_match,
                requireContext().formatPriceByCurrentCurrency(value)
            )
        }
        lines += getString(
            R.string.statistics_chart_insight_longest_no_purchase,
            insights.longestNoPurchaseStreakDays
        )
        return lines.joinToString(separator = "\n")
    }

    /**
     * Uses the default locale, so 3.14159f becomes "3.1", or "3,1" in locales that use a decimal
     * comma.
     */
    private fun formatOneDecimal(value: Float): String = "%.1f".format(value)

    override fun onDestroyView() {
        // Cleared before super so the binding cannot outlive the view; observers tied to
        // viewLifecycleOwner stop at the same point.
        _binding = null
        super.onDestroyView()
    }

    private val rowPadding: Int
        get() = (4 * resources.displayMetrics.density).toInt()

    private companion object {
        // Opacity applied to the next-year button when the view model reports no later year.
        const val DISABLED_ALPHA = 0.38f
    }
}
