/*
 * Ends the item's open long-wear period on a given date: the updated copy replaces it by ID in the
 * item's full period list, which then goes to replaceWithNormalizedPeriods with the same timestamp
 * used for updateDate.
 */
package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.utils.TimeUtils

import java.time.LocalDate

internal class EndOngoingLongWearTransaction(
    private val repository: ItemLongWearRepository,
    private val itemID: Long,
    private val date: String,
) {
    suspend operator fun invoke() {
        val dao = repository.itemLongWearPeriodDao
        // error() throws IllegalStateException, unlike the IllegalArgumentException thrown for bad
        // input.
        val ongoing = dao.getOngoingByItemID(itemID) ?: error("当前没有正在佩戴的记录")
        val endDate = LocalDate.parse(date)
        // Ending on the start day itself is allowed; only strictly earlier dates are rejected.
        if (endDate.isBefore(LocalDate.parse(ongoing.startDate))) {
            throw IllegalArgumentException("结束日期不能早于开始日期")
        }
        val nowMs = TimeUtils.getCurrentTimestampMillis()
        // copy() does not carry over the inherited base fields, so they are restored here.
        val updated = ongoing.copy(updateDate = nowMs, endDate = date).apply {
            ID = ongoing.ID
            userID = ongoing.userID
            createDate = ongoing.createDate
            name = ongoing.name
            wardrobeID = ongoing.wardrobeID
        }
        val replacement = dao.getByItemID(itemID).map { period ->
            if (period.ID == ongoing.ID) updated else period
        }
        repository.replaceWithNormalizedPeriods(itemID, replacement, nowMs)
    }
}
