package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.data.model.CategoryStatistics

import kotlinx.coroutines.flow.FlowCollector

/** 将 combine 结果转为 DataResult.Success 发射 */
private class CategoryStatisticsCollector(
    private val flowCollector: FlowCollector<DataResult<List<CategoryStatistics>>>,
) : FlowCollector<List<CategoryStatistics>> {
    /**
     * Wraps every emitted list in DataResult.Success; this collector never emits a failure.
     */
    override suspend fun emit(value: List<CategoryStatistics>) {
        flowCollector.emit(DataResult.Success(value))
    }
}
