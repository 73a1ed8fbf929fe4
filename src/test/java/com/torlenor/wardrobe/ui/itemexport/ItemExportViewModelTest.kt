/*
 * Seeds an in-memory database with one wardrobe, one class, three priced items and wear logs, then
 * exports through ItemExportViewModel. The resulting file is opened as a zip, and its workbook XML
 * parts are checked for sheet name, headers, row order, numeric cells and an embedded image.
 */
package com.torlenor.wardrobe.ui.itemexport

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.os.Looper
import androidx.room.Room
import com.torlenor.wardrobe.constants.enums.SortType
import com.torlenor.wardrobe.data.database.WardrobeDatabase
import com.torlenor.wardrobe.data.model.ClassModel
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.model.WardrobeModel
import com.torlenor.wardrobe.data.model.WearLogModel
import com.torlenor.wardrobe.data.prefs.PreferenceManager
import com.torlenor.wardrobe.utils.ImagePathManager
import java.io.File
import java.util.zip.ZipFile
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ItemExportViewModelTest {
    /**
     * A getter, so that each use returns the test's current application.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()

    /** One sheet per wardrobe, rows in the chosen sort, wear days counted, the main image embedded. */
    @Test
    fun exportsSeededItemsToAnXlsxSortedByPrice() {
        // Uses an in-memory database, so the seeded rows exist only for this test.
        val db = Room.inMemoryDatabaseBuilder(context, WardrobeDatabase::class.java).build()
        val coatImage = File(ImagePathManager.getOriginalImagesDirectory(context), "coat.jpg")
        // The image is written under the name that the Coat item's `imgName` refers to, so the
        // exporter can find it and embed it.
        coatImage.outputStream().use { Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        runBlocking {
            val home = db.wardrobeDao().insert(WardrobeModel(idx = 0).apply { name = "Home" })
            val tops = db.classDao().insert(ClassModel(idx = 1).apply { name = "Tops"; wardrobeID = home })
            val shirt = db.itemDao().insert(ItemModel(classID = tops, price = 100f).apply { name = "Shirt"; wardrobeID = home })
            db.itemDao().insert(ItemModel(classID = tops, price = 50f).apply { name = "Tee"; wardrobeID = home })
            db.itemDao().insert(ItemModel(classID = tops, price = 300f, imgName = "coat.jpg").apply { name = "Coat"; wardrobeID = home })
            // Three logs for Shirt on two distinct dates; the wear-count column is expected to
            // show 2, so repeat logs on the same day count once.
            listOf("2024-03-05", "2024-03-05", "2024-03-06").forEach {
                db.wearLogDao().insert(WearLogModel(itemID = shirt, date = it).apply { wardrobeID = home })
            }
        }
        val exporter = ItemExcelExporter(context, db.itemDao(), db.classDao(), db.subClassDao(), db.colorDao(),
            db.itemLocationDao(), db.itemBrandDao(), db.tagDao(), db.wearLogDao())
        val viewModel = ItemExportViewModel(db.wardrobeDao(), PreferenceManager(context), exporter)
        // Polls up to 500 times, idling the main looper and sleeping 10 ms, until the view model's
        // UI state stops loading; if it never does, the loop simply ends.
        for (i in 1..500) { if (viewModel.uiState.value?.isLoading == false) break; shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        viewModel.updateSelectedProperties(listOf("item_name", "category", "price", "wear_count"))
        // Sorting by price descending orders the rows Coat (300), Shirt (100), Tee (50).
        viewModel.updateSortType(SortType.PRICE_DESC)

        val file = runBlocking { viewModel.exportSelectedItems() }
        ZipFile(file).use { zip ->
            fun text(name: String) = zip.getInputStream(zip.getEntry(name)).reader().readText()
            assertTrue(text("xl/workbook.xml").contains("<sheet name=\"Home\""))
            val sheet = text("xl/worksheets/sheet1.xml")
            // Collects every inline string in the sheet, in document order.
            val texts = Regex("<t xml:space=\"preserve\">(.*?)</t>").findAll(sheet).map { it.groupValues[1] }.toList()
            // The sheet's first text is the wardrobe name, followed by the header cells for image,
            // item name and category.
            assertEquals(listOf("Home", "Image", "Item name", "Category"), texts.take(4))
            // `drop(6)` skips the two remaining header texts, leaving name and category per row in
            // price order.
            assertEquals(listOf("Coat", "Tops", "Shirt", "Tops", "Tee", "Tops"), texts.drop(6))
            // Numeric cells come in pairs of price and wear count: Coat 300/0, Shirt 100/2, Tee
            // 50/0.
            assertEquals(listOf("300.0", "0.0", "100.0", "2.0", "50.0", "0.0"), Regex("<v>(.*?)</v>").findAll(sheet).map { it.groupValues[1] }.toList())
            // Coat, the only item with an image, sorts first, and its picture is anchored at
            // drawing row 2.
            assertTrue(text("xl/drawings/drawing1.xml").contains("<xdr:row>2</xdr:row>"))
            assertTrue(zip.getEntry("xl/media/image1.jpeg").size > 0)
        }
        db.close()
    }
}
