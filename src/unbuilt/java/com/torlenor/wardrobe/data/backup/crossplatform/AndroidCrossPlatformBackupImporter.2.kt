/*
 * Restores a whole backup package into the app's database in one pass on the IO dispatcher.
 * Existing data is cleared first, and then each table named in TABLE_IMPORT_ORDER is imported in
 * that order through importTable. A table that throws is recorded as a labelled error and skipped,
 * so the tables after it still run. progressListener hears when each table starts, how it ended
 * and the running fraction done. After the loop, the optional beforeCommit hook runs and the app
 * switches to the default wardrobe; the totals then come back as an ImportResult.
 */
package com.torlenor.wardrobe.data.backup.crossplatform

import android.content.Context
import com.torlenor.wardrobe.data.database.WardrobeDatabase
import com.torlenor.wardrobe.data.model.ClassModel
import com.torlenor.wardrobe.data.model.WardrobeModel
import com.torlenor.wardrobe.manager.WardrobeManager
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.torlenor.wardrobe.data.model.ItemLocationModel
import com.torlenor.wardrobe.data.model.SubClassModel
import com.torlenor.wardrobe.data.model.TagModel
import com.torlenor.wardrobe.data.model.TagTypeModel
import com.torlenor.wardrobe.data.location.LocationTreeSnapshot
import com.google.gson.JsonObject
import com.torlenor.wardrobe.constants.enums.ItemStatus
import com.torlenor.wardrobe.data.model.ColorModel
import com.torlenor.wardrobe.data.model.ItemBrandModel
import com.torlenor.wardrobe.data.model.ItemLongWearPeriodModel
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.utils.Logger
import com.torlenor.wardrobe.utils.PurchaseDateUtils
import com.torlenor.wardrobe.data.model.InspirationCollectionModel
import com.torlenor.wardrobe.data.model.MatchItemModel
import com.torlenor.wardrobe.data.model.OccassionModel
import com.torlenor.wardrobe.data.model.WearLogModel
import com.torlenor.wardrobe.data.model.AppSettingsModel
import com.torlenor.wardrobe.data.model.CurrencyModel
import com.torlenor.wardrobe.data.model.InspirationModel
import com.torlenor.wardrobe.data.model.MatchRuleModel
import com.torlenor.wardrobe.data.model.WeatherInfoModel
import com.torlenor.wardrobe.data.model.BodyDataModel
import com.torlenor.wardrobe.data.model.CalendarCoverModel
import com.torlenor.wardrobe.data.model.SizeDetailCategoryConfigModel
import com.torlenor.wardrobe.data.model.SizeDetailDefinitionModel
import com.torlenor.wardrobe.data.repository.DataResult
import com.torlenor.wardrobe.data.repository.SizeDetailConfigurationRepository
import com.torlenor.wardrobe.data.model.CalendarRemarkModel
import com.torlenor.wardrobe.data.repository.ItemLongWearRepository
import com.torlenor.wardrobe.utils.ImagePathCompat
import com.torlenor.wardrobe.utils.TimeUtils
import androidx.sqlite.db.SupportSQLiteDatabase
import org.json.JSONObject
import androidx.room.Room
import androidx.room.RoomDatabase
import com.google.gson.JsonElement
import com.torlenor.wardrobe.data.database.migrations.DatabaseMigrations
import com.torlenor.wardrobe.utils.RatingUtils

// Another version of the import runner: it writes straight into the live database and needs
// WardrobeDatabase.clearAllData/refreshRuntimeStateFromDatabase, resolveTableLabel and
// WardrobeManager.getDefaultWardrobe, which no other file has. runImportFromPackage replaces it.
class AndroidCrossPlatformBackupImporter {

    /**
     * packageRoot is passed unchanged to importTable and resolveTableLabel for every table.
     * Failures inside a table's import end up in the result's errors rather than being thrown.
     * Exceptions from the clearing steps, onTableImportStart, resolveTableLabel, beforeCommit or
     * the wardrobe switch still leave this call.
     */
    suspend fun importFromPackage(
        packageRoot: File,
        beforeCommit: (suspend () -> Unit)? = null,
        progressListener: ImportProgressListener? = null
    ): ImportResult = withContext(Dispatchers.IO) {
        // totalRecords adds up the counts that importTable returns, and importedTables counts only
        // the tables that returned. totalTables is the denominator for the progress fraction.
        var totalRecords = 0
        var importedTables = 0
        val errors = mutableListOf<String>()
        val totalTables = TABLE_IMPORT_ORDER.size

        // This runs before any table is read, so a failure here ends the call before anything is
        // imported.
        wardrobeDatabase.clearAllData()
        wardrobeDatabase.refreshRuntimeStateFromDatabase()

        TABLE_IMPORT_ORDER.forEachIndexed { index, table ->
            progressListener?.onTableImportStart(table, index, totalTables)
            // onTableImportComplete sits inside the same runCatching block. If it throws after a
            // table imported 12 records, totalRecords has already grown by 12 and importedTables
            // by 1, and that table also gets an entry in errors.
            runCatching {
                val count = importTable(packageRoot, table)
                totalRecords += count
                importedTables += 1
                progressListener?.onTableImportComplete(table, count)
            }.onFailure { e ->
                val label = resolveTableLabel(packageRoot, table)
                // If the exception has no message, the entry reads "[label] null".
                val errorMsg = "[$label] ${e.message}"
                errors.add(errorMsg)
                progressListener?.onTableImportFailed(table, errorMsg)
            }
            // The fraction is reported whether the table succeeded or failed. With 20 tables, the
            // fifth one (index 4) gives 5/20 = 0.25 and the last gives 1.0. An empty order never
            // enters the loop, so no division by zero happens.
            progressListener?.onOverallProgress((index + 1).toFloat() / totalTables.toFloat())
        }

        // The hook runs even when some tables failed, and only after all of them have been tried.
        beforeCommit?.invoke()
        wardrobeManager.switchToWardrobe(wardrobeManager.getDefaultWardrobe().ID)

        ImportResult(
            totalRecords = totalRecords,
            importedTables = importedTables,
            errors = errors
        )
    }
}
