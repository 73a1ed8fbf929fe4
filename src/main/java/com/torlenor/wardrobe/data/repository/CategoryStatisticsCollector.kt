/*
 * Wraps each emitted list of category statistics in DataResult.Success and forwards it to the
 * wrapped collector.
 */
package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.data.model.CategoryStatistics
import kotlinx.coroutines.flow.FlowCollector

private class CategoryStatisticsCollector(
    private val collector: FlowCollector<DataResult<List<CategoryStatistics>>>,
) : FlowCollector<List<CategoryStatistics>> {
    override suspend fun emit(value: List<CategoryStatistics>) {
        collector.emit(DataResult.Success(value))
    }
}
