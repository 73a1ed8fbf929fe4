package com.torlenor.wardrobe.ui.itemimport

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import androidx.room.Room
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.database.WardrobeDatabase
import com.torlenor.wardrobe.data.model.ClassModel
import com.torlenor.wardrobe.data.model.WardrobeModel
import com.torlenor.wardrobe.data.prefs.PreferenceManager
import com.torlenor.wardrobe.manager.RefreshEventManager
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Template written by the app, filled with one row and a picture, parsed and imported into Room. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ExcelImportJobTest {
    private val context: Context get() = RuntimeEnvironment.getApplication()
    private lateinit var db: WardrobeDatabase
    private lateinit var parser: ExcelImportWorkbookParser
    private lateinit var writer: ExcelImportTemplateWriter

    @Before
    fun setUp() {
        db = Room.inMemoryDatabaseBuilder(context, WardrobeDatabase::class.java).build()
        val snapshots = ExcelImportSnapshotProvider(context, db.wardrobeDao(), db.classDao(), db.subClassDao(), db.colorDao(),
            db.itemLocationDao(), db.itemBrandDao(), db.tagTypeDao(), db.tagDao())
        parser = ExcelImportWorkbookParser(context, snapshots)
        writer = ExcelImportTemplateWriter(context, snapshots)
    }

    @After
    fun tearDown() = db.close()

    @Test
    fun filledTemplateImportsItsRowIntoTheWardrobe() {
        val (home, tops) = runBlocking {
            val home = db.wardrobeDao().insert(WardrobeModel(idx = 0).apply { name = "Home" })
            home to db.classDao().insert(ClassModel(idx = 1).apply { name = "Tops"; wardrobeID = home })
        }
        val template = runBlocking { writer.createTemplate(setOf(home)) }
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        val rel = "http://schemas.openxmlformats.org/officeDocument/2006/relationships"
        fun rels(type: String, target: String) = "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">" +
            "<Relationship Id=\"rId1\" Type=\"$rel/$type\" Target=\"$target\"/></Relationships>"
        val filled = File(context.cacheDir, "filled.xlsx")
        ZipOutputStream(filled.outputStream()).use { out ->
            fun put(name: String, bytes: ByteArray) { out.putNextEntry(ZipEntry(name)); out.write(bytes); out.closeEntry() }
            ZipFile(template).use { zip ->
                zip.entries().asSequence().forEach { entry ->
                    var bytes = zip.getInputStream(entry).readBytes()
                    if (entry.name == "xl/worksheets/sheet2.xml") bytes = String(bytes).replace("</sheetData>",
                        "<row r=\"5\"><c r=\"B5\" t=\"inlineStr\"><is><t>Shirt</t></is></c><c r=\"C5\" t=\"inlineStr\"><is><t>Tops</t></is></c></row>" +
                            "</sheetData><drawing xmlns:r=\"$rel\" r:id=\"rId1\"/>").toByteArray()
                    put(entry.name, bytes)
                }
            }
            put("xl/worksheets/_rels/sheet2.xml.rels", rels("drawing", "../drawings/drawing1.xml").toByteArray())
            put("xl/drawings/drawing1.xml", ("<xdr:wsDr xmlns:xdr=\"http://schemas.openxmlformats.org/drawingml/2006/spreadsheetDrawing\" " +
                "xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\" xmlns:r=\"$rel\"><xdr:oneCellAnchor><xdr:from><xdr:col>0</xdr:col>" +
                "<xdr:row>4</xdr:row></xdr:from><xdr:pic><xdr:blipFill><a:blip r:embed=\"rId1\"/></xdr:blipFill></xdr:pic></xdr:oneCellAnchor></xdr:wsDr>").toByteArray())
            put("xl/drawings/_rels/drawing1.xml.rels", rels("image", "../media/image1.png").toByteArray())
            put("xl/media/image1.png", png)
        }

        val result = runBlocking { parser.parse(Uri.fromFile(filled)) }
        assertEquals(listOf("Shirt"), result.rows.filter { it.isValid }.map { it.item!!.name })
        val executor = ExcelImportExecutor(context, db, db.itemDao(), db.colorDao(), PreferenceManager(context), RefreshEventManager())
        // The cut-out step answers on the main looper, so it is pumped while the import runs.
        val count = CoroutineScope(Dispatchers.IO).async { executor.importRows(result.rows) { _, _ -> } }
        while (!count.isCompleted) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        assertEquals(1, runBlocking { count.await() })
        result.close()

        val item = runBlocking { db.itemDao().getByWardrobeID(home) }.single()
        assertEquals("Shirt", item.name)
        assertEquals(tops, item.classID)
        assertTrue(File(context.filesDir, "images/${item.imgName}").isFile)
    }

    @Test
    fun aFileThatIsNoWorkbookIsRefused() {
        val broken = File(context.cacheDir, "broken.xlsx").apply { writeText("not a workbook") }
        try {
            runBlocking { parser.parse(Uri.fromFile(broken)) }
            fail()
        } catch (e: ExcelImportException) {
            assertEquals(context.getString(R.string.excel_import_error_structure), e.message)
        }
    }
}
