package com.torlenor.wardrobe.utils

import android.graphics.Bitmap
import android.util.AtomicFile
import java.io.File
import java.io.IOException
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Singleton
import kotlinx.coroutines.sync.Mutex
import org.json.JSONArray

@Singleton
class ItemCreationDraftStore {
    private val sessionLocks = ConcurrentHashMap<String, Mutex>()

    /**
     * Unless given, the selected main image is the processed one.
     */
    data class MainImageRegistration(
        val draftId: String,
        val processedMainPath: String,
        val originalMainPath: String,
        val selectedMainPath: String = processedMainPath
    )

    data class DraftSnapshot(
        val draftId: String,
        val processedMainPath: String,
        val originalMainPath: String,
        val selectedMainPath: String,
        val orderedExtraFileNames: List<String>,
        val orderedExtraPaths: List<String>
    )

    data class FormalFileProtection(
        val fileNames: Set<String>,
        val failClosed: Boolean
    )

    interface FileOperations {
        @Throws(IOException::class)
        fun writeManifest(atomicFile: AtomicFile, bytes: ByteArray)

        // Failure is reported through the return value, unlike writeManifest, which throws
        // IOException.
        fun writeBitmap(bitmap: Bitmap, target: File): Boolean

        fun delete(file: File): Boolean
    }

    private fun bumpRevision(manifest: Manifest) {
        // Each change raises revision by exactly one.
        manifest.revision += 1L
        manifest.updatedAt = System.currentTimeMillis()
    }

    // One mutex per session, created on first use.
    private fun sessionLock(sessionId: String): Mutex {
        val existing = sessionLocks[sessionId]
        if (existing != null) return existing
        val created = Mutex()
        // If another caller stored a mutex first, putIfAbsent returns that one and ours is
        // dropped, so every caller for a session shares a single lock.
        return sessionLocks.putIfAbsent(sessionId, created) ?: created
    }

    private fun JSONArray.toStringList(): List<String> {
        return buildList(length()) {
            for (index in 0 until length()) {
                add(getString(index))
            }
        }
    }

    private data class AttemptRecord(
        val attemptId: String,
        val pendingFormalFileNames: List<String>
    )

    private data class DraftRecord(
        val draftId: String,
        var processedMainPath: String,
        var originalMainPath: String,
        var selectedMainPath: String,
        val orderedExtraFileNames: List<String>
    )

    companion object {
        /**
         * A random UUID per call keeps new formal image names from colliding with existing files.
         */
        fun generateFormalImageFileName(): String {
            return "creation_${UUID.randomUUID()}.png"
        }
    }
}
