package com.torlenor.wardrobe.utils

import java.util.UUID
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

@Singleton
class ItemCreationDraftStore {
    private val mainImageMutex = Mutex()
    private val formalImageMutex = Mutex()

    companion object {
        private const val TAG = "ItemCreationDraftStore"
        fun generateFormalImageFileName(): String = "creation_${UUID.randomUUID()}.png"
    }

    enum class SessionStatus {
        ACTIVE,
        PREPARING,
        COMMITTED,
        ABANDONED
    }

    /**
     * 收集 ACTIVE / PREPARING 会话中草稿引用的处理图与原图路径。
     * 任一清单读取失败时 snapshotIncomplete 为 true。
     */
    fun snapshotMainPathProtection(): MainPathProtection {
        // Linked sets drop duplicate paths shared by several drafts and keep discovery order.
        val paths = linkedSetOf<String>()
        val sessionDirectories = runCatching { listSessionDirectories() }.getOrElse { error ->
            Logger.e(TAG, "\u8bfb\u53d6\u8349\u7a3f\u4f1a\u8bdd\u76ee\u5f55\u5931\u8d25", error)
            // The empty set comes with the incomplete flag set, so an empty result alone never
            // means no path needs protection.
            return MainPathProtection(emptySet(), true)
        }
        var snapshotIncomplete = false
        for (directory in sessionDirectories) {
            val manifest = runCatching { readManifest(directory.name) }
                .onFailure { error ->
                    Logger.e(TAG, "\u8bfb\u53d6\u6d3b\u52a8\u8349\u7a3f\u6e05\u5355\u5931\u8d25: ${directory.name}", error)
                }
                .getOrNull()
            if (manifest == null) {
                // An unreadable manifest's paths are missing from the set, so the flag records
                // that the result may under-protect.
                snapshotIncomplete = true
                continue
            }
            // Only ACTIVE and PREPARING sessions protect main images; COMMITTED and ABANDONED ones
            // add nothing.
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
            // Pending formal names are collected from every session whatever its status.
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
            // The id is recorded before the manifest read, so sessions with unreadable manifests
            // still appear in sessionIds.
            sessionIds.add(directory.name)
            val manifest = runCatching { readManifest(directory.name) }.getOrNull()
            if (manifest == null) {
                snapshotIncomplete = true
                continue
            }
            // Unlike snapshotMainPathProtection, this keeps draft paths from sessions in every
            // status.
            for (record in manifest.drafts.values) {
                protectedImagePaths.add(record.processedMainPath)
                protectedImagePaths.add(record.originalMainPath)
            }
        }
        return StartupSnapshot(sessionIds, protectedImagePaths, snapshotIncomplete)
    }

    /** 先持正式图片锁、再持主图锁，然后按启动快照执行清理。 */
    suspend fun cleanupStartupSnapshot(snapshot: StartupSnapshot, referencedFormalFileNames: Set<String>) {
        // Formal lock is taken before main lock; any other path holding both must use this same
        // order, or two callers can deadlock waiting on each other.
        withFormalImageLock {
            withMainImageLock {
                cleanupStartupSnapshotLocked(snapshot, referencedFormalFileNames)
            }
        }
    }

    suspend fun <T> withFormalImageLock(block: suspend () -> T): T =
        formalImageMutex.withLock { block() }

    suspend fun <T> withMainImageLock(block: suspend () -> T): T =
        mainImageMutex.withLock { block() }

    /** 在主图锁与会话锁内，于 IO 线程上修改会话清单并返回新的快照。 */
    private suspend fun mutateSession(sessionId: String, mutation: (Manifest) -> Unit): SessionSnapshot {
        val normalizedSessionId = requireUuid(sessionId, "sessionId")
        // Main lock, then the per-session lock; keep this nesting wherever both are taken.
        return withMainImageLock {
            sessionLock(normalizedSessionId).withLock {
                // Manifest file work runs on the IO dispatcher while both locks stay held.
                withContext(Dispatchers.IO) {
                    mutateSessionLocked(normalizedSessionId, mutation)
                }
            }
        }
    }
}
