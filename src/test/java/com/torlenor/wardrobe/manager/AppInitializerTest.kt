/*
 * Waits for the application's own first-run setup, then calls checkAndInitialize a second time. It
 * verifies through the DAOs that the database holds exactly one built-in wardrobe, that the
 * current-wardrobe preference points at it, and that each kind of default data is seeded for it.
 * The color count must equal the default palette size exactly. A repeated seeding that doubled the
 * colors, or added a second wardrobe row, would therefore fail here.
 */
package com.torlenor.wardrobe.manager

import com.torlenor.wardrobe.WardrobeApplication
import com.torlenor.wardrobe.closeAppDatabase
import com.torlenor.wardrobe.data.database.WardrobeDatabase
import com.torlenor.wardrobe.data.defaults.DefaultColorPalette
import com.torlenor.wardrobe.data.repository.DataResult
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = WardrobeApplication::class)
class AppInitializerTest {

    @Test
    fun firstRunSeedsTheDefaultWardrobeOnce() = runBlocking {
        val app = RuntimeEnvironment.getApplication() as WardrobeApplication
        // The application starts the first-run initialisation itself; wait for it before running it again.
        val deadline = System.currentTimeMillis() + 30_000
        // Polls every 50 ms; after 30 s it gives up without failing, so an initialisation that
        // never completes shows up in the assertions below.
        while (!app.appInitializer.isInitCompleted && System.currentTimeMillis() < deadline) Thread.sleep(50)
        assertTrue(app.appInitializer.checkAndInitialize() is DataResult.Success)

        val db = WardrobeDatabase.getInstance(app)
        val wardrobes = db.wardrobeDao().getAll()
        assertEquals(1, wardrobes.size)
        val wardrobe = wardrobes.single()
        assertEquals("builtin_wardrobe_default", wardrobe.systemKey)
        // A missing preference reads as -1 and fails the comparison with the stored wardrobe ID.
        assertEquals(wardrobe.ID, app.preferenceManager.getLong("current_wardrobe_id", -1L))

        val id = wardrobe.ID
        assertTrue(db.classDao().getCountByWardrobe(id) > 0)
        assertTrue(db.subClassDao().getCountByWardrobe(id) > 0)
        assertEquals(DefaultColorPalette.allColors.size, db.colorDao().getCountByWardrobe(id))
        assertTrue(db.itemBrandDao().getByWardrobeID(id).isNotEmpty())
        assertTrue(db.itemLocationDao().getByWardrobeID(id).isNotEmpty())
        assertTrue(db.tagTypeDao().getByWardrobeID(id).isNotEmpty())
        assertTrue(db.occassionDao().getCountByWardrobe(id) > 0)
        assertTrue(db.bodyDataDao().getCountByWardrobe(id) > 0)
        assertTrue(db.currencyDao().getCount() > 0)
    }

    @After
    fun tearDown() = closeAppDatabase()
}
