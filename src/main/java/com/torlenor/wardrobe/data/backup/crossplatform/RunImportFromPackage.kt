/*
 * Runs a full import of an extracted backup package into a fresh transient database and reports
 * the outcome as an ImportResult. The package, manifest, extension files and payload checksum are
 * validated first, and any failure returns early before a database is opened. The importer's
 * shared fields are then set for this run, and the table work runs inside one Room transaction
 * through importFromPackageBlock. The current wardrobe is applied only after that transaction
 * commits. On every path the finally block clears the fields and closes the transient database.
 */
package com.torlenor.wardrobe.data.backup.crossplatform

import kotlin.jvm.internal.Ref
import java.util.LinkedHashMap
import androidx.room.withTransaction
import com.torlenor.wardrobe.data.backup.crossplatform.AndroidCrossPlatformBackupImporter.ImportAbortException
import com.torlenor.wardrobe.data.backup.crossplatform.AndroidCrossPlatformBackupImporter.ImportProgressListener
import com.torlenor.wardrobe.data.backup.crossplatform.AndroidCrossPlatformBackupImporter.ImportResult
import com.torlenor.wardrobe.utils.Logger
import java.io.File
import java.util.concurrent.CancellationException

internal suspend fun AndroidCrossPlatformBackupImporter.runImportFromPackage(
    packageRoot: File,
    progressListener: ImportProgressListener?,
    beforeCommit: suspend () -> Unit,
): ImportResult {
    val packageValidation = CrossPlatformBackupValidator.validateExtractedPackage(packageRoot)
    if (packageValidation is ValidationResult.Invalid) {
        return ImportResult(isSuccess = false, errorMessage = packageValidation.reason)
    }

    // Any Throwable raised while reading the manifest becomes a failure result instead of
    // propagating.
    val manifest = try {
        jsonReader.readManifest(packageRoot)
    } catch (e: Throwable) {
        return ImportResult(isSuccess = false, errorMessage = "读取 manifest.json 失败: ${e.message}")
    }

    val manifestValidation = CrossPlatformBackupValidator.validateManifest(manifest)
    if (manifestValidation is ValidationResult.Invalid) {
        return ImportResult(isSuccess = false, errorMessage = manifestValidation.reason)
    }
    val extensionValidation = CrossPlatformBackupValidator.validateExtensionFiles(packageRoot, manifest)
    if (extensionValidation is ValidationResult.Invalid) {
        return ImportResult(isSuccess = false, errorMessage = extensionValidation.reason)
    }
    val payloadValidation = CrossPlatformBackupValidator.validatePayloadChecksum(packageRoot, manifest)
    if (payloadValidation is ValidationResult.Invalid) {
        return ImportResult(isSuccess = false, errorMessage = payloadValidation.reason)
    }

    // The import routines read this run's state from the importer's fields, so a second run must
    // not overlap this one.
    val importDb = createTransientImportDatabase()
    activeImportDatabase = importDb
    importFormatVersion = manifest.formatVersion
    currentWardrobeId = 0
    classWardrobeMap.clear()
    tagTypeWardrobeMap.clear()

    val importedTables = LinkedHashMap<String, Int>()
    val failedTables = mutableListOf<String>()
    // Set by the transaction body when it aborts with a prepared result.
    val abortResult = Ref.ObjectRef<ImportResult?>()

    return try {
        progressListener?.onOverallProgress(0f)
        // If the block throws, withTransaction rolls back every table written in this run before
        // the exception reaches the catches below.
        importDb.withTransaction {
            importFromPackageBlock(
                progressListener = progressListener,
                beforeCommit = beforeCommit,
                packageRoot = packageRoot,
                importedTables = importedTables,
                failedTables = failedTables,
                pendingFailureResult = abortResult,
            )
        }
        progressListener?.onOverallProgress(0.95f)
        // Only a positive id is applied, so a backup whose wardrobes are all deleted leaves the
        // current selection untouched.
        if (currentWardrobeId > 0) {
            wardrobeManager.setCurrentWardrobeID(currentWardrobeId)
        }
        progressListener?.onOverallProgress(1f)
        ImportResult(
            isSuccess = true,
            importedTables = importedTables.toMap(),
            failedTables = failedTables.toList(),
        )
    } catch (e: ImportAbortException) {
        Logger.w("CrossPlatformImporter", "跨端 JSON 导入已回滚: ${e.message}")
        abortResult.element ?: ImportResult(isSuccess = false, errorMessage = e.message ?: "导入已取消")
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Logger.e("CrossPlatformImporter", "跨端 JSON 导入失败", e)
        ImportResult(isSuccess = false, errorMessage = "导入过程异常: ${e.message}")
    } finally {
        // Runs on success, on failure and on cancellation, so the fields never keep pointing at
        // the closed transient database.
        activeImportDatabase = null
        importFormatVersion = "1.1"
        classWardrobeMap.clear()
        tagTypeWardrobeMap.clear()
        try { importDb.close() } catch (e: Exception) { Logger.w("CrossPlatformImporter", "关闭临时导入数据库失败", e) }
    }
}
