/*
 * Builds a FilterRepository over the real database of a started WardrobeApplication and checks the
 * filter sections it returns: their order, the extra leading options, the effect of the item-type
 * configuration, and match mode. The test waits for app initialisation and reads the private
 * wardrobeManager out of AppInitializer by reflection. It then assembles the repositories by hand,
 * and tearDown closes the app database so that the next test opens its own.
 */
package com.torlenor.wardrobe.data.repository

import com.torlenor.wardrobe.WardrobeApplication
import com.torlenor.wardrobe.closeAppDatabase
import com.torlenor.wardrobe.data.filterconfig.ItemFilterTypeConfigManager
import com.torlenor.wardrobe.data.model.FilterSectionType.COLOR
import com.torlenor.wardrobe.data.model.FilterSectionType.LOCATION
import com.torlenor.wardrobe.data.model.FilterSectionType.OCCASION
import com.torlenor.wardrobe.data.model.FilterSectionType.RATING
import com.torlenor.wardrobe.data.model.FilterSectionType.SEASON
import com.torlenor.wardrobe.data.model.FilterSectionType.TAG
import com.torlenor.wardrobe.manager.AppInitializer
import com.torlenor.wardrobe.manager.WardrobeManager
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = WardrobeApplication::class)
class FilterRepositoryTest {

    @Test
    fun buildsTheOverviewSectionsOfTheCurrentWardrobeAndAppliesTheTypeConfiguration() = runBlocking {
        val app = RuntimeEnvironment.getApplication() as WardrobeApplication
        val deadline = System.currentTimeMillis() + 30_000
        // Polls for at most 30 seconds; if initialisation never finishes, the loop simply ends and
        // the assertions below run on whatever state exists.
        while (!app.appInitializer.isInitCompleted && System.currentTimeMillis() < deadline) Thread.sleep(50)
        val db = app.database
        val wardrobeManager = AppInitializer::class.java.getDeclaredField("wardrobeManager")
            .apply { isAccessible = true }.get(app.appInitializer) as WardrobeManager
        val config = ItemFilterTypeConfigManager(app)
        val repo = FilterRepository(
            app, MetadataRepository(app.itemRepository, db.colorDao(), db.itemBrandDao(), db.itemLocationDao(), db.tagTypeDao(), db.tagDao()),
            app.itemRepository, TagRepository(db.tagDao(), db.tagTypeDao(), app), wardrobeManager, db.occassionDao(), config
        )

        val sections = repo.getFilterSections()
        val types = sections.map { it.type }
        assertEquals(SEASON, types.first())
        assertEquals(15L, sections.first().options.first().id)
        assertEquals(types.indexOf(LOCATION) + 1, types.indexOf(RATING))
        val colors = sections.first { it.type == COLOR }.options
        assertEquals(-1L, colors.first().id)
        // Colors lead with an extra option whose id is -1, so the list is one entry longer than
        // the current wardrobe's color count, e.g. 4 colors give 5 options.
        assertEquals(db.colorDao().getCountByWardrobe(wardrobeManager.getCurrentWardrobeID()) + 1, colors.size)
        val tag = sections.first { it.type == TAG }
        assertTrue(tag.options.first().id < 0)
        // For a tag section with groupId 3, the first option's value must read "3-".
        assertEquals("${tag.groupId}-", tag.options.first().value)

        val colorKey = sections.first { it.type == COLOR }.configKey
        // Hides the color section and reverses the order in the configuration. Only the call with
        // applyItemTypeConfiguration = true must show both changes, giving the reversed keys
        // without color.
        config.setHidden(key = colorKey, hidden = true, sections = sections)
        config.reorder(orderedKeys = sections.map { it.configKey }.reversed(), sections = sections)
        val configured = repo.getFilterSections(applyItemTypeConfiguration = true)
        assertEquals(sections.reversed().filter { it.configKey != colorKey }.map { it.configKey }, configured.map { it.configKey })

        val match = repo.getFilterSections(isMatch = true)
        // Match mode drops colors entirely but still leads occasions with an option whose id is
        // -1.
        assertFalse(match.any { it.type == COLOR })
        assertEquals(-1L, match.first { it.type == OCCASION }.options.first().id)
    }

    @After
    fun tearDown() = closeAppDatabase()
}
