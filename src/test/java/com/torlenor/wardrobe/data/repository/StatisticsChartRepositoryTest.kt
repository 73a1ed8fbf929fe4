/*
 * Checks aggregate statistics on a real Room database. It covers StatisticsChartRepository's
 * overview per category, season and price, and AnalyticsRepository's subcategory split for one
 * category. Each test resets the database singleton and opens it through DatabaseModule. It then
 * inserts a wardrobe with classes and items and builds the repository from the DAOs. It closes and
 * resets the database at the end.
 */
package com.torlenor.wardrobe.data.repository

import android.app.Application
import android.content.Context
import com.torlenor.wardrobe.data.model.ClassModel
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.model.SubClassModel
import com.torlenor.wardrobe.data.model.WardrobeModel
import com.torlenor.wardrobe.data.database.resetDatabaseSingleton
import com.torlenor.wardrobe.di.DatabaseModule
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StatisticsChartRepositoryTest {
    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Test
    fun overviewCountsItemsAndValuesPerCategoryAndSeason() = runBlocking {
        resetDatabaseSingleton()
        val db = DatabaseModule.provideWardrobeDatabase(context)
        val w = db.wardrobeDao().insert(WardrobeModel(idx = 0).apply { name = "Home" })
        val tops = db.classDao().insert(ClassModel(idx = 1).apply { name = "Tops"; wardrobeID = w })
        val shoes = db.classDao().insert(ClassModel(idx = 2).apply { name = "Shoes"; wardrobeID = w })
        // Season bits: 15 sets bits 1, 2, 4 and 8, and 2 sets only bit 2. So bucket 2 counts two
        // items, buckets 1, 4 and 8 one each, and bucket 15 one. The third item, with no season
        // set, counts in bucket 0.
        db.itemDao().insert(ItemModel(classID = tops, price = 100f).apply { season_int = 15L; wardrobeID = w })
        db.itemDao().insert(ItemModel(classID = tops, price = 50f).apply { season_int = 2L; wardrobeID = w })
        // Class 999 doesn't exist, so this item is counted under -1.
        db.itemDao().insert(ItemModel(classID = 999L, price = 30f).apply { wardrobeID = w })
        val repo = StatisticsChartRepository(db.itemDao(), db.classDao(), db.colorDao(), db.itemBrandDao(),
            db.wearLogDao(), db.matchItemDao(), db.itemLongWearPeriodDao(), context)

        val overview = (repo.loadOverview(w) as DataResult.Success).data
        // The unmatched bucket -1 comes first with one item worth 30. Tops follows with two items
        // worth 100 + 50 = 150, then Shoes with none.
        assertEquals(listOf(Triple(-1L, 1, 30f), Triple(tops, 2, 150f), Triple(shoes, 0, 0f)),
            overview.categories.map { Triple(it.id, it.itemCount, it.totalValue) })
        // Season bits: the all-season item counts in each season and in its own bucket.
        assertEquals(listOf(0L to 1, 1L to 1, 2L to 2, 4L to 1, 8L to 1, 15L to 1),
            overview.seasons.map { it.id to it.itemCount })
        // Every item lands in a price bucket, so the counts sum to the three items.
        assertEquals(3, overview.prices.sumOf { it.itemCount })
        db.close()
        resetDatabaseSingleton()
    }

    /** A category's subcategory split lists only that category's subcategories, as shares of its items. */
    @Test
    fun subcategorySplitOfACategoryLeavesOutOtherCategories() = runBlocking {
        resetDatabaseSingleton()
        val db = DatabaseModule.provideWardrobeDatabase(context)
        val w = db.wardrobeDao().insert(WardrobeModel(idx = 0).apply { name = "Home" })
        // Both classes take idx 1, so the split must be chosen by class ID.
        val (tops, shoes) = listOf("Tops", "Shoes").map { n -> db.classDao().insert(ClassModel(idx = 1).apply { name = n; wardrobeID = w }) }
        val tees = db.subClassDao().insert(SubClassModel(classID = tops, idx = 0).apply { name = "Tees"; wardrobeID = w })
        val boots = db.subClassDao().insert(SubClassModel(classID = shoes, idx = 0).apply { name = "Boots"; wardrobeID = w })
        // One item goes to Tops and two to Shoes, so any leak from Shoes would show up as Boots
        // with 2.
        db.itemDao().insert(ItemModel(classID = tops, subClassID = tees).apply { wardrobeID = w })
        repeat(2) { db.itemDao().insert(ItemModel(classID = shoes, subClassID = boots).apply { wardrobeID = w }) }
        val repo = AnalyticsRepository(db.itemDao(), db.matchItemDao(), db.wearLogDao(), db.classDao(), db.subClassDao(), db.colorDao(),
            db.itemBrandDao(), db.itemLocationDao(), db.tagDao(), ItemWearStatsResolver(db.wearLogDao(), db.itemLongWearPeriodDao()))

        // Tees holds Tops' only item, which is 100 percent; Boots is left out even though it has
        // more items.
        assertEquals(listOf(Triple("Tees", 1, 100f)), subCategoryAnalytics(tops, repo, w).categories.map { Triple(it.name, it.count, it.percentage) })
        db.close()
        resetDatabaseSingleton()
    }
}
