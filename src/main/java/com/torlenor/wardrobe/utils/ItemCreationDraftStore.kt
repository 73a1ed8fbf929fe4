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

@Singleton
class ItemCreationDraftStore @Inject constructor(
    @ApplicationContext private val context: Context
) {
    companion object {
        private const val TAG = "ItemCreationDraftStore"
        private const val ROOT_DIRECTORY_NAME = "item_creation_drafts"
        private const val IMAGES_DIRECTORY_NAME = "images"
        private const val MANIFEST_FILE_NAME = "manifest.json"
        /**
         * Manifests are written at version 2. Version 1 is kept as a recognised legacy value.
         */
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
         * Produces "creation_<uuid>.png". Each call returns a new name.
         */
        fun generateFormalImageFileName(): String = "$FORMAL_IMAGE_PREFIX${UUID.randomUUID()}$EXTRA_IMAGE_SUFFIX"
    }

    interface FileOperations {
        fun delete(file: File): Boolean
        fun writeBitmap(bitmap: Bitmap, target: File): Boolean
        @Throws(IOException::class)
        fun writeManifest(atomicFile: AtomicFile, bytes: ByteArray)
    }

    /**
     * Drafts live under noBackupFilesDir, which Android excludes from automatic backup.
     */
    private val rootDirectory = File(context.noBackupFilesDir, ROOT_DIRECTORY_NAME)

    /**
     * One mutex per session id. Entries are created on demand and are not removed here.
     */
    private val sessionLocks = ConcurrentHashMap<String, Mutex>()
    private val mainImageMutex = Mutex()
    private val formalImageMutex = Mutex()
    private val cleanupScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Volatile so that a replaced FileOperations is seen by coroutines running on other IO
     * threads.
     */
    @Volatile
    internal var fileOperations: FileOperations = RealFileOperations

    suspend fun createSession(registrations: List<MainImageRegistration>): SessionSnapshot {
        require(registrations.isNotEmpty()) { "新建会话至少需要一个草稿" }
        // Source protection is taken outside the main image lock and is held for the whole locked
        // section.
        return withPendingSourceProtection(mainSourcePaths(registrations)) {
            withMainImageLock {
                createSessionUnsafe(registrations)
            }
        }
    }

    suspend fun appendDrafts(
        sessionId: String,
        registrations: List<MainImageRegistration>
    ): SessionSnapshot {
        // An empty list returns the current session without locking or writing. createSession, by
        // contrast, rejects an empty list.
        if (registrations.isEmpty()) return readSession(sessionId)
        return withPendingSourceProtection(mainSourcePaths(registrations)) {
            withMainImageLock {
                appendDraftsUnsafe(sessionId, registrations)
            }
        }
    }

    suspend fun updateSelectedMainPath(
        sessionId: String,
        draftId: String,
        selectedMainPath: String
    ): SessionSnapshot {
        // The draft id is checked as a UUID before the session is touched, so malformed ids fail
        // without any I/O.
        val resolvedDraftId = requireUuid(draftId, "draftId")
        return mutateSession(sessionId) { snapshot ->
            snapshot.requireDraft(resolvedDraftId).assertIdle()
            snapshot.requireDraft(resolvedDraftId).validateMainPath(selectedMainPath).getOrThrow()
            val currentDraft = snapshot.requireDraft(resolvedDraftId)
            // The selected path may only be one of the draft's two current main images, not any
            // other valid path.
            require(selectedMainPath == currentDraft.originalMainPath || selectedMainPath == currentDraft.processedMainPath) {
                "selectedMainPath must point to an original or processed draft image"
            }
            val draft = snapshot.requireDraft(resolvedDraftId)
            snapshot.replaceDraft(
                currentDraft = draft,
                updatedDraft = draft.copy(selectedMainPath = selectedMainPath)
            )
        }
    }

    suspend fun replaceMainImages(
        sessionId: String,
        draftId: String,
        processedMainPath: String,
        originalMainPath: String,
        selectedMainPath: String = processedMainPath
    ): SessionSnapshot {
        // All three paths are protected and validated against the draft before anything is
        // written. selectedMainPath defaults to the processed path.
        return withPendingSourceProtection(listOf(processedMainPath, originalMainPath, selectedMainPath)) {
            val resolvedSessionId = requireUuid(sessionId, "sessionId")
            val resolvedDraftId = requireUuid(draftId, "draftId")
            withMainImageLock {
                val snapshot = readSnapshotUnsafe(sessionId = resolvedSessionId, createIfMissing = false)
                    ?: throw DraftStoreException(DraftStoreCode.SESSION_MISSING)
                val currentDraft = snapshot.requireDraft(resolvedDraftId)
                currentDraft.assertIdle()
                val updatedDraft = currentDraft.copy(
                    processedMainPath = currentDraft.validateMainPath(processedMainPath).getOrThrow(),
                    originalMainPath = currentDraft.validateMainPath(originalMainPath).getOrThrow(),
                    selectedMainPath = currentDraft.validateMainPath(selectedMainPath).getOrThrow(),
                    revisionToken = UUID.randomUUID().toString()
                )
                val updatedSnapshot = updateSnapshotUnsafe(
                    current = snapshot,
                    draftId = resolvedDraftId,
                    updatedDraft = updatedDraft,
                    consumedFormalFileName = null,
                    consumedExtraOwnership = null,
                    clearOwnership = false
                )
                writeManifestUnsafe(snapshot, updatedSnapshot, "replace-main-images")
                updatedSnapshot.requireDraft(resolvedDraftId).toSession(updatedSnapshot.sessionId)
            }
        }
    }

    suspend fun replaceProcessedMainImage(
        sessionId: String,
        draftId: String,
        processedMainPath: String
    ): SessionSnapshot {
        return withPendingSourceProtection(listOf(processedMainPath)) {
            val resolvedSessionId = requireUuid(sessionId, "sessionId")
            val resolvedDraftId = requireUuid(draftId, "draftId")
            withMainImageLock {
                val snapshot = readSnapshotUnsafe(sessionId = resolvedSessionId, createIfMissing = false)
                    ?: throw DraftStoreException(DraftStoreCode.SESSION_MISSING)
                val currentDraft = snapshot.requireDraft(resolvedDraftId)
                currentDraft.assertContext(
                    sessionId = resolvedSessionId,
                    draftId = resolvedDraftId,
                    revisionToken = null,
                    context = "replaceProcessedMainImage"
                )
                currentDraft.assertIdle()
                val resolvedProcessedPath = currentDraft.validateMainPath(processedMainPath).getOrThrow()
                val updatedDraft = currentDraft.copy(processedMainPath = resolvedProcessedPath)
                val updatedSnapshot = updateSnapshotUnsafe(
                    current = snapshot,
                    draftId = resolvedDraftId,
                    updatedDraft = updatedDraft.copy(revisionToken = UUID.randomUUID().toString()),
                    consumedFormalFileName = null,
                    consumedExtraOwnership = null,
                    clearOwnership = false
                )
                writeManifestUnsafe(snapshot, updatedSnapshot, "replace-processed-main")
                updatedDraft.toSession(updatedSnapshot.sessionId)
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
        // A single bitmap belongs to the caller and is not recycled. Bitmaps from the batch
        // provider are recycled after staging.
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
        // Zero or negative counts are rejected before any file is written.
        require(imageCount > 0) { "附图数量必须大于零" }
        val resolvedSessionId = requireUuid(sessionId, "sessionId")
        val resolvedDraftId = requireUuid(draftId, "draftId")
        // Bitmaps are encoded into staging files before the main image lock is taken, so slow
        // encoding never holds up other writers. Whatever staging files remain are removed in the
        // finally block, whether the commit succeeded or threw.
        val stagedFiles = stageExtraImages(imageCount, bitmapProvider, recycleProvidedBitmaps)
        return try {
            withMainImageLock {
                val snapshot = readSnapshotUnsafe(sessionId = resolvedSessionId, createIfMissing = false)
                    ?: throw DraftStoreException(DraftStoreCode.SESSION_MISSING)
                // The draft is passed through unchanged so that the baseline carries current
                // ownership. This refreshed snapshot, not the raw read, is what the final manifest
                // write is compared against.
                val snapshotWithCurrentOwnership = updateSnapshotUnsafe(
                    current = snapshot,
                    draftId = resolvedDraftId,
                    updatedDraft = snapshot.requireDraft(resolvedDraftId),
                    consumedFormalFileName = null,
                    consumedExtraOwnership = null,
                    clearOwnership = false
                )
                // The idle check runs inside the lock on the refreshed draft. A draft that became
                // busy while images were being staged is therefore rejected.
                val currentDraft = snapshotWithCurrentOwnership.requireDraft(resolvedDraftId).assertIdle()
                currentDraft.assertContext(
                    sessionId = resolvedSessionId,
                    draftId = resolvedDraftId,
                    revisionToken = null,
                    context = "addExtraImages"
                )
                val finalNames = ArrayList<String>(stagedFiles.size)
                for (stagedFile in stagedFiles) {
                    // Committed extra names are a bare random UUID plus ".png", for example
                    // "<uuid>.png". The formal-image prefix is not used here.
                    val finalName = UUID.randomUUID().toString() + EXTRA_IMAGE_SUFFIX
                    val extraFile = File(resolveImagesDirectoryUnsafe(resolvedSessionId, createIfMissing = true), finalName)
                    // If any rename fails, every file already moved in this batch is deleted. That
                    // way a partial batch never leaves images in the session directory that no
                    // manifest lists. Files not yet moved stay in staging for the finally cleanup.
                    if (!stagedFile.renameTo(extraFile)) {
                        finalNames.forEach { nameToDelete ->
                            deleteManifestOwnedImage(resolvedSessionId, nameToDelete)
                        }
                        throw DraftStoreException(DraftStoreCode.IMAGE_WRITE_FAILED)
                    }
                    finalNames.add(finalName)
                }
                val updatedDraft = currentDraft.copy(
                    orderedExtraPaths = currentDraft.orderedExtraPaths + finalNames,
                    revisionToken = UUID.randomUUID().toString()
                )
                val updatedSnapshot = updateSnapshotUnsafe(
                    current = snapshotWithCurrentOwnership,
                    draftId = resolvedDraftId,
                    updatedDraft = updatedDraft,
                    consumedFormalFileName = null,
                    consumedExtraOwnership = null,
                    clearOwnership = false
                )
                // A failed manifest write leaves the moved files unreferenced, so they are deleted
                // before the error is raised.
                if (!writeManifestUnsafe(snapshotWithCurrentOwnership, updatedSnapshot, "add-extra")) {
                    finalNames.forEach { nameToDelete ->
                        deleteManifestOwnedImage(resolvedSessionId, nameToDelete)
                    }
                    throw DraftStoreException(DraftStoreCode.IMAGE_WRITE_FAILED)
                }
                updatedSnapshot.requireDraft(resolvedDraftId).toSession(updatedSnapshot.sessionId)
            }
        } finally {
            cleanupStagedExtraImages(stagedFiles)
        }
    }

}
