package com.torlenor.wardrobe.utils

import android.content.Context
import android.graphics.Bitmap
import android.util.AtomicFile
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.IOException
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import org.json.JSONArray
import org.json.JSONObject

@Singleton
class ItemCreationDraftStore internal constructor(
    @ApplicationContext private val context: Context,
    internal val rootDirectory: File
) {

    @Inject
    constructor(
        @ApplicationContext context: Context
    ) : this(
        context,
        File(
            context.noBackupFilesDir,
            DRAFT_ROOT_DIRECTORY_NAME
        )
    )

    companion object {
        fun generateFormalImageFileName(): String = "creation_${UUID.randomUUID()}.png"
    }

    enum class SessionStatus {
        ACTIVE,
        PREPARING,
        COMMITTED,
        ABANDONED
    }

    /**
     * writeBitmap and delete report failure through their result, while writeManifest signals it
     * by throwing IOException.
     */
    interface FileOperations {
        fun writeBitmap(bitmap: Bitmap, target: File): Boolean
        @Throws(IOException::class)
        fun writeManifest(atomicFile: AtomicFile, bytes: ByteArray)
        fun delete(file: File): Boolean
    }

    @Volatile
    private lateinit var fileOperations: FileOperations

    /**
     * A formal image must be exactly "creation_<uuid>.png", a bare name, resolving directly inside
     * filesDir/images. This is the shape generateFormalImageFileName produces.
     */
    private fun requireFormalFileName(fileName: String): String {
        require(fileName == File(fileName).name) { "正式图片必须是纯文件名" }
        require(!fileName.contains('\\') && !fileName.contains("://")) { "正式图片文件名无效" }
        require(fileName.startsWith("creation_") && fileName.endsWith(".png")) {
            "正式图片必须使用 creation UUID 文件名"
        }
        requireUuid(
            fileName.removePrefix("creation_").removeSuffix(".png"),
            "正式图片文件名"
        )
        requireDirectChild(File(context.filesDir, "images"), fileName)
        return fileName
    }

    internal fun deleteFormalFileIfSafe(fileName: String): Boolean {
        // A name that fails validation returns false instead of throwing, so no path outside
        // images is ever handed to delete.
        val safeName = runCatching { requireFormalFileName(fileName) }.getOrNull() ?: return false
        val imagesDirectory = File(context.filesDir, "images")
        return fileOperations.delete(requireDirectChild(imagesDirectory, safeName))
    }

    internal fun deleteMainPathsIfUnprotected(paths: Collection<String>) {
        if (paths.isEmpty()) return
        val protection = snapshotMainPathProtection()
        // When the protection list cannot be read, nothing is deleted, because any path might
        // still be the main image of an active draft.
        if (protection.failClosed) {
            Logger.w("ItemCreationDraftStore", "活动草稿主图保护清单不可读，跳过主图删除")
            return
        }
        // distinct keeps the same path from being deleted twice.
        paths.distinct()
            .filterNot(protection.canonicalPaths::contains)
            .forEach { path -> fileOperations.delete(File(path)) }
    }

    internal fun ensureRootDirectory() {
        if (!rootDirectory.exists()) {
            check(rootDirectory.mkdirs()) { "无法创建草稿根目录" }
        }
        // Checked after mkdirs and against canonical paths, so a root reached through a symlink or
        // nested one level deeper is rejected. This also applies when the internal constructor
        // supplies another root.
        require(rootDirectory.canonicalFile.parentFile == context.noBackupFilesDir.canonicalFile) {
            "草稿根目录越界"
        }
    }

    internal fun listSessionDirectories(): List<File> {
        ensureRootDirectory()
        // A null listing means the directory could not be read; it is treated as an error, not as
        // having no sessions.
        val files = rootDirectory.listFiles() ?: throw IllegalArgumentException("无法读取草稿会话目录")
        // One stray file or non-UUID name fails the whole listing.
        files.forEach { file ->
            require(file.isDirectory) { "草稿根目录包含异常文件: ${file.name}" }
            requireUuid(file.name, "sessionId")
        }
        return files.toList()
    }

    internal fun requireSessionDirectory(
        sessionId: String,
        mustExist: Boolean
    ): File {
        val safeSessionId = requireUuid(sessionId, "sessionId")
        ensureRootDirectory()
        return requireDirectChild(rootDirectory, safeSessionId).also { directory ->
            require(!mustExist || directory.isDirectory) { "草稿会话不存在" }
        }
    }

    internal fun requireDraftDirectory(
        sessionId: String,
        draftId: String,
        create: Boolean
    ): File {
        // The session directory must already exist before a draft directory can be made in it.
        val sessionDirectory = requireSessionDirectory(sessionId, true)
        val safeDraftId = requireUuid(draftId, "draftId")
        val draftDirectory = requireDirectChild(sessionDirectory, safeDraftId)
        if (create && !draftDirectory.exists()) {
            check(draftDirectory.mkdirs()) { "无法创建草稿附图目录" }
        }
        // With create set, the path must end up a directory. Without it, a missing path is
        // allowed, but an existing non-directory is rejected.
        require((!create && !draftDirectory.exists()) || draftDirectory.isDirectory) {
            "草稿附图路径不是目录"
        }
        return draftDirectory
    }

    /**
     * Both sides are canonicalized, so a symlink or a ".." that leads outside parent fails the
     * parent check. A name like "../x" is rejected earlier, because File("../x").name is "x" and
     * no longer equals the input.
     */
    internal fun requireDirectChild(parent: File, childName: String): File {
        require(childName.isNotBlank() && childName == File(childName).name) { "子文件名无效" }
        val canonicalParent = parent.canonicalFile
        val canonicalChild = File(canonicalParent, childName).canonicalFile
        require(canonicalChild.parentFile == canonicalParent) { "文件路径越界" }
        return canonicalChild
    }

    private fun manifestFile(sessionId: String): File =
        requireDirectChild(requireSessionDirectory(sessionId, true), "manifest.json")


    internal fun readManifest(sessionId: String): Manifest {
        val safeSessionId = requireUuid(sessionId, "sessionId")
        val atomicFile = AtomicFile(manifestFile(safeSessionId))
        val manifestJson = JSONObject(String(atomicFile.readFully(), Charsets.UTF_8))
        val version = manifestJson.getInt("version")
        require(version in 1..2) { "不支持的草稿 manifest 版本" }
        // The stored id must match the directory's id, so a manifest copied into another session
        // directory is rejected.
        require(manifestJson.getString("sessionId") == safeSessionId) { "manifest 会话身份不一致" }
        val ordered = manifestJson.getJSONArray("orderedDraftIds")
            .toStringList()
            .map { requireUuid(it, "draftId") }
        require(ordered.size == ordered.distinct().size) { "manifest 草稿顺序重复" }

        val draftsJson = manifestJson.getJSONObject("drafts")
        val drafts = mutableMapOf<String, DraftRecord>()
        draftsJson.keys().forEach { rawDraftId ->
            val draftId = requireUuid(rawDraftId, "draftId")
            val item = draftsJson.getJSONObject(draftId)
            // Version 1 accepts the legacy main image location first and falls back to the
            // per-session location. Version 2 accepts only the per-session one.
            val validateMainPath: (String) -> String = if (version == 1) {
                { path ->
                    // v1 manifest 可能登记旧版主图位置，不符合时再按会话级路径校验。
                    try {
                        validateLegacyMainImagePathLocation(path)
                    } catch (_: IllegalArgumentException) {
                        validateOwnedMainImagePathLocation(safeSessionId, draftId, path)
                    }
                }
            } else {
                { path -> validateOwnedMainImagePathLocation(safeSessionId, draftId, path) }
            }
            val processedMainPath = validateMainPath(item.getString("processedMainPath"))
            val originalMainPath = validateMainPath(item.getString("originalMainPath"))
            val selectedMainPath = validateMainPath(item.getString("selectedMainPath"))
            // The selected image must be one of the two registered paths.
            require(selectedMainPath == processedMainPath || selectedMainPath == originalMainPath) {
                "manifest 选中主图未登记"
            }
            val extras = item.getJSONArray("orderedExtraFileNames")
                .toStringList()
                .map(::normalizeRegisteredExtraName)
            require(extras.size == extras.distinct().size) { "manifest 附图顺序包含重复文件" }
            drafts[draftId] = DraftRecord(
                draftId = draftId,
                processedMainPath = processedMainPath,
                originalMainPath = originalMainPath,
                selectedMainPath = selectedMainPath,
                orderedExtraFileNames = extras
            )
        }
        // Together with the duplicate check above, every draft appears exactly once in the order
        // and the order names no unknown draft.
        require(ordered.toSet() == drafts.keys) { "manifest 草稿顺序与内容不一致" }

        val attempts = mutableMapOf<String, AttemptRecord>()
        // A manifest with no "attempts" key reads as having no attempts.
        val attemptsJson = manifestJson.optJSONObject("attempts") ?: JSONObject()
        attemptsJson.keys().forEach { rawAttemptId ->
            val attemptId = requireUuid(rawAttemptId, "attemptId")
            val item = attemptsJson.getJSONObject(attemptId)
            val pending = item.getJSONArray("pendingFormalFileNames")
                .toStringList()
                .map(::requireFormalFileName)
            require(pending.size == pending.distinct().size) { "manifest pending 正式图片包含重复文件" }
            attempts[attemptId] = AttemptRecord(
                attemptId = attemptId,
                pendingFormalFileNames = pending
            )
        }
        return Manifest(
            version = version,
            sessionId = safeSessionId,
            status = SessionStatus.valueOf(manifestJson.getString("status")),
            revision = manifestJson.getLong("revision"),
            updatedAt = manifestJson.getLong("updatedAt"),
            orderedDraftIds = ordered,
            drafts = drafts,
            attempts = attempts
        )
    }

    internal fun writeManifest(manifest: Manifest) {
        val manifestJson = JSONObject().apply {
            put("version", manifest.version)
            put("sessionId", manifest.sessionId)
            put("status", manifest.status.name)
            put("revision", manifest.revision)
            put("updatedAt", manifest.updatedAt)
            put("orderedDraftIds", JSONArray(manifest.orderedDraftIds))
            put(
                "drafts",
                JSONObject().also { draftsJson ->
                    manifest.orderedDraftIds.forEach { draftId ->
                        val draft = manifest.drafts.getValue(draftId)
                        draftsJson.put(
                            draftId,
                            JSONObject().apply {
                                put("processedMainPath", draft.processedMainPath)
                                put("originalMainPath", draft.originalMainPath)
                                put("selectedMainPath", draft.selectedMainPath)
                                put("orderedExtraFileNames", JSONArray(draft.orderedExtraFileNames))
                            }
                        )
                    }
                }
            )
            put(
                "attempts",
                JSONObject().also { attemptsJson ->
                    manifest.attempts.forEach { (attemptId, attempt) ->
                        attemptsJson.put(
                            attemptId,
                            JSONObject().apply {
                                put("pendingFormalFileNames", JSONArray(attempt.pendingFormalFileNames))
                            }
                        )
                    }
                }
            )
        }
        val atomicFile = AtomicFile(manifestFile(manifest.sessionId))
        // The manifest is written through fileOperations onto an AtomicFile, and an IOException
        // from it propagates to the caller.
        fileOperations.writeManifest(atomicFile, manifestJson.toString().toByteArray(Charsets.UTF_8))
    }

    /**
     * The session must still exist. Lists are copied, and each extra file path is resolved
     * directly under the draft directory named by draftId.
     */
    internal fun Manifest.toSnapshot(): SessionSnapshot {
        val sessionDirectory = requireSessionDirectory(sessionId, true)
        val drafts = orderedDraftIds.associateWith { draftId ->
            val draft = this.drafts.getValue(draftId)
            val draftDirectory = requireDirectChild(sessionDirectory, draftId)
            DraftSnapshot(
                draftId = draftId,
                processedMainPath = draft.processedMainPath,
                originalMainPath = draft.originalMainPath,
                selectedMainPath = draft.selectedMainPath,
                orderedExtraFileNames = draft.orderedExtraFileNames.toList(),
                orderedExtraFilePaths = draft.orderedExtraFileNames.map { fileName ->
                    requireDirectChild(draftDirectory, fileName).absolutePath
                }
            )
        }
        return SessionSnapshot(
            sessionId = sessionId,
            status = status,
            revision = revision,
            updatedAt = updatedAt,
            orderedDraftIds = orderedDraftIds.toList(),
            drafts = drafts,
            attempts = attempts.mapValues { (_, attempt) ->
                SaveAttemptSnapshot(
                    attemptId = attempt.attemptId,
                    pendingFormalFileNames = attempt.pendingFormalFileNames.toList()
                )
            }
        )
    }

}
