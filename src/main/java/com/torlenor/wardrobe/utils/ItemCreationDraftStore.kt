/*
 * Keeps item-creation drafts on disk so their images and state outlive a process. Each session is
 * a directory under noBackupFilesDir. It holds an AtomicFile-backed JSON manifest plus one
 * subdirectory per draft, which holds copied main images and extra PNGs. Public suspend methods
 * validate ids and paths, then take locks in one fixed order: the formal image mutex, the main
 * image mutex, then the per-session mutex. They switch to Dispatchers.IO, read and migrate the
 * manifest, mutate it, write it back and return an immutable SessionSnapshot. Files are copied
 * before the manifest that lists them is written, and are removed only after the manifest drops
 * them. Main image deletion consults every live manifest and is skipped when any manifest cannot
 * be read.
 */
package com.torlenor.wardrobe.utils

import android.content.Context
import android.graphics.Bitmap
import android.util.AtomicFile
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.IOException
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.yield
import kotlinx.coroutines.launch
import android.graphics.BitmapFactory
import java.io.FileInputStream
import java.io.FileOutputStream
import org.json.JSONArray
import org.json.JSONObject
import java.util.LinkedHashMap

/**
 * Singleton scope matters here: the session mutex map and the two global mutexes only serialize
 * work when every caller shares this one instance.
 */
@Singleton
class ItemCreationDraftStore @Inject constructor(
    @ApplicationContext internal val context: Context
) {
    /**
     * On-disk layout is root/<sessionId>/manifest.json and root/<sessionId>/<draftId>/, which
     * holds main_<uuid>.image copies and <uuid>.png extras. Formal images live in filesDir/images
     * as creation_<uuid>.png. New manifests are written as MANIFEST_VERSION. Version 1 manifests
     * are upgraded by migrateLegacyManifestIfNeeded before the edits that call it.
     */
    companion object {
        private const val TAG = "ItemCreationDraftStore"
        private const val ROOT_DIRECTORY_NAME = "item_creation_drafts"
        private const val IMAGES_DIRECTORY_NAME = "images"
        private const val MANIFEST_FILE_NAME = "manifest.json"
        private const val MANIFEST_VERSION = 2
        private const val LEGACY_MANIFEST_VERSION = 1
        private const val MAIN_IMAGE_PREFIX = "main_"
        private const val MAIN_IMAGE_SUFFIX = ".image"
        private const val FORMAL_IMAGE_PREFIX = "creation_"
        private const val EXTRA_IMAGE_SUFFIX = ".png"
        private const val EXTRA_IMAGE_STAGING_PREFIX = "item_creation_extra_"

        private const val KEY_VERSION = "version"
        private const val KEY_SESSION_ID = "sessionId"
        private const val KEY_UPDATED_AT = "updatedAt"
        private const val KEY_SELECTED_MAIN_PATH = "selectedMainPath"
        private const val KEY_ORIGINAL_MAIN_PATH = "originalMainPath"
        private const val KEY_PROCESSED_MAIN_PATH = "processedMainPath"
        private const val KEY_ORDERED_EXTRA_FILE_NAMES = "orderedExtraFileNames"
        private const val KEY_REVISION = "revision"
        private const val KEY_STATUS = "status"
        private const val KEY_ATTEMPTS = "attempts"
        private const val KEY_PENDING_FORMAL_FILE_NAMES = "pendingFormalFileNames"
        private const val KEY_DRAFTS = "drafts"
        private const val KEY_ORDERED_DRAFT_IDS = "orderedDraftIds"

        /**
         * Produces creation_<random UUID>.png, the shape requireFormalFileName accepts, so names
         * from here pass reserveFormalFiles and deleteFormalFileIfSafe.
         */
        fun generateFormalImageFileName(): String = "$FORMAL_IMAGE_PREFIX${UUID.randomUUID()}$EXTRA_IMAGE_SUFFIX"
    }

    /**
     * Side-effecting file steps go through this interface so the fileOperations field can swap
     * them. Callers such as moveStagedExtraImage treat a false delete result as a failed cleanup,
     * so an implementation should report true when the file is already gone, as RealFileOperations
     * does.
     */
    interface FileOperations {
        fun delete(file: File): Boolean
        fun writeBitmap(bitmap: Bitmap, target: File): Boolean
        /**
         * Must either replace the manifest completely or throw; callers delete freshly copied
         * images when it throws.
         */
        @Throws(IOException::class)
        fun writeManifest(atomicFile: AtomicFile, bytes: ByteArray)
    }

    /**
     * Lives under noBackupFilesDir, so Android auto backup skips drafts. ensureRootDirectory
     * creates it lazily and checks that it stays a direct child there.
     */
    private val rootDirectory = File(context.noBackupFilesDir, ROOT_DIRECTORY_NAME)

    /**
     * Holds per-session mutexes handed out by sessionLock. An entry is removed only after its
     * session is discarded, cleaned after commit or dropped at startup.
     */
    private val sessionLocks = ConcurrentHashMap<String, Mutex>()
    /**
     * Taken before the session lock by every edit shown here, so manifest writes of different
     * sessions never interleave with the protection scan inside deleteMainPathsIfUnprotected.
     * kotlinx Mutex is not reentrant, so code already inside withMainImageLock must not call a
     * method that takes it again.
     */
    private val mainImageMutex = Mutex()
    /**
     * This is the outermost lock, taken here by discardSession and cleanupStartupSnapshot and
     * exposed through withFormalImageLock. Always acquire it before mainImageMutex.
     */
    private val formalImageMutex = Mutex()
    /**
     * SupervisorJob keeps one failed best-effort discard from cancelling the other launched
     * cleanups. The scope is never cancelled here, so the work outlives the ViewModel that started
     * it.
     */
    private val cleanupScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Volatile, so a replacement set from another thread is seen by the IO threads that run store
     * work.
     */
    @Volatile
    internal var fileOperations: FileOperations = RealFileOperations

    /**
     * Source temp files are retained for the whole call, and the main lock is held while copying.
     * No session lock is taken because the session id is generated inside and no other caller
     * knows it yet.
     */
    suspend fun createSession(registrations: List<MainImageRegistration>): SessionSnapshot {
        require(registrations.isNotEmpty()) { "新建会话至少需要一个草稿" }
        return withPendingSourceProtection(registrations.mainSourcePaths()) {
            withMainImageLock {
                createSessionUnsafe(registrations)
            }
        }
    }

    /**
     * Empty input becomes a plain read with no lock taken here, because readSession takes the main
     * lock itself and Mutex is not reentrant.
     */
    suspend fun appendDrafts(
        sessionId: String,
        registrations: List<MainImageRegistration>
    ): SessionSnapshot {
        if (registrations.isEmpty()) return readSession(sessionId)
        return withPendingSourceProtection(registrations.mainSourcePaths()) {
            withMainImageLock {
                AppendDraftsBlock(this@ItemCreationDraftStore, sessionId, registrations).invoke()
            }
        }
    }

    /**
     * Only switches between the draft's own stored copies, so no file is copied. A cacheDir path
     * is rejected even if it was the source of one of those copies.
     */
    suspend fun updateSelectedMainPath(
        sessionId: String,
        draftId: String,
        selectedMainPath: String
    ): SessionSnapshot {
        // The id is normalized first so it matches manifest.drafts keys, which are canonical UUID
        // strings; upper-case input still finds its draft.
        val resolvedDraftId = requireUuid(draftId, "draftId")
        return mutateSession(sessionId) { snapshot ->
            require(snapshot.status == SessionStatus.ACTIVE) { "当前会话不可切换主图" }
            val currentDraft = snapshot.drafts[resolvedDraftId] ?: throw IllegalArgumentException("草稿不存在")
            require(selectedMainPath == currentDraft.originalMainPath || selectedMainPath == currentDraft.processedMainPath) {
                "selectedMainPath must point to an original or processed draft image"
            }
            currentDraft.selectedMainPath = selectedMainPath
        }
    }

    /**
     * All three source paths are retained before validation because validateRegistration reads the
     * files. Validation also runs before the locks, so unreadable input fails without waiting for
     * other sessions.
     */
    suspend fun replaceMainImages(
        sessionId: String,
        draftId: String,
        processedMainPath: String,
        originalMainPath: String,
        selectedMainPath: String = processedMainPath
    ): SessionSnapshot {
        return withPendingSourceProtection(listOf(processedMainPath, originalMainPath, selectedMainPath)) {
            val resolvedSessionId = requireUuid(sessionId, "sessionId")
            val registration = validateRegistration(
                MainImageRegistration(draftId, processedMainPath, originalMainPath, selectedMainPath)
            )
            withMainImageLock {
                sessionLock(resolvedSessionId).withLock {
                    withContext(Dispatchers.IO) {
                        replaceMainImagesSnapshot(resolvedSessionId, registration.draftId, registration)
                    }
                }
            }
        }
    }

    /**
     * Copies the new processed image into the draft directory, points both processed and selected
     * at the copy and writes the manifest. It then deletes the old processed copy only if no draft
     * of this session still lists it; deleteMainPathsIfUnprotected also checks every other live
     * session.
     */
    suspend fun replaceProcessedMainImage(
        sessionId: String,
        draftId: String,
        processedMainPath: String
    ): SessionSnapshot {
        return withPendingSourceProtection(listOf(processedMainPath)) {
            val normalizedSessionId = requireUuid(sessionId, "sessionId")
            val normalizedDraftId = requireUuid(draftId, "draftId")
            val normalizedProcessedPath = validateMainImageSourcePath(processedMainPath)
            withMainImageLock {
                sessionLock(normalizedSessionId).withLock {
                    withContext(Dispatchers.IO) {
                        // Version 1 manifests are moved to draft-owned files and rewritten as
                        // version 2 before any edit, so the copy path written below passes the
                        // version 2 path check on the next read.
                        val manifest = migrateLegacyManifestIfNeeded(readManifest(normalizedSessionId))
                        require(manifest.status == SessionStatus.ACTIVE) { "当前会话不可替换主图" }
                        val draft = manifest.drafts[normalizedDraftId] ?: throw IllegalArgumentException("草稿不存在")
                        val oldProcessedPath = draft.processedMainPath
                        val draftDirectory = requireDraftDirectory(normalizedSessionId, normalizedDraftId, create = true)
                        val copiedPath = copyMainImageToDraft(normalizedProcessedPath, draftDirectory)
                        try {
                            draft.processedMainPath = copiedPath
                            // The selection follows the new image even if the original image was
                            // selected before.
                            draft.selectedMainPath = copiedPath
                            bumpRevision(manifest)
                            writeManifest(manifest)
                        } catch (exception: Throwable) {
                            // The manifest on disk still names the old copy, so removing only the
                            // new file restores the earlier state.
                            fileOperations.delete(File(copiedPath))
                            throw exception
                        }
                        // Built from the manifest after the update. For example, when processed
                        // and original were the same file, the old path is still the original, so
                        // it stays on disk.
                        val protectedPaths = linkedSetOf<String>()
                        manifest.drafts.values.forEach { record ->
                            protectedPaths += record.processedMainPath
                            protectedPaths += record.originalMainPath
                        }
                        if (!protectedPaths.contains(oldProcessedPath)) {
                            deleteMainPathsIfUnprotected(listOf(oldProcessedPath))
                        }
                        manifest.toSnapshot()
                    }
                }
            }
        }
    }

    /**
     * 追加单张附图
     */
    suspend fun addExtraImage(
        sessionId: String,
        draftId: String,
        bitmap: Bitmap
    ): SessionSnapshot {
        // recycleProvidedBitmaps is false because the caller keeps ownership of this single bitmap
        // and may keep using it after the call returns.
        return addExtraImagesInternal(sessionId, draftId, 1, { bitmap }, recycleProvidedBitmaps = false)
    }

    /**
     * 批量追加附图：通过 [bitmapProvider] 获取 Bitmap，
     * 全部写入 staging 后在主图锁内提交。
     */
    suspend fun addExtraImages(
        sessionId: String,
        draftId: String,
        imageCount: Int,
        bitmapProvider: suspend (Int) -> Bitmap
    ): SessionSnapshot {
        // Bitmaps from bitmapProvider are recycled after staging, so the provider must return
        // bitmaps that nothing else uses afterwards.
        return addExtraImagesInternal(sessionId, draftId, imageCount, bitmapProvider, recycleProvidedBitmaps = true)
    }

    /**
     * 内部方法：生成 staging 文件 → 锁内提交 → finally 清理。
     */
    private suspend fun addExtraImagesInternal(
        sessionId: String,
        draftId: String,
        imageCount: Int,
        bitmapProvider: suspend (Int) -> Bitmap,
        recycleProvidedBitmaps: Boolean
    ): SessionSnapshot {
        // Validates the count and ids, encodes every bitmap to temp files before taking any lock,
        // and then, under the locks, only renames files and writes the manifest. Slow PNG
        // compression therefore never blocks other sessions. A count of zero or less is rejected
        // before any file is written.
        require(imageCount > 0) { "附图数量必须大于零" }
        val resolvedSessionId = requireUuid(sessionId, "sessionId")
        val resolvedDraftId = requireUuid(draftId, "draftId")
        val stagedFiles = stageExtraImages(imageCount, bitmapProvider, recycleProvidedBitmaps)
        return try {
            withMainImageLock {
                sessionLock(resolvedSessionId).withLock {
                    withContext(Dispatchers.IO) {
                        val manifest = migrateLegacyManifestIfNeeded(readManifest(resolvedSessionId))
                        require(manifest.status == SessionStatus.ACTIVE) { "当前会话不可追加附图" }
                        val currentDraft = manifest.drafts[resolvedDraftId] ?: throw IllegalArgumentException("草稿不存在")
                        val draftDirectory = requireDraftDirectory(resolvedSessionId, resolvedDraftId, create = true)
                        // Tracks the names already moved into the draft directory, so the catch
                        // block removes exactly those files.
                        val finalNames = ArrayList<String>(stagedFiles.size)
                        try {
                            for (stagedFile in stagedFiles) {
                                // Each extra gets a fresh random UUID name, which
                                // normalizeRegisteredExtraName accepts later; the staged temp name
                                // is dropped.
                                val finalName = UUID.randomUUID().toString() + EXTRA_IMAGE_SUFFIX
                                moveStagedExtraImage(stagedFile, requireDirectChild(draftDirectory, finalName))
                                finalNames.add(finalName)
                            }
                            // Appended after any existing extras, in provider index order.
                            currentDraft.orderedExtraFileNames.addAll(finalNames)
                            bumpRevision(manifest)
                            writeManifest(manifest)
                        } catch (error: Throwable) {
                            // A partial batch or a failed manifest write never leaves images in the
                            // draft directory that no manifest lists.
                            finalNames.forEach { fileOperations.delete(File(draftDirectory, it)) }
                            throw error
                        }
                        manifest.toSnapshot()
                    }
                }
            }
        } finally {
            // Runs on success too. Files that were moved no longer exist at their staged path, and
            // RealFileOperations.delete reports true for them, so only unmoved leftovers are
            // actually removed.
            cleanupStagedExtraImages(stagedFiles)
        }
    }


    /**
     * Writes imageCount bitmaps to temp files in cacheDir, in index order, and returns the files
     * in that order. On any failure or cancellation, every file staged so far is deleted before
     * the error is rethrown.
     */
    private suspend fun stageExtraImages(
        imageCount: Int,
        bitmapProvider: suspend (Int) -> Bitmap?,
        recycleProvidedBitmaps: Boolean,
    ): List<File> {
        val stagedFiles = mutableListOf<File>()
        try {
            withContext(Dispatchers.IO) {
                val cacheDir = context.cacheDir
                repeat(imageCount) { index ->
                    yield()
                    // A null bitmap fails the whole batch. The message counts from one, so index 2
                    // is reported as image 3.
                    val bitmap = bitmapProvider(index)
                        ?: throw IllegalArgumentException("图片 ${index + 1} 编码失败")
                    try {
                        // PNG compression is CPU work, so it runs on Dispatchers.Default rather
                        // than the IO pool.
                        val file = withContext(Dispatchers.Default) {
                            File.createTempFile(EXTRA_IMAGE_STAGING_PREFIX, EXTRA_IMAGE_SUFFIX, cacheDir).also { target ->
                                if (!fileOperations.writeBitmap(bitmap, target)) {
                                    // A failed write may leave a partial temp file. It is deleted
                                    // here because it has not been added to stagedFiles yet.
                                    fileOperations.delete(target)
                                    throw IllegalStateException("草稿附图写入失败")
                                }
                            }
                        }
                        stagedFiles += file
                    } finally {
                        // Recycled even when the write failed, but only in batches where the store
                        // owns the bitmaps.
                        if (recycleProvidedBitmaps && !bitmap.isRecycled) bitmap.recycle()
                    }
                }
            }
            return stagedFiles
        } catch (error: Throwable) {
            cleanupStagedExtraImages(stagedFiles)
            throw error
        }
    }

    /**
     * Renames when it can; otherwise it copies and then deletes the staged file. If the copy
     * fails, the partial target is removed. If the staged file cannot be deleted, the target is
     * removed too and the call throws, so success leaves exactly one file, at the target.
     */
    internal fun moveStagedExtraImage(
        stagedFile: File,
        target: File,
    ) {
        if (stagedFile.renameTo(target)) return
        try {
            stagedFile.copyTo(target)
        } catch (error: Throwable) {
            fileOperations.delete(target)
            throw error
        }
        if (!fileOperations.delete(stagedFile)) {
            fileOperations.delete(target)
            throw IllegalStateException("\u8349\u7a3f\u9644\u56fe\u4e34\u65f6\u6587\u4ef6\u6e05\u7406\u5931\u8d25")
        }
    }

    /** 清除没有被 manifest 引用的附图文件。 */
    internal suspend fun cleanupUnregisteredExtraImages(imageFiles: List<File>) {
        // NonCancellable lets the deletions finish even when the caller's coroutine is already
        // cancelled. Files are deleted last to first, and individual failures are ignored.
        withContext(NonCancellable) {
            imageFiles.asReversed().forEach { file ->
                fileOperations.delete(file)
            }
        }
    }

    private suspend fun cleanupStagedExtraImages(stagedFiles: List<File>) {
        // Same pattern for staged temp files. Called from both the failure path of staging and the
        // finally block of a batch.
        withContext(NonCancellable) {
            stagedFiles.asReversed().forEach { file ->
                fileOperations.delete(file)
            }
        }
    }

    suspend fun deleteExtraImage(
        sessionId: String,
        draftId: String,
        fileNameOrPath: String,
    ): SessionSnapshot {
        // Ids are normalized before locking; the file name is checked inside deleteExtraImageWork
        // under the locks.
        val safeSessionId = requireUuid(sessionId, "sessionId")
        val safeDraftId = requireUuid(draftId, "draftId")
        return withMainImageLock {
            sessionLock(safeSessionId).withLock {
                withContext(Dispatchers.IO) {
                    deleteExtraImageWork(safeSessionId, safeDraftId, fileNameOrPath)
                }
            }
        }
    }

    suspend fun reorderExtraImages(
        sessionId: String,
        draftId: String,
        orderedFileNamesOrPaths: List<String>,
    ): SessionSnapshot {
        val safeDraftId = requireUuid(draftId, "draftId")
        // Each entry may be a bare <uuid>.png name or an absolute path. Both normalize to the bare
        // name before the session is locked.
        val orderedNames = orderedFileNamesOrPaths.map { normalizeRegisteredExtraName(it) }
        return mutateSession(sessionId, ReorderExtraImagesMutation(safeDraftId, orderedNames))
    }

    suspend fun removeDraft(
        sessionId: String,
        draftId: String,
    ): SessionSnapshot {
        val safeSessionId = requireUuid(sessionId, "sessionId")
        val safeDraftId = requireUuid(draftId, "draftId")
        // Same main-then-session lock order as every other edit.
        return withMainImageLock {
            sessionLock(safeSessionId).withLock {
                withContext(Dispatchers.IO) {
                    removeDraftSnapshot(safeSessionId, safeDraftId)
                }
            }
        }
    }

    suspend fun readSession(sessionId: String): SessionSnapshot {
        val safeSessionId = requireUuid(sessionId, "sessionId")
        // Even a read takes both locks, so it never sees a manifest while another store call is
        // replacing it or its files.
        return withMainImageLock {
            sessionLock(safeSessionId).withLock {
                withContext(Dispatchers.IO) {
                    readSessionSnapshot(safeSessionId)
                }
            }
        }
    }

    /** 登记待提交正式文件并生成 attemptId。 */
    suspend fun reserveFormalFiles(
        sessionId: String,
        formalFileNames: List<String>
    ): SaveAttemptSnapshot {
        // Each name must be a valid formal file name, and an empty or duplicated list is rejected.
        // For example, [creation_<u>.png, creation_<u>.png] fails before any lock is taken.
        require(formalFileNames.isNotEmpty()) { "待提交正式图片不能为空" }
        val safeFormalFiles = formalFileNames.map(::requireFormalFileName)
        require(safeFormalFiles.size == safeFormalFiles.distinct().size) {
            "正式图片文件名重复"
        }
        // The attemptId is made here, outside the lock, and passed into the mutation so the
        // matching attempt can be picked out of the returned snapshot by key.
        val attemptId = UUID.randomUUID().toString()
        return mutateSession(sessionId, ReserveFormalFilesSnapshot(attemptId, safeFormalFiles)).attempts.getValue(attemptId)
    }

    /** 记录本次保存失败后仍正式存在的文件。 */
    suspend fun updateFailedAttempt(
        sessionId: String,
        attemptId: String,
        remainingFormalFileNames: List<String>
    ): SessionSnapshot {
        // Names are validated before locking. The attempt must already exist in the manifest, or
        // the mutation throws and nothing is written.
        val safeAttemptId = requireUuid(attemptId, "attemptId")
        val remaining = remainingFormalFileNames.map(::requireFormalFileName)
        return mutateSession(sessionId) { manifest ->
            require(manifest.attempts.containsKey(safeAttemptId)) { "保存 attempt 不存在" }
            // The session can be saved again; formal files still present stay pending for cleanup.
            manifest.status = SessionStatus.ACTIVE
            // Replaces the record, so the pending list now holds only the files the caller reports
            // as still present. For example, a three-file attempt with two files removed keeps one
            // pending name.
            manifest.attempts[safeAttemptId] = AttemptRecord(safeAttemptId, remaining)
        }
    }

    /** 将指定 attempt 标记为已提交。 */
    suspend fun markCommitted(sessionId: String, attemptId: String): SessionSnapshot {
        // Normalized so the id matches the key stored by reserveFormalFiles.
        val safeAttemptId = requireUuid(attemptId, "attemptId")
        return mutateSession(sessionId, MarkCommittedMutation(safeAttemptId))
    }

    /**
     * 在主图片锁与会话锁内清理已提交会话，清理成功后移除会话锁。
     */
    suspend fun cleanupCommittedSession(
        sessionId: String,
        committedFormalFileNames: Set<String>
    ): Boolean {
        // Committed names are validated before the locks are taken; one invalid name fails the
        // call without touching disk.
        val safeSessionId = requireUuid(sessionId, "sessionId")
        val safeCommittedFiles = committedFormalFileNames
            .mapTo(LinkedHashSet(), ::requireFormalFileName)
        val cleaned = withMainImageLock {
            sessionLock(safeSessionId).withLock {
                withContext(Dispatchers.IO) {
                    cleanCommittedFormalFiles(
                        sessionId = safeSessionId,
                        formalFileNames = safeCommittedFiles
                    )
                }
            }
        }
        // The lock entry is removed only after the locks are released. A false result keeps the
        // entry because the session directory still exists.
        if (cleaned) sessionLocks.remove(safeSessionId)
        return cleaned
    }

    /** 彻底删除草稿会话。 */
    suspend fun discardSession(sessionId: String) {
        val safeSessionId = requireUuid(sessionId, "sessionId")
        // Formal lock before main lock, the same order cleanupStartupSnapshot uses, so the two
        // calls cannot deadlock each other.
        withFormalImageLock {
            withMainImageLock {
                discardSessionLocked(safeSessionId)
            }
        }
        // Dropped after release; a later call for the same id gets a fresh mutex from sessionLock.
        sessionLocks.remove(safeSessionId)
    }

    /** ViewModel 销毁时在 cleanupScope 中尽力清理草稿会话，失败只记录日志。 */
    fun discardSessionBestEffort(sessionId: String) {
        // An invalid id returns without launching anything, and failures inside the launched job
        // are only logged, so this never throws to its caller.
        val safeSessionId = runCatching { requireUuid(sessionId, "sessionId") }.getOrNull() ?: return
        cleanupScope.launch {
            runCatching { discardSession(safeSessionId) }
                .onFailure { error ->
                    Logger.w("ItemCreationDraftStore", "ViewModel 销毁后清理草稿会话失败", error)
                }
        }
    }





    /**
     * 收集 ACTIVE / PREPARING 会话中草稿引用的处理图与原图路径。
     * 任一清单读取失败时 snapshotIncomplete 为 true。
     */
    fun snapshotMainPathProtection(): MainPathProtection {
        val paths = linkedSetOf<String>()
        // If the session list itself cannot be read, no path is known, so an empty set flagged
        // incomplete is returned and deleteMainPathsIfUnprotected deletes nothing.
        val sessionDirectories = runCatching { listSessionDirectories() }.getOrElse { error ->
            Logger.e(TAG, "\u8bfb\u53d6\u8349\u7a3f\u4f1a\u8bdd\u76ee\u5f55\u5931\u8d25", error)
            return MainPathProtection(emptySet(), true)
        }
        var snapshotIncomplete = false
        for (directory in sessionDirectories) {
            val manifest = runCatching { readManifest(directory.name) }
                .onFailure { error ->
                    Logger.e(TAG, "\u8bfb\u53d6\u6d3b\u52a8\u8349\u7a3f\u6e05\u5355\u5931\u8d25: ${directory.name}", error)
                }
                .getOrNull()
            // An unreadable manifest might still reference any main image, so the snapshot is
            // flagged rather than the directory being skipped silently.
            if (manifest == null) {
                snapshotIncomplete = true
                continue
            }
            // COMMITTED and ABANDONED sessions do not protect their images.
            if (manifest.status != SessionStatus.ACTIVE && manifest.status != SessionStatus.PREPARING) {
                continue
            }
            for (record in manifest.drafts.values) {
                paths.add(record.processedMainPath)
                paths.add(record.originalMainPath)
            }
        }
        return MainPathProtection(paths, snapshotIncomplete)
    }

    /**
     * 收集所有会话尝试记录中待提交的正式图片文件名。
     * 任一清单读取失败时 snapshotIncomplete 为 true。
     */
    fun snapshotFormalFileProtection(): FormalFileProtection {
        val fileNames = linkedSetOf<String>()
        val sessionDirectories = runCatching { listSessionDirectories() }.getOrElse { error ->
            Logger.e(TAG, "\u8bfb\u53d6\u8349\u7a3f\u4f1a\u8bdd\u76ee\u5f55\u5931\u8d25", error)
            // Same fail-closed result as the main image scan when the session list cannot be read.
            return FormalFileProtection(emptySet(), true)
        }
        var snapshotIncomplete = false
        for (directory in sessionDirectories) {
            val manifest = runCatching { readManifest(directory.name) }
                .onFailure { error ->
                    Logger.e(
                        TAG,
                        "\u8bfb\u53d6 pending \u6b63\u5f0f\u56fe\u7247\u6e05\u5355\u5931\u8d25: ${directory.name}",
                        error
                    )
                }
                .getOrNull()
            if (manifest == null) {
                snapshotIncomplete = true
                continue
            }
            // Attempts count whatever the session status, so pending formal files stay protected
            // until their session directory is gone.
            for (record in manifest.attempts.values) {
                fileNames.addAll(record.pendingFormalFileNames)
            }
        }
        return FormalFileProtection(fileNames, snapshotIncomplete)
    }

    /**
     * 启动阶段截取当前磁盘上的会话 id 与所有草稿引用的图片路径。
     */
    fun captureStartupSnapshot(): StartupSnapshot {
        val sessionIds = linkedSetOf<String>()
        val protectedImagePaths = linkedSetOf<String>()
        val sessionDirectories = runCatching { listSessionDirectories() }.getOrElse { error ->
            Logger.e(TAG, "\u622a\u53d6\u8349\u7a3f\u542f\u52a8\u5feb\u7167\u5931\u8d25", error)
            return StartupSnapshot(emptySet(), emptySet(), true)
        }
        var snapshotIncomplete = false
        for (directory in sessionDirectories) {
            // The id is recorded before the manifest is read, so sessions with broken manifests
            // are still cleaned at startup.
            sessionIds.add(directory.name)
            // Unlike the other scans, a manifest read failure here is not logged; it only sets the
            // incomplete flag.
            val manifest = runCatching { readManifest(directory.name) }.getOrNull()
            if (manifest == null) {
                snapshotIncomplete = true
                continue
            }
            // Drafts of every status count here, unlike in snapshotMainPathProtection.
            for (record in manifest.drafts.values) {
                protectedImagePaths.add(record.processedMainPath)
                protectedImagePaths.add(record.originalMainPath)
            }
        }
        return StartupSnapshot(sessionIds, protectedImagePaths, snapshotIncomplete)
    }

    /** 先持正式图片锁、再持主图锁，然后按启动快照执行清理。 */
    suspend fun cleanupStartupSnapshot(snapshot: StartupSnapshot, referencedFormalFileNames: Set<String>) {
        withFormalImageLock {
            withMainImageLock {
                cleanupStartupSnapshotLocked(snapshot, referencedFormalFileNames)
            }
        }
    }

    /**
     * Lets callers run their own work under the same lock. The block must not call store methods
     * that take this lock again.
     */
    suspend fun <T> withFormalImageLock(block: suspend () -> T): T =
        formalImageMutex.withLock { block() }

    /**
     * Same contract as withFormalImageLock. When both locks are needed, take the formal lock
     * first.
     */
    suspend fun <T> withMainImageLock(block: suspend () -> T): T =
        mainImageMutex.withLock { block() }

    /**
     * Requires the caller to hold the main image lock. It validates every registration before
     * creating anything, then copies each draft's images into that draft's own directory, in input
     * order.
     */
    private fun createSessionUnsafe(registrations: List<MainImageRegistration>): SessionSnapshot {
        val normalized = registrations.map(::validateRegistration)
        // Duplicate draft ids would map two drafts onto one directory and one manifest key.
        require(normalized.map { it.draftId }.distinct().size == normalized.size) { "新建内容包含重复 draftId" }
        val sessionId = UUID.randomUUID().toString()
        val directory = requireSessionDirectory(sessionId, mustExist = false)
        // mkdirs returns false if the directory already exists, so a colliding random id fails
        // instead of merging two sessions.
        check(directory.mkdirs()) { "无法创建草稿会话目录" }
        try {
            // Arguments in order: current version, id, ACTIVE, revision 0, creation time, draft
            // order, drafts, attempts.
            val manifest = Manifest(
                MANIFEST_VERSION, sessionId, SessionStatus.ACTIVE, 0L, System.currentTimeMillis(),
                mutableListOf(), LinkedHashMap(), LinkedHashMap()
            )
            normalized.forEach { registration ->
                val persisted = persistMainImages(sessionId, registration)
                manifest.orderedDraftIds += persisted.draftId
                manifest.drafts[persisted.draftId] = persisted.toDraftRecord()
            }
            // Written only after every image is copied, so the manifest never names a file that is
            // missing.
            writeManifest(manifest)
            return manifest.toSnapshot()
        } catch (t: Throwable) {
            // Nothing of a session whose manifest was never written may stay on disk.
            directory.deleteRecursively()
            throw t
        }
    }

    private fun deleteExtraImageWork(sessionId: String, draftId: String, fileNameOrPath: String): SessionSnapshot {
        val manifest = migrateLegacyManifestIfNeeded(readManifest(sessionId))
        require(manifest.status == SessionStatus.ACTIVE) { "当前会话不可删除附图" }
        val draft = manifest.drafts[draftId] ?: throw IllegalArgumentException("草稿不存在")
        val name = normalizeRegisteredExtraName(fileNameOrPath)
        // remove returns false when the name is not listed, so an unknown name fails before
        // anything changes.
        require(draft.orderedExtraFileNames.remove(name)) { "附图未登记" }
        // The file goes only after the manifest no longer lists it.
        bumpRevision(manifest)
        writeManifest(manifest)
        // create is false, so a missing draft directory is not recreated just to delete from it.
        // The delete result is ignored because the manifest on disk is already correct.
        fileOperations.delete(requireDirectChild(requireDraftDirectory(sessionId, draftId, create = false), name))
        return manifest.toSnapshot()
    }

    /** Removes the session's files and its pending formal images; the session lock must be held. */
    internal fun deleteSessionFiles(sessionId: String) {
        // A broken manifest still lets the directory be deleted; only the formal and main image
        // cleanup that needs the manifest's contents is skipped.
        val directory = requireSessionDirectory(sessionId, mustExist = false)
        if (!directory.exists()) return
        val manifest = runCatching { readManifest(sessionId) }.getOrNull()
        manifest?.attempts?.values?.flatMap { it.pendingFormalFileNames }?.forEach { deleteFormalFileIfSafe(it) }
        val mainPaths = manifest?.drafts?.values?.flatMap { listOf(it.processedMainPath, it.originalMainPath) }.orEmpty()
        check(directory.deleteRecursively()) { "草稿会话删除失败" }
        // Images inside the session directory are already gone at this point. The call matters for
        // legacy cacheDir paths, and running it after the deletion means this session's own
        // manifest no longer protects them.
        deleteMainPathsIfUnprotected(mainPaths)
    }

    /** Committed formal files now belong to items; every other file of the session is removed. */
    private fun cleanCommittedFormalFiles(sessionId: String, formalFileNames: Set<String>): Boolean {
        val directory = requireSessionDirectory(sessionId, mustExist = false)
        // A missing directory counts as already cleaned, so repeated calls return true.
        if (!directory.exists()) return true
        val manifest = readManifest(sessionId)
        // Throws unless the manifest says COMMITTED, so the pending files of an open save are left
        // alone.
        require(manifest.status == SessionStatus.COMMITTED) { "会话尚未提交" }
        // Only pending files outside the committed set are deleted. For example, pending {a, b, c}
        // with committed {b} deletes a and c.
        manifest.attempts.values.flatMap { it.pendingFormalFileNames }
            .filterNot { it in formalFileNames }
            .forEach { deleteFormalFileIfSafe(it) }
        val mainPaths = manifest.drafts.values.flatMap { listOf(it.processedMainPath, it.originalMainPath) }
        // On failure, main image cleanup is skipped, and the false result tells the caller to keep
        // the session lock.
        if (!directory.deleteRecursively()) return false
        deleteMainPathsIfUnprotected(mainPaths)
        return true
    }

    /**
     * Sessions found at launch belong to a previous process and are discarded; their pending formal
     * files are kept when an item refers to them.
     */
    private fun cleanupStartupSnapshotLocked(snapshot: StartupSnapshot, referencedFormalFileNames: Set<String>) {
        // Each session is handled in its own runCatching, so one failure is logged and the loop
        // moves on to the next session.
        for (sessionId in snapshot.sessionIds) {
            runCatching {
                val directory = requireSessionDirectory(sessionId, mustExist = false)
                if (!directory.exists()) return@runCatching
                // Pending formal files that some item now references are kept; the others are
                // deleted.
                runCatching { readManifest(sessionId) }.getOrNull()?.attempts?.values
                    ?.flatMap { it.pendingFormalFileNames }
                    ?.filterNot { it in referencedFormalFileNames }
                    ?.forEach { deleteFormalFileIfSafe(it) }
                directory.deleteRecursively()
                sessionLocks.remove(sessionId)
            }.onFailure { error -> Logger.w(TAG, "清理启动前草稿会话失败: $sessionId", error) }
        }
        // Legacy main images in cacheDir are dropped once no remaining draft refers to them.
        if (!snapshot.hasUnreadableManifest) deleteMainPathsIfUnprotected(snapshot.mainImagePaths.filter { File(it).parentFile == context.cacheDir })
    }

    /** 在主图锁与会话锁内，于 IO 线程上修改会话清单并返回新的快照。 */
    private suspend fun mutateSession(sessionId: String, mutation: (Manifest) -> Unit): SessionSnapshot {
        val normalizedSessionId = requireUuid(sessionId, "sessionId")
        return withMainImageLock {
            sessionLock(normalizedSessionId).withLock {
                withContext(Dispatchers.IO) {
                    // The mutation is a plain function, so it cannot suspend, and it runs with
                    // both locks held; it must not call store methods that lock.
                    mutateSessionSnapshot(normalizedSessionId, mutation)
                }
            }
        }
    }


    /**
     * Returns the registration with a canonical draft id and canonical absolute paths. The
     * selected-path check compares normalized paths, so a selected path spelled differently from
     * the processed path still matches it.
     */
    internal fun validateRegistration(registration: MainImageRegistration): MainImageRegistration {
        val draftId = requireUuid(registration.draftId, "draftId")
        val processed = validateMainImageSourcePath(registration.processedMainPath)
        val original = validateMainImageSourcePath(registration.originalMainPath)
        val selected = validateMainImageSourcePath(registration.selectedMainPath)
        require(selected == processed || selected == original) { "选中主图必须是已登记的原图或处理图" }
        return registration.copy(draftId = draftId, processedMainPath = processed, originalMainPath = original, selectedMainPath = selected)
    }

    internal fun validateMainImageSourcePath(path: String): String {
        // Checks the location first, then readability and decoding; returns the canonical absolute
        // path.
        val validated = validateLegacyMainImagePathLocation(path)
        validateReadableImage(File(validated), "主图不存在或不可读")
        return validated
    }

    /**
     * Only files directly in cacheDir pass. For example, cacheDir/a.png passes, while
     * cacheDir/sub/a.png fails, and so does a symlink that resolves elsewhere, because
     * canonicalFile resolves it.
     */
    internal fun validateLegacyMainImagePathLocation(path: String): String {
        require(path.isNotBlank()) { "主图路径不能为空" }
        val file = File(path).canonicalFile
        require(file.parentFile == context.cacheDir.canonicalFile) { "主图必须是 cacheDir 的直接子文件" }
        return file.absolutePath
    }

    /**
     * Accepts only main_<uuid>.image files directly inside this draft's directory. The UUID part
     * is checked, so main_x.image is rejected. This checks location only, not readability.
     */
    private fun validateOwnedMainImagePathLocation(
        sessionId: String,
        draftId: String,
        path: String
    ): String {
        require(path.isNotBlank()) { "主图路径不能为空" }
        val file = File(path).canonicalFile
        // create is false, so validation never creates a directory, and requireSessionDirectory
        // throws if the session is gone.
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
        // The cheap metadata checks fail with the caller's message; a file that exists but does
        // not decode fails with a separate message.
        require(file.isFile && file.canRead() && file.length() > 0L) { missingMessage }
        require(isReadableImage(file)) { "主图无法解码" }
    }

    /**
     * Copies a registration's sources into the draft directory and returns the registration with
     * the copy paths. Identical processed and original sources share one copy: both set to
     * /cache/a.png yield one main_<uuid>.image used for all three paths.
     */
    internal fun persistMainImages(sessionId: String, registration: MainImageRegistration): MainImageRegistration {
        val directory = requireDraftDirectory(sessionId, registration.draftId, create = true)
        val processed = copyMainImageToDraft(registration.processedMainPath, directory)
        val original = if (registration.originalMainPath == registration.processedMainPath) {
            processed
        } else {
            try {
                copyMainImageToDraft(registration.originalMainPath, directory)
            } catch (t: Throwable) {
                // Removes the processed copy, so a failed original copy leaves no half-persisted
                // draft.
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

    /**
     * Validates the source, copies it to a hidden .part file in the same directory, fsyncs and
     * validates it, renames it to main_<uuid>.image and validates again. It returns the canonical
     * path, which the manifest stores.
     */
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
                    // sync forces the bytes to storage before the rename, so an image that a
                    // manifest later lists has its full content on disk.
                    output.fd.sync()
                }
            }
            validateReadableImage(part, "草稿主图复制失败")
            // This is a rename within one directory; a false result is treated as failure.
            check(part.renameTo(target)) { "草稿主图提交失败" }
            validateReadableImage(target, "草稿主图提交失败")
            return target.canonicalPath
        } catch (t: Throwable) {
            // Both files are cleaned because the failure may come before or after the rename.
            fileOperations.delete(part)
            fileOperations.delete(target)
            throw t
        }
    }

    /**
     * New drafts start with no extras. The registration's paths should already be draft-owned
     * copies from persistMainImages.
     */
    internal fun MainImageRegistration.toDraftRecord(): DraftRecord = DraftRecord(
        draftId = draftId,
        processedMainPath = processedMainPath,
        originalMainPath = originalMainPath,
        selectedMainPath = selectedMainPath,
        orderedExtraFileNames = mutableListOf()
    )

    /**
     * Collects every path a registration names, without duplicates, for retaining during the call.
     */
    private fun List<MainImageRegistration>.mainSourcePaths(): List<String> =
        flatMap { listOf(it.processedMainPath, it.originalMainPath, it.selectedMainPath) }.distinct()

    /**
     * The release runs in finally, so retained paths are given back whether the block returns,
     * throws or is cancelled. distinct() gives the retain and release calls the same list.
     */
    private suspend fun <T> withPendingSourceProtection(paths: Collection<String>, block: suspend () -> T): T {
        val safe = paths.distinct()
        // block 执行期间保护源临时文件不被清理
        TempFileManager.retainPendingItemCreationTempFiles(safe)
        try { return block() } finally {
            TempFileManager.releasePendingItemCreationTempFiles(safe)
        }
    }

    /**
     * Upgrades a version 1 manifest in place. It copies every draft's images into draft-owned
     * files, swaps the paths, writes version 2, then deletes the old sources unless a live session
     * protects them. Version 2 input is returned untouched.
     */
    internal fun migrateLegacyManifestIfNeeded(manifest: Manifest): Manifest {
        if (manifest.version != 1) return manifest
        // Old locations are captured before the swap so they can be deleted once the new manifest
        // is on disk.
        val previousSources = manifest.drafts.values.flatMap { listOf(it.processedMainPath, it.originalMainPath) }.toMutableSet()
        val migrated = linkedMapOf<String, MainImageRegistration>()
        try {
            for (id in manifest.orderedDraftIds) {
                val draft = manifest.drafts.getValue(id)
                migrated[id] = persistMainImages(manifest.sessionId, MainImageRegistration(id, draft.processedMainPath, draft.originalMainPath, draft.selectedMainPath))
            }
        } catch (t: Throwable) {
            // A failed copy removes every copy made so far; the manifest has not been touched at
            // this point.
            migrated.values.flatMap { listOf(it.processedMainPath, it.originalMainPath) }.distinct().forEach { fileOperations.delete(File(it)) }
            throw t
        }
        // Copies each record, each with its own extras list, so the in-memory manifest can be
        // rolled back if the write fails.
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
            // Restores the pre-migration paths and version so the caller's manifest object matches
            // what is still on disk, then removes the new copies.
            copies.forEach { (id, draft) -> manifest.drafts[id] = draft }
            manifest.version = 1
            migrated.values.flatMap { listOf(it.processedMainPath, it.originalMainPath) }.distinct().forEach { fileOperations.delete(File(it)) }
            throw t
        }
        // Runs after the write, so the protection scan reads the new manifest for this session,
        // which no longer lists the old version 1 paths.
        deleteMainPathsIfUnprotected(previousSources)
        return manifest
    }

    /**
     * Decodes only the header through inJustDecodeBounds, so no pixel memory is allocated. A file
     * BitmapFactory cannot parse leaves outWidth or outHeight non-positive.
     */
    internal fun isReadableImage(file: File): Boolean {
        if (!file.isFile || !file.canRead() || file.length() <= 0L) return false
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.absolutePath, bounds)
        return bounds.outWidth > 0 && bounds.outHeight > 0
    }

    /**
     * Returns the canonical lower-case form from UUID.toString, so ids compare equal however they
     * were cased; an upper-case id comes back lower-case.
     */
    internal fun requireUuid(value: String, fieldName: String): String {
        require(value.isNotBlank()) { "$fieldName 不能为空" }
        return try {
            UUID.fromString(value).toString()
        } catch (thrown: IllegalArgumentException) {
            throw IllegalArgumentException("$fieldName 不是合法 UUID", thrown)
        }
    }

    /**
     * Returns the bare <uuid>.png name. It accepts either that name or an absolute path, keeping
     * only the last segment. A relative path with directories, such as sub/<uuid>.png, is
     * rejected. The UUID part is checked but not rewritten, so the name keeps its case.
     */
    internal fun normalizeRegisteredExtraName(fileNameOrPath: String): String {
        require(fileNameOrPath.isNotBlank()) { "附图文件名不能为空" }
        val name = File(fileNameOrPath).name
        require(fileNameOrPath == name || File(fileNameOrPath).isAbsolute) { "附图标识无效" }
        val id = name.removeSuffix(".png")
        require(name.endsWith(".png")) { "附图扩展名无效" }
        requireUuid(id, "附图文件名")
        return name
    }






    /**
     * Accepts only plain names of the form creation_<uuid>.png and returns them unchanged. The
     * final requireDirectChild call checks that the name resolves directly inside filesDir/images.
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
        // An invalid name returns false without touching disk. A valid one resolves inside
        // filesDir/images, and a missing file counts as deleted.
        val safeName = runCatching { requireFormalFileName(fileName) }.getOrNull() ?: return false
        val imagesDirectory = File(context.filesDir, "images")
        return fileOperations.delete(requireDirectChild(imagesDirectory, safeName))
    }

    /**
     * Takes a fresh protection scan on each call and deletes nothing if the scan is incomplete.
     * Otherwise it deletes each distinct path that no ACTIVE or PREPARING draft lists. Run it
     * under the main image lock so no manifest changes between the scan and the deletes.
     */
    internal fun deleteMainPathsIfUnprotected(paths: Collection<String>) {
        if (paths.isEmpty()) return
        val protection = snapshotMainPathProtection()
        if (protection.failClosed) {
            Logger.w("ItemCreationDraftStore", "活动草稿主图保护清单不可读，跳过主图删除")
            return
        }
        paths.distinct()
            .filterNot(protection.canonicalPaths::contains)
            .forEach { path -> fileOperations.delete(File(path)) }
    }

    internal fun ensureRootDirectory() {
        // Creates the root on demand, then rejects a root whose canonical parent is not
        // noBackupFilesDir, for example a root that is a symlink to somewhere else.
        if (!rootDirectory.exists()) {
            check(rootDirectory.mkdirs()) { "无法创建草稿根目录" }
        }
        require(rootDirectory.canonicalFile.parentFile == context.noBackupFilesDir.canonicalFile) {
            "草稿根目录越界"
        }
    }

    internal fun listSessionDirectories(): List<File> {
        ensureRootDirectory()
        // Any non-directory or non-UUID entry in the root throws, which the snapshot methods turn
        // into an incomplete, fail-closed result.
        val files = rootDirectory.listFiles() ?: throw IllegalArgumentException("无法读取草稿会话目录")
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
        // With mustExist false, returns the path without creating it, for callers that create or
        // probe the directory themselves.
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
        // The session directory must already exist; the draft directory is created only when
        // create is true. With create false, a missing draft directory is still returned, and an
        // existing path must be a directory in either case.
        val sessionDirectory = requireSessionDirectory(sessionId, true)
        val safeDraftId = requireUuid(draftId, "draftId")
        val draftDirectory = requireDirectChild(sessionDirectory, safeDraftId)
        if (create && !draftDirectory.exists()) {
            check(draftDirectory.mkdirs()) { "无法创建草稿附图目录" }
        }
        require((!create && !draftDirectory.exists()) || draftDirectory.isDirectory) {
            "草稿附图路径不是目录"
        }
        return draftDirectory
    }

    internal fun requireDirectChild(parent: File, childName: String): File {
        // Rejects names that contain separators, then resolves symlinks and dot segments through
        // canonicalFile and requires the result to sit directly under the canonical parent. For
        // example, "." passes the first check but resolves to the parent itself, so it fails.
        // Returns the canonical child.
        require(childName.isNotBlank() && childName == File(childName).name) { "子文件名无效" }
        val canonicalParent = parent.canonicalFile
        val canonicalChild = File(canonicalParent, childName).canonicalFile
        require(canonicalChild.parentFile == canonicalParent) { "文件路径越界" }
        return canonicalChild
    }

    /**
     * Throws if the session directory does not exist, so reads and writes never create a session
     * implicitly.
     */
    private fun manifestFile(sessionId: String): File =
        requireDirectChild(requireSessionDirectory(sessionId, true), "manifest.json")

    /**
     * Parses and validates a manifest, throwing on any mismatch. It checks for version 1 or 2, a
     * session id equal to the directory name and a unique draft order matching the draft keys. It
     * also checks owned main paths, unique extras and valid, unique formal names.
     */
    internal fun readManifest(sessionId: String): Manifest {
        val safeSessionId = requireUuid(sessionId, "sessionId")
        val atomicFile = AtomicFile(manifestFile(safeSessionId))
        val manifestJson = JSONObject(String(atomicFile.readFully(), Charsets.UTF_8))
        val version = manifestJson.getInt("version")
        require(version in 1..2) { "不支持的草稿 manifest 版本" }
        // Rejects a manifest whose recorded id differs from the directory it was read from.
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
            // Version 1 allows either the legacy cacheDir location or the owned draft location;
            // version 2 allows only the owned location.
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
            // The paths are compared after canonicalization, as they are at registration.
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
                orderedExtraFileNames = extras.toMutableList()
            )
        }
        // Every listed id must have a record and every record must be listed. For example, an
        // order of [a] with drafts {a, b} is rejected.
        require(ordered.toSet() == drafts.keys) { "manifest 草稿顺序与内容不一致" }

        val attempts = mutableMapOf<String, AttemptRecord>()
        // A manifest with no attempts object reads as having no attempts.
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
        // valueOf throws on an unknown status name. Drafts are rebuilt in orderedDraftIds order
        // regardless of the JSON key order.
        return Manifest(
            version = version,
            sessionId = safeSessionId,
            status = SessionStatus.valueOf(manifestJson.getString("status")),
            revision = manifestJson.getLong("revision"),
            updatedAt = manifestJson.getLong("updatedAt"),
            orderedDraftIds = ordered.toMutableList(),
            drafts = LinkedHashMap(ordered.associateWith { drafts.getValue(it) }),
            attempts = LinkedHashMap(attempts)
        )
    }

    /**
     * Serializes drafts in orderedDraftIds order, which readManifest checks against the draft
     * keys. A listed id missing from the map throws while the JSON is built, before the file is
     * touched.
     */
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
        fileOperations.writeManifest(atomicFile, manifestJson.toString().toByteArray(Charsets.UTF_8))
    }

    /**
     * Copies every list and map, so a snapshot stays stable after the manifest is mutated again.
     * Extra paths are resolved against the draft directory, so names and absolute paths line up by
     * index. Throws if the session directory no longer exists.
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
                orderedExtraPaths = draft.orderedExtraFileNames.map { fileName ->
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


    /**
     * selectedMainPath defaults to the processed path. The paths are cacheDir sources on input and
     * draft-owned copies after persistMainImages.
     */
    data class MainImageRegistration(
        val draftId: String,
        val processedMainPath: String,
        val originalMainPath: String,
        val selectedMainPath: String = processedMainPath
    )

    /**
     * orderedExtraPaths[i] is the absolute path of orderedExtraFileNames[i].
     */
    data class DraftSnapshot(
        val draftId: String,
        val processedMainPath: String,
        val originalMainPath: String,
        val selectedMainPath: String,
        val orderedExtraFileNames: List<String>,
        val orderedExtraPaths: List<String>
    )

    /**
     * failClosed is set when the session list or any manifest could not be read, in which case
     * fileNames may be incomplete.
     */
    data class FormalFileProtection(
        val fileNames: Set<String>,
        val failClosed: Boolean
    )


    /**
     * Every persisted edit bumps revision by one and stamps updatedAt. For example, revision 4
     * becomes 5, so within a session a higher revision is the newer snapshot.
     */
    internal fun bumpRevision(manifest: Manifest) {
        manifest.revision += 1L
        manifest.updatedAt = System.currentTimeMillis()
    }

    // One mutex per session, created on first use.
    internal fun sessionLock(sessionId: String): Mutex {
        val existing = sessionLocks[sessionId]
        if (existing != null) return existing
        val created = Mutex()
        // putIfAbsent settles a race between two callers: if both create a mutex at once, both get
        // the one stored first.
        return sessionLocks.putIfAbsent(sessionId, created) ?: created
    }

    /**
     * Keeps element order, which draft order and extra image order depend on.
     */
    private fun JSONArray.toStringList(): List<String> {
        return buildList(length()) {
            for (index in 0 until length()) {
                add(getString(index))
            }
        }
    }

    /**
     * Immutable; updating an attempt replaces the whole record in manifest.attempts.
     */
    internal data class AttemptRecord(
        val attemptId: String,
        val pendingFormalFileNames: List<String>
    )

    /**
     * Mutated in place while the session lock is held. After persistMainImages or migration, its
     * main paths point at copies inside the draft directory.
     */
    internal data class DraftRecord(
        val draftId: String,
        var processedMainPath: String,
        var originalMainPath: String,
        var selectedMainPath: String,
        val orderedExtraFileNames: MutableList<String>
    )



    private object RealFileOperations : FileOperations {
        override fun writeBitmap(bitmap: Bitmap, target: File): Boolean =
            ImageStorageUtils.writeBitmapToFile(bitmap, target, Bitmap.CompressFormat.PNG)

        /**
         * A missing file counts as deleted, so repeated cleanup of the same path reports success.
         */
        override fun delete(file: File): Boolean = !file.exists() || file.delete()

        // Writes through AtomicFile so a failed write leaves the previous manifest intact.
        @Throws(IOException::class)
        override fun writeManifest(atomicFile: AtomicFile, bytes: ByteArray) {
            // output stays null only when startWrite itself threw, in which case there is no
            // stream to abandon.
            var output: FileOutputStream? = null
            try {
                output = atomicFile.startWrite()
                output.write(bytes)
                output.flush()
                // finishWrite commits the new contents; only after it returns is the new manifest
                // the one readFully sees.
                atomicFile.finishWrite(output)
            } catch (throwable: Throwable) {
                output?.let(atomicFile::failWrite)
                throw throwable
            }
        }
    }

    /**
     * In the methods shown, only ACTIVE permits draft and image edits, ACTIVE and PREPARING keep
     * main images protected from deletion, and COMMITTED is required before
     * cleanupCommittedSession.
     */
    enum class SessionStatus {
        ACTIVE,
        PREPARING,
        COMMITTED,
        ABANDONED
    }

    /**
     * canonicalPaths holds the main image paths of ACTIVE and PREPARING drafts. When failClosed is
     * true, deleteMainPathsIfUnprotected deletes nothing.
     */
    data class MainPathProtection(
        val canonicalPaths: Set<String>,
        val failClosed: Boolean
    )

    data class SaveAttemptSnapshot(
        val attemptId: String,
        val pendingFormalFileNames: List<String>
    )

    /**
     * Immutable view returned by each edit; its collections are copies, not the manifest's own.
     */
    data class SessionSnapshot(
        val sessionId: String,
        val status: SessionStatus,
        val revision: Long,
        val updatedAt: Long,
        val orderedDraftIds: List<String>,
        val drafts: Map<String, DraftSnapshot>,
        val attempts: Map<String, SaveAttemptSnapshot>
    )

    /**
     * Mutable in-memory form of manifest.json. It is read fresh for each operation and turned into
     * a SessionSnapshot before it leaves the store.
     */
    internal data class Manifest(
        var version: Int,
        val sessionId: String,
        var status: SessionStatus,
        var revision: Long,
        var updatedAt: Long,
        val orderedDraftIds: MutableList<String>,
        val drafts: LinkedHashMap<String, DraftRecord>,
        val attempts: LinkedHashMap<String, AttemptRecord>
    )

    /**
     * mainImagePaths covers drafts of every status, and hasUnreadableManifest blocks the legacy
     * cacheDir image cleanup.
     */
    data class StartupSnapshot(
        val sessionIds: Set<String>,
        val mainImagePaths: Set<String>,
        val hasUnreadableManifest: Boolean
    )

}
