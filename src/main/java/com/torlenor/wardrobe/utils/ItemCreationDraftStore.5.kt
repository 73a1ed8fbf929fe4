package com.torlenor.wardrobe.utils

import android.content.Context
import android.graphics.BitmapFactory
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.UUID
import javax.inject.Singleton

@Singleton
class ItemCreationDraftStore(
    internal val context: Context
) {
    @Volatile
    private var fileOperations: FileOperations = FileOperations.Default

    internal fun validateRegistration(registration: MainImageRegistration): MainImageRegistration {
        val draftId = requireUuid(registration.draftId, "draftId")
        val processed = validateMainImageSourcePath(registration.processedMainPath)
        val original = validateMainImageSourcePath(registration.originalMainPath)
        val selected = validateMainImageSourcePath(registration.selectedMainPath)
        // Comparison uses the validated absolute paths, so different spellings of the same cache
        // file still count as registered.
        require(selected == processed || selected == original) { "选中主图必须是已登记的原图或处理图" }
        return registration.copy(draftId = draftId, processedMainPath = processed, originalMainPath = original, selectedMainPath = selected)
    }

    internal fun validateMainImageSourcePath(path: String): String {
        val validated = validateLegacyMainImagePathLocation(path)
        validateReadableImage(File(validated), "主图不存在或不可读")
        return validated
    }

    internal fun validateLegacyMainImagePathLocation(path: String): String {
        require(path.isNotBlank()) { "主图路径不能为空" }
        val file = File(path).canonicalFile
        // canonicalFile resolves ".." and symlinks first, so only files sitting directly in
        // cacheDir pass; anything in a subdirectory is rejected.
        require(file.parentFile == context.cacheDir.canonicalFile) { "主图必须是 cacheDir 的直接子文件" }
        return file.absolutePath
    }

    private fun validateOwnedMainImagePathLocation(
        sessionId: String,
        draftId: String,
        path: String
    ): String {
        require(path.isNotBlank()) { "主图路径不能为空" }
        val file = File(path).canonicalFile
        val directory = requireDraftDirectory(sessionId, draftId, create = false).canonicalFile
        require(
            file.parentFile == directory &&
                file.name.startsWith("main_") &&
                file.name.endsWith(".image")
        ) { "主图不属于对应草稿目录" }
        requireUuid(file.name.removePrefix("main_").removeSuffix(".image"), "主图文件名")
        return file.absolutePath
    }

    internal fun validateReadableImage(file: File, missingMessage: String) {
        require(file.isFile && file.canRead() && file.length() > 0L) { missingMessage }
        require(isReadableImage(file)) { "主图无法解码" }
    }

    internal fun persistMainImages(sessionId: String, registration: MainImageRegistration): MainImageRegistration {
        val directory = requireDraftDirectory(sessionId, registration.draftId, create = true)
        val processed = copyMainImageToDraft(registration.processedMainPath, directory)
        // Identical source paths share one copy, so the draft never holds two files for the same
        // image.
        val original = if (registration.originalMainPath == registration.processedMainPath) {
            processed
        } else {
            try {
                copyMainImageToDraft(registration.originalMainPath, directory)
            } catch (t: Throwable) {
                // Removes the processed copy already written, so a failed second copy leaves no
                // orphan in the draft directory.
                fileOperations.delete(File(processed))
                throw t
            }
        }
        return registration.copy(
            processedMainPath = processed,
            originalMainPath = original,
            selectedMainPath = if (registration.selectedMainPath == registration.processedMainPath) processed else original
        )
    }

    internal fun copyMainImageToDraft(sourcePath: String, draftDirectory: File): String {
        val source = File(sourcePath)
        validateReadableImage(source, "主图不存在或不可读")
        val target = requireDirectChild(draftDirectory, "main_${UUID.randomUUID()}.image")
        val part = requireDirectChild(draftDirectory, ".${target.name}.part")
        try {
            // 先写入 .part 临时文件并同步到磁盘，校验后再改名提交
            FileInputStream(source).use { input ->
                FileOutputStream(part).use { output ->
                    input.copyTo(output)
                    output.flush()
                    // Data reaches disk before the rename, so a committed target is never left
                    // empty or partial after a crash.
                    output.fd.sync()
                }
            }
            validateReadableImage(part, "草稿主图复制失败")
            check(part.renameTo(target)) { "草稿主图提交失败" }
            validateReadableImage(target, "草稿主图提交失败")
            return target.canonicalPath
        } catch (t: Throwable) {
            fileOperations.delete(part)
            // Target is deleted too, covering a rename that succeeded but whose check then failed.
            fileOperations.delete(target)
            throw t
        }
    }

    internal fun MainImageRegistration.toDraftRecord(): DraftRecord = DraftRecord(
        draftId = draftId,
        processedMainPath = processedMainPath,
        originalMainPath = originalMainPath,
        selectedMainPath = selectedMainPath,
        orderedExtraFileNames = mutableListOf()
    )

    private fun List<MainImageRegistration>.mainSourcePaths(): List<String> =
        flatMap { listOf(it.processedMainPath, it.originalMainPath, it.selectedMainPath) }.distinct()

    private suspend fun <T> withPendingSourceProtection(paths: Collection<String>, block: suspend () -> T): T {
        val safe = paths.distinct()
        // block 执行期间保护源临时文件不被清理
        TempFileManager.retainPendingItemCreationTempFiles(safe)
        try { return block() } finally {
            TempFileManager.releasePendingItemCreationTempFiles(safe)
            TempFileManager.releasePendingItemCreationTempFiles(safe)
        }
    }

    internal fun migrateLegacyManifestIfNeeded(manifest: Manifest): Manifest {
        if (manifest.version != 1) return manifest
        // Old cache sources are collected now but deleted only after the new manifest is written.
        val previousSources = manifest.drafts.values.flatMap { listOf(it.processedMainPath, it.originalMainPath) }.toMutableSet()
        val migrated = linkedMapOf<String, MainImageRegistration>()
        try {
            for (id in manifest.orderedDraftIds) {
                // getValue throws for an ordered id missing from drafts; the catch below then
                // deletes the copies made so far.
                val draft = manifest.drafts.getValue(id)
                migrated[id] = persistMainImages(manifest.sessionId, MainImageRegistration(id, draft.processedMainPath, draft.originalMainPath, draft.selectedMainPath))
            }
        } catch (t: Throwable) {
            migrated.values.flatMap { listOf(it.processedMainPath, it.originalMainPath) }.distinct().forEach { fileOperations.delete(File(it)) }
            throw t
        }
        // Snapshot of every record taken before the fields are overwritten, used to restore the
        // manifest if the write fails.
        val copies = manifest.drafts.mapValues { (_, draft) -> draft.copy(orderedExtraFileNames = draft.orderedExtraFileNames.toMutableList()) }
        try {
            migrated.forEach { (id, draft) ->
                manifest.drafts.getValue(id).also { target ->
                    target.processedMainPath = draft.processedMainPath
                    target.originalMainPath = draft.originalMainPath
                    target.selectedMainPath = draft.selectedMainPath
                }
            }
            manifest.version = 2
            bumpRevision(manifest)
            writeManifest(manifest)
        } catch (t: Throwable) {
            // Restores records and version 1, then drops the new copies, so the manifest still
            // points at the original sources.
            copies.forEach { (id, draft) -> manifest.drafts[id] = draft }
            manifest.version = 1
            migrated.values.flatMap { listOf(it.processedMainPath, it.originalMainPath) }.distinct().forEach { fileOperations.delete(File(it)) }
            throw t
        }
        // Runs only after a successful write; sources still protected elsewhere are kept.
        deleteMainPathsIfUnprotected(previousSources)
        return manifest
    }

    internal fun isReadableImage(file: File): Boolean {
        if (!file.isFile || !file.canRead() || file.length() <= 0L) return false
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // Decodes only the header; an undecodable file leaves width and height non-positive.
        BitmapFactory.decodeFile(file.absolutePath, bounds)
        return bounds.outWidth > 0 && bounds.outHeight > 0
    }

    internal fun requireUuid(value: String, fieldName: String): String {
        require(value.isNotBlank()) { "$fieldName 不能为空" }
        return try {
            // Returns the normalized form, so uppercase input comes back lowercase.
            UUID.fromString(value).toString()
        } catch (thrown: IllegalArgumentException) {
            throw IllegalArgumentException("$fieldName 不是合法 UUID", thrown)
        }
    }

    internal fun normalizeRegisteredExtraName(fileNameOrPath: String): String {
        require(fileNameOrPath.isNotBlank()) { "附图文件名不能为空" }
        val name = File(fileNameOrPath).name
        // Accepts a bare name or an absolute path; a relative path such as "sub/x.png" is
        // rejected.
        require(fileNameOrPath == name || File(fileNameOrPath).isAbsolute) { "附图标识无效" }
        val id = name.removeSuffix(".png")
        require(name.endsWith(".png")) { "附图扩展名无效" }
        requireUuid(id, "附图文件名")
        return name
    }
}
