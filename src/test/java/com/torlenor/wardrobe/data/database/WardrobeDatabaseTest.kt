/*
 * Checks WardrobeDatabase through its DAOs on Robolectric, including queries that match IDs inside
 * comma-separated text columns. It also opens a version 27 file through DatabaseMigrations. The
 * DAO tests open the database with DatabaseModule.provideWardrobeDatabase between two calls to
 * resetDatabaseSingleton, so each starts on its own file and leaves no instance behind. The
 * migration test builds its own Room instance on a named file. resetDatabaseSingleton, defined at
 * the end, is also used by other test classes.
 */
package com.torlenor.wardrobe.data.database

import android.app.Application
import android.content.Context

import androidx.room.Room
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory

import com.torlenor.wardrobe.data.database.migrations.DatabaseMigrations
import com.torlenor.wardrobe.data.model.ClassModel
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.model.MatchItemModel
import com.torlenor.wardrobe.data.model.WardrobeModel
import com.torlenor.wardrobe.data.model.WearLogModel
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
class WardrobeDatabaseTest {
    /**
     * A getter, so each use reads the application Robolectric set up for the running test.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Test
    fun writesAndReadsItemsThroughTheDaos() = runBlocking {
        resetDatabaseSingleton()
        val db = DatabaseModule.provideWardrobeDatabase(context)
        // insert returns the new row ID, which serves as the foreign key of the rows below.
        val wardrobe = db.wardrobeDao().insert(WardrobeModel(idx = 0).apply { name = "Home" })
        val tops = db.classDao().insert(ClassModel(idx = 1).apply { name = "Tops"; wardrobeID = wardrobe })
        val shirt = db.itemDao().insert(ItemModel(classID = tops, price = 100f).apply { name = "Shirt"; wardrobeID = wardrobe })
        val tee = db.itemDao().insert(ItemModel(classID = tops, price = 50f).apply { name = "Tee"; wardrobeID = wardrobe })
        db.wearLogDao().insert(WearLogModel(itemID = shirt, date = "2024-03-05").apply { wardrobeID = wardrobe })
        db.wearLogDao().insert(WearLogModel(itemID = shirt, date = "2024-03-06").apply { wardrobeID = wardrobe })

        assertEquals(setOf("Shirt", "Tee"), db.itemDao().getByWardrobeID(wardrobe).map { it.name }.toSet())
        // wearCount counts the item's wear logs: the shirt's two logs give 2.
        assertEquals(2, db.itemDao().getItemsWithWearCount(wardrobe).first { it.id == shirt }.wearCount)
        // 123L is the trash timestamp; afterwards only the tee appears in the trash list.
        db.itemDao().moveToTrash(tee, 123L)
        assertEquals(listOf(tee), db.itemDao().getTrashItems(wardrobe).map { it.ID })
        db.close()
        resetDatabaseSingleton()
    }

    /** Item 1's matches are the ones listing 1, not those listing 11 or 12. */
    @Test
    fun relatedMatchesOfAnItemLeaveOutItemsWhoseIdMerelyContainsIt() = runBlocking {
        resetDatabaseSingleton()
        val db = DatabaseModule.provideWardrobeDatabase(context)
        val wardrobe = db.wardrobeDao().insert(WardrobeModel(idx = 0).apply { name = "Home" })
        // relatedItemIDs is a comma-separated ID list; the second row's list contains the digit 1
        // twice without listing item 1.
        val withItem1 = db.matchItemDao().insert(MatchItemModel(wardrobeID = wardrobe, relatedItemIDs = "1,2"))
        db.matchItemDao().insert(MatchItemModel(wardrobeID = wardrobe, relatedItemIDs = "11,12"))

        // Both related-item queries must return only the first row.
        assertEquals(listOf(withItem1), db.matchItemDao().getByRelatedItem(wardrobe, "1").map { it.ID })
        assertEquals(listOf(withItem1), db.matchItemDao().getAllByRelatedItem(wardrobe, "1").map { it.ID })
        db.close()
        resetDatabaseSingleton()
    }

    /** Tag 1 is found in "typeId-valueId", "typeId:valueId" and bare entries, not in tags 10, 12 or 21, nor as a type id. */
    @Test
    fun itemsByTagIdLeaveOutTagsWhoseIdMerelyContainsIt() = runBlocking {
        resetDatabaseSingleton()
        val db = DatabaseModule.provideWardrobeDatabase(context)
        val wardrobe = db.wardrobeDao().insert(WardrobeModel(idx = 0).apply { name = "Home" })
        // Each item's name is its tag text. Items 0, 4 and 5 hold tag 1 as "3-1", "4:1" and a bare
        // "1". Items 1 and 2 hold only 10, 12 and 21. Item 3 has 1 only as a type ID.
        val tagged = listOf("3-1", "3-10,3-12", "21", "1-7", "4-5,4:1", "2,1").map { tags ->
            db.itemDao().insert(ItemModel().apply { name = tags; this.tags = tags; wardrobeID = wardrobe })
        }

        // Sorted, since the query's row order isn't part of the check.
        assertEquals(listOf(tagged[0], tagged[4], tagged[5]), db.itemDao().getItemsByTagID(wardrobe, 1L).map { it.ID }.sorted())
        db.close()
        resetDatabaseSingleton()
    }

    /** A version 27 file (the schema without the rating column) opens through the app's migrations. */
    @Test
    fun upgradesAnOlderDatabaseThroughTheMigrations() {
        val name = "v27.db"
        // Builds the file with the framework helper at version 27 and without Room, so Room later
        // finds an old version and migrates it.
        val helper = FrameworkSQLiteOpenHelperFactory().create(
            SupportSQLiteOpenHelper.Configuration.builder(context).name(name).callback(object : SupportSQLiteOpenHelper.Callback(27) {
                override fun onCreate(db: SupportSQLiteDatabase) {
                    // An in-memory Room database of the current schema supplies the CREATE
                    // statements.
                    val current = Room.inMemoryDatabaseBuilder(context, WardrobeDatabase::class.java).build()
                    // SQLite's internal objects, Room's own table and Android's metadata table are
                    // skipped, and every other statement is copied. The replaced text must match
                    // Room's generated column definition exactly, or the old file keeps the rating
                    // column.
                    current.openHelper.readableDatabase.query(
                        "SELECT sql FROM sqlite_master WHERE sql IS NOT NULL AND name NOT LIKE 'sqlite_%' AND name NOT IN ('room_master_table', 'android_metadata')"
                    ).use { while (it.moveToNext()) db.execSQL(it.getString(0).replace(", `rating` INTEGER NOT NULL DEFAULT 0", "")) }
                    current.close()
                    // One row with only name and wardrobeID, so every other column takes its
                    // default.
                    db.execSQL("INSERT INTO DB_Item (name, wardrobeID) VALUES ('old', 1)")
                }

                // Never called: the file is new, so only onCreate runs.
                override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit
            }).build()
        )
        // Opening for writing runs onCreate and stamps version 27; closing frees the file before
        // Room opens it.
        helper.writableDatabase.close()
        // Room finds version 27 and runs the migrations up to its current version; with no path
        // between them it throws instead.
        val db = Room.databaseBuilder(context, WardrobeDatabase::class.java, name)
            .addMigrations(*DatabaseMigrations.allMigrations).build()
        val item = runBlocking { db.itemDao().getAll() }.single()
        assertEquals("old", item.name)
        // The migrated rating column gives the old row 0.
        assertEquals(0, item.rating)
        db.close()
    }
}

/** The database singleton outlives Robolectric's per-test data directory: drop it so getInstance opens this test's file. */
internal fun resetDatabaseSingleton() =
    WardrobeDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
