package com.torlenor.wardrobe.data.repository

import android.content.Context
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.dao.ClassDao
import com.torlenor.wardrobe.data.dao.ItemBrandDao
import com.torlenor.wardrobe.data.dao.ItemDao
import com.torlenor.wardrobe.data.model.BrandStatistics
import com.torlenor.wardrobe.data.model.ClassModel
import com.torlenor.wardrobe.data.model.ItemBrandModel
import com.torlenor.wardrobe.data.model.PriceRangeDefinitions
import com.torlenor.wardrobe.data.model.PriceRangeStatistics
import com.torlenor.wardrobe.data.model.RatingStatistics
import com.torlenor.wardrobe.localization.localizedString
import com.torlenor.wardrobe.utils.RatingUtils
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ClassRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val itemDao: ItemDao,
    private val itemBrandDao: ItemBrandDao,
    classDao: ClassDao
) : BaseRepository<ClassModel, ClassDao>(classDao) {

    suspend fun getPriceRangeStatistics(wardrobeID: Long): DataResult<List<PriceRangeStatistics>> {
        return safeCall {
            // Trashed and memory items are excluded from every statistic, so counts and totals
            // cover only active items.
            val items = itemDao.getByWardrobeID(wardrobeID).filter { !it.trash && !it.memory }
            PriceRangeDefinitions.getAll().map { range ->
                val matched = items.filter { range.matches(it.price) }
                PriceRangeStatistics(
                    range.id,
                    range.defaultLabel(),
                    matched.size,
                    matched.sumOf { it.price.toDouble() }.toFloat()
                )
            }
        }
    }

    suspend fun getRatingStatistics(wardrobeID: Long): DataResult<List<RatingStatistics>> {
        return safeCall {
            val items = itemDao.getByWardrobeID(wardrobeID).filter { !it.trash && !it.memory }
            (0..5).map { rating ->
                val matched = items.filter { RatingUtils.normalize(it.rating) == rating }
                val label = if (rating == 0) {
                    localizedString(context, R.string.statistics_no_rating)
                } else {
                    // Ratings 1 to 5 are expected to always have display text; a null here throws
                    // inside safeCall instead of showing an empty label.
                    requireNotNull(RatingUtils.displayText(rating))
                }
                RatingStatistics(
                    rating,
                    label,
                    matched.size,
                    matched.sumOf { it.price.toDouble() }.toFloat()
                )
            }
        }
    }

    suspend fun getBrandStatistics(wardrobeID: Long): DataResult<List<BrandStatistics>> {
        return safeCall {
            val items = itemDao.getByWardrobeID(wardrobeID).filter { !it.trash && !it.memory }
            val brands = itemBrandDao.getByWardrobeID(wardrobeID)
            val brandIDs = brands.map(ItemBrandModel::ID).toSet()
            buildList {
                // Items whose brand is not among the wardrobe's brands are grouped under one entry
                val unbrandedItems = items.filter { it.brand !in brandIDs }
                if (unbrandedItems.isNotEmpty()) {
                    add(
                        BrandStatistics(
                            id = -1L,
                            name = localizedString(context, R.string.statistics_no_brand),
                            count = unbrandedItems.size,
                            totalValue = unbrandedItems.sumOf { it.price.toDouble() }.toFloat()
                        )
                    )
                }
                // Every brand gets an entry, including ones with no matching items, which then
                // show a count of 0.
                brands.forEach { brand ->
                    val matched = items.filter { it.brand == brand.ID }
                    add(
                        BrandStatistics(
                            id = brand.ID,
                            name = brand.name
                                ?: localizedString(context, R.string.statistics_unnamed_brand),
                            count = matched.size,
                            totalValue = matched.sumOf { it.price.toDouble() }.toFloat(),
                            systemKey = brand.systemKey
                        )
                    )
                }
                // The sort runs after every entry is added, so the no-brand entry is ordered by
                // its localized name like the others instead of staying first.
                sortBy { it.name }
            }
        }
    }

}
