/*
 * Uses ItemOverviewViewModel as MainActivity scopes it, against the app database. Two items with
 * different season values are inserted; a season filter must narrow the list, and moving one item
 * to the trash must remove it both immediately and after a reload. `names()` looks only at these
 * two items, so any other items in the wardrobe do not affect the checks.
 */
package com.torlenor.wardrobe.ui.itemoverview

import androidx.lifecycle.ViewModelProvider
import com.torlenor.wardrobe.MainActivity
import com.torlenor.wardrobe.WardrobeApplication
import com.torlenor.wardrobe.data.database.resetDatabaseSingleton
import com.torlenor.wardrobe.data.model.FilterCriteria
import com.torlenor.wardrobe.data.model.ItemModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ItemOverviewViewModelTest {

    /**
     * Passes `stepMs = 0` to the shared settle helper for every wait in this class.
     */
    private fun settleUntil(condition: () -> Boolean) = com.torlenor.wardrobe.settleUntil(stepMs = 0, condition = condition)

    /** A season filter narrows the overview; items moved to the trash leave it and stay out after a reload. */
    @Test
    fun seasonFilterNarrowsAndTrashRemovesItems() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val app = activity.application as WardrobeApplication
        assertTrue(settleUntil { app.appInitializer.isInitCompleted })
        val vm = ViewModelProvider(activity)[ItemOverviewViewModel::class.java]
        val w = vm.getCurrentWardrobeId()
        val (shirt, coat) = runBlocking {
            // Shirt gets season value 2 and Coat gets 8; the filter below, with mask 8, keeps only
            // Coat.
            listOf("Shirt" to 2L, "Coat" to 8L).map { (n, s) -> app.database.itemDao().insert(ItemModel(season_int = s).apply { name = n; wardrobeID = w }) }
        }
        fun names() = vm.items.value.orEmpty().filter { it.ID == shirt || it.ID == coat }.map { it.name }.toSet()

        vm.loadAllItems()
        assertTrue(settleUntil { names() == setOf("Shirt", "Coat") })
        vm.setFilterCriteria(FilterCriteria(seasonBitMask = 8))
        assertTrue(settleUntil { names() == setOf("Coat") })
        // Clears the filter before trashing, so the later checks see all remaining items.
        vm.setFilterCriteria(FilterCriteria())
        var moved: Boolean? = null
        // The callback's first argument records whether the move succeeded.
        vm.moveItemsToTrash(listOf(coat)) { ok, _ -> moved = ok }
        // Waits for both the callback and the updated list, because they can arrive in either
        // order.
        assertTrue(settleUntil { moved == true && names() == setOf("Shirt") })
        vm.loadAllItems()
        // Requires loading to have finished, so the check runs against the reloaded list and not
        // the previous one.
        assertTrue(settleUntil { vm.isLoading.value == false && names() == setOf("Shirt") })
        // The trash for this wardrobe must contain exactly Coat.
        assertEquals(listOf(coat), runBlocking { app.database.itemDao().getTrashItems(w) }.map { it.ID })
        app.database.close()
        resetDatabaseSingleton()
    }
}
