package com.torlenor.wardrobe.utils

import android.graphics.Bitmap
import android.util.AtomicFile
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.LinkedHashMap
import javax.inject.Singleton

@Singleton
class ItemCreationDraftStore {

    interface FileOperations {
        fun writeBitmap(bitmap: Bitmap, target: File): Boolean
        fun delete(file: File): Boolean
        @Throws(IOException::class)
        fun writeManifest(atomicFile: AtomicFile, bytes: ByteArray)
    }

    private object RealFileOperations : FileOperations {
        /**
         * Draft bitmaps are always written as PNG.
         */
        override fun writeBitmap(bitmap: Bitmap, target: File): Boolean =
            ImageStorageUtils.writeBitmapToFile(bitmap, target, Bitmap.CompressFormat.PNG)

        /**
         * A file that is already missing counts as deleted, so deleting the same file twice still
         * returns true.
         */
        override fun delete(file: File): Boolean = !file.exists() || file.delete()

        // Writes through AtomicFile so a failed write leaves the previous manifest intact.
        @Throws(IOException::class)
        override fun writeManifest(atomicFile: AtomicFile, bytes: ByteArray) {
            var output: FileOutputStream? = null
            try {
                output = atomicFile.startWrite()
                output.write(bytes)
                output.flush()
                atomicFile.finishWrite(output)
            } catch (throwable: Throwable) {
                // startWrite can itself throw and leave output null, in which case there is
                // nothing to roll back. The throwable is always rethrown so callers still see the
                // failure.
                output?.let(atomicFile::failWrite)
                throw throwable
            }
        }
    }

    enum class SessionStatus {
        ACTIVE,
        PREPARING,
        COMMITTED,
        ABANDONED
    }

    data class MainPathProtection(
        val canonicalPaths: Set<String>,
        val failClosed: Boolean
    )

    data class SaveAttemptSnapshot(
        val attemptId: String,
        val pendingFormalFileNames: List<String>
    )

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
     * LinkedHashMap keeps drafts and attempts in insertion order when iterated.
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

    data class StartupSnapshot(
        val sessionIds: Set<String>,
        val mainImagePaths: Set<String>,
        val hasUnreadableManifest: Boolean
    )

}
