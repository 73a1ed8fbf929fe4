/*
 * Orders (item, score) pairs by their Int score, lowest first. The item in each pair never affects
 * the order.
 */
package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.data.model.ItemModel
import kotlin.Pair

class ItemRepositoryRecommendedComparator<T> : Comparator<T> {
    override fun compare(leftPair: T, rightPair: T): Int {
        val rightScore = (rightPair as Pair<ItemModel, Int>).second
        val leftScore = (leftPair as Pair<ItemModel, Int>).second
        return compareValues(leftScore, rightScore)
    }
}
