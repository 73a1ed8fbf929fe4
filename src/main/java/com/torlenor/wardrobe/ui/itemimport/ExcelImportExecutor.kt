/*
 * Turns the selected, valid rows of a spreadsheet import into stored wardrobe items. Each row's
 * image is decoded at a bounded size and passed through background removal, keeping the original
 * if that throws. It can set the item's color from the closest wardrobe color, and the image is
 * then saved as a PNG. Items are collected in memory and inserted in one database transaction.
 * Saved file names are tracked so that a failure before the commit deletes them, and the local
 * background-removal engine is released after multi-row runs.
 */
package com.torlenor.wardrobe.ui.itemimport

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.room.withTransaction
import com.torlenor.wardrobe.data.dao.ColorDao
import com.torlenor.wardrobe.data.dao.ItemDao
import com.torlenor.wardrobe.data.database.WardrobeDatabase
import com.torlenor.wardrobe.data.model.ItemModel
import com.torlenor.wardrobe.data.prefs.PreferenceManager
import com.torlenor.wardrobe.manager.RefreshEventManager
import com.torlenor.wardrobe.utils.BackgroundRemovalUtil
import com.torlenor.wardrobe.utils.ImageStorageUtils
import com.torlenor.wardrobe.utils.color.ClosestColorMatcher
import com.torlenor.wardrobe.utils.color.DominantColorExtractor
import com.torlenor.wardrobe.utils.normalizePurchaseDate
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Singleton
class ExcelImportExecutor @Inject constructor(
    @param:ApplicationContext private val context: Context,
    private val database: WardrobeDatabase,
    private val itemDao: ItemDao,
    private val colorDao: ColorDao,
    private val preferenceManager: PreferenceManager,
    private val refreshEventManager: RefreshEventManager
) {

    /**
     * Returns the number of inserted items. It throws IllegalArgumentException when no row is both
     * selected and valid, and it rethrows any failure in a row, so one bad row aborts the whole
     * import.
     */
    suspend fun importRows(
        rows: List<ExcelImportRow>,
        progress: (current: Int, total: Int) -> Unit
    ): Int = withContext(Dispatchers.IO) {
        val selectedRows = rows.filter { it.selected && it.isValid }
        require(selectedRows.isNotEmpty())

        val writtenFiles = mutableListOf<String>()
        val modelsToInsert = ArrayList<ItemModel>(selectedRows.size)
        // Set only after the transaction returns. The catch block reads it to decide whether saved
        // images are orphans that must be deleted.
        var committed = false

        try {
            selectedRows.forEachIndexed { index, row ->
                progress(index, selectedRows.size)

                // A row must carry exactly one image file; zero files or several files both throw.
                val imageFile = row.imageFiles.singleOrNull()
                    ?: throw IllegalStateException("导入图片不存在")
                val originalBitmap = decodeForImport(imageFile)
                    ?: throw IllegalStateException("导入图片无法解码")

                // Fall back to the original image when background removal fails
                val processedBitmap = try {
                    BackgroundRemovalUtil.processImage(originalBitmap, context)
                } catch (e: Throwable) {
                    originalBitmap
                }
                // The finally block recycles both bitmaps after every row, whether it succeeded or
                // failed. The identity check avoids recycling the same bitmap twice when
                // background removal fell back to the original.
                try {
                    val item = row.item ?: throw IllegalStateException("导入单品不存在")
                    // Detection runs only when the item has no color, the row does not opt out,
                    // and the preference is on. If no wardrobe color matches, the color stays
                    // blank.
                    if (item.color.isNullOrBlank() && !row.skipAutomaticColorDetection && preferenceManager.autoDetectColorEnabled) {
                        val dominantColor = DominantColorExtractor.extract(processedBitmap)
                        val wardrobeColors = colorDao.getByWardrobeID(item.wardrobeID)
                        ClosestColorMatcher.findClosest(dominantColor, wardrobeColors)?.let { match ->
                            item.color = match.ID.toString()
                        }
                    }

                    // The timestamp, row index and a random UUID keep the names distinct within
                    // one run.
                    val filename = "excel_${System.currentTimeMillis()}_${index}_${UUID.randomUUID()}.png"
                    val savedName = ImageStorageUtils.saveImageToDocumentsDirectory(context, processedBitmap, filename)
                        ?: throw IllegalStateException("导入图片保存失败")
                    item.imgName = savedName
                    // Recorded right after saving, so a later failure in this row or in another
                    // row can delete the file.
                    writtenFiles += savedName
                    modelsToInsert += item
                } finally {
                    if (processedBitmap !== originalBitmap && !processedBitmap.isRecycled) {
                        processedBitmap.recycle()
                    }
                    if (!originalBitmap.isRecycled) {
                        originalBitmap.recycle()
                    }
                }
            }

            insertItemsAtomically(modelsToInsert)
            committed = true

            // After the commit these calls are wrapped in runCatching, so a failure here cannot
            // turn an import whose items are already stored into a thrown error.
            runCatching { progress(selectedRows.size, selectedRows.size) }
            runCatching {
                refreshEventManager.onDataChanged(
                    "excel_import",
                    "批量导入 ${modelsToInsert.size} 件单品"
                )
            }
            modelsToInsert.size
        } catch (throwable: Throwable) {
            // Saved images are only removed if the items were not inserted
            if (!committed) {
                writtenFiles.forEach { filename ->
                    runCatching { ImageStorageUtils.deleteImageWithName(context, filename) }
                }
            }
            throw throwable
        } finally {
            // The engine is released only for batches of more than one row.
            if (selectedRows.size > 1) {
                runCatching { BackgroundRemovalUtil.releaseLocalEngine() }
            }
        }
    }

    /**
     * Returns null when the bounds pass reports no size; the second decode may also return null.
     * The sample size doubles until the longer side divided by it is at most MAX_IMPORT_SIDE. For
     * example, a 10000x6000 image gives 5000 at 2, then 2500 at 4, so it decodes at 2500x1500.
     */
    private fun decodeForImport(file: File): Bitmap? {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.absolutePath, options)
        if (options.outWidth <= 0 || options.outHeight <= 0) return null

        var sampleSize = 1
        while (max(options.outWidth / sampleSize, options.outHeight / sampleSize) > MAX_IMPORT_SIDE) {
            sampleSize *= 2
        }
        return BitmapFactory.decodeFile(
            file.absolutePath,
            BitmapFactory.Options().apply {
                inSampleSize = sampleSize
                inPreferredConfig = Bitmap.Config.ARGB_8888
            }
        )
    }

    /**
     * Everything runs in one Room transaction, so a failure, including the wardrobe ID check,
     * inserts nothing. Items are grouped by wardrobe, and each group takes order values just below
     * that wardrobe's current minimum, in input order. For example, a minimum of 10 with three
     * items gives 7, 8 and 9; with no existing minimum the base is 0, giving -3, -2 and -1.
     */
    private suspend fun insertItemsAtomically(items: List<com.torlenor.wardrobe.data.model.ItemModel>) {
        database.withTransaction {
            val groupedByWardrobe = items.groupBy { it.wardrobeID }
            groupedByWardrobe.forEach { (wardrobeId, wardrobeItems) ->
                require(wardrobeId > 0L)
                val minOrder = itemDao.getMinGlobalOrder(wardrobeId) ?: 0L
                val total = wardrobeItems.size
                wardrobeItems.forEachIndexed { index, item ->
                    item.normalizePurchaseDate()
                    // A createDate of 0 is treated as unset.
                    if (item.createDate == 0L) {
                        item.createDate = System.currentTimeMillis()
                    }
                    item.globalOrder = minOrder - (total - index)
                }
                itemDao.insertBatch(wardrobeItems)
            }
        }
    }

    private companion object {
        /**
         * The longest side, in pixels, allowed after subsampling in decodeForImport.
         */
        const val MAX_IMPORT_SIDE = 4096
    }
}
