/*
 * Builds the workbook parser over an in-memory database and gives it a plain text file. The parse
 * must throw ExcelImportException carrying the localized unsupported-file message. The database is
 * closed whether or not the assertion passes.
 */
package com.torlenor.wardrobe.ui.itemimport

import android.app.Application
import android.content.Context
import android.net.Uri
import androidx.room.Room
import com.torlenor.wardrobe.R
import com.torlenor.wardrobe.data.database.WardrobeDatabase
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The import refuses a file that is no workbook before reading it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ExcelImportJobTest {
    /**
     * A getter, so that each use returns the test's current application.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Test
    fun aFileThatIsNoWorkbookIsRefused() {
        val db = Room.inMemoryDatabaseBuilder(context, WardrobeDatabase::class.java).build()
        // The snapshot provider receives every lookup DAO the parser may resolve names against,
        // even though this input is rejected.
        val parser = ExcelImportWorkbookParser(context, ExcelImportSnapshotProvider(context, db.wardrobeDao(), db.classDao(),
            db.subClassDao(), db.colorDao(), db.itemLocationDao(), db.itemBrandDao(), db.tagTypeDao(), db.tagDao()))
        val notes = File(context.cacheDir, "notes.txt").apply { writeText("not a workbook") }
        try {
            // If parsing returns without throwing, `fail()` ends the test.
            runBlocking { parser.parse(Uri.fromFile(notes)) }
            fail()
        } catch (e: ExcelImportException) {
            // Only ExcelImportException is caught, so any other exception type still fails the
            // test.
            assertEquals(context.getString(R.string.excel_import_error_unsupported_file), e.message)
        } finally {
            // Runs on every path, including a failed assertion.
            db.close()
        }
    }
}
